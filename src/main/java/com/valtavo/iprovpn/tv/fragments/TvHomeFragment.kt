/*
 * Runs the TV home screen of the VPN client: it shows the chosen server, drives the connect and
 * smart-connect buttons, and swaps the panel in mainBrowserFragment as D-pad focus moves across
 * the side logos. In onCreateView and onViewCreated it stores itself in static callback slots on
 * MainActivity, so other screens can move focus here, pick servers or change protocol. The chosen
 * server is kept in two places, serverobj and prefHelper's saved server object, and both are
 * updated through setData and setServerObject. onViewCreated must build vpnConnectionUtils and
 * both view models before the observer, panel and listener setup run, because all three read them.
 * Each onResume asks for a password check, and a failed result clears preferences and returns to
 * login.
 */
package com.valtavo.iprovpn.tv.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.SelectApplicationEntry
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentTvHomeBinding
import com.valtavo.iprovpn.dialogs.DialogFactory
import com.valtavo.iprovpn.fragments.FavoriteFragment
import com.valtavo.iprovpn.fragments.LoginFragment
import com.valtavo.iprovpn.fragments.ProfileFragment
import com.valtavo.iprovpn.fragments.ServerGroupFragment
import com.valtavo.iprovpn.fragments.ServerListFragment
import com.valtavo.iprovpn.fragments.SettingFragment
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.interfaces.CallBacks
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.interfaces.OnItemClickTVNavigation
import com.valtavo.iprovpn.interfaces.OnItemClickTVReplace
import com.valtavo.iprovpn.interfaces.SetServerTV
import com.valtavo.iprovpn.interfaces.TvHomeCallback
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.Util
import com.valtavo.iprovpn.utils.VPNConnectionUtils
import com.valtavo.iprovpn.viewmodels.HomeViewModel
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import com.wireguard.android.backend.GoBackend
import de.blinkt.openvpn.core.App
import java.util.Locale

/**
 * Implements every TV callback interface so the one instance can be stored in each matching
 * MainActivity slot; those static slots keep pointing at it until something else replaces them.
 */
