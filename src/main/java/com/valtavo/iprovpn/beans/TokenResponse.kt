/*
 * Reads the token key from JSON through Gson; token stays null when the key is absent.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

class TokenResponse(
    @SerializedName("token")
    var token: String? = null,
)
