/*
 * Shows a Material Snackbar with white text on a background taken from a colour resource,
 * darkblue1 by default. It can run a callback once the bar goes away.
 */
package com.valtavo.iprovpn.utils

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R

object SnackBarUtils {
    fun showSnackBar(
        rootView: View?,
        text: String?,
        duration: Int,
        colorId: Int = R.color.darkblue1,
        onDismiss: (() -> Unit)? = null
    ) {
        // A null rootView throws here through the !! operator, while null text is shown as an
        // empty bar.
        val snackbar = Snackbar.make(rootView!!, text ?: "", duration)
        val view = snackbar.view
        val txtv: TextView = view.findViewById(R.id.snackbar_text)
        txtv.setTextColor(Color.WHITE)
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorId))

        // onDismissed fires on every kind of dismissal, such as a swipe, a timeout or replacement
        // by another snackbar. The event argument is ignored.
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                onDismiss?.invoke()
            }
        })

        snackbar.show()
    }
}
