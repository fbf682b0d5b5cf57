/*
 * Acts as the app's single-activity shell. It inflates a layout with a navigation drawer, a title
 * bar, a progress bar and a fragment container, then swaps fragments through the inherited
 * fragmentNavigator based on the launch intent, drawer selections and the back key. It creates the
 * WireGuard Go backend and a VPNConnectionUtils helper, and forwards resume and pause to that
 * helper. Each VPN state callback it receives is relayed to whatever listener is stored in the
 * companion. Phone and TV are told apart by StaticMethods.isTV, which decides orientation, which
 * home fragment is shown and how back presses behave.
 */
package com.valtavo.iprovpn.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.ActivityMainBinding
import com.valtavo.iprovpn.fragments.FavoriteFragment
import com.valtavo.iprovpn.fragments.HomeFragment
import com.valtavo.iprovpn.fragments.LoginFragment
import com.valtavo.iprovpn.fragments.NotificationFragment
import com.valtavo.iprovpn.fragments.ProfileFragment
import com.valtavo.iprovpn.fragments.ServerGroupFragment
import com.valtavo.iprovpn.fragments.ServerListFragment
import com.valtavo.iprovpn.fragments.SettingFragment
import com.valtavo.iprovpn.fragments.SignupFragment
import com.valtavo.iprovpn.fragments.SplitTunnelingFragment
import com.valtavo.iprovpn.fragments.UpgradePriceFragment
import com.valtavo.iprovpn.fragments.WebViewFragment
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.interfaces.CallBacks
import com.valtavo.iprovpn.interfaces.OnBackPressedOnTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.interfaces.OnItemClickTVNavigation
import com.valtavo.iprovpn.interfaces.OnItemClickTVReplace
import com.valtavo.iprovpn.interfaces.OnItemClickTVServer
import com.valtavo.iprovpn.interfaces.OnItemClickTVServerGroup
import com.valtavo.iprovpn.interfaces.ServerConnectDisconnect
import com.valtavo.iprovpn.interfaces.TvHomeCallback
import com.valtavo.iprovpn.interfaces.TvSetServersProtocol
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks
import com.valtavo.iprovpn.tv.fragments.TvHomeFragment
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.utils.VPNConnectionUtils
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend

open class MainActivity : DockActivity(), VPNConnectionCallBacks, OnNavigationItemSelectedListener {
    /**
     * Assigned first thing in onCreate; being lateinit, reading it before then throws instead of
     * returning null.
     */
    lateinit var binding: ActivityMainBinding
    private lateinit var emailTv: TextView
    private lateinit var name: TextView
    lateinit var prefHelper: BasePreferenceHelper
    /**
     * This and serverViewModel are two separate instances. onActivityResult uses this one, while
     * the footer click uses serverViewModel.
     */
    lateinit var serverListViewModel: ServerListViewModel
    private lateinit var signIn: Button
    lateinit var vpnConnectionUtils: VPNConnectionUtils
    lateinit var serverViewModel: ServerListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view: View = binding.root
        this.binding.run {
            // All three header views come from header index 0 of the navigation view, so the
            // drawer layout must declare at least one header containing these ids.
            name = navView.getHeaderView(0).findViewById(R.id.name)
            emailTv = navView.getHeaderView(0).findViewById(R.id.email_tv)
            signIn = navView.getHeaderView(0).findViewById(R.id.sign_in)
        }
        // The helper and view models are built on the application context, so they do not keep a
        // reference to this activity.
        prefHelper = BasePreferenceHelper(applicationContext)
        serverListViewModel = ServerListViewModel(applicationContext)
        serverViewModel = ServerListViewModel(applicationContext)

