/*
 * Gson model of a product with its feature list, two identifiers, title, description and price
 * text. isSelected and double have no SerializedName, and double has no default, so it must always
 * be passed.
 */
package com.valtavo.iprovpn.beans

import com.google.gson.annotations.SerializedName

class ProductFeatures(
    @field:SerializedName("features") var features: ArrayList<Features>? = null,

    @field:SerializedName("identifier") var identifier: String? = null,
    @field:SerializedName("identifier2") var identifier2: String? = null,

    @field:SerializedName("title") var title: String? = null,

    @field:SerializedName("description") var description: String? = null,

    @field:SerializedName("price") var price: String? = null,

    var isSelected: Boolean? = null,
    var double:Double)
