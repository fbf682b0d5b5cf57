/*
 * Generic Gson envelope for a server response. It carries status and message, optional product and
 * WireGuard details, the enabled and available protocol name lists, and a payload of type T.
 * status and both lists have no defaults.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName
import com.valtavo.fastestvpnservice.beans.Product
import com.valtavo.fastestvpnservice.beans.WireGuard

data class DataResponseServers<T>(
    @SerializedName("status")
    var status: Boolean,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("product")
    val product: Product? = null,
    @SerializedName("wg")
    val wireguard: WireGuard? = null,
    @SerializedName("enabled_protocols")
    var enabled_protocols : ArrayList<String>,
    @SerializedName("available_protocols")
    var available_protocols : ArrayList<String>,
    @SerializedName("data")
    var data: T? = null
)