        try {
            // Stored in the companion so other code can read it without a Context. A null
            // versionName becomes an empty string, and a failed lookup leaves the previous value,
            // which starts empty.
            appVersion = applicationContext.packageManager
                .getPackageInfo(applicationContext.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            // Ignore
        }
        // Set before setContentView, so the layout is inflated in the final orientation: landscape
        // on TV, portrait otherwise.
        requestedOrientation =
            if (StaticMethods.isTV(this)) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(view)
        // The upgrade footer shows only when the stored product's identifier equals the FREE key.
        // A missing product compares as null and hides it.
        if (prefHelper.getProduct()?.identifier == AppEnum.FREE.key) {
            binding.navFooterTextview.visibility = View.VISIBLE
        } else
            binding.navFooterTextview.visibility = View.GONE

        // Registering this activity as the listener routes drawer taps to
        // onNavigationItemSelected. Home is pre-checked to match the default screen.
        binding.drawer.closeDrawer(GravityCompat.START)
        binding.navView.setNavigationItemSelectedListener(this)
        binding.navView.setCheckedItem(R.id.ivHome)
        // POST_NOTIFICATIONS became a runtime permission at API 33, so older devices skip the
        // request. It is only asked for while not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if the permission has already been granted
            if (ActivityCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request the permission
                requestPermissions(
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    1
                )
            }
        }
        // The backend lives in the companion and is replaced on every onCreate. Any reader of
        // MainActivity.backend before the first onCreate hits an uninitialised lateinit.
        backend = GoBackend(applicationContext)
        // The helper receives this activity for both constructor arguments, and initUI runs right
        // after construction, before any screen is placed.
        vpnConnectionUtils = VPNConnectionUtils(this, this)
        vpnConnectionUtils.initUI()

        // Nothing is placed here when the intent has no extras. With extras, an explicit
        // SCREEN_NAME wins; otherwise home opens only if a user is stored. For example, extras
        // without SCREEN_NAME and no stored user leave the container empty.
        intent.extras?.let {
            it.getString(AppEnum.SCREEN_NAME.key)?.let { it1 ->
                initFragment(it1)
            } ?: run {
                prefHelper.getUser()?.let { initFragment(AppEnum.HOME_SCREEN.key) }
            };
        }

