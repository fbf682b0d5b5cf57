/*
 * Click callback that passes a title string to the listener.
 */
package com.valtavo.iprovpn.interfaces

interface OnItemClickTVNavigation {
    fun onItemClickTVNavigation(title:String)
}
