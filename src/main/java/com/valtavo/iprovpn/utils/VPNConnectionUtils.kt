/*
 * Drives the app's VPN connect and disconnect flow from one Activity through three paths: an IKEv2
 * path started through strongSwan's profile control activity, a WireGuard path that pushes a
 * Config to App.backend, and an OpenVPN path that builds a profile from a bundled .ovpn asset and
 * launches it. A connect first calls a server-connection endpoint. startVPNConfirm then picks the
 * path from the saved protocol title. A 32-second CountDownTimer and a 500 ms polling thread both
 * watch the shared App.connection_status integer. Callers own the lifecycle order:
 * onResumeCallBack binds OpenVPNService and registers the listeners, onPauseCallBack and
 * onStopCallBack release them, and initUI starts the poller that turns status values into
 * VPNConnectionCallBacks calls.
 */
package com.valtavo.iprovpn.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.MetaServerAlert
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.constants.ServerConnectionUrl
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks
import com.valtavo.iprovpn.openVpnUtils.EncryptData
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory
import com.valtavo.iprovpn.viewmodels.SettingViewModel
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer

import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.Objects
import java.util.SortedSet
import java.util.TreeSet

import org.json.JSONObject
import org.strongswan.android.ui.VpnProfileControlActivity

import retrofit2.Call

import wireguard.WgTunnel

/**
 * Acts as an OpenVPN VpnStatus.StateListener only while onResumeCallBack has registered it. Most
 * connection state lives in App's static fields rather than here, so two instances would read and
 * overwrite the same status.
 */
class VPNConnectionUtils(var context: Activity, var vpnConnectionCallBacks: VPNConnectionCallBacks) : VpnStatus.StateListener {

    //ikev
    lateinit var settingViewModel: SettingViewModel
    /**
     * Created fresh on each onResumeCallBack and unregistered by onPauseCallBack. A pause before
     * any resume reaches the uninitialised lateinit, and the catch there absorbs the exception.
     */
    private lateinit var ikevConnectionStatesReceiver: IkevConnectionStatesReceiver

    /**
     * Built by countDownTimer() and started only by startTcpUDP. It stays null until
     * countDownTimer() has run once; until then the start is skipped and no timeout applies.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Poller created by initUI. Its loop checks this field's isInterrupted flag, so interrupting
     * the thread held here is what stops the loop.
     */
    var thread: Thread? = null
    var pm: ProfileManager? = null
    var vp: VpnProfile? = null
    var basePreferenceHelper: BasePreferenceHelper
    var inputStream: InputStream? = null
    var bufferedReader: BufferedReader? = null
    var mService: IOpenVPNServiceInternal? = null
    var cp: ConfigParser? = null

    //wireGuard
    var backend: Backend?
    var peerBuilder = Peer.Builder()
    var tunnel: Tunnel = WgTunnel()
    lateinit var tunnelStatus: Tunnel.State


    /**
     * DNS server handed to WireGuard, rewritten from the ad-block preference on every vpnWireGuard
     * call.
     */
    var dnswg = ""

    /**
     * Runs on construction, so the preference helper and SettingViewModel are ready before any
     * public method runs. The GoBackend built here is kept in backend, while the WireGuard calls
     * below go through App.backend.
     */
    init {
        backend = GoBackend(context)
        basePreferenceHelper = BasePreferenceHelper(context)
        settingViewModel = SettingViewModel(context)
    }

    /**
     * Uses App.connection_status as a toggle. Status 0 starts a fresh connect, and 1, 2, 3 and 7
     * tear down whatever is in progress or up. Status 4, set by the receiver when an IKEv2 server
     * does not respond, retries straight through the OpenVPN path without the server check. Any
     * other value does nothing.
     */
    fun connectVpn() {
        Log.d("test_conn_dis_f_s", "connectVpn")
        when (App.connection_status) {
            0 -> startVpn()
            2, 3, 1, 7 -> {
                Log.d("test_conn_dis_f_s", "stopVpn")
                stopVpn()
            }
            4 -> startTcpUDP()
        }
    }

