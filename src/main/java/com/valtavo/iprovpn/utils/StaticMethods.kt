package com.valtavo.iprovpn.utils

import android.content.Context
import android.content.res.Configuration

object StaticMethods {

    /**
     * True when the device runs in television UI mode (the mode type UiModeManager reports,
     * read from the configuration).
     */
    @JvmStatic
    fun isTV(context: Context): Boolean {
        val uiMode = context.resources.configuration.uiMode
        return uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * The text without its trailing blank lines and spaces, e.g. the newlines that
     * HtmlCompat.fromHtml leaves after a heading. Spans are kept.
     */
    @JvmStatic
    fun noTrailingWhiteLines(text: CharSequence): CharSequence {
        var end = text.length
        while (end > 0 && Character.isWhitespace(text[end - 1])) {
            end--
        }
        return text.subSequence(0, end)
    }
}