        // Server choice for the upgrade screen: the stored server object, else the first group's
        // servers filtered by connection count, else an empty Server(). An empty group list or a
        // null servers list both fall through to Server().
        this.binding.navFooterTextview.setOnClickListener {
            binding.drawer.closeDrawer(GravityCompat.START)
            val server = if (prefHelper.getServerObject() != null) {
                prefHelper.getServerObject() ?: Server()
            } else {
                prefHelper.getServerData().getOrNull(0)?.servers?.let {
                    serverViewModel.filterServerByConnectionCount(it)
                } ?: Server()
            }
            fragmentNavigator.replaceFragmentWithBackStack(
                UpgradePriceFragment.newInstance(
                    server, false
                )
            )
        }
    }

    /**
     * Only the login and home keys act; any other key is silently ignored. Login keeps the drawer
     * view visible but hides the title bar.
     */
    fun initFragment(key: String) {
        if (key == AppEnum.LOGIN_SCREEN.key) {
            fragmentNavigator.replaceFragmentWithBackStack(
                LoginFragment.newInstance()
            )
            this.binding.navView.visibility = View.VISIBLE
            this.binding.headerMain.visibility = View.GONE
        } else if (key == AppEnum.HOME_SCREEN.key) {
            // The navigator is cleared first so the home fragment becomes the only entry, which is
            // what lets a back press from home finish the activity.
            fragmentNavigator.clearAllFragments()
            if (StaticMethods.isTV(this)) {
                fragmentNavigator.replaceFragmentWithBackStack(
                    TvHomeFragment.newInstance()
                )
                this.binding.navView.visibility = View.VISIBLE
            } else {
                fragmentNavigator.replaceFragmentWithBackStack(
                    HomeFragment.newInstance(false)
                )
                this.binding.navView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Toggles the drawer header between a sign-in button (no stored user) and the user's email. A
     * user without userinfo shows an empty email line.
     */
    fun setHeaderView() {
        if (prefHelper.getUser() != null) {
            signIn.visibility = View.GONE
            emailTv.visibility = View.VISIBLE
            emailTv.text = prefHelper.getUser()?.userinfo?.email
        } else {
            emailTv.visibility = View.GONE
            signIn.visibility = View.VISIBLE
        }
    }

    fun getTitleBar(): TitleBar {
        return binding.headerMain
    }

    override fun getContainerId(): Int {
        return R.id.mainFrameLayout
    }

    /**
     * Undoes showLoading. Every showLoading needs a matching call here, or the window keeps
     * ignoring all touches.
     */
    fun hideLoading() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        binding.progressBar.visibility = View.GONE
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the progress bar is visible,
     * which blocks input during loading.
     */
    fun showLoading() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Back handling keyed on the top fragment. For TvHomeFragment, its companion flags are tested
     * in order and the first true one wins: isTvHome closes the whole task, while the other flags
     * hand the event to onBackPressedOnTV if one is registered. On TV, a back press on
     * SignupFragment does nothing.
     */
    private fun backPressHandling() {
        if (fragmentNavigator.getTopFragment() is HomeFragment) {
            this@MainActivity.finish()
        } else if (fragmentNavigator.getTopFragment() is LoginFragment) {
            if (StaticMethods.isTV(this)) {
                this@MainActivity.finishAffinity()
            } else {
                this@MainActivity.finish()
            }
        } else if (fragmentNavigator.getTopFragment() is SignupFragment) {
            if (!StaticMethods.isTV(this)) {
                fragmentNavigator.popBackStack()
            }
        } else if (fragmentNavigator.getTopFragment() is TvHomeFragment) {
            if (TvHomeFragment.isTvHome) {
                finishAffinity()
            } else if (TvHomeFragment.isMyProfile) {
                onBackPressedOnTV?.onBackPressedCallback()
            } else if (TvHomeFragment.isMoreInfo) {
                onBackPressedOnTV?.onBackPressedCallback()
            } else if (TvHomeFragment.isProtocol) {
                onBackPressedOnTV?.onBackPressedCallback()
            } else if (TvHomeFragment.isSplitTunnel1) {
                onBackPressedOnTV?.onBackPressedCallback()
            } else if (TvHomeFragment.isSplitTunnel2) {
                onBackPressedOnTV?.onBackPressedCallback()
            } else if (TvHomeFragment.isSplitTunnel3) {
                onBackPressedOnTV?.onBackPressedCallback()
            }
        }
    }

    /**
     * The TV branch is checked first, so on TV the drawer state is never consulted. On phones, an
     * open drawer is closed before any navigation. Home and Login finish the activity, and
     * anything else goes to DockActivity's handling.
     */
    override fun onBackPressed() {
        when {
            StaticMethods.isTV(this) -> {
                when {
                    fragmentNavigator.getTopFragment() is LoginFragment -> {
                        Log.d("test_back_tv", "LoginFragment")
                        finish()
                    }

                    fragmentNavigator.getTopFragment() is TvHomeFragment -> {
                        Log.d("test_back_tv", "TvHomeFragment")
                        // The flag is reset before delegating, so a second back press on
                        // TvHomeFragment finishes the activity instead of popping again.
                        if (ServerGroupFragment.isServerGroupFragment) {
                            ServerGroupFragment.isServerGroupFragment = false
                            super.onBackPressed()
                            Log.d("test_back_tv", "ServerGroupFragment")
                        } else {
                            Log.d("test_back_tv", "else ---")
                            finish()
                        }
                    }

                    else -> {
                        Log.d("test_back_tv", "else TV")
                        super.onBackPressed()
                    }
                }
            }

            binding.drawer.isDrawerOpen(GravityCompat.START) -> {
                binding.drawer.closeDrawer(GravityCompat.START)
            }

            fragmentNavigator.getTopFragment() is HomeFragment -> {
                finish()
            }

            fragmentNavigator.getTopFragment() is LoginFragment -> {
                finish()
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Flips the start drawer between open and closed, based on its state at the moment of the
     * call.
     */
    fun openCloseDrawer() {
        if (binding.drawer.isDrawerOpen(GravityCompat.START)) {
            binding.drawer.closeDrawer(GravityCompat.START)
        } else {
            binding.drawer.openDrawer(GravityCompat.START)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for this one request code is handled; other codes and results are
        // ignored. The chosen server follows the same fallback chain as the footer click and goes
        // to callBacks if one is set.
        if (requestCode == 552) {
            when (resultCode) {
                RESULT_OK -> {
                    val server = if (prefHelper.getServerObject() != null) {
                        prefHelper.getServerObject() ?: Server()
                    } else {
                        prefHelper.getServerData().getOrNull(0)?.servers?.let {
                            serverListViewModel.filterServerByConnectionCount(it)
                        } ?: Server()
                    }
                    callBacks?.onServerSelected(server)
                }
            }
        }
    }

    /**
     * The helper is told after the framework's own resume and pause steps, so it always runs with
     * the activity already in the new state.
     */
    override fun onResume() {
        super.onResume()
        vpnConnectionUtils.onResumeCallBack()
    }

    override fun onPause() {
        super.onPause()
        vpnConnectionUtils.onPauseCallBack()
    }

    /**
     * Each VPN event is passed on to the companion listener. When no listener is registered, the
     * event is dropped without error.
     */
    override fun onVpnConnecting() {
        vpnConnectionCallBacks?.onVpnConnecting()
    }

    override fun onVpnConnected() {
        vpnConnectionCallBacks?.onVpnConnected()
    }

    override fun onVpnDisconnected() {
        vpnConnectionCallBacks?.onVpnDisconnected()
    }

    override fun onCheckingServer() {
        vpnConnectionCallBacks?.onCheckingServer()
    }

    override fun onGetIp() {
        vpnConnectionCallBacks?.onGetIp()
    }

    override fun onServerNotResponding() {
        vpnConnectionCallBacks?.onServerNotResponding()
    }

    /**
     * Companion fields are process-wide and outlive any single activity instance. A listener
     * stored here stays referenced until someone sets it back to null.
     */
    companion object {
        var isPressedMain = true
        var isWGDown = true
        var appVersion = ""

        lateinit var backend: Backend
        var onItemClickTVReplace: OnItemClickTVReplace? = null
        var tvSetServersProtocol: TvSetServersProtocol? = null
        var onItemClickTVServer: OnItemClickTVServer? = null
        var onItemClickTVGroup: OnItemClickTVServerGroup? = null
        var onBackPressedOnTV: OnBackPressedOnTV? = null
        var onItemClickTV: OnItemClickTV? = null
        var onItemClickTV2: OnItemClickTV2? = null
        var serverConnectDisconnect: ServerConnectDisconnect? = null
        var vpnConnectionCallBacks: VPNConnectionCallBacks? = null
        var tvHomeCallback: TvHomeCallback? = null
        var onItemClickTVNavigation: OnItemClickTVNavigation? = null
        var onItemClickTVHome: OnItemClickTV2? = null
        var callBacks: CallBacks? = null

        /**
         * Builds an explicit intent for this activity; the nullable context is passed straight to
         * the Intent constructor.
         */
        fun getCallingIntent(_context: Context?): Intent {
            return Intent(_context, MainActivity::class.java)
        }
    }

    /**
     * Always returns true so the tapped item is shown as selected, even for ids no branch handles.
     * Home, Profile, Settings, Favorites and Notifications skip the change when that fragment is
     * already on top, which avoids stacking duplicates.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        binding.drawer.closeDrawer(GravityCompat.START)
        when (item.itemId) {
            R.id.ivHome -> {
                if (fragmentNavigator.getTopFragment() !is HomeFragment) fragmentNavigator.replaceFragmentWithBackStack(
                    HomeFragment.newInstance(false)
                )
            }

            R.id.ivSplitTunneling -> fragmentNavigator.replaceFragmentWithBackStack(
                SplitTunnelingFragment.newInstance()
            )

            // Opens the system chooser for a plain-text share instead of adding a fragment, so the
            // back stack is unchanged.
            R.id.share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Tunnelwise") //optional
                    putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valtavo.iprovpn")
                }
                startActivity(Intent.createChooser(sendIntent, "Share Via"))
            }

            R.id.faq -> {
                val title = getString(R.string.help_faq)
                fragmentNavigator.replaceFragmentWithBackStack(
                    WebViewFragment.newInstance("https://vpnhelp.example/faq?device=android", title)
                )
            }

            R.id.ivProfile -> {
                if (fragmentNavigator.getTopFragment() !is ProfileFragment)
                    fragmentNavigator.replaceFragmentWithBackStack(
                        ProfileFragment.newInstance()
                    )
            }

            // The two pops run in this order. For a stack of Home, ServerGroup, ServerList, the
            // first pop exposes ServerGroup, the second exposes Home, and then Favorite is pushed.
            // Swapping the checks would leave ServerGroup on the stack.
            R.id.ivFavorites -> {
                if (fragmentNavigator.getTopFragment() is ServerListFragment) {
                    fragmentNavigator.popBackStack()
                }
                if (fragmentNavigator.getTopFragment() is ServerGroupFragment) {
                    fragmentNavigator.popBackStack()
                }
                if (fragmentNavigator.getTopFragment() !is FavoriteFragment)
                    fragmentNavigator.replaceFragmentWithBackStack(
                        FavoriteFragment.newInstance()
                    )
            }

            R.id.ivNotification -> {
                // Unlike the other screens, this uses replaceFragment rather than the back-stack
                // variant, so no back-stack entry is added for it.
                if (fragmentNavigator.getTopFragment() !is NotificationFragment) fragmentNavigator.replaceFragment(
                    NotificationFragment.newInstance()
                )
            }

            R.id.ivSettings -> {
                if (fragmentNavigator.getTopFragment() !is SettingFragment) fragmentNavigator.replaceFragmentWithBackStack(
                    SettingFragment.newInstance()
                )
            }
        }
        binding.drawer.closeDrawer(GravityCompat.START)
        return true
    }
}
