/*
 * Pair of argument-free callbacks, one for server connect and one for disconnect.
 */
package com.valtavo.iprovpn.interfaces

interface ServerConnectDisconnect {
    fun onServerConnect()

    fun onServerDisconnect()
}
