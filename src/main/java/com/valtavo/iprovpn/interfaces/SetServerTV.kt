/*
 * Two argument-free hooks: one to set server details, one to change servers by protocol.
 */
package com.valtavo.iprovpn.interfaces

interface SetServerTV {
    fun setServerDetails()
    fun changeServersOnProtocol()
}
