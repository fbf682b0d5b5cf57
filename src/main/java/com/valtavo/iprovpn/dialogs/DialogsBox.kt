package com.valtavo.iprovpn.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.annotation.StringRes
import com.valtavo.iprovpn.R

/**
 * A modal progress dialog (custom_progressbar). The message is the given text, or the string
 * resource when the text is empty. hideProgress() may be called when nothing is shown.
 */
class DialogsBox {
    private var dialog: Dialog? = null

    fun showProgress(activity: Activity, message: String, @StringRes messageId: Int) {
        hideProgress()
        val progress = Dialog(activity)
        progress.setContentView(R.layout.custom_progressbar)
        progress.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progress.setCancelable(false)
        progress.findViewById<TextView>(R.id.tvMessage)?.text =
            message.ifEmpty { activity.getString(messageId) }
        progress.show()
        dialog = progress
    }

    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }
}
