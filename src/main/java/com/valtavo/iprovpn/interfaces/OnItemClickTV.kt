/*
 * Argument-free click callback; the implementer decides what onItemClickTV does.
 */
package com.valtavo.iprovpn.interfaces

interface OnItemClickTV {
    fun onItemClickTV()
}
