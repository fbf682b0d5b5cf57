/*
 * Holds two required, mutable strings, iconItem and iconName, with no JSON key mapping.
 */
package com.valtavo.iprovpn.beans

class SettingsData(
    var iconItem: String,
    var iconName: String
)
