/*
 * Each method opens the named file with MODE_PRIVATE and does one read or one apply(). No state is
 * kept between calls, so callers must pass the same file name to see their own values.
 */
package com.valtavo.iprovpn.helpers

import android.content.Context

/**
 * Reads and writes single values in the SharedPreferences file named by the caller. Absent values
 * read as "", 0 and false.
 */
open class PreferencesHelper {

    fun putStringPreference(context: Context, fileName: String, key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background, so a later get
        // already sees the value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getStringPreference(context: Context, fileName: String, key: String): String {
        // getString is nullable from Kotlin, so the Elvis keeps the return non-null.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun putIntegerPreference(context: Context, fileName: String, key: String, value: Int) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    fun getIntegerPreference(context: Context, fileName: String, key: String): Int {
        // getInt throws ClassCastException if the key holds a value of another type.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0)
    }

    fun putBooleanPreference(context: Context, fileName: String, key: String, value: Boolean) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    fun getBooleanPreference(context: Context, fileName: String, key: String): Boolean {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun removePreference(context: Context, fileName: String, key: String) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
