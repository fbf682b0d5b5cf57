/*
 * Holds an app's id, name and package name, all three required and mutable.
 */
package com.valtavo.iprovpn.beans

class TvDisableApps(
    var appId: Int,
    var appNames: String,
    var appPackageName: String,


)
