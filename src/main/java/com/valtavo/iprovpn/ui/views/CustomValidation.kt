/*
 * Checks one form field per method against one rule. A failing field gets an error text set on it
 * and the method returns false. A passing field returns true and keeps whatever error it already
 * had.
 */
package com.valtavo.iprovpn.ui.views

import android.util.Patterns
import android.widget.EditText

/** Checks form fields; a failing field gets an error message. */
class CustomValidation {

    fun isValidText(editText: EditText, name: String): Boolean {
        if (editText.text.toString().isBlank()) {
            editText.error = "$name is required"
            return false
        }
        return true
    }

    fun isValidPassword(editText: EditText): Boolean {
        // Only the length counts: "abc12" (5 characters) fails, while "abc123" (6) passes whatever
        // it contains.
        if (editText.text.toString().length < 6) {
            editText.error = "Password must be at least 6 characters"
            return false
        }
        return true
    }

    /** With no confirmation field there is nothing to compare. */
    fun isConfirmPassword(password: EditText, confirmPassword: EditText?): Boolean {
        if (confirmPassword != null && password.text.toString() != confirmPassword.text.toString()) {
            confirmPassword.error = "Passwords do not match"
            return false
        }
        return true
    }

    companion object {
        /**
         * Static for Java callers. It matches the whole string against Android's email pattern and
         * sets no error.
         */
        @JvmStatic
        fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
