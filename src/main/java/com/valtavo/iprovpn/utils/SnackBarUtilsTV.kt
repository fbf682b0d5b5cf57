/*
 * Static helper, callable from Java, that shows a Snackbar with white text on one fixed hex
 * background colour.
 */
package com.valtavo.iprovpn.utils

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R

class SnackBarUtilsTV {

    companion object {
        @JvmStatic
        fun showSnackBar(rootView: View?, text: String?, duration: Int) {
            // Both rootView and text are forced non-null, so either one being null throws
            // NullPointerException before anything is shown.
            val snackbar = Snackbar.make(rootView!!, text!!, duration)
            val view = snackbar.view
            val txtv = view.findViewById(R.id.snackbar_text) as TextView
            txtv.setTextColor(Color.WHITE)
            // The colour is parsed from a literal here, not from a resource, so themes and night
            // mode do not change it.
            view.setBackgroundColor(Color.parseColor("#00AF85"))
            snackbar.show()
        }
    }
}
