package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

/**
 * The answer of the IP lookup, whose coordinates come as "lat" and "lon".
 */
class IpInfo(
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("lat")
    var latitute: Double? = null,
    @SerializedName("lon")
    var longitude: Double? = null
)
