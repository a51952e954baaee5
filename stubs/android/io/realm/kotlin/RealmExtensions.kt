// Stand-in for Realm Java 10.x's Kotlin extensions (io.realm.kotlin; the native library behind the served
// realm-android AAR can't load on the JVM): the suspending form of Realm.executeTransaction.
package io.realm.kotlin

import io.realm.Realm
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Runs the transaction in [context] (Realm's write thread by default) with a Realm of its own on this Realm's
 * configuration, and resumes once it is committed (or rethrows what it threw, its changes undone).
 */
suspend fun Realm.executeTransactionAwait(
    context: CoroutineContext = Realm.WRITE_EXECUTOR.asCoroutineDispatcher(),
    transaction: (realm: Realm) -> Unit
) {
    val configuration = configuration
    withContext(context) {
        Realm.getInstance(configuration).use { realm ->
            realm.executeTransaction { transaction(it) }
        }
    }
}