    /**
     * Unlike connectVpn, this leaves status 7 (server check pending) and 4 alone. At 7 the pending
     * server request can still go on to startVPNConfirm when it succeeds.
     */
    fun disconnectVpn() {
        when (App.connection_status) {
            2, 3, 1 -> stopVpn()
        }
    }

    /**
     * Tears down every path regardless of the chosen protocol. It first sends the strongSwan
     * disconnect intent, then flags OpenVPN to abort, and asks for the WireGuard DOWN state only
     * when WireGuard is the protocol. Setting status 0 early means a server request still in
     * flight will not call startVPNConfirm, because that needs status 7. An exception at any step
     * skips the rest.
     */
    fun stopVpn() {
        try {
            val intent = Intent(context, VpnProfileControlActivity::class.java)
            intent.action = "org.strongswan.android.action.DISCONNECT"
            context.startActivity(intent)
            App.connection_status = 0
            OpenVPNService.abortConnectionVPN = true
            ProfileManager.setConntectedVpnProfileDisconnected(context)
            // App.mService exists only while onResumeCallBack's binding is connected; without it,
            // the OpenVPN profile is not removed either.
            if (App.mService != null) {
                try {
                    App.mService?.stopVPN(false)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                try {
                    // The profile is looked up by Build.MODEL because startTcpUDP saves it under
                    // that name.
                    pm = ProfileManager.getInstance(context)
                    vp = pm?.getProfileByName(Build.MODEL)
                    pm?.removeProfile(context, vp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Both sides are lowercased with Locale.ROOT, so a title that differs from the
            // WireGuard key only in letter case still selects this branch.
            if (basePreferenceHelper.getProtocol().title.lowercase(Locale.ROOT).contentEquals(AppEnum.WG_PROTOCOL.key.lowercase(Locale.ROOT))) {
                // isWGDown makes vpnWireGuard(false) call onGetIp once and then clear the flag.
                MainActivity.isWGDown = true
                vpnWireGuardPermission(false)
            }
            settingViewModel.setVpnDisconnected()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Status 7 is set before the request, so both the poller (which reports onCheckingServer) and
     * the onSuccess guard in serverConnectRequestApi see a check in progress.
     */
    private fun startVpn() {
        Log.d("serverConnectionRequest", "inside startVpn()")
        App.connection_status = 7
        val serverObject = basePreferenceHelper.getServerObject()
        // Keeps the text before the first dot of the server's dns, e.g. "ab.cd.ef" gives "ab". A
        // null server or dns gives an empty string, and a dns with no dot is kept whole.
        val idnsCode = (serverObject?.dns ?: "").substringBefore(".")
        ServerConnectionUrl.dns = idnsCode
        Log.d("serverConnectionRequest", "idnsCode = $idnsCode")
        serverConnectRequestApi(ServerConnectionUrl.getServerConnectionUrl())
    }

    /**
     * Builds the OpenVPN profile from the bundled asset, applies the per-app rules and
     * credentials, saves it under Build.MODEL and launches it by UUID through LaunchVPN. Any
     * failure along the way is printed and swallowed, leaving status at 1 until the timer (if
     * started) or a stop resets it.
     */
    fun startTcpUDP() {
        App.connection_status = 1
        // Starts the timeout built by an earlier countDownTimer() call; if none was built, this is
        // a no-op.
        countDownTimer?.start()
        try {
            inputStream = null
            bufferedReader = null
            // getJsonFileDetails returns null when the asset cannot be opened. InputStreamReader
            // then throws a NullPointerException that the outer catch takes, so no profile is
            // launched.
            inputStream = getJsonFileDetails()
            bufferedReader = BufferedReader(InputStreamReader(inputStream))
            cp = ConfigParser(context)
            cp!!.parseConfig(bufferedReader)
            bufferedReader?.close()
            // vp now holds the parsed profile, and every app-list step below checks that it is
            // non-null.
            vp = cp!!.convertProfile()

            val gsonSplit = Gson()
            val type = object : TypeToken<SortedSet<String>>() {}.type
            // Both preference strings are JSON arrays of package names, decoded into sorted sets.
            // A null preference string decodes to null, which the size checks below treat as no
            // apps.
            val splitTunneledApps: SortedSet<String>? = gsonSplit.fromJson(basePreferenceHelper.getSplitTunneledApps(), type)
            val splitTunneledAppsNotAllow: SortedSet<String>? = gsonSplit.fromJson(basePreferenceHelper.getSplitTunneledAppsNotAllow(), type)
            // Set only for a TV's disable list: those apps are kept out of the tunnel, as the
            // WireGuard path excludes them.
            var appsAreDisallowed = false

            // On a TV the enable list takes priority; the disable list is read only when the
            // enable list is null or empty.
            if (StaticMethods.isTV(context)) {
                val enableTvAppsSplit = basePreferenceHelper.getEnableTvAppsSplit()
                val disableTvAppsSplit = basePreferenceHelper.getDisableTvAppsSplit()
                if (enableTvAppsSplit != null && enableTvAppsSplit.size != 0) {
                    // A TreeSet drops duplicate package names and sorts them before they are added
                    // to the profile.
                    val included: SortedSet<String> = TreeSet()
                    for (i in enableTvAppsSplit.indices) {
                        included.add(enableTvAppsSplit[i].appPackageName)
                    }
                    if (included.size > 0) {
                        for (app in included) {
                            try {
                                if (vp != null && vp!!.mAllowedAppsVpn != null)
                                    vp!!.mAllowedAppsVpn.add(app)
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else if (disableTvAppsSplit != null && disableTvAppsSplit.size != 0) {
                    appsAreDisallowed = true
                    val included: SortedSet<String> = TreeSet()
                    for (i in disableTvAppsSplit.indices) {
                        included.add(disableTvAppsSplit[i].appPackageName)
                    }
                    if (included.size > 0) {
                        for (app in included) {
                            try {
                                if (vp != null && vp!!.mAllowedAppsVpn != null)
                                    vp!!.mAllowedAppsVpn.add(app)
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } else {
                // On other devices the radio position picks the list: 1 reads the allow set, 2
                // reads the not-allow set, and any other value adds no apps.
                when (basePreferenceHelper.getRadioBtnSplitPos()) {
                    1 -> {
                        if (splitTunneledApps != null && splitTunneledApps.size > 0) {
                            for (app in splitTunneledApps) {
                                try {
                                    if (vp != null && vp!!.mAllowedAppsVpn != null)
                                        vp!!.mAllowedAppsVpn.add(app)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    2 -> {
                        if (splitTunneledAppsNotAllow != null && splitTunneledAppsNotAllow.size > 0) {
                            for (app in splitTunneledAppsNotAllow) {
                                try {
                                    if (vp != null && vp!!.mAllowedAppsVpn != null)
                                        vp!!.mAllowedAppsVpn.add(app)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }

            // false makes mAllowedAppsVpn a list of apps to route through the tunnel, true (a TV's
            // disable list) a list to keep out.
            if (vp != null) vp!!.mAllowedAppsVpnAreDisallowed = appsAreDisallowed

            // The stored app details decrypt to JSON holding a "blocked" array of objects keyed by
            // "app"; each package is appended to the same list after the split rules. A missing
            // key or malformed JSON throws and aborts the launch through the outer catch.
            val jsonData = EncryptData().decrypt(basePreferenceHelper.getAppDetails())
            val json = JSONObject(jsonData)
            val jsonArray = json.getJSONArray("blocked")
            for (i in 0 until jsonArray.length()) {
                val rec = jsonArray.getJSONObject(i)
                if (vp != null && vp!!.mAllowedAppsVpn != null)
                    vp!!.mAllowedAppsVpn.add(rec.getString("app"))
                Log.e("packages end", rec.getString("app"))
            }

            // The name must stay Build.MODEL, because the lookup below and stopVpn both find the
            // profile by it.
            if (vp != null) vp!!.mName = Build.MODEL
            if (vp != null) vp!!.mUsername = basePreferenceHelper.getUser()?.userinfo?.email
            if (vp != null) vp!!.mPassword = basePreferenceHelper.getPassword()
            // The profile is added, listed and saved before the lookup, so the UUID read back
            // belongs to the stored profile that LaunchVPN loads.
            pm = ProfileManager.getInstance(context)
            pm?.addProfile(vp)
            pm?.saveProfileList(context)
            pm?.saveProfile(context, vp)
            vp = pm?.getProfileByName(Build.MODEL)
            val intent = Intent(context, LaunchVPN::class.java)
            // When no profile was found, vp?.uuid.toString() yields the text "null" rather than
            // skipping the extra.
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vp?.uuid.toString())
            intent.action = Intent.ACTION_MAIN
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point once the server check succeeds. It builds a new 32-second timer first, then
     * chooses the path from the saved protocol title. Without internet nothing is started and
     * status stays as it was (7 after startVpn). Exceptions are dropped silently.
     */
    fun startVPNConfirm() {
        Log.d("serverConnectionRequest", "startVPNConfirm")
        countDownTimer()
        try {

            if (CheckInternetConnection.getInternetConnection(context).isConnectedToInternet()) {
                // IKEv2 goes to strongSwan's control activity with the server id, the whole server
                // object as JSON and the credentials. Its progress comes back through the
                // broadcasts that IkevConnectionStatesReceiver handles.
                if (basePreferenceHelper.getProtocol().title.lowercase(Locale.ROOT).contentEquals(AppEnum.IKEV2_PROTOCOL.key.lowercase(Locale.ROOT))) {
                    val serverObject = basePreferenceHelper.getServerObject()
                    val intent = Intent(context, VpnProfileControlActivity::class.java)
                    App.connection_status = 1
                    intent.action = "org.strongswan.android.action.START_PROFILE"

                    intent.putExtra("org.strongswan.android.VPN_PROFILE_ID", serverObject?.id)
                    intent.putExtra("server", Gson().toJson(serverObject))
                    intent.putExtra("username", basePreferenceHelper.getUser()?.userinfo?.email)
                    intent.putExtra("password", basePreferenceHelper.getPassword())
                    context.startActivity(intent)
                } else if (basePreferenceHelper.getProtocol().title.lowercase(Locale.ROOT).contentEquals(AppEnum.WG_PROTOCOL.key.lowercase(Locale.ROOT))) {
                    // Status 1 is set before permission is asked; vpnWireGuard(true) then moves it
                    // to 2.
                    App.connection_status = 1
                    vpnWireGuardPermission(true)
                } else {
                    // Any protocol that is neither IKEv2 nor WireGuard is treated as OpenVPN, and
                    // startTcpUDP picks TCP or UDP itself.
                    startTcpUDP()
                }
            }
        } catch (e: Exception) {
        }
    }


    // Asks for VPN permission; when it is already granted prepare() returns null and the tunnel is set directly
    private fun vpnWireGuardPermission(isUp: Boolean) {
        try {
            // Assigning prepare()'s null result to the non-null Intent throws, which is how the
            // already-granted case reaches the catch. When a dialog is needed, this method only
            // starts it and does not change the tunnel.
            val intent: Intent = GoBackend.VpnService.prepare(context)
            context.startActivityForResult(intent, 552)
        } catch (e: Exception) {
            vpnWireGuard(isUp)
        }
    }

    /**
     * Picks the DNS on the caller's thread, then on an AsyncTask sets App status and tunnel state
     * before building one WireGuard Config and applying it with App.backend.setState. Because
     * status is set before the config is built, a failing parse still leaves status at 2 or 0.
     * onGetIp is called from that background thread.
     */
    private fun vpnWireGuard(isUp: Boolean) {
        dnswg = if (basePreferenceHelper.getAdBlockState()) {
            "10.8.8.8"
        } else {
            "10.9.9.9"
        }
        AsyncTask.execute {
            try {
                //Wireguard Interface Builder
                val interfaceBuilder = Interface.Builder()

                val gsonSplit = Gson()
                val type = object : TypeToken<SortedSet<String>>() {}.type
                val splitTunneledApps: SortedSet<String>? = gsonSplit.fromJson(basePreferenceHelper.getSplitTunneledApps(), type)
                val splitTunneledAppsNotAllow: SortedSet<String>? = gsonSplit.fromJson(basePreferenceHelper.getSplitTunneledAppsNotAllow(), type)

                // Status 2 is set before the backend call, so the poller reports connected even if
                // setState later throws.
                if (isUp) {
                    App.connection_status = 2
                    App.tunnelStatus = Tunnel.State.UP
                } else {
                    App.connection_status = 0
                    App.tunnelStatus = Tunnel.State.DOWN
                    // In this class only stopVpn sets isWGDown, so the poller's repeated down
                    // calls do not each trigger onGetIp.
                    if (MainActivity.isWGDown) {
                        vpnConnectionCallBacks.onGetIp()
                        MainActivity.isWGDown = false
                    }
                }

                // TV routing follows startTcpUDP's priority. A non-empty enable list wins and goes
                // to includeApplications; otherwise a non-empty disable list goes to
                // excludeApplications; otherwise all traffic goes through the tunnel.
                if (StaticMethods.isTV(context)) {
                    val enableTvAppsSplit = basePreferenceHelper.getEnableTvAppsSplit()
                    val disableTvAppsSplit = basePreferenceHelper.getDisableTvAppsSplit()
                    // Null and empty lists count the same; && binds tighter than ||, so each check
                    // reads as "empty or null".
                    if (enableTvAppsSplit != null && enableTvAppsSplit.size == 0 || enableTvAppsSplit == null) {
                        if (disableTvAppsSplit != null && disableTvAppsSplit.size == 0 || disableTvAppsSplit == null) {
                            App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                    .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                            .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                            .parseDnsServers(dnswg)
                                            .build())
                                    .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                            .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                            .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                            .build())
                                    .build())
                        } else {
                            // Indices are added in order, so translist keeps the saved list's
                            // order.
                            val translist = ArrayList<String>()
                            for ((i, value) in disableTvAppsSplit.withIndex()) {
                                translist.add(i, value.appPackageName)
                            }
                            App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                    .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                            .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                            .parseDnsServers(dnswg)
                                            .excludeApplications(translist)
                                            .build())
                                    .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                            .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                            .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                            .build())
                                    .build())
                        }
                    } else {
                        val translist = ArrayList<String>()
                        for ((i, value) in enableTvAppsSplit.withIndex()) {
                            translist.add(i, value.appPackageName)
                        }
                        App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                        .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                        .parseDnsServers(dnswg)
                                        .includeApplications(translist)
                                        .build())
                                .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                        .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                        .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                        .build())
                                .build())
                    }
                } else {
                    // On other devices, radio position 0 routes everything, 1 passes the allow set
                    // to includeApplications, and 2 passes the not-allow set to
                    // includeApplications. Any other value applies no state at all.
                    when (basePreferenceHelper.getRadioBtnSplitPos()) {
                        0 -> App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                        .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                        .parseDnsServers(dnswg)
                                        .build())
                                .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                        .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                        .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                        .build())
                                .build())
                        1 -> App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                        .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                        .parseDnsServers(dnswg)
                                        .includeApplications(splitTunneledApps)
                                        .build())
                                .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                        .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                        .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                        .build())
                                .build())
                        2 -> App.backend.setState(App.getTunnel(), App.tunnelStatus, Config.Builder()
                                .setInterface(interfaceBuilder.addAddress(InetNetwork.parse("${basePreferenceHelper.getWireGuard()?.ip}/32"))
                                        .parsePrivateKey(basePreferenceHelper.getWireGuard()?.key)
                                        .parseDnsServers(dnswg)
                                        .includeApplications(splitTunneledAppsNotAllow)
                                        .build())
                                .addPeer(App.peerBuilder.addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                        .setEndpoint(InetEndpoint.parse("${basePreferenceHelper.getServerObject()?.dns}:51820"))
                                        .parsePublicKey(basePreferenceHelper.getServerObject()?.wg_key)
                                        .build())
                                .build())
                    }
                }
            } catch (e: Exception) {
                // Parse or backend failures are only printed; the status and tunnel state set
                // above remain.
                e.printStackTrace()
            }
        }
    }


    /**
     * Sends the server-connection request. Only a success with status still at 7 moves on, so a
     * stop (status 0) issued while waiting cancels the connect. Both failure callbacks reset
     * status through onFailServerConnectRequestResponse; onError has no code and reports -1.
     */
    fun serverConnectRequestApi(url: String) {
        WebServiceFactory.getInstance(context)
                .serverConnectionRequest(url)
                .enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
                    override fun onSuccess(call: Call<Any>, response: Any?, statusCode: Int) {
                        Log.d("serverConnectionRequest", "onSuccess: ${App.connection_status}")
                        if (App.connection_status == 7) {
                            startVPNConfirm()
                        }
                    }

                    override fun onFail(call: Call<Any>, response: Any?, statusCode: Int) {
                        Log.d("serverConnectionRequest", "statusCode=$statusCode, onFail: $response")
                        Log.d("url_onFail", url)
                        onFailServerConnectRequestResponse(MetaServerAlert(statusCode, response.toString()))
                    }

                    override fun onError(call: Call<Any>, response: Any?) {
                        Log.d("serverConnectionRequest", "onError: $response")
                        onFailServerConnectRequestResponse(MetaServerAlert(-1, response.toString()))
                    }
                }))
    }

    /**
     * Resets status to 0, emits the not-responding snackbar text, and reports api_not_responding
     * with the server's dns and protocol, which are empty strings when unset.
     */
    fun onFailServerConnectRequestResponse(meta: MetaServerAlert?) {
        App.connection_status = 0
        ServerFailureMessage.snackBarMessage.tryEmit(context.getString(R.string.server_not_responding))
        serversAlert(basePreferenceHelper.getServerObject()?.dns ?: "", basePreferenceHelper.getServerObject()?.protocol ?: "", "api_not_responding", meta)
    }

    /**
     * Reports a server problem with meta sent as a JSON string, e.g. MetaServerAlert(-1, "x")
     * becomes {"status":-1,"body":"x"}; a null meta sends null. The reply is only logged.
     */
    fun serversAlert(dns: String?, protocol: String?, status: String?, meta: MetaServerAlert?) {
        Log.d("serverConnectionRequest", "serversAlert = $dns $protocol $status $meta")

        val metaJson = if (meta != null) {
            val gson = Gson()
            val jsonObject = JsonObject()
            jsonObject.addProperty("status", meta.status ?: 0)
            jsonObject.addProperty("body", meta.body ?: "")
            gson.toJson(jsonObject)
        } else {
            null
        }
        WebServiceFactory.getInstance(context)
                .serversAlert(dns, protocol, status, metaJson)
                .enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
                    override fun onSuccess(call: Call<Any>, response: Any?, statusCode: Int) {
                        try {

                            val gson = Gson()

                            // The untyped response is re-serialised and parsed as DataResponse
                            // only to log its status and message; any parse failure just logs
                            // Exception.
                            val jsonInString = gson.toJson(response)

                            val type =
                                    object : TypeToken<DataResponse<Objects>>() {}.type

                            val dataResponse = gson.fromJson<DataResponse<Objects>>(jsonInString, type)

                            Log.d("serverConnectionRequest", "statusCode=$statusCode, data = ${dataResponse.status} ${dataResponse.message}")
                        } catch (e: Exception) {
                            Log.d("serverConnectionRequest", "Exception")
                        }
                    }

                    override fun onFail(call: Call<Any>, response: Any?) {
                        Log.d("serverConnectionRequest", "onFail")
                    }

                    override fun onError(call: Call<Any>, response: Any?) {
                        Log.d("serverConnectionRequest", "onError")
                    }
                }))
    }


    /**
     * Replaces countDownTimer with a new 32-second timer that ticks each second, but does not
     * start it. A tick that sees status 0, 2 or 3 cancels it. If it finishes with status still at
     * 1, it shows the not-responding message, reports server_not_connect and calls stopVpn; any
     * other status at the end does nothing.
     */
    fun countDownTimer() {
        countDownTimer = object : CountDownTimer(32000, 1000) {
            override fun onTick(l: Long) {
                if (App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 0) countDownTimer!!.cancel()
            }

            override fun onFinish() {
                if (App.connection_status == 1) {
                    ServerFailureMessage.snackBarMessage.tryEmit(context.getString(R.string.server_not_responding))
                    serversAlert(basePreferenceHelper.getServerObject()?.dns
                            ?: "", basePreferenceHelper.getServerObject()?.protocol ?: "", "server_not_connect", null)
                    stopVpn()
                }
            }
        }
    }

    /**
     * Returns true as soon as any network has the VPN transport, whichever app owns that VPN. A
     * null capabilities result throws on the !! and is caught, returning false even if a later
     * network is a VPN.
     */
    fun isVPNConnected(): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfos = cm.allNetworks
            for (netInfo in netInfos) {
                val nc = cm.getNetworkCapabilities(netInfo)
                if (nc!!.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Starts a thread that posts a check to the UI thread every 500 ms. A second call replaces the
     * field, and the first loop then checks the new thread's interrupt flag instead of its own. An
     * interrupt during sleep ends the loop through the catch.
     */
    fun initUI() {
        thread = object : Thread() {
            override fun run() {
                try {
                    while (!thread!!.isInterrupted) {
                        sleep(500)
                        context.runOnUiThread {
                            // abortConnection is a one-shot flag. It is cleared first, CountDown
                            // is set to 1 unless status is 2, and a connection at status 2 or 3 is
                            // stopped.
                            if (App.abortConnection) {
                                App.abortConnection = false
                                if (App.connection_status != 2) App.CountDown = 1
                                if (App.connection_status == 2 || App.connection_status == 3) {
                                    try {
                                        stopVpn()
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                            }

                            // On a phone, status 0 re-sends the WireGuard DOWN state on every
                            // poll, and every status repeats its callback each poll, so the
                            // callbacks must tolerate repeats.
                            if (App.connection_status == 0) {
                                if (!StaticMethods.isTV(context)) {
                                    vpnWireGuard(false)
                                }
                                vpnConnectionCallBacks.onVpnDisconnected()
                            } else if (App.connection_status == 1) {
                                vpnConnectionCallBacks.onVpnConnecting()
                            } else if (App.connection_status == 2) {
                                // Statuses 2, 3 and 5 all report connected and set
                                // App.tunnelStatus to UP.
                                App.tunnelStatus = Tunnel.State.UP
                                vpnConnectionCallBacks.onVpnConnected()
                            } else if (App.connection_status == 3) {
                                App.tunnelStatus = Tunnel.State.UP
                                vpnConnectionCallBacks.onVpnConnected()
                            } else if (App.connection_status == 5) {
                                App.tunnelStatus = Tunnel.State.UP
                                vpnConnectionCallBacks.onVpnConnected()
                            } else if (App.connection_status == 6) {
                                // Status 6 re-applies the WireGuard DOWN state on any device,
                                // unlike status 0, which skips it on a TV.
                                vpnWireGuard(false)
                                vpnConnectionCallBacks.onVpnDisconnected()
                            } else if (App.connection_status == 7) {
                                vpnConnectionCallBacks.onCheckingServer()
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        thread!!.start()
    }

    /**
     * Stops OpenVPN state updates; the service binding and the IKEv2 receiver are released in
     * onPauseCallBack instead.
     */
    fun onStopCallBack() {
        VpnStatus.removeStateListener(this)
    }

    /**
     * Registers the state listener, binds OpenVPNService so mConnection can fill App.mService for
     * stopVpn, and registers the IKEv2 broadcast receiver. Each part has its own catch, so a
     * failing bind does not stop the receiver registration.
     */
    fun onResumeCallBack() {
        try {
            VpnStatus.addStateListener(this)
            val intent2 = Intent(context, OpenVPNService::class.java)
            intent2.action = "de.blinkt.openvpn.START_SERVICE"
            context.bindService(intent2, mConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            ikevConnectionStatesReceiver = IkevConnectionStatesReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.valtavo.iprovpn.ACTION_VPN_CONNECTED")
            intentFilter.addAction("com.valtavo.iprovpn.ACTION_VPN_DISCONNECTED")
            intentFilter.addAction("com.valtavo.iprovpn.ACTION_VPN_CONNECTING")
            intentFilter.addAction("com.valtavo.iprovpn.ACTION_VPN_SERVER_NOT_RESPONDING")
            LocalBroadcastManager.getInstance(context).registerReceiver(ikevConnectionStatesReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Undoes the service binding and receiver registration made in onResumeCallBack, so it belongs
     * after that call.
     */
    fun onPauseCallBack() {
        context.unbindService(mConnection)
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(ikevConnectionStatesReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens tcp.ovpn only when the title matches the TCP key exactly, letter case included. Every
     * other protocol title, including a differently cased TCP, gets udp.ovpn. Returns null if the
     * asset cannot be opened.
     */
    private fun getJsonFileDetails(): InputStream? {
        return try {
            if (basePreferenceHelper.getProtocol().title == AppEnum.TCP_PROTOCOL.key) context.assets.open("fileDetails/tcp.ovpn") else context.assets.open("fileDetails/udp.ovpn")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Keeps App.mService in step with the OpenVPN service binding; stopVpn skips the OpenVPN
     * teardown while it is null.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            App.mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            App.mService = null
        }
    }

    //openvpn Listener
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?) {
        // When OpenVPN reports not connected while status is 0 or 1, the IP is refreshed through
        // onGetIp; other levels are ignored.
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            if (App.connection_status == 0 || App.connection_status == 1) {
                vpnConnectionCallBacks.onGetIp()
            }
        }
    }

    /**
     * Empty override; the connected profile's UUID is not used here.
     */
    override fun setConnectedVPN(uuid: String?) {}

    //ike states receiver
    inner class IkevConnectionStatesReceiver : BroadcastReceiver() {
        /**
         * Maps the IKEv2 path's local broadcasts onto App.connection_status and the callbacks. A
         * null intent or action, or an unknown action, does nothing.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action != null) {
                    when (intent.action) {
                        "com.valtavo.iprovpn.ACTION_VPN_CONNECTED" -> {
                            App.connection_status = 2
                            vpnConnectionCallBacks.onVpnConnected()
                        }
                        "com.valtavo.iprovpn.ACTION_VPN_CONNECTING" -> {
                            App.connection_status = 1
                            vpnConnectionCallBacks.onVpnConnecting()

                        }
                        "com.valtavo.iprovpn.ACTION_VPN_SERVER_NOT_RESPONDING" -> {
                            // Status 4 makes the next connectVpn retry through startTcpUDP. A
                            // running timer neither cancels at 4 nor acts when it finishes, since
                            // both need other statuses.
                            App.connection_status = 4
                            serversAlert(basePreferenceHelper.getServerObject()?.dns
                                    ?: "", basePreferenceHelper.getServerObject()?.protocol ?: "", "server_not_connect", null)
                            vpnConnectionCallBacks.onServerNotResponding()
                        }
                        "com.valtavo.iprovpn.ACTION_VPN_DISCONNECTED" -> {
                            App.connection_status = 0
                            vpnConnectionCallBacks.onVpnDisconnected()
                            // A disconnect also refreshes the IP, after the disconnected callback.
                            vpnConnectionCallBacks.onGetIp()
                        }

                        else -> {}
                    }
                }
            }
        }
    }
}
