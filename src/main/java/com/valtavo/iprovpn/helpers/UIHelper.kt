/*
 * Each toast uses App.getApplication() as its context, so no Activity is needed. The resource
 * overload resolves the string and then calls the String one.
 */
package com.valtavo.iprovpn.helpers

import android.widget.Toast
import de.blinkt.openvpn.core.App

/** Toasts shown through the application context. */
object UIHelper {

    @JvmStatic
    fun showToast(resId: Int) {
        val context = App.getApplication()
        showToast(context.getString(resId))
    }

    @JvmStatic
    fun showToast(message: String) {
        val context = App.getApplication()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
