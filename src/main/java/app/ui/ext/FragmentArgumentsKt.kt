/*
 * Returns the fragment's arguments, first storing a new empty Bundle when there are none.
 */
package app.ui.ext

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * 获取或创建 [Fragment.getArguments]。
 */
fun Fragment.getOrCreateArguments(): Bundle {
    return arguments ?: Bundle().also { arguments = it }
}
