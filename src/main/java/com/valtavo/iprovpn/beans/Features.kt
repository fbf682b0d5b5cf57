/*
 * Gson model for one feature entry: a title and its details text, both nullable.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

class Features(@field:SerializedName("title")
               var title: String? = null,
               @field:SerializedName("details")
               var details: String? = null)
