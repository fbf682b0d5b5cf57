package com.valtavo.iprovpn.tv.model

import androidx.leanback.widget.HeaderItem

/** A TV row header with an icon. */
class MainHeaderItem(id: Long, val title: String, val icon: Int) : HeaderItem(id, title)
