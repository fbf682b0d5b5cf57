/*
 * Holds a nullable integer status and nullable body text for an alert.
 */
package com.valtavo.iprovpn.beans

data class MetaServerAlert(
    val status: Int?,
    val body: String?
)
