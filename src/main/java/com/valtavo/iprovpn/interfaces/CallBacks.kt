/*
 * Callback contract that reports a chosen server or a protocol change to a listener.
 */
package com.valtavo.iprovpn.interfaces

import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.Server

interface CallBacks {
    fun onServerSelected(server: Server)
    fun onChangeProtocol(protocol: Protocol)
}