class TvHomeFragment : BaseFragment(), TvHomeCallback, VPNConnectionCallBacks, CallBacks, 
    OnItemClickTV2, OnItemClickTVNavigation, OnItemClickTVReplace {
    
    lateinit var binding: FragmentTvHomeBinding
    lateinit var homeViewModel: HomeViewModel
    lateinit var serverListViewModel: ServerListViewModel
    lateinit var vpnConnectionUtils: VPNConnectionUtils
    /**
     * The server currently on screen; only setData assigns it, and each connect path saves it to
     * preferences just before calling connectVpn.
     */
    var serverobj: Server? = null

    /**
     * Companion members are shared by every instance for the life of the process; setServerTV is
     * only called here with a null-safe call, so when it is unset no server-details update is
     * sent.
     */
    companion object {
        fun newInstance(): TvHomeFragment = TvHomeFragment()
        var isConnectFocused: Boolean = false
        var isProtocol: Boolean = false
        var isSplitTunnel1 = false
        var isSplitTunnel2 = false
        var isSplitTunnel3 = false
        var isMyProfile = false
        var isMoreInfo = false
        var setServerTV: SetServerTV? = null
        var isTvHome = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Applied with force=true before inflation so the Leanback theme attributes win over the
        // host theme for the inflated views.
        context?.theme?.applyStyle(R.style.Theme_Leanback, true)
        MainActivity.tvHomeCallback = this
        MainActivity.callBacks = this
        binding = FragmentTvHomeBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Must run before clickListeners and onResume, which call into vpnConnectionUtils;
        // touching the lateinit earlier throws UninitializedPropertyAccessException.
        vpnConnectionUtils = VPNConnectionUtils(mainActivity, this)
        vpnConnectionUtils.initUI()
        homeViewModel = HomeViewModel(mainActivity)
        serverListViewModel = ServerListViewModel(mainActivity)
        
        // Binding views are nullable, so a layout without tvPackage is skipped; with no saved
        // product the label is set to null.
        binding.tvPackage?.text = prefHelper.getProduct()?.productName
        
        // --- SET LISTENERS ---
        MainActivity.vpnConnectionCallBacks = this
        MainActivity.onItemClickTVHome = this
        MainActivity.onItemClickTVNavigation = this
        MainActivity.onItemClickTVReplace = this

        // viewModelObserver runs first so a saved or auto-picked server is already in serverobj
        // before any connect click can read it.
        viewModelObserver()
        showServers()
        clickListeners()
    }

    private fun clickListeners() {
        // --- ROCKET / HOME LOGO ---
        binding.rocketLogo?.setOnClickListener {
            MainActivity.onItemClickTV?.onItemClickTV()
        }

        // Focus alone switches the panel, with no click needed. A commit after state is saved
        // throws IllegalStateException, which is caught and printed here.
        binding.rocketLogo?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                try {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.mainBrowserFragment, ServerListFragment.newInstance(), "TvServerListFragment")
                        .commit()
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        // The listener has no action check, so DPAD_RIGHT calls onItemClickTV on both key down and
        // key up.
        binding.rocketLogo?.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    MainActivity.onItemClickTV?.onItemClickTV()
                    true
                }
                else -> {
                    // While the server group screen is flagged open, every other key is handed to
                    // onItemClickTV and consumed, so focus cannot wander among the logos.
                    if (ServerGroupFragment.isServerGroupFragment) {
                        MainActivity.onItemClickTV?.onItemClickTV()
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                }
            }
        }

        // --- QUESTION / HELP LOGO ---
        binding.questionLogo?.setOnClickListener {
            fragmentNavigator.addFragment(HelpScreenQRTV.newInstance())
        }

        // Uses addFragment, not replace, so each time the logo regains focus a new HelpScreenQRTV
        // is pushed.
        binding.questionLogo?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                try {
                    fragmentNavigator.addFragment(HelpScreenQRTV.newInstance())
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        // --- PROFILE LOGO ---
        binding.profileLogo?.setOnClickListener {
            MainActivity.onItemClickTV?.onItemClickTV()
        }

        binding.profileLogo?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                try {
                    // All panels share the tag "TvServerListFragment", so a lookup by that tag
                    // finds whichever panel is currently shown, not only the server list.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.mainBrowserFragment, ProfileFragment.newInstance(), "TvServerListFragment")
                        .commit()
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        binding.profileLogo?.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    MainActivity.onItemClickTV?.onItemClickTV()
                    true
                }
                else -> false
            }
        }

        // --- FAVORITE LOGO ---
        binding.favLogo?.setOnClickListener {
            MainActivity.onItemClickTV?.onItemClickTV()
        }

        binding.favLogo?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                try {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.mainBrowserFragment, FavoriteFragment.newInstance(), "TvServerListFragment")
                        .commit()
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        binding.favLogo?.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    MainActivity.onItemClickTV?.onItemClickTV()
                    true
                }
                else -> false
            }
        }

        // --- SETTINGS LOGO ---
        binding.settingsLogo?.setOnClickListener {
            MainActivity.onItemClickTV?.onItemClickTV()
        }

        binding.settingsLogo?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                try {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.mainBrowserFragment, SettingFragment.newInstance(), "TvServerListFragment")
                        .commit()
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        binding.settingsLogo?.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    MainActivity.onItemClickTV?.onItemClickTV()
                    true
                }
                else -> false
            }
        }

        // --- MAIN CONNECT BUTTON (IMAGE) ---
        binding.ivConnect?.setOnClickListener {
            // On the FREE product the connect button takes no action.
            if (prefHelper.getProduct()?.identifier == AppEnum.FREE.key) return@setOnClickListener

            // Statuses 0 and 4 connect with serverobj, statuses 1 to 3 ask first through the
            // popup, and any other status value does nothing.
            when (App.connection_status) {
                0 -> {
                    Log.d("test ad block home", "onServerConnect ivConnect")
                    prefHelper.setServerObject(serverobj)
                    vpnConnectionUtils.connectVpn()
                }
                1, 2, 3 -> {
                    showDisconnectPopup(activity = requireActivity())
                }
                4 -> {
                    Log.d("test ad block home", "onServerConnect ivConnect")
                    prefHelper.setServerObject(serverobj)
                    vpnConnectionUtils.connectVpn()
                }
            }
        }

        // --- LAYOUT CLICK FOR CONNECT BUTTON ---
        binding.llIvConnect?.setOnClickListener {
            if (prefHelper.getProduct()?.identifier == AppEnum.FREE.key) return@setOnClickListener

            when (App.connection_status) {
                0 -> {
                    Log.d("test ad block home", "onServerConnect ivConnect")
                    prefHelper.setServerObject(serverobj)
                    vpnConnectionUtils.connectVpn()
                }
                1, 2, 3 -> {
                    showDisconnectPopup(activity = requireActivity())
                }
                4 -> {
                    Log.d("test ad block home", "onServerConnect ivConnect")
                    prefHelper.setServerObject(serverobj)
                    vpnConnectionUtils.connectVpn()
                }
            }
        }

        // --- KEY EVENT LISTENER FOR CONNECT BUTTON ---
        binding.llIvConnect?.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        MainActivity.onItemClickTV2?.onItemClickTV2()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // --- SMART CONNECT BUTTON ---
        val broadcastedServers = prefHelper.getServerData()[0].servers
        // The nearest server is worked out once, when listeners are set, and the click uses that
        // snapshot. Unlike smartConnect there is no ISO filter.
        if (broadcastedServers != null) {
            val ipinfo = prefHelper.getIpinfo()
            // distinctBy on latitude keeps only the first server for each latitude value, so two
            // servers at the same latitude count as one.
            val servers = broadcastedServers
                .filter { it.lt != null && it.lg != null }
                .distinctBy { it.lt }

            // One buffer is reused for every server. When coordinates are missing, floats[0] keeps
            // the previous server's distance, or 0f for the first. With ipinfo null, every server
            // gets 0f, and the stable sort leaves the first listed server as nearest.
            val floats = FloatArray(1)
            for (server in servers) {
                val latitute = ipinfo?.latitute
                val longitude = ipinfo?.longitude
                val lt = server.lt
                val lg = server.lg
                if (latitute != null && lt != null && longitude != null && lg != null) {
                    Location.distanceBetween(
                        latitute, longitude, lt, lg, floats
                    )
                }
                server.distance = floats[0]
            }

            // Ascending by metres; distances 850, 120 and 4000 put the 120 m server first.
            val sorted = servers.sortedBy { it.distance }
            val filteredServer: MutableList<Server> = ArrayList()
            if (sorted.isNotEmpty()) {
                filteredServer.add(sorted[0])
                
                binding.llSmartConnect?.setOnClickListener {
                    // Idle (0 or 6) always switches. Otherwise the only case skipped is the same
                    // country with the same server name. Connected to A in X with nearest B in X,
                    // it switches; with nearest A, it does nothing.
                    if (!(App.connection_status == 0 || App.connection_status == 6)) {
                        if (serverobj?.country == filteredServer[0].country) {
                            if (serverobj?.server_name != filteredServer[0].server_name) {
                                val animFadein = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                                binding.llSmartConnect?.startAnimation(animFadein)
                                // onServerSelected decides whether to prompt, reconnect or only
                                // store the server, based on the status.
                                onServerSelected(filteredServer[0])
                            }
                        } else {
                            val animFadein = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                            binding.llSmartConnect?.startAnimation(animFadein)
                            onServerSelected(filteredServer[0])
                        }
                    } else {
                        val animFadein = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                        binding.llSmartConnect?.startAnimation(animFadein)
                        onServerSelected(filteredServer[0])
                    }
                }
            }
        } else {
            println("No server data available or list is empty")
        }

        // --- KEY EVENT LISTENER FOR SMART CONNECT BUTTON ---
        binding.llSmartConnect?.setOnKeyListener { _, keyCode, keyEvent ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        MainActivity.onItemClickTV2?.onItemClickTV2()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
    }

    private fun showServers() {
        try {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.mainBrowserFragment, ServerListFragment.newInstance(), "TvServerListFragment")
                .commit()
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun viewModelObserver() {
        // The WireGuard GoBackend is created once and kept on App, so later screens reuse that
        // instance.
        if (App.backend == null) {
            App.setBackend(GoBackend(mainActivity))
            App.backend = App.getBackend()
        } else {
            if (App.backend != null) {
                App.backend!!.runningTunnelNames
            }
        }

        val server = Server()
        // A saved server is restored as it is; a new server is picked only when nothing is saved.
        if (prefHelper.getServerObject() != null) {
            Log.d("test tv connect ser", "getServerObject Not null")
            setData(prefHelper.getServerObject() ?: server)
        } else {
            // Same one-group precondition as the smart connect setup.
            val broadcastedServers = prefHelper.getServerData()[0].servers
            if (broadcastedServers != null) {
                Log.d("test tv connect ser", "getServerObject null")
                // Protocol titles are compared case-insensitively. If no server matches, nothing
                // is picked and serverobj stays null.
                val protocolServer = broadcastedServers.filter {
                    it.protocol.equals(prefHelper.getProtocol().title, ignoreCase = true)
                }
                if (protocolServer.isNotEmpty()) {
                    // The pick runs over the servers of the saved protocol only.
                    val itemValue = serverListViewModel.filterServerByConnectionCount(ArrayList(protocolServer))
                    // The pick is saved right away, so the next launch restores it instead of
                    // picking again.
                    prefHelper.setServerObject(itemValue)
                    setData(itemValue)
                }
            }
        }

        // Observed with this fragment's view as owner, so it ends with the view. A failed
        // validation wipes preferences and returns to login.
        homeViewModel.mutableLiveDataValidate.observe(viewLifecycleOwner) {
            if (it != null && !it.status) {
                prefHelper.clearAll()
                fragmentNavigator.replaceFragment(LoginFragment.newInstance())
            }
        }
    }

    override fun setTitleBar() {
        setupUI(mainActivity.getTitleBar())
    }

    private fun setupUI(titleBar: TitleBar) {
        // This screen shows no title bar.
        titleBar.hideTitleBar()
    }

    override fun setNavFragment(fragment: GuidedStepSupportFragment) {
        // Added over android.R.id.content, so the guided step covers the whole window, not only
        // the panel.
        GuidedStepSupportFragment.add(
            getFragmentManager(), fragment, android.R.id.content
        )
    }

    /**
     * Only apps holding INTERNET permission are listed, and this app's own package is never
     * listed. The first block takes apps without FLAG_SYSTEM, and the second takes
     * updated system apps.
     */
    override fun setSplitTunnelFragment(fragment: ProtocolGuidedStep.SplitTunneling1) {
        var entries: ArrayList<SelectApplicationEntry> = ArrayList<SelectApplicationEntry>()
        var listApps: ArrayList<String> = ArrayList<String>()
        var pm = requireContext().packageManager
        var currentContext = requireContext()
        for (ai in pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (0 == (ApplicationInfo.FLAG_SYSTEM and ai.flags)) {
                if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                        Manifest.permission.INTERNET,
                        ai.packageName
                    )
                ) if (ai.packageName != currentContext.packageName) entries.add(
                    SelectApplicationEntry(
                        pm,
                        ai
                    )
                )
            }
            if (0 != ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                        Manifest.permission.INTERNET,
                        ai.packageName
                    )
                ) if (ai.packageName != currentContext.packageName) entries.add(
                    SelectApplicationEntry(
                        pm,
                        ai
                    )
                )
            }
        }

        // listApps and listImages gain an item only for non-null values, while appName gains one
        // for every entry, so the three lists share indexes only when every entry has both a
        // package name and an icon.
        var appName = ArrayList<String>()
        var listImages = ArrayList<Drawable>()
        for (pkg in entries) {
            pkg.info?.packageName?.let { listApps.add(it) }
            appName.add(pkg.toString())
            pkg.icon?.let { listImages.add(it) }
        }
        // Names and package names are saved before the step is shown. The step itself is built
        // from listImages alone.
        prefHelper.setSplitTunnelTvAppsName(appName)
        prefHelper.setSplitTunnelTvAppsPackageName(listApps)

        GuidedStepSupportFragment.add(
            getFragmentManager(), ProtocolGuidedStep.SplitTunneling1(listImages, true), android.R.id.content
        )
    }

    /**
     * Yes dismisses the dialog, saves serverobj and calls connectVpn, the same call as the idle
     * path. No, or back, only dismisses it.
     */
    fun showDisconnectPopup(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogs_disconnect)
        // The window of a created Dialog is available, so the non-null assertion holds here.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.show()

        val yes = dialog.findViewById<TextView>(R.id.tvYes)
        val no = dialog.findViewById<TextView>(R.id.tvNo)
        yes.setOnClickListener {
            dialog.dismiss()
            Log.d("test ad block home", "onServerConnect ivConnect")
            prefHelper.setServerObject(serverobj)
            vpnConnectionUtils.connectVpn()
        }
        no.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Restarts MainActivity with an extra naming the login screen, instead of swapping fragments
     * in place.
     */
    override fun logoutTv() {
        Log.d("logoutTv TV", "logoutTv")
        startActivity(
            MainActivity.getCallingIntent(context).putExtra(
                AppEnum.SCREEN_NAME.key,
                AppEnum.LOGIN_SCREEN.key
            )
        )
    }

    override fun onResume() {
        super.onResume()
        vpnConnectionUtils.onResumeCallBack()
        // Runs on every resume, and the result arrives through mutableLiveDataValidate. toString()
        // on a missing email or password sends the literal text "null": with no saved user, the
        // email is "null".
        homeViewModel.validatePassword(
            prefHelper?.getUser()?.userinfo?.email.toString(),
            prefHelper?.getPassword().toString(),
            "tv", Build.VERSION.RELEASE
        )
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResumeCallBack so the utility only reacts while this screen is resumed.
        vpnConnectionUtils.onPauseCallBack()
    }

    /**
     * Unlike the smart connect click, this recomputes the nearest server on each call and first
     * narrows the list with filterServersByISO.
     */
    override fun smartConnect() {
        val broadcastedServers = prefHelper.getServerData()[0].servers
        if (broadcastedServers != null) {
            val ipinfo = prefHelper.getIpinfo()
            val servers = serverListViewModel.filterServersByISO(broadcastedServers)
                .filter { it.lt != null && it.lg != null }
                .distinctBy { it.lt }

            val floats = FloatArray(1)
            for (server in servers) {
                val latitute = ipinfo?.latitute
                val longitude = ipinfo?.longitude
                val lt = server.lt
                val lg = server.lg
                if (latitute != null && lt != null && longitude != null && lg != null) {
                    Location.distanceBetween(
                        latitute, longitude, lt, lg, floats
                    )
                }
                server.distance = floats[0]
            }

            val sorted = servers.sortedBy { it.distance }
            val filteredServer: MutableList<Server> = ArrayList()
            if (sorted.isNotEmpty()) {
                filteredServer.add(sorted[0])
            }
            // No server with known coordinates to pick from
            if (filteredServer.isEmpty()) return

            // When idle (0 or 6) it connects to the nearest server. Otherwise it switches only
            // when a saved server exists and its name differs; with nothing saved it does nothing.
            if (App.connection_status == 0 || App.connection_status == 6) {
                onServerSelected(filteredServer[0])
            } else {
                if (prefHelper.getServerObject() != null) {
                    // String?.equals treats two nulls as equal, so a saved server and a nearest
                    // server that both lack a name count as the same, and nothing happens.
                    if (prefHelper.getServerObject()?.server_name.equals(filteredServer[0].server_name)) {
                        return
                    } else {
                        onServerSelected(filteredServer[0])
                    }
                }
            }
        }
    }

    /**
     * Connecting shows the spinner and the red status drawable, while the connect icon is left
     * unchanged.
     */
    override fun onVpnConnecting() {
        Log.d("test_vpn_callbacks", "onVpnConnecting") 
        binding.connectingProgress?.visibility = VISIBLE
        binding.ivConnectStatus?.setImageResource(R.drawable.circle_status_red)
    }

    override fun onVpnConnected() {
        binding.ivConnect?.setImageResource(R.drawable.ic_connect_y)
        binding.connectingProgress?.visibility = GONE
        binding.ivConnectStatus?.setImageResource(R.drawable.circle_status)
    }

    /**
     * Disconnecting also hides the spinner, so it is never left running after a failed attempt.
     */
    override fun onVpnDisconnected() {
        binding.ivConnect?.setImageResource(R.drawable.ic_connect_n)
        binding.connectingProgress?.visibility = GONE
        binding.ivConnectStatus?.setImageResource(R.drawable.circle_status_red)
    }

    /**
     * With no saved server, the new server is only shown and saved, and no connection starts. With
     * a saved server and status 2, 3 or 5, a different id asks first, while the same id only
     * refreshes the details. Any other status switches and restarts at once with no prompt.
     */
    override fun onServerSelected(server: Server) {
        Log.d("test_onServerSelected", "TvHomeFragment onServerSelected")
        
        if (prefHelper.getServerObject() != null) {
            if (App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 5) {
                if (prefHelper.getServerObject()!!.id != server.id) {
                    DialogFactory.createDialog(
                        requireActivity(),
                        prefHelper.getServerObject()!!.server_name,
                        server.server_name,
                        { _: DialogInterface?, _: Int ->
                            setData(server)
                            prefHelper.setServerObject(server)
                            setServerTV?.setServerDetails()
                            vpnConnectionUtils.stopVpn()
                            // The no-argument Handler binds to the calling thread's Looper. The
                            // 500 ms delay gives stopVpn time to run before connectVpn starts.
                            val handler = Handler()
                            handler.postDelayed({
                                vpnConnectionUtils.connectVpn()
                            }, 500)
                        },
                        { dialog: DialogInterface?, _: Int ->
                            dialog?.dismiss()
                        }
                    )
                } else {
                    prefHelper.setServerObject(server)
                    setServerTV?.setServerDetails()
                    setData(server)
                }
            } else {
                setData(server)
                prefHelper.setServerObject(server)
                setServerTV?.setServerDetails()
                // Runs even when no tunnel is up, so selecting a server while idle still stops and
                // then connects after 500 ms.
                vpnConnectionUtils.stopVpn()
                val handler = Handler()
                handler.postDelayed({
                    vpnConnectionUtils.connectVpn()
                }, 500)
            }
        } else {
            setData(server)
            prefHelper.setServerObject(server)
        }
    }

    /**
     * Checking a server shows the same spinner and red status as connecting.
     */
    override fun onCheckingServer() {
        binding.connectingProgress?.visibility = VISIBLE
        binding.ivConnectStatus?.setImageResource(R.drawable.circle_status_red)
    }

    override fun onServerNotResponding() {
    }

    override fun onGetIp() {}
    
    override fun onChangeProtocol(protocol: Protocol) {
        prefHelper.getServerObject()
        // A change is ignored unless the protocol is enabled and its index differs from the saved
        // one.
        if (getEnableProtocols(protocol.title) && prefHelper.getProtocol().index != protocol.index) {
            if (vpnConnectionUtils.isVPNConnected()) {
                // Index 0 is shown as the AUTO_PROTOCOL key instead of its title, on both sides of
                // the prompt.
                DialogFactory.createDialog(requireActivity(),
                    if (prefHelper.getProtocol().index == 0) AppEnum.AUTO_PROTOCOL.key else prefHelper.getProtocol().title,
                    if (protocol.index == 0) AppEnum.AUTO_PROTOCOL.key else protocol.title,
                    { _: DialogInterface?, _: Int ->
                        prefHelper.saveProtocol(protocol)
                        vpnConnectionUtils.stopVpn()
                        val handler = Handler()
                        handler.postDelayed({
                            vpnConnectionUtils.connectVpn()
                        }, 500)
                    },
                    { dialog1: DialogInterface?, _: Int ->
                        dialog1?.dismiss()
                    })
            } else {
                // While disconnected, the new protocol is only saved and applies on the next
                // connect.
                prefHelper.saveProtocol(protocol)
            }
        }
    }

    private fun getEnableProtocols(protocolName: String): Boolean {
        // Compares whole titles with contains on the enabled list, so case must match exactly,
        // unlike the case-insensitive filter used when picking a server.
        return prefHelper.getEnabledProtocols().contains(protocolName)
    }

    private fun setData(server: Server) {
        serverobj = server
        // Falls back to name when server_name is null. A null ip shows as "IP null".
        binding.tvServer?.text = server.server_name ?: server.name
        binding.ip?.text = "${"IP"} ${server.ip}"
        binding.ivCountry?.setImageDrawable(
            Util.getCountryFlag(
                mainActivity, server.iso?.lowercase(Locale.ROOT).toString()
            )
        )
    }

    // --- NAVIGATION LISTENER ---
    override fun onItemClickTV2() {
        // Called when DPAD_LEFT leaves the connect or smart-connect control, and puts focus back
        // on the connect container.
        binding.llIvConnect?.requestFocus()
    }

    /**
     * Maps a navigation key to its logo, which in turn swaps the panel through that logo's focus
     * listener. An unknown title does nothing.
     */
    override fun onItemClickTVNavigation(title: String) {
        if (title == AppEnum.ROCKET.key) {
            binding.rocketLogo?.requestFocus()
        } else if (title == AppEnum.FAVORITE.key) {
            binding.favLogo?.requestFocus()
        } else if (title == AppEnum.SETTINGS.key) {
            binding.settingsLogo?.requestFocus()
        } else if (title == AppEnum.PROFILE.key) {
            binding.profileLogo?.requestFocus()
        } else if (title == AppEnum.QUESTION.key) {
            binding.questionLogo?.requestFocus()
        }
    }
    
    // --- SERVER GROUP NAVIGATION ---
    override fun onItemClickTVReplace(server: Server) {
        // Set before the group screen is added, so the rocket key listener starts routing keys to
        // onItemClickTV.
        ServerGroupFragment.isServerGroupFragment = true
        fragmentNavigator.addFragmentTv(ServerGroupFragment.newInstance(server), R.id.mainBrowserFragment)
    }

    private fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // True only for horizontal D-pad keys; the event itself is not checked.
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    }
}
