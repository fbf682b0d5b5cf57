/*
 * Drives the home screen of the VPN client: the chosen server, the connect button, the connection
 * status text and a nearest-server shortcut. In onViewCreated the fragment puts itself into static
 * callback slots on MainActivity, so VPN and server events land here, and it creates its view
 * models and a VPNConnectionUtils that reports back through the same callbacks. A chosen server
 * always goes through setData into serverObj. The connect button saves serverObj to prefHelper and
 * then calls connectVpn. A server or protocol switch stops the VPN and then posts a delayed click
 * on that same button, so every connect uses the one status-driven path. The lateinit fields exist
 * only after onViewCreated, and each lifecycle hook passes straight on to vpnConnectionUtils.
 */
package com.valtavo.iprovpn.fragments

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentHomeBinding
import com.valtavo.iprovpn.dialogs.DialogFactory
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.interfaces.CallBacks
import com.valtavo.iprovpn.interfaces.ServerConnectDisconnect
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.ServerFailureMessage
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.utils.Util
import com.valtavo.iprovpn.utils.VPNConnectionUtils
import com.valtavo.iprovpn.viewmodels.HomeViewModel
import com.valtavo.iprovpn.viewmodels.LoginViewModel
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import com.wireguard.android.backend.GoBackend

import de.blinkt.openvpn.core.App

import kotlinx.coroutines.flow.collectLatest

/**
 * Acts as the home screen and as the receiver for three callback interfaces, whose methods are
 * called through the static slots on MainActivity.
 */
class HomeFragment : BaseFragment(), CallBacks, VPNConnectionCallBacks, ServerConnectDisconnect {

    lateinit var binding: FragmentHomeBinding
    private var sparkleAnimation: Animation? = null
    lateinit var homeViewModel: HomeViewModel
    lateinit var serverListViewModel: ServerListViewModel
    lateinit var loginViewModel: LoginViewModel
    lateinit var vpnConnectionUtils: VPNConnectionUtils
    /**
     * Holds the server shown on screen, which the connect button uses; only setData assigns it,
     * and it stays null until a server is first shown.
     */
    var serverObj: Server? = null

    companion object {
        /**
         * A static flag that outlives any one instance: newInstance sets it, and onActivityCreated
         * reads it and clears it, so one pending connect request is acted on at most once.
         */
        var toConnect = false
        fun newInstance(toConnect: Boolean): HomeFragment {
            this.toConnect = toConnect
            return HomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each slot holds one fragment, so callbacks go to whichever HomeFragment last reached
        // onViewCreated.
        MainActivity.callBacks = this
        MainActivity.vpnConnectionCallBacks = this
        MainActivity.serverConnectDisconnect = this

        sparkleAnimation = AnimationUtils.loadAnimation(activity, R.anim.sparkle_animation)
        serverListViewModel = ServerListViewModel(mainActivity)
        homeViewModel = HomeViewModel(mainActivity)
        loginViewModel = LoginViewModel(mainActivity)
        binding.tvPackage.text = prefHelper.getProduct()?.productName

        // The GoBackend is created only once and stored on App, so later instances of this
        // fragment reuse it; the stored value is then read back into App.backend.
        if (App.backend == null) {
            App.setBackend(GoBackend(requireContext()))
            App.backend = App.getBackend()
        } else {
            App.backend?.runningTunnelNames
        }
        // Must be built before onClickListener, setObserver and the lifecycle hooks, since all of
        // them call into it; it receives this fragment as its callback target.
        vpnConnectionUtils = VPNConnectionUtils(mainActivity, this)
        vpnConnectionUtils.initUI()

        mainActivity.setHeaderView()
        onClickListener()
        setObserver()

        // Compares the product identifier with a fixed string. A match shows the drawer footer
        // text and the premium view; any other identifier, or no product, hides both.
        if (prefHelper.getProduct()?.identifier == "com.iprovpn.vpn.free") {
            mainActivity.binding.navFooterTextview.visibility = View.VISIBLE
            binding.premium?.visibility = View.VISIBLE
        } else {
            mainActivity.binding.navFooterTextview.visibility = View.GONE
            binding.premium?.visibility = View.GONE

        }
        // When the sparkle animation ends, the connect image is set back to full scale and full
        // opacity.
        sparkleAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                binding.ivConnect.scaleX = 1f
                binding.ivConnect.scaleY = 1f
                binding.ivConnect.alpha = 1f
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    override fun setTitleBar() {
        setupUI(mainActivity.getTitleBar(), null)
    }

    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar?) {
        titleBar.hideTitleBar()
    }

    /**
     * Runs after onViewCreated, so vpnConnectionUtils and the view models already exist. A pending
     * connect is handled only while this fragment is on top of the navigator.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (fragmentNavigator.getTopFragment() is HomeFragment && toConnect) {
            App.server?.let { onServerSelected(it) }
            toConnect = false
        }
    }

    /**
     * Chooses the first server to show. A saved server object wins. Otherwise the first group of
     * cached server data is used, but only if at least one of its servers matches the current
     * protocol title, ignoring case. In that case filterServerByConnectionCount picks the server
     * from the whole group. After that the observers are wired.
     */
    private fun setObserver() {
        val server = Server()
        if (prefHelper.getServerObject() != null) {
            val server = prefHelper.getServerObject() ?: server
            setData(server)
        } else {
            val serverData = prefHelper.getServerData()
            val serverData2 = serverData?.get(0)
            val server1 = serverData2?.servers
            var fServer = ArrayList<Server>()
            if (server1 != null) {
                for (s in server1) {
                    if (s.protocol.equals(prefHelper.getProtocol().title, true)) {
                        fServer.add(s)
                    }
                }
                if (fServer.isNotEmpty()) {

                    val finalList = serverListViewModel.filterServerByConnectionCount(server1)
                    setData(
                       finalList
                    )
                }
            }
        }

        // Shows the country from the IP lookup, or the city when the country is null; a null
        // result leaves the label unchanged.
        homeViewModel.mutableLiveDataIpInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.tvLocation.text = it.country ?: it.city
            }
        }

