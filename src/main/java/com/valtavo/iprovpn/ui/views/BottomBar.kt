package com.valtavo.iprovpn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.valtavo.iprovpn.R

/** The bottom menu bar (bottom_bar). */
class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.bottom_bar, this)
    }

    fun hideBottomBar() {
        visibility = View.GONE
    }

    fun showBottomBar() {
        visibility = View.VISIBLE
    }
}
