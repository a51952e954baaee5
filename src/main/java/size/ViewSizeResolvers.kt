package size

import android.view.View

/** @see ViewSizeResolver */
fun <T : View> viewSizeResolver(view: T, subtractPadding: Boolean = true): ViewSizeResolver<T> = RealViewSizeResolver(view, subtractPadding)
