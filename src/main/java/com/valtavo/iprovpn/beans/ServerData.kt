/*
 * Groups a named list of Server entries parsed by Gson; isSelected has no annotation and defaults
 * to false.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ServerData(
    @SerializedName("name")
    var name: String?=null,
   @SerializedName("servers")
    val servers: ArrayList<Server>?=null,
    val isSelected: Boolean = false,
     )
