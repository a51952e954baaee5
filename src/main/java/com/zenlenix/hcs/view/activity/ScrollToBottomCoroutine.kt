/*
 * Extension that scrolls NewJobDetailsActivity's scrollView to its bottom through fullScroll with
 * FOCUS_DOWN.
 */
package com.zenlenix.hcs.view.activity

import android.view.View
import android.widget.ScrollView
import io.zenlenix.thailand.dms.prod.R.id as ViewIds

internal fun NewJobDetailsActivity.scrollToBottom() {
    findViewById<ScrollView>(ViewIds.scrollView).fullScroll(View.FOCUS_DOWN)
}
