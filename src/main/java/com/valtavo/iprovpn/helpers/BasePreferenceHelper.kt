/*
 * Persists the app's account data, VPN settings, server lists and split-tunnel choices in one
 * preference file named by KEY_FILENAME, using the put/get/remove helpers inherited from
 * PreferencesHelper. Objects and lists are stored as Gson JSON strings and read back through Gson
 * with either a class or a TypeToken type. Tokens, credentials, the details strings, the split
 * position, the sort type and the ad-block switch are stored directly as plain values. Each save
 * overwrites the value under its key, and clearAll removes most keys but leaves a few in place. A
 * few getters supply a default when nothing usable is stored; the rest return whatever Gson
 * yields, which can be null.
 */
package com.valtavo.iprovpn.helpers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.valtavo.fastestvpnservice.beans.Product
import com.valtavo.fastestvpnservice.beans.WireGuard
import com.valtavo.iprovpn.beans.IpInfo
import com.valtavo.iprovpn.beans.Notifications
import com.valtavo.iprovpn.beans.ProductFeatures
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.beans.ServerData
import com.valtavo.iprovpn.beans.TvDisableApps
import com.valtavo.iprovpn.beans.TvEnableApps
import com.valtavo.iprovpn.beans.UserResponse
import com.valtavo.iprovpn.constants.AppEnum
import java.lang.reflect.Type

/**
 * Keeps no cached values. Each getter reads the stored string and parses it again, so every call
 * returns a new object, and changing that object has no effect on storage until the matching save
 * method is called.
 */
class BasePreferenceHelper(private val context: Context) : PreferencesHelper() {

    /**
     * Preference keys, all read and written inside the single file KEY_FILENAME. Changing one of
     * these strings makes data already stored under the old key unreachable, because nothing here
     * migrates it.
     */
    companion object {

        private const val PROTOCOL = "keydata_protocol"
        private const val KEY_USER = "keydata_user"
        private const val KEY_FEATURES_DATA = "keydata_features_data"
        private const val KEY_SERVERS_DATA = "keydata_servers_data"
        private const val KEY_RECENTLY_SERVERS_ID = "keydata_recently_servers_id"
        private const val KEY_SORT_SERVERS = "keydata_sort_servers"
        private const val KEY_SERVERS = "keydata_server_object"
        private const val KEY_WIREGUARD = "keydata_wireguard"
        private const val KEY_NOTIFICATION = "keydata_notification"
        private const val KEY_USER_PASSWORD = "keydata_password"
        private const val KEY_USER_EMAIL = "keydata_email"
        private const val X_PLATFORM_TOKEN = "keydata_xplatformtoken"
        private const val BEARER_TOKEN = "keydata_bearer_token"
        private const val KEY_PRODUCT = "keydata_product"
        private const val KEY_FCM = "keydata_fcm"
        private const val KEY_IPINFO = "keydata_ipinfo"
        /**
         * This is the name of the preference file passed to every helper call. It is not a key
         * inside the file.
         */
        private const val KEY_FILENAME = "keydata_iprovpn"
        private const val APP_DETAILS = "keydata_appdetails"
        private const val FILE_DETAILS = "keydata_filedetails"
        private const val KEY_ENABLED_PROTOCOLS = "keydata_enabled_protocols"
        private const val KEY_AVAILABLE_PROTOCOLS = "keydata_available_protocols"

        /**
         * The TV split-tunnel lists are stored separately from the phone-side package lists kept
         * under KEY_SELECTED_APPS and its two variants.
         */
        private const val KEY_SPLIT_ENABLE_TV = "keydata_split_enable"
        private const val KEY_SPLIT_DISABLE_TV = "keydata_split_disable"
        private const val KEY_SPLIT_TUNNEL = "keydata_splittunnel"
        private const val KEY_SPLIT_TUNNEL_TV = "keydata_splittunnel_tv"
        private const val KEY_SPLIT_POS = "keydata_split_position"
        private const val KEY_SELECTED_APPS = "keydata_selectedApps"
        private const val KEY_SELECTED_APPS_NO_VPN = "keydata_selectedAppsNoVpn"
        private const val KEY_SELECTED_APPS_NOT_ALLOW = "keydata_selectedAppsNotAllow"
        private const val KEY_ADBLOCK_SWITCH = "keydata_adblock_switch"


    }

