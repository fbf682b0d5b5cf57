/*
 * Six argument-free notifications for IP lookup, server checks, unresponsive servers and VPN
 * connection states.
 */
package com.valtavo.iprovpn.interfaces

interface VPNConnectionCallBacks {
    fun onGetIp()

    fun onServerNotResponding()

    fun onVpnConnecting()

    fun onVpnConnected()

    fun onVpnDisconnected()

    fun onCheckingServer()
}
