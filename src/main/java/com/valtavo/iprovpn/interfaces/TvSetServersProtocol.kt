/*
 * Single argument-free hook invoked to set servers according to protocol.
 */
package com.valtavo.iprovpn.interfaces

interface TvSetServersProtocol {
    fun setServersOnProtocol()
}
