/*
 * Puts formatted string resources on a TextView, either with the inserted value styled bold in a
 * bundled font or with the whole text underlined. Each setter makes the view visible and trims the
 * text. Bold styling runs from the formatted length minus the value's length to the end.
 */
package app.ui.ext

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.annotation.StringRes
import span.CustomTypefaceSpan

/**
 * 设置带占位符格式的加粗文本。
 *
 * @param value  占位参数值
 */
fun TextView.setBoldPlaceholderText(context: Context, value: String?, @StringRes placeholder: Int) {
    makeVisible()
    // With no value a dash is inserted, and the start equals the text length, so the span is empty
    // and nothing is bold.
    val spannableString = if (value.isNullOrEmpty()) {
        val text = context.getString(placeholder, "-")
        buildBoldSpannable(context, text.length, text)
    } else {
        val text = context.getString(placeholder, value)
        // Placeholder "Total: %s" with value "42" gives "Total: 42", which has length 9, so
        // styling starts at 7 and covers "42".
        buildBoldSpannable(context, text.length - value.length, text)
    }

    this.text = spannableString
}

private fun buildBoldSpannable(context: Context, targetIndex: Int, data: String): Spannable {
    val spannableString = SpannableStringBuilder(data.trim())
    // 索引 = 总长度 - 参数长度
    val start = targetIndex.coerceAtMost(spannableString.length)
    spannableString.setSpan(
        RelativeSizeSpan(1.0f),
        start,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    ) // 设置参数部分大小
    spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        start,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    ) // 设置参数部分加粗
    // The font asset is read on every call, and it must exist at this path.
    val typeface =
        Typeface.createFromAsset(context.assets, "fonts/common_font_bold.otf")
    spannableString.setSpan(
        CustomTypefaceSpan(typeface),
        start,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

fun TextView.setCountText(
    context: Context,
    showCount: Boolean,
    count: String,
    value: String?,
    @StringRes placeholder: Int
) {
    makeVisible()

    // value must be non-null in both branches. showCount inserts the count with a leading space;
    // otherwise an empty string fills the first format argument.
    val spannableString = if (showCount) {
        val text = context.getString(placeholder, " $count", value)
        buildBoldSpannable(context, text.length - value!!.length, text)
    } else {
        val text = context.getString(placeholder, "", value)
        buildBoldSpannable(context, text.length - value!!.length, text)
    }

    this.text = spannableString
}

fun TextView.setUnderlinedText(context: Context, data: String) {
    makeVisible()
    val spannableString = buildUnderlinedSpannable(context, data)
    this.text = spannableString
}

private fun buildUnderlinedSpannable(context: Context, data: String): Spannable {
    val spannableString = SpannableStringBuilder(data.trim())
    spannableString.setSpan(
        UnderlineSpan(),
        0,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}
