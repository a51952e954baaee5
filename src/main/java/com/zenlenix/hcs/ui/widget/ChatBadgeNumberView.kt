/*
 * A text badge that shows a count on one background, or an empty dot background when the count is
 * zero or less.
 */
package com.zenlenix.hcs.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import io.zenlenix.thailand.dms.prod.R

class ChatBadgeNumberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Starts in the dot state, so a badge never given a number shows the dot without text.
     */
    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.common_light_text))
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.chat_badge_number_text_size))
        typeface = ResourcesCompat.getFont(context, R.font.common_font_bold)

        setBackgroundResource(R.drawable.chat_badge_number_dot_bgr)
    }

    fun setBadgeNumber(number: Int) {
        // Zero and negative counts both give the dot: -3 shows an empty dot, while 5 shows "5".
        if (number > 0) {
            setBackgroundResource(R.drawable.chat_badge_number_bgr)
            text = "$number"
        } else {
            setBackgroundResource(R.drawable.chat_badge_number_dot_bgr)
            text = ""
        }
    }
}