    fun saveProtocol(protocol: Protocol) {
        putStringPreference(
            context,
            KEY_FILENAME,
            PROTOCOL,
            Gson().toJson(protocol)
        )
    }

    /**
     * When Gson yields null for the stored text, the result falls back to a WireGuard protocol
     * built from AppEnum.WG_PROTOCOL's title and key with 1 as the third argument. Callers
     * therefore always receive a Protocol, even before saveProtocol has ever run.
     */
    fun getProtocol(): Protocol {
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, PROTOCOL),
            Protocol::class.java
        ) ?: Protocol(AppEnum.WG_PROTOCOL.title, AppEnum.WG_PROTOCOL.key, 1)
    }

    fun saveUser(user: UserResponse) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_USER,
            Gson().toJson(user)
        )
    }

    /**
     * There is no fallback here, so the result is null whenever Gson finds nothing to parse.
     * Callers must handle the not-yet-saved case themselves.
     */
    fun getUser(): UserResponse? {
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_USER),
            UserResponse::class.java
        )
    }

    fun saveXPlatformToken(token: String) {
        putStringPreference(
            context,
            KEY_FILENAME,
            X_PLATFORM_TOKEN,
            token
        )
    }

    fun getXPlatformToken(): String {
        return getStringPreference(context, KEY_FILENAME, X_PLATFORM_TOKEN)
    }

    fun saveBearerToken(token: String) {
        putStringPreference(
            context,
            KEY_FILENAME,
            BEARER_TOKEN,
            token
        )
    }

    fun getBearerToken(): String {
        return getStringPreference(context, KEY_FILENAME, BEARER_TOKEN)
    }

    fun saveFeaturesData(list: ArrayList<ProductFeatures>) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_FEATURES_DATA,
            Gson().toJson(list)
        )
    }

    fun getFeaturesData(): List<ProductFeatures> {
        // An anonymous TypeToken subclass captures the full generic type List<ProductFeatures>.
        // Without it, erasure would leave Gson with a raw List whose elements it would parse into
        // maps instead of ProductFeatures.
        val type: Type = object : TypeToken<List<ProductFeatures>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_FEATURES_DATA),
            type
        )
    }

    fun saveProduct(product: Product) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_PRODUCT,
            Gson().toJson(product)
        )
    }

    fun getProduct(): Product? {
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_PRODUCT),
            Product::class.java
        )
    }

    /**
     * The position is stored as a raw Int, so the meaning of each value is defined by whatever UI
     * reads it back.
     */
    fun saveRadioBtnSplitPos(position: Int) {
        putIntegerPreference(context, KEY_FILENAME, KEY_SPLIT_POS, position)
    }

    fun getRadioBtnSplitPos(): Int {
        return getIntegerPreference(context, KEY_FILENAME, KEY_SPLIT_POS)
    }


    fun getSplitTunneledApps(): String? {
        return getStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS
        )
    }

    /**
     * A null argument deletes the entry instead of writing anything, so a later
     * getSplitTunneledApps returns the helper's value for a missing key. The two setters below
     * follow the same rule for their own keys.
     */
    fun setSplitTunneledApps(selectedApps: String?) {
        if (selectedApps == null) {
            removePreference(
                context,
                KEY_FILENAME,
                KEY_SELECTED_APPS
            )
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS,
            selectedApps
        )
    }

    fun getSplitTunneledAppsNoVpn(): String? {
        return getStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS_NO_VPN
        )
    }

    fun setSplitTunneledAppsNoVpn(selectedApps: String?) {
        if (selectedApps == null) {
            removePreference(
                context,
                KEY_FILENAME,
                KEY_SELECTED_APPS_NO_VPN
            )
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS_NO_VPN,
            selectedApps
        )
    }

    fun getSplitTunneledAppsNotAllow(): String? {
        return getStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS_NOT_ALLOW
        )
    }

    fun setSplitTunneledAppsNotAllow(selectedApps: String?) {
        if (selectedApps == null) {
            removePreference(
                context,
                KEY_FILENAME,
                KEY_SELECTED_APPS_NOT_ALLOW
            )
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SELECTED_APPS_NOT_ALLOW,
            selectedApps
        )
    }

    fun saveServerData(list: ArrayList<ServerData>) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SERVERS_DATA,
            Gson().toJson(list)
        )
    }

    /**
     * When the stored list parses to null, the result is a one-element list holding a default
     * ServerData() rather than an empty list. Callers iterating over it will see that one
     * placeholder entry.
     */
    fun getServerData(): ArrayList<ServerData> {
        val type: Type = object : TypeToken<ArrayList<ServerData>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_SERVERS_DATA),
            type
        ) ?: arrayListOf(ServerData())
    }

    fun getServerObject(): Server? {
        val json: String = getStringPreference(
            context,
            KEY_FILENAME, KEY_SERVERS
        )
        // A GsonBuilder with no options produces the same default configuration as the plain
        // Gson() used by setServerObject, so the two methods read and write compatible JSON.
        val gson: Gson = GsonBuilder().create()
        return gson.fromJson(json, Server::class.java)
    }

    /**
     * This method is used to update the server object in sharedPreference
     * @param serverObj
     */
    fun setServerObject(serverObj: Server?) {
        val gson = Gson()
        // Gson serializes a null server as the JSON text null, and getServerObject parses that
        // text back to null, so passing null effectively clears the selection while keeping the
        // key present.
        putStringPreference(
            context,
            KEY_FILENAME, KEY_SERVERS, gson.toJson(serverObj)
        )
    }

    fun saveWireGuard(wireGuard: WireGuard) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_WIREGUARD,
            Gson().toJson(wireGuard)
        )
    }

    fun getWireGuard(): WireGuard? {
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_WIREGUARD),
            WireGuard::class.java
        )
    }

    fun saveNotification(notifications: ArrayList<Notifications>) {
        putStringPreference(
            context, KEY_FILENAME,
            KEY_NOTIFICATION, Gson().toJson(notifications)
        )
    }

    fun getNotification(): ArrayList<Notifications>? {
        // The TypeToken keeps the element type so that each item comes back as a Notifications
        // object. The result is null when Gson finds nothing to parse.
        val listType = object : TypeToken<ArrayList<Notifications>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_NOTIFICATION),
            listType
        )
    }

    fun savePassword(pass: String) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_USER_PASSWORD,
            pass
        )
    }

    fun getPassword(): String {
        return getStringPreference(context, KEY_FILENAME, KEY_USER_PASSWORD)
    }

    fun saveEmail(email: String) {
        putStringPreference(context, KEY_FILENAME, KEY_USER_EMAIL, email)
    }

    fun getEmail(): String {
        return getStringPreference(context, KEY_FILENAME, KEY_USER_EMAIL)
    }

    fun saveIpInfo(ipInfo: IpInfo) {
        putStringPreference(
            context, KEY_FILENAME, KEY_IPINFO,
            Gson().toJson(ipInfo)
        )
    }

    fun getIpinfo(): IpInfo? {
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_IPINFO),
            IpInfo::class.java
        )
    }

    fun saveAppDetails(appDetails: String) {
        putStringPreference(context, KEY_FILENAME, APP_DETAILS, appDetails)
    }

    fun getAppDetails(): String {
        return getStringPreference(context, KEY_FILENAME, APP_DETAILS)
    }

    fun saveFileDetails(fileDetails: String) {
        putStringPreference(context, KEY_FILENAME, FILE_DETAILS, fileDetails)
    }

    fun getFileDetails(): String {
        return getStringPreference(context, KEY_FILENAME, FILE_DETAILS)
    }

    fun saveEnabledProtocols(list: ArrayList<String>) {
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_ENABLED_PROTOCOLS,
            Gson().toJson(list)
        )
    }

    fun getEnabledProtocols(): ArrayList<String> {
        val type: Type = object : TypeToken<ArrayList<String>>() {}.type
        // Any exception thrown while reading or parsing, such as stored text that is not a JSON
        // array of strings, is swallowed, and the fixed default list below is returned instead.
        return try {
            Gson().fromJson(
                getStringPreference(context, KEY_FILENAME, KEY_ENABLED_PROTOCOLS),
                type
            )

        } catch (e: Exception) {
            // The defaults are four literal strings in a fixed order: WG, IKEV2, TCP, UDP. The
            // same list appears in getAvailableProtocols.
            ArrayList<String>().also {
                it.add("WG")
                it.add("IKEV2")
                it.add("TCP")
                it.add("UDP")
            }
        }
    }

    /**
     * Filters the incoming list down to the four known AppEnum protocol keys and stores them in
     * the fixed order WG, IKEV2, TCP, UDP. For example, an input of [UDP key, unknown value, WG
     * key, WG key] is stored as [WG key, UDP key]. Unknown entries are dropped, duplicates
     * collapse to a single entry, and the input order is discarded.
     */
    fun saveAvailableProtocols(list: ArrayList<String>) {

        // Despite its name, this list is written under KEY_AVAILABLE_PROTOCOLS and not
        // KEY_ENABLED_PROTOCOLS.
        val enabledProtocolsList = ArrayList<String>()

        if (list.contains(AppEnum.WG_PROTOCOL.key)) {
            enabledProtocolsList.add(AppEnum.WG_PROTOCOL.key)
        }
        if (list.contains(AppEnum.IKEV2_PROTOCOL.key)) {
            enabledProtocolsList.add(AppEnum.IKEV2_PROTOCOL.key)
        }
        if (list.contains(AppEnum.TCP_PROTOCOL.key)) {
            enabledProtocolsList.add(AppEnum.TCP_PROTOCOL.key)
        }
        if (list.contains(AppEnum.UDP_PROTOCOL.key)) {
            enabledProtocolsList.add(AppEnum.UDP_PROTOCOL.key)
        }

        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_AVAILABLE_PROTOCOLS,
            Gson().toJson(enabledProtocolsList)
        )
    }

    fun getAvailableProtocols(): ArrayList<String> {
        val type: Type = object : TypeToken<ArrayList<String>>() {}.type
        return try {
            // The not-null assertion turns a null parse result into an exception, which the catch
            // below handles. As a result, both a missing value and an unreadable value fall back
            // to the default protocol list.
            Gson().fromJson(
                getStringPreference(context, KEY_FILENAME, KEY_AVAILABLE_PROTOCOLS),
                type
            )!!

        } catch (e: Exception) {
            ArrayList<String>().also {
                it.add("WG")
                it.add("IKEV2")
                it.add("TCP")
                it.add("UDP")
            }
        }
    }

    fun saveFcmToken(token: String) {
        putStringPreference(context, KEY_FILENAME, KEY_FCM, token)
    }

    fun getFcmToken(): String {
        return getStringPreference(context, KEY_FILENAME, KEY_FCM)
    }

    fun getEnableTvAppsSplit(): ArrayList<TvEnableApps>? {
        // The element type is declared nullable, so any null entry in the stored JSON array is
        // kept as a null item in the returned list.
        val type: Type = object : TypeToken<ArrayList<TvEnableApps?>?>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_SPLIT_ENABLE_TV),
            type
        )
    }

    fun setEnableTvAppsSplit(allSplitTunnelEnabled: ArrayList<TvEnableApps>?) {
        // As with the phone-side lists, passing null removes the key instead of storing the JSON
        // text null.
        if (allSplitTunnelEnabled == null) {
            removePreference(
                context,
                KEY_FILENAME,
                KEY_SPLIT_ENABLE_TV
            )
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SPLIT_ENABLE_TV,
            Gson().toJson(allSplitTunnelEnabled)
        )
    }

    fun getDisableTvAppsSplit(): ArrayList<TvDisableApps>? {
        val type: Type = object : TypeToken<ArrayList<TvDisableApps?>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_SPLIT_DISABLE_TV),
            type
        )
    }

    fun setDisableTvAppsSplit(allSplitTunnelEnabled: ArrayList<TvDisableApps>?) {
        if (allSplitTunnelEnabled == null) {
            removePreference(
                context,
                KEY_FILENAME,
                KEY_SPLIT_DISABLE_TV
            )
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SPLIT_DISABLE_TV,
            Gson().toJson(allSplitTunnelEnabled)
        )
    }

    /**
     * App names are stored under KEY_SPLIT_TUNNEL, while package names are stored under
     * KEY_SPLIT_TUNNEL_TV. Both lists should be saved together so that their entries stay aligned
     * by index.
     */
    fun getSplitTunnelTvAppsName(): java.util.ArrayList<String>? {
        val type: Type = object : TypeToken<ArrayList<String?>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL),
            type
        )
    }

    fun setSplitTunnelTvAppsName(allSplitTunnelEnabled: ArrayList<String>?) {
        if (allSplitTunnelEnabled == null) {
            removePreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL)
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SPLIT_TUNNEL,
            Gson().toJson(allSplitTunnelEnabled)
        )
    }

    fun getSplitTunnelTvAppsPackageName(): java.util.ArrayList<String>? {
        val type: Type = object : TypeToken<ArrayList<String?>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL_TV),
            type
        )
    }

    fun setSplitTunnelTvAppsPackageName(allSplitTunnelEnabled: ArrayList<String>?) {
        if (allSplitTunnelEnabled == null) {
            removePreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL_TV)
            return
        }
        putStringPreference(
            context,
            KEY_FILENAME,
            KEY_SPLIT_TUNNEL_TV,
            Gson().toJson(allSplitTunnelEnabled)
        )
    }

    fun saveAdBlockState(status: Boolean) {
        putBooleanPreference(context, KEY_FILENAME, KEY_ADBLOCK_SWITCH, status)
    }

    fun getAdBlockState(): Boolean {
        return getBooleanPreference(context, KEY_FILENAME, KEY_ADBLOCK_SWITCH)
    }

    fun getRecentlyListId(): java.util.ArrayList<Int>? {
        // The TypeToken makes Gson produce a list of Int. Without it, numbers in a raw list would
        // come back as Double.
        val type = object : TypeToken<java.util.ArrayList<Int>>() {}.type
        return Gson().fromJson(
            getStringPreference(context, KEY_FILENAME, KEY_RECENTLY_SERVERS_ID), type)
    }

    fun setRecentlyListId(list: java.util.ArrayList<Int>?) {
        // Unlike the split-tunnel setters, a null list is not removed. Gson writes it as the JSON
        // text null, which getRecentlyListId then reads back as null.
        putStringPreference(context, KEY_FILENAME, KEY_RECENTLY_SERVERS_ID, Gson().toJson(list))
    }

    fun saveSortServerType(position: Int) {
        putIntegerPreference(context, KEY_FILENAME, KEY_SORT_SERVERS, position)
    }

    fun getSortServerType(): Int {
        return getIntegerPreference(context, KEY_FILENAME, KEY_SORT_SERVERS)
    }

    /**
     * Removes every key listed below one at a time. KEY_FCM, APP_DETAILS, FILE_DETAILS and
     * KEY_SERVERS are not removed, so the push token, the two details strings and the selected
     * server object survive this call. Any new key must be added here as well if it should be
     * wiped.
     */
    fun clearAll() {
        removePreference(context, KEY_FILENAME, KEY_USER)
        removePreference(context, KEY_FILENAME, KEY_FEATURES_DATA)
        removePreference(context, KEY_FILENAME, X_PLATFORM_TOKEN)
        removePreference(context, KEY_FILENAME, BEARER_TOKEN)
        removePreference(context, KEY_FILENAME, KEY_SPLIT_POS)
        removePreference(context, KEY_FILENAME, KEY_SELECTED_APPS)
        removePreference(context, KEY_FILENAME, KEY_SELECTED_APPS_NO_VPN)
        removePreference(context, KEY_FILENAME, KEY_SELECTED_APPS_NOT_ALLOW)
        removePreference(context, KEY_FILENAME, KEY_SERVERS_DATA)
        removePreference(context, KEY_FILENAME, KEY_WIREGUARD)
        removePreference(context, KEY_FILENAME, KEY_USER_PASSWORD)
        removePreference(context, KEY_FILENAME, KEY_USER_EMAIL)
        removePreference(context, KEY_FILENAME, KEY_IPINFO)
        removePreference(context, KEY_FILENAME, KEY_ENABLED_PROTOCOLS)
        removePreference(context, KEY_FILENAME, KEY_AVAILABLE_PROTOCOLS)
        removePreference(context, KEY_FILENAME, KEY_SPLIT_ENABLE_TV)
        removePreference(context, KEY_FILENAME, KEY_SPLIT_DISABLE_TV)
        removePreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL)
        removePreference(context, KEY_FILENAME, KEY_SPLIT_TUNNEL_TV)
        removePreference(context, KEY_FILENAME, KEY_PRODUCT)
        removePreference(context, KEY_FILENAME, KEY_NOTIFICATION)
        removePreference(context, KEY_FILENAME, PROTOCOL)
        removePreference(context, KEY_FILENAME, KEY_ADBLOCK_SWITCH)
        removePreference(context, KEY_FILENAME, KEY_RECENTLY_SERVERS_ID)
        // KEY_SORT_SERVERS is removed last, along with KEY_SPLIT_POS above, so both integer
        // settings return to the helper's default for a missing key.
        removePreference(context, KEY_FILENAME, KEY_SORT_SERVERS)

    }

}
