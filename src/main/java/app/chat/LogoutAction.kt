/*
 * Zero-argument function object that holds a fragment and passes it to startSpeechFromCallback
 * when invoked.
 */
package app.chat

import kotlin.jvm.internal.Lambda

internal class LogoutAction(
    private val fragment: ContainerCollectionFragment
) : Lambda<Unit>(0), () -> Unit {
    override operator fun invoke() {
        startSpeechFromCallback(fragment)
    }
}
