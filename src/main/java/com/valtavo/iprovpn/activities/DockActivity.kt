package com.valtavo.iprovpn.activities

import androidx.appcompat.app.AppCompatActivity
import com.valtavo.iprovpn.helpers.FragmentNavigator

/**
 * Base of the app's activities: shows fragments in the container given by getContainerId().
 * The navigator is made on first use, so a subclass may use it anywhere in its onCreate.
 */
abstract class DockActivity : AppCompatActivity() {

    val fragmentNavigator: FragmentNavigator by lazy {
        FragmentNavigator(supportFragmentManager, getContainerId())
    }

    abstract fun getContainerId(): Int
}
