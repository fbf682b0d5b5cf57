/*
 * Holds the same four values as TvDrawableNames, but appIcons comes before appPackageName in the
 * constructor.
 */
package com.valtavo.iprovpn.beans

import android.graphics.drawable.Drawable

class TvSplitTunneling(
    var appId: Int,
    var appNames: String,
    var appIcons: Drawable,
    var appPackageName: String
)
