/*
 * Resolves flag drawables by name at runtime. The country code is lowercased to form the resource
 * name, so "US" looks up drawable "us" and the gray variant "gray_us".
 */
package com.valtavo.iprovpn.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import java.util.Locale

class Util {
    companion object {
        fun getCountryFlag(context: Context, countryCode: String): Drawable? {
            try {
                // Locale.ROOT keeps the lowercasing free of locale rules such as Turkish dotless
                // i. If no drawable has that name, getIdentifier returns 0 and the lookup below
                // throws, which the catch turns into null.
                val drawableID =
                    context.resources.getIdentifier(context.packageName + ":drawable/" + countryCode.lowercase(Locale.ROOT), null, null)
                return AppCompatResources.getDrawable(context, drawableID)
            } catch (e: Exception) {
                return null
            }
        }

        fun getCountryFlagGray(context: Context, countryCode: String): Drawable? {
            try {
                val drawableID =
                    context.resources.getIdentifier(context.packageName + ":drawable/" + "gray_" + countryCode.lowercase(Locale.ROOT), null, null)
                return AppCompatResources.getDrawable(context, drawableID)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
