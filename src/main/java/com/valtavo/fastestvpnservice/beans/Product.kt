/*
 * Gson model for one product or subscription record read from JSON. Every field is nullable and
 * defaults to null, so a key missing from the JSON leaves that property null instead of failing.
 */
package com.valtavo.fastestvpnservice.beans

import com.google.gson.annotations.SerializedName

/**
 * Only productName and identifier are var and can be reassigned after parsing; the other
 * properties are read-only.
 */
class Product(
    @SerializedName("productName")
    var productName: String? = null,
    @SerializedName("productId")
    val productId: Int? = null,
    @SerializedName("serviceId")
    val serviceId: Int? = null,
    @SerializedName("billingCycle")
    val billingCycle: String? = null,
    @SerializedName("regDate")
    val regDate: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("suspenduntil")
    val suspenduntil: String? = null,
    @SerializedName("identifier")
    var identifier: String? = null,
    @SerializedName("is_pro")
    val is_pro: Boolean? = null
)
