package com.valtavo.iprovpn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The bottom menu bar that screens hide or show. */
class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun hideBottomBar() {
        visibility = View.GONE
    }

    fun showBottomBar() {
        visibility = View.VISIBLE
    }
}
