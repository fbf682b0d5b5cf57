package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

/**
 * error 0 means success.
 */
class ServerResponse(
    @SerializedName("error")
    var error: Int? = null
)
