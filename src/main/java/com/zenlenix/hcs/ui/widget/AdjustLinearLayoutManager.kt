package com.zenlenix.hcs.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The job list's vertical LinearLayoutManager whose off-screen layout space can be adjusted: a
 * positive extraLayoutSpace lays out that many extra pixels on each side of the visible area, a
 * negative one keeps RecyclerView's default.
 */
class AdjustLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

    private var extraLayoutSpace = -1

    fun setExtraLayoutSpace(extraLayoutSpace: Int) {
        this.extraLayoutSpace = extraLayoutSpace
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        if (this.extraLayoutSpace < 0) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        } else {
            extraLayoutSpace[0] = this.extraLayoutSpace
            extraLayoutSpace[1] = this.extraLayoutSpace
        }
    }
}
