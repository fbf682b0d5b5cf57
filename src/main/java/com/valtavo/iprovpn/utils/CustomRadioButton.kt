package com.valtavo.iprovpn.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

/** A protocol choice in the settings screen's radio group. */
class CustomRadioButton(context: Context, attrs: AttributeSet?) : RadioButton(context, attrs)
