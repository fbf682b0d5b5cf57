/*
 * Second argument-free click callback, kept apart from OnItemClickTV so that one class can
 * implement both.
 */
package com.valtavo.iprovpn.interfaces

interface OnItemClickTV2 {
    fun onItemClickTV2()
}
