package app.io

import java.io.Closeable

/**
 * Helper to replicate Kotlin's closeFinally extension
 */
object CloseableHelper {
    /**
     * Close a Closeable with proper exception handling
     */
    fun Closeable?.closeFinally(cause: Throwable?) {
        if (this == null) return
        // With no pending cause, an exception from close propagates; otherwise it is added to
        // cause as suppressed.
        if (cause == null) {
            close()
        } else {
            try {
                close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }
}
