/*
 * Click callback that hands the listener the Server object to act on.
 */
package com.valtavo.iprovpn.interfaces

import com.valtavo.iprovpn.beans.Server

interface OnItemClickTVReplace {
    fun onItemClickTVReplace(server:Server)
}
