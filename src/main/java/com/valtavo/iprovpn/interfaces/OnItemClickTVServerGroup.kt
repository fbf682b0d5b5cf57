/*
 * Argument-free callback that a listener implements for server group clicks.
 */
package com.valtavo.iprovpn.interfaces

interface OnItemClickTVServerGroup {
    fun onItemClickTVServerGroup()
}
