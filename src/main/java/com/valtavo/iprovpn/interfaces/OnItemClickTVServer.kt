/*
 * Click callback that reports the clicked item by its integer position.
 */
package com.valtavo.iprovpn.interfaces

interface OnItemClickTVServer {
    fun onItemClickTVServer(position : Int)
}
