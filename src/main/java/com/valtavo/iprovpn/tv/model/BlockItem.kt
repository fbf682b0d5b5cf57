package com.valtavo.iprovpn.tv.model

/** An action card of the TV rows; the id is the string resource that names the action. */
class BlockItem(val id: Int, val title: String, val icon: Int)
