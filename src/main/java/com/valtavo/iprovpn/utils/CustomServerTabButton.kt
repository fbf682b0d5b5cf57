package com.valtavo.iprovpn.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

/** A server-category tab in the server list's radio group. */
class CustomServerTabButton(context: Context, attrs: AttributeSet?) : RadioButton(context, attrs)
