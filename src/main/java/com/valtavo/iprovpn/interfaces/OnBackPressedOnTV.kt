/*
 * Single-method callback through which a listener handles a back press.
 */
package com.valtavo.iprovpn.interfaces

interface OnBackPressedOnTV {
    fun onBackPressedCallback()
}
