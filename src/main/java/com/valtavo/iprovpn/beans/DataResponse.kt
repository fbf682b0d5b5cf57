package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

/**
 * Generic response wrapper whose payload of type T is in data.
 */
data class DataResponse<T>(
    @SerializedName("status")
    var status: Boolean,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("data")
    var data: T? = null
)
