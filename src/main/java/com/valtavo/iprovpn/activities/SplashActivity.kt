/*
 * Startup screen that chooses where the app goes first, based on whether a user is stored in
 * prefHelper. With no user it opens MainActivity with the login screen name as an extra. With a
 * user it first starts the server-data and notification requests through two view models, then
 * opens MainActivity with the home screen name. Each branch finishes the splash activity right
 * after starting the next one.
 */
package com.valtavo.iprovpn.activities

import android.os.Bundle
import android.util.Log
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.ActivitySplashBinding
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.NotificationViewModel
import com.valtavo.iprovpn.viewmodels.SplashViewModel

class SplashActivity : MainActivity() {
    lateinit var bindings: ActivitySplashBinding
    lateinit var splashViewModel: SplashViewModel
    lateinit var notificationViewModel: NotificationViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindings = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(bindings.root)
        // Both view models are given this activity and must exist before moveToLogin runs, because
        // the logged-in branch calls them.
        splashViewModel = SplashViewModel(this)
        notificationViewModel = NotificationViewModel(this)
        clickListeners()
        moveToLogin()
    }

    private fun moveToLogin() {
        // A null result from getUser is the only signal used to send the user to login.
        if (prefHelper.getUser() == null) {
            if (StaticMethods.isTV(this)) {
                startActivity(
                    MainActivity.getCallingIntent(this)
                        .putExtra(AppEnum.SCREEN_NAME.key, AppEnum.LOGIN_SCREEN.key)
                )
                // finish() takes the splash off the back stack, so Back from the next screen does
                // not return here.
                finish()
            } else {
                startActivity(
                    MainActivity.getCallingIntent(this)
                        .putExtra(AppEnum.SCREEN_NAME.key, AppEnum.LOGIN_SCREEN.key)
                )
                finish()
            }
        } else {
            // These requests are started before MainActivity is launched, and this method reads no
            // result from them.
            splashViewModel.serverDataApi()
            notificationViewModel.notifications()
            Log.d("test splash", "user is active")
            if (StaticMethods.isTV(this)) {
                startActivity(
                    MainActivity.getCallingIntent(this)
                        .putExtra(AppEnum.SCREEN_NAME.key, AppEnum.HOME_SCREEN.key)
                )
                finish()
            } else {
                startActivity(
                    MainActivity.getCallingIntent(this)
                        .putExtra(AppEnum.SCREEN_NAME.key, AppEnum.HOME_SCREEN.key)
                )
                finish()
            }
        }
    }

    fun clickListeners() {
    }


}
