/*
 * Gson model pairing a nullable key string with a nullable IP string.
 */
package com.valtavo.fastestvpnservice.beans

import com.google.gson.annotations.SerializedName

data class WireGuard(
    @SerializedName("key")
    var key: String? = null,
    @SerializedName("ip")
    val ip: String? = null
)
