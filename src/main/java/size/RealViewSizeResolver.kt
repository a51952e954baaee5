/*
 * Binds a view and a padding flag to the ViewSizeHelpers: size() calls awaitSize, which may
 * suspend until layout gives the view a usable size. Equality and hashCode both use the view and
 * the flag.
 */
package size

import android.view.View

class RealViewSizeResolver<T : View>(
        override val view: T,
        private val subtractPadding: Boolean
) : ViewSizeResolver<T> {

        override val isSubtractPadding: Boolean
                get() = subtractPadding

        override suspend fun size() : Size {
                return with(ViewSizeResolver.ViewSizeHelpers) {
                        awaitSize()
                }
        }

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                return other is RealViewSizeResolver<*> &&
                        view == other.view &&
                        isSubtractPadding == other.isSubtractPadding
        }

        override fun hashCode(): Int = view.hashCode() * 31 + isSubtractPadding.hashCode()

}
