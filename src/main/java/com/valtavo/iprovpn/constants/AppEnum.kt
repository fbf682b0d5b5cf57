/*
 * Gathers screen names, VPN protocol codes with display titles, purchase product identifiers and
 * other named items into one enum, each entry carrying a key string and a title.
 */
package com.valtavo.iprovpn.constants

/**
 * title is a var, and each entry is a single shared instance, so a change made anywhere is seen
 * everywhere.
 */
enum class AppEnum(val key: String,var title: String = "") {

    SCREEN_NAME("SCREEN_NAME"),

    PRIVACY_POLICY("Privacy policy"),
    TERM_CONDITION("Terms and Conditions"),
    LOGIN_SCREEN("LOGIN_SCREEN"),
    HELP_SCREEN("HELP"),
    SIGNUP_SCREEN("SIGNUP_SCREEN"),
    FORGOT_PASS_SCREEN("FORGOT_PASS_SCREEN"),
    WELCOME_SCREEN("WELCOME_SCREEN"),
    HOME_SCREEN("HOME_SCREEN"),
    /**
     * Only the five protocol entries pass a title; all the others keep the default.
     */
    AUTO_PROTOCOL("AUTO","Auto"),
    IKEV2_PROTOCOL("IKEV2","IKEv2"),
    TCP_PROTOCOL("TCP","OpenVPN TCP"),
    UDP_PROTOCOL("UDP","OpenVPN UDP"),
    FREE("com.iprovpn.vpn.free"),
    LIFETIME_OLD("com.iprovpn.vpn.lifetime.old"),
    LIFETIME_NEW("com.iprovpn.vpn.lifetime.new"),
    PRO("com.iprovpn.vpn.pro"),
    ONE_MONTH("com.iprovpn.vpn.one.month"),
    ONE_YEAR("com.iprovpn.vpn.one.year"),
    TWO_YEARS("com.iprovpn.vpn.two.years"),
    THREE_YEARS("com.iprovpn.vpn.three.years"),
    FIVE_YEARS("com.iprovpn.vpn.five.years"),
    WG_PROTOCOL("WG","WireGuard"),

    ROCKET("ROCKET"),
    FAVORITE("FAVORITE"),
    SETTINGS("SETTINGS"),
    PROFILE("PROFILE"),
    QUESTION("QUESTION"),



}
