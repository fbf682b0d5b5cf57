package com.valtavo.iprovpn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.LinearLayout
import com.valtavo.iprovpn.R

/** A row that can be checked; its `ivchecked` check box, if any, follows the state. */
class CheckableLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Checkable {
    private var checked = false

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        findViewById<CheckBox>(R.id.ivchecked)?.isChecked = checked
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        setChecked(!checked)
    }
}
