/*
 * A header view that inflates header_main into itself and keeps its back arrow and title. Screens
 * can then set the text, hide the whole bar, or show the arrow with a click handler.
 */
package com.valtavo.iprovpn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valtavo.iprovpn.R

/** The screen header (header_main): a back arrow and a title. */
class TitleBar(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val ivBack: ImageView
    private val title: TextView

    init {
        inflate(context, R.layout.header_main, this)
        ivBack = findViewById(R.id.iv_back)
        title = findViewById(R.id.title)
    }

    fun hideTitleBar() {
        visibility = View.GONE
    }

    fun setHeaderText(text: String) {
        title.text = text
    }

    fun setOnBackClick(listener: View.OnClickListener) {
        // Giving a handler also makes the arrow visible, so screens that never set one keep the
        // layout's own arrow state.
        ivBack.visibility = View.VISIBLE
        ivBack.setOnClickListener(listener)
    }
}
