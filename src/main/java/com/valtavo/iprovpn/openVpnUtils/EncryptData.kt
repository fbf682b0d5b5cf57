package com.valtavo.iprovpn.openVpnUtils

import android.util.Base64

/**
 * Stores the asset details in a reversible form: Base64 of the UTF-8 text, no key.
 */
class EncryptData {

    fun encrypt(text: String): String {
        return Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    fun decrypt(text: String): String {
        return String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)
    }
}
