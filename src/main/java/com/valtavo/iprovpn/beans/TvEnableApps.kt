/*
 * Holds an app's id, name and package name, laid out like TvDisableApps.
 */
package com.valtavo.iprovpn.beans

class TvEnableApps(
    var appId: Int,
    var appNames: String,
    var appPackageName: String,

)
