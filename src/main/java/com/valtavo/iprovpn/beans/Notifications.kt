/*
 * Gson model of a notification. The JSON "html" field is read into desc.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

data class Notifications(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("html")
    var desc: String
)
