/*
 * Holds the id, name and package fields of TvDisableApps, plus a required Drawable.
 */
package com.valtavo.iprovpn.beans

import android.graphics.drawable.Drawable

class TvDrawableNames(
    var appId: Int,
    var appNames: String,
    var appPackageName: String,
    var appIcons: Drawable,


    )