        homeViewModel.mutableLiveDataValidate.observe(viewLifecycleOwner) {
            if (it != null) {
                it.status
            }
        }

        // repeatOnLifecycle stops collecting when the view drops below STARTED and starts again on
        // the next start. collectLatest drops work for a message as soon as a newer one arrives,
        // and empty messages show no snackbar.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ServerFailureMessage.snackBarMessage.collectLatest {
                    Log.d("serverConnectionRequest", "home = $it")
                    if (it.isNotEmpty()) {
                        SnackBarUtils.showSnackBar(
                            view,
                            it,
                            Snackbar.LENGTH_SHORT,
                            colorId = R.color.red
                        )
                    }
                }
            }
        }
    }

    private fun onClickListener() {
        binding.llServer.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(ServerListFragment.newInstance())
        }

        binding.hamburger.setOnClickListener {
            mainActivity.openCloseDrawer()
        }

        binding.ivConnect.setOnClickListener {
            // A server with enable == 0 opens the upgrade screen instead of connecting. A null
            // serverObj fails the null check and falls through to the connect branches.
            if (serverObj?.enable == 0 && serverObj != null) {
                serverObj?.let { it1 ->
                    fragmentNavigator.replaceFragmentWithBackStack(
                        UpgradePriceFragment.newInstance(it1, true)
                    )
                }
            } else {
                // When there is no product, its identifier is compared as an empty string.
                val isFreePackage: Boolean =
                    AppEnum.FREE.key == (prefHelper.getProduct()?.identifier ?: "")
                // Branches on App.connection_status. With 0 it saves the server, records it as
                // recent and connects. With 2 or 3 it asks before disconnecting. With 1, 7 or 4 it
                // saves and connects. Any other value does nothing. For free packages every branch
                // also opens the premium popup. With status 0 and a null serverObj, null is saved
                // and no connect is attempted.
                if (App.connection_status == 0) {
                    prefHelper.setServerObject(serverObj)
                    serverObj?.let { it1 ->
                        serverListViewModel.setRecentlyConnectedServer(it1)
                        vpnConnectionUtils.connectVpn()
                        if (isFreePackage) {
                            fragmentNavigator.replaceFragmentWithBackStack(
                                PremiumPopupFragment.newInstance(true)
                            )
                        }
                    }
                } else if (App.connection_status == 2
                    || App.connection_status == 3
                ) {
                    // Ask the user before disconnecting
                    if (isFreePackage) {
                        fragmentNavigator.replaceFragmentWithBackStack(
                            PremiumPopupFragment.newInstance(
                                true
                            )
                        )
                    }
                    // Choosing yes in this dialog saves serverObj and calls connectVpn.
                    showDisconnectPopup(requireActivity())
                } else if (App.connection_status == 1
                    || App.connection_status == 7
                ) {
                    /*Here Auto Reconnect Function*/
                    prefHelper.setServerObject(serverObj)
                    vpnConnectionUtils.connectVpn()
                    if (isFreePackage) {
                        fragmentNavigator.replaceFragmentWithBackStack(
                            PremiumPopupFragment.newInstance(
                                true
                            )
                        )
                    }

                } else if (App.connection_status == 4) {
                    prefHelper.setServerObject(serverObj)
                    vpnConnectionUtils.connectVpn()
                    if (isFreePackage) {
                        fragmentNavigator.replaceFragmentWithBackStack(
                            PremiumPopupFragment.newInstance(
                                true
                            )
                        )
                    }
                }
            }
        }
        // Builds the shortcut to the nearest server. From the first server group it keeps servers
        // that have both latitude and longitude, and distinctBy keeps only the first server for
        // each latitude.
        val serverData2 = prefHelper.getServerData()?.getOrNull(0)
        val server = serverData2?.servers
        if (server != null) {
            val ipinfo = prefHelper.getIpinfo()
            val listLatLong = server.filter { it.lt != null && it.lg != null }

            val locationsList = listLatLong.distinctBy { it.lt }

        // One single-slot array is shared by all servers. Location.distanceBetween writes the
        // distance in metres into slot 0, and that value is then copied into the server's distance
        // field.
        val distance = FloatArray(1)
        val userCurrentIpinfo = prefHelper.getIpinfo()
        locationsList.forEachIndexed { index, server ->
                val startLatitude = userCurrentIpinfo?.latitute
                val startLongitude = userCurrentIpinfo?.longitude

                val endLatitude = server.lt
                val endLongitude = server.lg
            if (startLatitude != null && endLatitude != null && startLongitude != null && endLongitude != null) {
                    Location.distanceBetween(
                        startLatitude, startLongitude, endLatitude, endLongitude, distance
                    )
                }
                locationsList.getOrNull(index)?.distance = distance[0]
            }
            // Sorts ascending, so index 0 is the nearest server.
            val list = locationsList.sortedBy { it.distance }

            // Holds at most one server: the nearest one, and only if its enable is 1. There is no
            // fallback to the next nearest. If the nearest is 120 km away and disabled while
            // another enabled server is 300 km away, the list stays empty and the shortcut row is
            // hidden.
            var finalList = ArrayList<Server>()
            if (list.isNotEmpty()) {
                val minDistanceLocation = list.getOrNull(0)
                if (minDistanceLocation != null)
                    if (minDistanceLocation.enable == 1) {
                        finalList.add(minDistanceLocation)
                    }
                if (finalList.isEmpty()) {
                    binding.llSmartConnect.visibility = View.GONE
                } else {
                    binding.llSmartConnect.setOnClickListener {
                        if (finalList.getOrNull(0) != null) {
                            // With status 0 or 6 a tap selects the nearest server. With any other
                            // status it selects it only if its country differs from serverObj's,
                            // or else if its server_name differs. When both match, the tap does
                            // nothing, not even the fade-in animation.
                            if (App.connection_status == 0 ||
                                App.connection_status == 6
                            ) {
                                val anim =
                                    AnimationUtils.loadAnimation(context, R.anim.fade_in)
                                binding.llSmartConnect.startAnimation(anim)
                                finalList.getOrNull(0)?.let { it1 -> onServerSelected(it1) }
                            }  else if (serverObj?.country != finalList.getOrNull(0)?.country) {
                                val anim =
                                    AnimationUtils.loadAnimation(context, R.anim.fade_in)
                                binding.llSmartConnect.startAnimation(anim)
                                finalList.getOrNull(0)?.let { it1 -> onServerSelected(it1) }
                            } else if (serverObj?.server_name != finalList.getOrNull(0)?.server_name) {
                                val anim =
                                    AnimationUtils.loadAnimation(context, R.anim.fade_in)
                                binding.llSmartConnect.startAnimation(anim)
                                finalList.getOrNull(0)?.let { it1 -> onServerSelected(it1) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only if the exact title is in the list of enabled protocols held in prefHelper.
     */
    private fun getEnableProtocols(protocol: String): Boolean {
        return prefHelper.getEnabledProtocols().contains(protocol)
    }

    /**
     * Posts an ongoing notification that reopens MainActivity with CLEAR_TOP. The request code and
     * the notification id are both 0, so a repeat call replaces the earlier notification instead
     * of adding another. From API 26 on, the channel is registered before notify.
     */
    private fun sendNotification() {
        val notifyIntent = Intent(mainActivity, MainActivity::class.java)
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notifyPendingIntent: PendingIntent
        // Both branches make the intent immutable; from API 23 on, FLAG_UPDATE_CURRENT also
        // refreshes an existing PendingIntent with this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notifyPendingIntent = PendingIntent.getActivity(
                mainActivity, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE
                        or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            notifyPendingIntent = PendingIntent.getActivity(
                mainActivity, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE
            )
        }
        val default_notification_channel_id =
            getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(mainActivity, default_notification_channel_id)
                .setSmallIcon(R.drawable.logosplash)
                .setColor(resources.getColor(R.color.colorAccent))
                .setContentTitle("Your Wi-Fi connection is unsafe")
                .setContentText("Connect to VPN to protect your data").setAutoCancel(false)
                .setSound(defaultSoundUri).setOngoing(true) // Set the notification to be persistent
                .setContentIntent(notifyPendingIntent)
        val notificationManager =
            mainActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                default_notification_channel_id, "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * With no current server, the new one is only shown. If the VPN is not connected, it shows the
     * server, stops the VPN, records the server as recent and clicks connect 500 ms later. If the
     * VPN is connected to a server with a different id, a dialog asks first and its confirm does
     * the same steps. The same id only refreshes the display.
     */
    override fun onServerSelected(server: Server) {
        if (serverObj != null) {
            if (!vpnConnectionUtils.isVPNConnected()) {
                setData(server)
                vpnConnectionUtils.stopVpn()
                serverListViewModel.setRecentlyConnectedServer(server)
                // The click is posted to the main looper and runs the connect listener, which
                // reads App.connection_status as it stands 500 ms later, after stopVpn.
                Handler().postDelayed({
                    binding.ivConnect.performClick()
                }, 500)
            } else {
                if (serverObj?.id != server.id) {
                    DialogFactory.createDialog(
                        requireActivity(),
                        serverObj?.server_name ?: serverObj?.name,
                        server.server_name ?: server.name,
                        { _, _ ->
                            setData(server)
                            vpnConnectionUtils.stopVpn()
                            serverListViewModel.setRecentlyConnectedServer(server)
                            Handler().postDelayed({
                                binding.ivConnect.performClick()
                            }, 500)

                        },
                        { dialog, _ ->
                            dialog?.dismiss()
                        })
                } else {
                    setData(server)
                }
            }
        } else {
            setData(server)
        }
    }

    /**
     * A protocol that is not enabled opens the upgrade screen. An enabled protocol with the same
     * index does nothing. An enabled protocol with a new index is saved at once when the VPN is
     * not connected. When the VPN is connected, the back stack is popped and a dialog names the
     * old and new protocols, showing index 0 as the auto-protocol label.
     */
    override fun onChangeProtocol(protocol: Protocol) {
        if (getEnableProtocols(protocol.title)) {
            if (prefHelper.getProtocol().index != protocol.index) {
                if (!vpnConnectionUtils.isVPNConnected()) {
                    prefHelper.saveProtocol(protocol)
                } else {
                    fragmentNavigator.popBackStack()
                    DialogFactory.createDialog(
                        requireActivity(),
                        if (prefHelper.getProtocol().index == 0)
                            AppEnum.AUTO_PROTOCOL.key
                        else prefHelper.getProtocol().title,
                        if (protocol.index == 0)
                            AppEnum.AUTO_PROTOCOL.key
                        else protocol.title,
                        { _, _ ->
                            serverObj?.let { it1 -> setData(it1) }
                            // The new protocol is saved before the VPN is stopped and before the
                            // delayed click, so the click finds the new protocol already in
                            // prefHelper.
                            prefHelper.saveProtocol(protocol)
                            vpnConnectionUtils.stopVpn()
                            Handler().postDelayed({
                                binding.ivConnect.performClick()
                            }, 500)
                        },
                        { dialog, _ ->
                            dialog?.dismiss()
                        })
                }
            }
        } else {
            // Picks the server handed to the upgrade screen: the saved server, else the pick from
            // the first cached group, else an empty Server.
            val server = Server()
            val obj = if (prefHelper.getServerObject() != null) {
                prefHelper.getServerObject()!!
            } else {
                val serverData = prefHelper.getServerData()
                val data = serverData?.get(0)
                val server1 = data?.servers
                if (server1 != null) {
                    serverListViewModel.filterServerByConnectionCount(server1)
                } else {
                    server
                }
            }
            fragmentNavigator.replaceFragmentWithBackStack(
                UpgradePriceFragment.newInstance(
                    obj,
                    false
                )
            )
        }
    }

    /**
     * The only place that assigns serverObj. The name falls back to name when server_name is null,
     * a null ip shows as just the prefix, and the flag is looked up by the lowercased ISO code.
     */
    private fun setData(server: Server) {
        serverObj = server
        val ip = server.ip ?: ""
        binding.tvServer.text = server.server_name ?: server.name
        binding.ip?.text = "IP $ip"
        val country = server.iso?.lowercase()
        binding.ivCountry.setImageDrawable(
            Util.getCountryFlag(
                mainActivity,
                country.toString()
            )
        )
    }

    /**
     * Replaces the IP-derived location text with the name of the saved server.
     */
    override fun onVpnConnected() {
        prefHelper.getServerObject()?.let {
            binding.tvLocation.text = it.server_name ?: it.name
        }
        binding.ivConnect.setImageResource(R.drawable.ic_connect_y)
        binding.connectingProgress.visibility = View.GONE
        binding.tvConnectionStatus?.text = "Connected"
    }

    override fun onVpnDisconnected() {
        binding.ivConnect.setImageResource(R.drawable.ic_connect_n)
        binding.connectingProgress.visibility = View.GONE
        binding.tvConnectionStatus?.text = "Disconnected"
    }

    override fun onVpnConnecting() {
        Log.d("vpn_connect_state", "onVpnConnecting")
        binding.connectingProgress.visibility = View.VISIBLE
        binding.tvConnectionStatus?.text = "Connecting..."
    }

    /**
     * Skips the IP lookup while the status is 2, 3 or 5. The result arrives through
     * mutableLiveDataIpInfo and updates the location label.
     */
    override fun onGetIp() {
        if ((App.connection_status != 2 &&
                    App.connection_status != 3 &&
                    App.connection_status != 5)
        ) {
            homeViewModel.getIp()
        }
    }

    override fun onCheckingServer() {
        binding.tvConnectionStatus?.text = "Checking Server..."
        binding.connectingProgress.visibility = View.VISIBLE
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect from API 26 on and the older call below that, and
     * only if the device has a vibrator.
     */
    private fun vibrateDevice() {
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                // Deprecated in Api version 26
                vibrator.vibrate(500)
            }
        }
    }

    /**
     * With protocol index 0 (the auto choice) it tries startTcpUDP. Any other protocol emits a
     * message that setObserver's collector shows as a red snackbar.
     */
    override fun onServerNotResponding() {
        if (prefHelper.getProtocol().index == 0) {
            vpnConnectionUtils.startTcpUDP()
        } else {
            ServerFailureMessage.snackBarMessage.tryEmit(mainActivity.getString(R.string.server_not_responding))
        }
    }

    /**
     * A title-less dialog with a transparent window background, so only the layout's own shape
     * shows. Tapping outside it dismisses it, and "no" only dismisses it.
     */
    fun showDisconnectPopup(activity: Activity) {

        var dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogs_disconnect)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCancelable(true)
        dialog.show()

        val tvYes: TextView = dialog.findViewById(R.id.tvYes)
        val tvNo: TextView = dialog.findViewById(R.id.tvNo)

        tvYes.setOnClickListener {
            dialog.dismiss()
            Log.d("test ad block home", "onServerConnect ivConnect")
            prefHelper.setServerObject(serverObj)
            vpnConnectionUtils.connectVpn()
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Checks the stored password on each resume with the user's email, falling back to
     * prefHelper.getEmail(), together with the platform name and the OS release. The result goes
     * to mutableLiveDataValidate.
     */
    override fun onResume() {
        super.onResume()
        vpnConnectionUtils.onResumeCallBack()
        //validate Password
        homeViewModel.validatePassword(
            prefHelper?.getUser()?.userinfo?.email?.takeIf {
                prefHelper?.getUser()?.userinfo?.email != null } 
                ?: prefHelper.getEmail().toString(),
            prefHelper?.getPassword().toString(),
            "android",
            Build.VERSION.RELEASE
        )
    }


    /**
     * Passes the pause on to vpnConnectionUtils.
     */
    override fun onPause() {
        super.onPause()
        vpnConnectionUtils.onPauseCallBack()
    }

    /**
     * Passes the stop on to vpnConnectionUtils.
     */
    override fun onStop() {
        super.onStop()
        vpnConnectionUtils.onStopCallBack()
    }

    /**
     * Stops the VPN directly, without the status checks in the connect listener.
     */
    override fun onServerDisconnect() {
        Log.d("test ad block home", "onServerDisconnect")
        vpnConnectionUtils.stopVpn()
    }

    /**
     * Clicks connect after 1000 ms, so the request goes through the same status-driven branches as
     * a user tap.
     */
    override fun onServerConnect() {
        Handler().postDelayed({
            binding.ivConnect.performClick()
        }, 1000)
    }
}
