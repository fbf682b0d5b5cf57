/*
 * Gson fills the nullable email and firstname fields from JSON.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

class User(
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("firstname")
    var firstname: String? = null
)
