/*
 * Works out a view's target size for a ViewSizeResolver. Each axis prefers the layout parameter,
 * falls back to the laid-out size, and can subtract padding; WRAP_CONTENT gives Undefined. If
 * either axis is still unresolved, awaitSize suspends and registers a pre-draw listener. That
 * listener checks again before each draw, resumes once with the first complete size and then
 * unregisters itself. Cancelling the coroutine also unregisters it.
 */
package size

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

interface ViewSizeResolver<T : View> : SizeResolver {

    val view : T
    val isSubtractPadding: Boolean

    object ViewSizeHelpers {

        private fun <T : View> ViewSizeResolver<T>.widthDimension(): Dimension? {
            val params = view.layoutParams
            // Missing layout params count as MATCH_PARENT, whose negative value makes
            // computeDimension fall back to the measured width.
            val paramSize = params?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
            val paddingOffset = if (isSubtractPadding) view.paddingLeft + view.paddingRight else 0
            val viewSize = view.width
            return computeDimension(paramSize, viewSize, paddingOffset)
        }

        private fun <T : View> ViewSizeResolver<T>.heightDimension(): Dimension? {
            val params = view.layoutParams
            val paramSize = params?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
            val paddingOffset = if (isSubtractPadding) view.paddingTop + view.paddingBottom else 0
            val viewSize = view.height
            return computeDimension(paramSize, viewSize, paddingOffset)
        }

        /**
         * Both axes must resolve, so a single null makes the whole size null, which awaitSize
         * treats as not ready yet.
         */
        private fun <T : View> ViewSizeResolver<T>.getSize(): Size? {
            val widthDimension = widthDimension() ?: return null
            val heightDimension = heightDimension() ?: return null

            return Size(widthDimension, heightDimension)
        }

        private fun <T : View> ViewSizeResolver<T>.computeDimension(
                paramSize: Int,
                viewSize: Int,
                paddingSize: Int
        ): Dimension? {
            // Use the layout parameter, e.g. WRAP_CONTENT / MATCH_PARENT / an exact size.
            if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return Dimension.Undefined
            } else {
                // For example, a width param of 300 with 16 px padding on each side gives 268;
                // MATCH_PARENT (-1), or an exact size no larger than the padding, goes negative
                // and falls through.
                val insetParamSize = paramSize - paddingSize
                if (insetParamSize > 0) return PixelDimension.ofPixels(insetParamSize)
            }

            // Otherwise, use the view's size after layout.
            val insetViewSize = viewSize - paddingSize
            // Before layout the view size is 0, so this check fails and null signals that the size
            // is not yet known.
            if (insetViewSize > 0) return PixelDimension.ofPixels(insetViewSize)

            return null
        }

        private fun <T : View> ViewSizeResolver<T>.removeListener(
                observer: ViewTreeObserver,
                listener: ViewTreeObserver.OnPreDrawListener
        ) {
            // A captured observer can stop being alive when the view's tree observer is replaced,
            // so removal then goes through the view's current observer.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(listener)
            } else {
                view.viewTreeObserver.removeOnPreDrawListener(listener)
            }
        }

        suspend fun <T : View> ViewSizeResolver<T>.awaitSize(): Size {
            getSize()?.let { return it }
            return suspendCancellableCoroutine { continuation ->
                val observer = view.viewTreeObserver
                val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    // Guards against resuming the continuation twice, which throws, if onPreDraw
                    // runs again.
                    private var isResumed = false
                    override fun onPreDraw(): Boolean {
                        val size = getSize()
                        if (size != null) {
                            removeListener(observer, this)
                            if (!isResumed) {
                                isResumed = true
                                continuation.resume(size)
                            }
                        }
                        // Returning true lets the current draw go ahead.
                        return true
                    }
                }

                observer.addOnPreDrawListener(preDrawListener)

                // Cancelling the waiting coroutine removes the listener so it does not outlive the
                // caller.
                continuation.invokeOnCancellation {
                    removeListener(observer, preDrawListener)
                }
            }
        }

    }

}
