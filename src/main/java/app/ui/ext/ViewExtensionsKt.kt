/*
 * View helpers that toggle enabled state, visibility and alpha, inflate layouts, set radio buttons
 * and render HTML. The dimming helpers use alpha 0.3 and the restoring helpers set alpha back to
 * 1.0.
 */
package app.ui.ext

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * 启用视图。
 */
fun View.enable() {
    isEnabled = true
}

/**
 * 禁用视图。
 */
fun View.disable() {
    isEnabled = false
}

/**
 * 禁用并降低视图透明度。
 */
fun View.dimAndDisable() {
    isEnabled = false
    alpha = 0.3f
}

/**
 * 启用并恢复视图透明度。
 */
fun View.restoreAndEnable() {
    isEnabled = true
    alpha = 1.0f
}

/**
 * 隐藏视图。
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * 显示视图。
 */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

/**
 * 将视图设置为不可见，但仍占据空间。
 */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * 膨胀布局。
 */
fun ViewGroup.inflate2(view: Int, attachToRoot: Boolean = false): View {
    // With attachToRoot false the inflated view is returned unattached, but it still gets this
    // group's layout params; with true, the group itself is returned.
    return LayoutInflater.from(context).inflate(view, this, attachToRoot)
}

/**
 * 设置并恢复 [AppCompatRadioButton] 的选中状态。
 */
fun AppCompatRadioButton.checkAndRestore() {
    // Only isChecked and alpha change here, so a button disabled by uncheckAndDim stays disabled
    // until enable is called.
    isChecked = true
    alpha = 1.0f
}

/**
 * 取消选中并降低 [AppCompatRadioButton] 的透明度。
 */
fun AppCompatRadioButton.uncheckAndDim() {
    isChecked = false
    isEnabled = false
    alpha = 0.3f
}

/**
 * 设置 HTML 文本。
 */
fun TextView.setHtmlText(value: String) {
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(value)
    }
}
