package com.valtavo.iprovpn.helpers

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import de.blinkt.openvpn.core.App

/**
 * Toasts shown through the application context, posted to the main thread so that network
 * callbacks may call them from any thread.
 */
object UIHelper {

    @JvmStatic
    fun showToast(resId: Int) {
        val context = App.getApplication()
        showToast(context.getString(resId))
    }

    @JvmStatic
    fun showToast(message: String) {
        val context = App.getApplication()
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
