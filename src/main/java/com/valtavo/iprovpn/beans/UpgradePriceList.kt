/*
 * As a data class, its equality, hashCode and copy() cover all six properties, including isEnabled
 * and intValue.
 */
package com.valtavo.iprovpn.beans

data class UpgradePriceList(
    var title: String,
    var description: String,
    var price: String,
    var validity: String,
    var isEnabled: Boolean,
    var intValue: Int,
)
