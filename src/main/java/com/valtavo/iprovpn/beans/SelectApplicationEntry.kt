package com.valtavo.iprovpn.beans

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

/**
 * An installed app in the split tunneling lists. toString() gives the app label.
 */
class SelectApplicationEntry(pm: PackageManager, val info: ApplicationInfo) {
    private val label: String = info.loadLabel(pm).toString()
    val icon: Drawable? = info.loadIcon(pm)
    var isSelected: Boolean = false

    override fun toString(): String = label
}
