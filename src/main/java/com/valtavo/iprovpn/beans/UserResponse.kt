package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName
import com.valtavo.fastestvpnservice.beans.Product
import com.valtavo.fastestvpnservice.beans.WireGuard

/**
 * The data of authenticate and signup, stored whole as the signed-in user. The two protocol lists
 * have no default values.
 */
class UserResponse(
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("userinfo")
    var userinfo: User? = null,
    @SerializedName("product")
    var product: Product? = null,
    @SerializedName("wg")
    var wireguard: WireGuard? = null,
    @SerializedName("servers")
    var servers: ArrayList<ServerData>? = null,
    @SerializedName("enabled_protocols")
    var enabled_protocols: ArrayList<String>,
    @SerializedName("available_protocols")
    var available_protocols: ArrayList<String>
)
