/*
 * Reports whether the active network is connected by reading ConnectivityManager's active network
 * info on each call. With no active network, it answers offline.
 */
package com.valtavo.iprovpn.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Answers whether the device has an active, connected network.
 */
class CheckInternetConnection(private val context: Context) {

    fun isConnectedToInternet(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo makes the safe call yield null, and == true turns that into
        // false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        @JvmStatic
        fun getInternetConnection(context: Context): CheckInternetConnection {
            return CheckInternetConnection(context)
        }
    }
}
