/*
 * Single-instance function object that takes a list of strings and does nothing with it.
 */
package app.chat

import kotlin.jvm.internal.Lambda

internal object ListIgnorer : Lambda<Unit>(1), Function1<List<String>, Unit> {
    override operator fun invoke(items: List<String>) {
    }
}
