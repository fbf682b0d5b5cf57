/*
 * Holds app-wide values in a companion object: one mutable debug flag and fixed strings for the
 * notification channel, the API base address, web page addresses and key names.
 */
package com.valtavo.iprovpn.constants

class AppConstant {
    companion object{
        /**
         * IS_DEBUG is a var, so any code can change it while the app runs; every other entry is a
         * compile-time constant.
         */
        var IS_DEBUG = false
        const val NOTIFICATION_CHANNEL_ID = "com.valtavo.iprovpn"
        const val BASE_URL = "https://api.appservice.example/v3/"
        const val TERMS_WEBVIEW_URL = "https://appsite.example/terms-of-service?device=android"
        const val POLICY_WEBVIEW_URL = "https://appsite.example/privacy-policy?device=android"
        const val FAQ_WEBVIEW_URL = "https://appsite.example/faq?device=android"
        const val ABOUT_WEBVIEW_URL = "https://appsite.example/about?device=android"
        const val CHANGE_PASSWORD_URL = "https://appsite.example/password/reset?device=android"
        const val UPGRADE_WEBVIEW_URL = ""
        const val SIGN_UP_WEBVIEW_URL = ""
        const val USER_RESPONSE = "user_response"
        const val DISPLAY_FAVOURITE_ENABLE = "display_favourite_enable"
        /**
         * Ends with an open email= parameter, so a value has to be appended to complete the
         * address.
         */
        const val CHAT_WEBVIEW_URL ="https://api.appservice.example/v3/chat?device=android&email="
        const val SERVER ="server"

    }
}
