/*
 * Robolectric tests that drive the phone app's screens with taps to connect over Auto, WireGuard,
 * IKEv2, OpenVPN TCP and OpenVPN UDP, and to disconnect, switch servers, toggle ad-block and open
 * the kill switch. Each test logs in, picks a protocol or server, runs delayed work with later or
 * settle, then polls with awaitStatus, awaitCode or await. Results are checked in several places:
 * the static App.connection_status, home's status text, the OpenVPN profile stored under
 * Build.MODEL, the last WireGuard Config given to GoBackend, and the request log and posted forms
 * kept by backend.BackendServer. These are shared across calls, so tests compare counts taken
 * before and after an action.
 */
package com.valtavo.iprovpn.jobs;

import static com.valtavo.iprovpn.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.RunActivity;
import com.valtavo.iprovpn.fragments.HomeFragment;
import com.valtavo.iprovpn.fragments.PremiumPopupFragment;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.config.Config;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

/** Connecting (J05–J10, J20, J22, J23, J37, J38, J41), phone, through the engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {

    /**
     * JUnit runs this rule's before and after steps around every test method in the class.
     */
    @Rule
    public final ExternalResource fresh = fresh();

    @Test
    public void j05_auto_ikev2NotResponding_fallsBackToOpenVpnUdp() {
        // The password given here is what j08 and j09 later expect in the OpenVPN profile's
        // mPassword.
        loggedIn(false, "secret12");
        // The fallback below only applies to Auto, so this checks that a new login starts on Auto.
        assertEquals("Auto", prefs().getProtocol().getFull_name());
        // the Streaming tab's New York IKEv2 server has no remote_id: the strongSwan stand-in reports it not responding
        long alerts = alerts();
        click(R.id.llServer);
        tab("Streaming");
        row(R.id.rvList, "New York").performClick();
        // Runs 600 ms of main-looper time so delayed taps and the connect they start run before
        // any popup is closed.
        later(600);
        closePremiumPopup();
        // Boxing 202 makes the call resolve to assertEquals(Object, Object); an int literal
        // against the Integer from getId would make the overload choice ambiguous.
        assertEquals(Integer.valueOf(202), prefs().getServerObject().getId());
        awaitStatus("Connected");
        // 3 is the value j08 and j09 expect after an OpenVPN connection, while j07 expects 2 for
        // IKEv2, so this shows the fallback ran.
        assertEquals(3, App.connection_status);
        assertTrue(alerts() > alerts);
        assertEquals("server_not_connect", lastForm("servers/alert").get("type"));
        VpnProfile vp = openVpnProfile();
        assertTrue("the fallback is OpenVPN UDP", vp.mUseUdp);
        // UDP uses port 1194 here, while the TCP profile in j08 uses 443.
        assertEquals("1194", vp.mServerPort);
    }

    @Test
    public void j06_wireGuard_configFromStoredKeyAndServer_reachesGoBackend() {
        loggedIn(false, "secret12");
        buyPlan();
        // buyPlan finishes on Settings, so the WireGuard radio button can be tapped without
        // another drawer step.
        click(R.id.radioBtnWG);
        assertEquals("WG", prefs().getProtocol().getTitle());
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted before (J41)
        // The connect button is on home, so the drawer has to go back there first.
        drawer(R.id.ivHome);
        click(R.id.ivConnect);
        awaitStatus("Connected");
        assertEquals(2, App.connection_status);
        // The tunnel comes up after the status changes, so this polls; matching the private key
        // means a config from another account would not satisfy it.
        await("this account's tunnel is up", () -> tunnelOf(prefs().getWireGuard().getKey()));
        Config c = GoBackend.lastConfig("");
        assertEquals(prefs().getWireGuard().getKey(), c.getInterface().getKeyPair().getPrivateKey().toBase64());
        // The address list prints as a one-item collection, so exactly one /32 address built from
        // the stored WireGuard IP is expected.
        assertEquals("[" + prefs().getWireGuard().getIp() + "/32]", c.getInterface().getAddresses().toString());
        assertEquals("[/10.9.9.9]", c.getInterface().getDnsServers().toString());
        assertEquals(prefs().getServerObject().getWg_key(), c.getPeers().get(0).getPublicKey().toBase64());
        // The peer endpoint is the server's DNS name, not an IP, joined with port 51820.
        assertEquals(prefs().getServerObject().getDns() + ":51820", c.getPeers().get(0).getEndpoint().get().toString());
    }

    @Test
    public void j07_ikev2_connectsThroughStrongSwan() {
        loggedIn(false, "secret12");
        // protocol goes through Settings and back to home, which leaves connect() able to tap the
        // home button.
        protocol(R.id.radioBtnIKEV);
        connect();
        awaitStatus("Connected");
        assertEquals("IKEv2 reports connected as 2", 2, App.connection_status);
        // With no profile under Build.MODEL, the connection did not fall back to OpenVPN.
        assertNull("no OpenVPN profile", ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL));
    }

    @Test
    public void j08_openVpnTcp_tcpProfileWithAccount_connected() {
        // loggedIn returns the account email, and the profile's username must equal it.
        String email = loggedIn(false, "secret12");
        protocol(R.id.radioBtnTCP);
        connect();
        awaitStatus("Connected");
        assertEquals(3, App.connection_status);
        VpnProfile vp = openVpnProfile();
        assertFalse(vp.mUseUdp);
        // An OpenVPN TCP profile uses port 443, while UDP uses 1194.
        assertEquals("443", vp.mServerPort);
        assertEquals(email, vp.mUsername);
        assertEquals("secret12", vp.mPassword);

        // a switch from the server list (no VPN network reported, so no dialog) reconnects with one profile
        pickServer("Germany", "Frankfurt");
        later(600);
        closePremiumPopup();
        awaitStatus("Connected");
        ProfileManager pm = ProfileManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("de-fra1.vpn.example", prefs().getServerObject().getDns());
        // After the current profile is removed, a lookup under the same name must find nothing; a
        // second profile left by the switch would still be found.
        pm.removeProfile(RuntimeEnvironment.getApplication(), openVpnProfile());
        assertNull("the old profile is not left beside the new one", pm.getProfileByName(Build.MODEL));
    }

    @Test
    public void j09_openVpnUdp_udpProfileWithAccount_connected() {
        String email = loggedIn(false, "secret12");
        protocol(R.id.radioBtnUDP);
        connect();
        awaitStatus("Connected");
        assertEquals(3, App.connection_status);
        VpnProfile vp = openVpnProfile();
        assertTrue(vp.mUseUdp);
        assertEquals("1194", vp.mServerPort);
        assertEquals(email, vp.mUsername);
        assertEquals("secret12", vp.mPassword);
    }

    @Test
    public void j10_j37_disconnect_confirmYes_stopsEngine_locationLookedUp() {
        loggedIn(false, "secret12");
        protocol(R.id.radioBtnUDP);
        connect();
        awaitStatus("Connected");
        // While connected, tvLocation shows the server's name; after a disconnect it shows the
        // looked-up country instead.
        assertEquals("home shows the server while connected", "New York", text(R.id.tvLocation));

        // A tap while connected asks for confirmation rather than stopping; a free account may see
        // the premium popup first, so it is closed before tvNo is tapped.
        click(R.id.ivConnect);
        closePremiumPopup();
        click(R.id.tvNo);
        assertEquals("No keeps the connection", 3, App.connection_status);

        click(R.id.ivConnect);
        closePremiumPopup();
        // The same sequence with tvYes is the path that really stops the engine.
        click(R.id.tvYes);
        settle();
        awaitStatus("Disconnected");
        assertEquals(0, App.connection_status);
        assertNull("the OpenVPN profile is removed", ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL));
        // J37: the engine's not-connected report brings a fresh IP lookup from the stand-in's /json
        await("the looked-up country on home", () -> "Germany".equals(text(R.id.tvLocation)));
        // The city comes from the stored ip info that the lookup filled in, not from the screen.
        assertEquals("Berlin", prefs().getIpinfo().getCity());
    }

    @Test
    public void j10_tapWhileCheckingOrConnecting_cancels() {
        loggedIn(false, "secret12");
        buyPlan();
        click(R.id.radioBtnWG);
        drawer(R.id.ivHome);
        // performClick runs synchronously and the status is read before the looper runs queued
        // work, so 7 is seen while the server check is still pending.
        view(R.id.ivConnect).performClick();
        assertEquals("checking the server", 7, App.connection_status);
        // A second tap during the check drops the status straight to 0.
        view(R.id.ivConnect).performClick();
        assertEquals(0, App.connection_status);
        // settle lets the check's late answer arrive, and the status must still be 0, so that
        // answer is ignored.
        settle();
        awaitStatus("Disconnected");
        assertEquals("the late probe answer starts nothing", 0, App.connection_status);

        // the VPN permission is not granted yet: WireGuard waits at Connecting...
        click(R.id.ivConnect);
        awaitStatus("Connecting...");
        // A tap while waiting at Connecting... cancels in the same way.
        click(R.id.ivConnect);
        settle();
        awaitStatus("Disconnected");
        assertEquals(0, App.connection_status);
    }

    @Test
    public void j07_ikev2NotResponding_stays4_nextTapFallsBackToOpenVpnUdp() {
        loggedIn(false, "secret12");
        protocol(R.id.radioBtnIKEV);
        // Counted first so only alerts caused by this tap are compared.
        long alerts = alerts();
        click(R.id.llServer);
        tab("Streaming");
        row(R.id.rvList, "New York").performClick();
        later(600);
        closePremiumPopup();
        // The server list may still be on top, so this polls the status code rather than home's
        // text.
        awaitCode(4);
        assertTrue(alerts() > alerts);
        assertEquals("server_not_connect", lastForm("servers/alert").get("type"));
        // With IKEv2 chosen explicitly, no OpenVPN profile is made on failure.
        assertNull("no fallback for an explicit IKEv2 choice", ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL));

        // The next connect tap on the same server then uses OpenVPN UDP, as j05's Auto does at
        // once.
        connect();
        awaitStatus("Connected");
        assertEquals(3, App.connection_status);
        assertTrue(openVpnProfile().mUseUdp);
    }

    @Test
    public void j41_vpnPermission_connectingUntilGranted_resultOkReconnects() {
        loggedIn(false, "secret12");
        buyPlan();
        click(R.id.radioBtnWG);
        drawer(R.id.ivHome);
        // Robolectric's receiveResult finds the pending startActivityForResult call that used this
        // intent, so the same Intent object is used for both steps.
        Intent ask = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result means permission must still be asked, so WireGuard waits at
        // Connecting... with status 1.
        ShadowVpnService.setPrepareResult(ask);
        click(R.id.ivConnect);
        awaitStatus("Connecting...");
        assertEquals(1, App.connection_status);

        // Cleared before RESULT_OK is delivered, so the reconnect's own permission check passes.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity()).receiveResult(ask, Activity.RESULT_OK, null);
        // The reconnect after the result is delayed, so looper time is run before waiting for
        // Connected.
        later(600);
        awaitStatus("Connected");
        assertEquals(2, App.connection_status);
        await("this account's tunnel is up", () -> tunnelOf(prefs().getWireGuard().getKey()));
        assertEquals(prefs().getServerObject().getDns() + ":51820", GoBackend.lastConfig("").getPeers().get(0).getEndpoint().get().toString());

        // with no server and no server groups stored, the result passes an empty server on, as the drawer's footer does
        prefs().setServerObject(null);
        prefs().saveServerData(new ArrayList<>());
        shadowOf(activity()).receiveResult(ask, Activity.RESULT_OK, null);
        // The only check is that this second result runs and Home stays on top, with no server to
        // pass.
        settle();
        assertTrue(topFragment() instanceof HomeFragment);
    }

    @Test
    public void j38_probeFails_backToDisconnected_alertSent() {
        loggedIn(false, "secret12");
        long alerts = alerts();
        // The log size is taken here so the probe check below only looks at requests made after
        // this point.
        int sent = requests().size();
        // The assertions below expect the Tokyo server's probe to fail and raise an alert.
        pickServer("Japan", "Tokyo");
        later(600);
        closePremiumPopup();
        // The alert is posted after the probe fails, so this polls instead of checking once.
        await("the alert", () -> alerts() > alerts);
        awaitStatus("Disconnected");
        assertEquals(0, App.connection_status);
        // subList starts at the earlier log size, so a probe to this URL logged before the pick
        // would not count.
        assertTrue(requests().subList(sent, requests().size()).contains("POST http://api-jp-tok1.probehost.example/_vpn_response_check.php"));
        assertEquals("api_not_responding", lastForm("servers/alert").get("type"));
        // The alert form carries the failing server's DNS name as well as the failure type.
        assertEquals("jp-tok1.vpn.example", lastForm("servers/alert").get("dns"));
    }

    @Test
    public void j20_switchServerWhileConnected_confirmReconnectsToNewOne() {
        loggedIn(false, "secret12");
        protocol(R.id.radioBtnUDP);
        connect();
        awaitStatus("Connected");
        // A reported VPN network is what makes the later server pick show the switch dialog,
        // unlike j08.
        vpnNetworkUp();
        // Probes to Frankfurt made so far are counted, so the last line can require exactly one
        // new probe.
        long probes = requests().stream().filter(r -> r.contains("api-de-fra1.probehost")).count();

        pickServer("Germany", "Frankfurt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to switch from New York to Frankfurt?", shadowOf(dialog).getMessage().toString());
        // The positive button confirms the switch; the old profile must be gone after settle and
        // before a new one appears.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull("the old connection is stopped", ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL));
        // The new connection starts after a delay, so looper time is run first.
        later(600);
        closePremiumPopup();
        await("a new OpenVPN connection", () -> ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL) != null);
        awaitCode(3);
        awaitStatus("Connected");
        assertEquals("Frankfurt", text(R.id.tvServer));
        assertEquals("de-fra1.vpn.example", prefs().getServerObject().getDns());
        assertEquals(probes + 1, requests().stream().filter("POST http://api-de-fra1.probehost.example/_vpn_response_check.php"::equals).count());
    }

    @Test
    public void j22_adBlock_notConnectedFlipsAndSetsDns_connectedConfirmResetsConnection() {
        loggedIn(false, "secret12");
        buyPlan();
        click(R.id.radioBtnWG);
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted before (J41)
        // While not connected, the switch flips straight away and no confirmation (tvYes) is
        // shown.
        click(R.id.swAdBlock);
        assertTrue(prefs().getAdBlockState());
        assertFalse("no confirm while not connected", shown(R.id.tvYes));
        drawer(R.id.ivHome);
        click(R.id.ivConnect);
        awaitStatus("Connected");
        await("ad-block DNS", () -> tunnelOf(prefs().getWireGuard().getKey()) && dns().equals("[/10.8.8.8]"));

        drawer(R.id.ivSettings);
        click(R.id.swAdBlock);
        // While connected, the same switch asks for confirmation first.
        assertEquals("To turn this feature ON/OFF, VPN connection will reset.", text(R.id.tv_dialogDesc));
        // Counted before confirming, so the restart can be checked as exactly one new New York
        // probe.
        long probes = requests().stream().filter(r -> r.contains("api-us-ny1.probehost")).count();
        click(R.id.tvYes);
        assertFalse(prefs().getAdBlockState());
        // Confirming stops the connection at once, before any delayed work runs.
        assertEquals("the connection is stopped", 0, App.connection_status);
        // 2100 ms of looper time lets the delayed restart run, and its one new probe shows the
        // connection started again.
        later(2100);
        assertEquals("then started again", probes + 1, requests().stream().filter(r -> r.contains("api-us-ny1.probehost")).count());
    }

    @Test
    public void j23_killSwitch_opensSystemVpnSettings() {
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        click(R.id.svKillSwitchNew);
        // The kill-switch tap is checked through the last intent recorded in RunActivity.external,
        // which must open the system VPN settings.
        Intent last = RunActivity.external.get(RunActivity.external.size() - 1);
        assertEquals(Settings.ACTION_VPN_SETTINGS, last.getAction());
    }

    // --- helpers ---

    static BasePreferenceHelper prefs() {
        // A new helper is built on every call over the application context; tests use it to read
        // stored values and, in j41, to change them.
        return new BasePreferenceHelper(RuntimeEnvironment.getApplication());
    }

    static List<String> requests() {
        // Entries are "METHOD path" strings such as "POST /v3/servers/alert", or a full URL for
        // probe hosts.
        return backend.BackendServer.requests();
    }

    static long alerts() {
        // Only exact matches count, and tests compare this count before and after an action.
        return requests().stream().filter("POST /v3/servers/alert"::equals).count();
    }

    static java.util.Map<String, String> lastForm(String path) {
        // Returns the fields of the last form posted to that path, read by key, for example "type"
        // or "dns".
        return backend.BackendServer.lastForm(path);
    }

    static void drawer(int itemId) {
        NavigationView nav = activity().findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item as a drawer tap would, and settle then lets
        // the fragment change finish.
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Picks the protocol in Settings the way a user does, then goes back home. */
    static void protocol(int radioId) {
        drawer(R.id.ivSettings);
        click(radioId);
        drawer(R.id.ivHome);
    }

    /** From home's server row: the country in the server list, then the server in its group. */
    static void pickServer(String country, String server) {
        // The country tap opens that country's server list, so settle has to run before
        // rv_filter_servers can be searched.
        click(R.id.llServer);
        row(R.id.rvList, country).performClick();
        settle();
        row(R.id.rv_filter_servers, server).performClick();
    }

    /** Taps connect on home; a free account's premium popup is closed to see home again. */
    static void connect() {
        click(R.id.ivConnect);
        closePremiumPopup();
    }

    /** Resumes the app's screen if a stand-in activity ran over it, then closes a free account's premium popup(s). */
    static void closePremiumPopup() {
        settle();
        // At most three popups are closed; if one is still on top after that, the assertion fails
        // the test.
        for (int i = 0; i < 3 && topFragment() instanceof PremiumPopupFragment; i++) click(R.id.ivCancel);
        assertFalse(topFragment() instanceof PremiumPopupFragment);
    }

    /** Starts what the app asked for now, lets the main looper's clock run (delayed taps), then settles and resumes the app's screen. */
    static void later(long ms) {
        settle();
        settle();
        // idleFor moves the paused main looper's clock forward by ms and runs each task that falls
        // due, so postDelayed work up to that delay fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Home's status comes from a 500 ms poll: waits for it to show the text. */
    static void awaitStatus(String expected) {
        String shown = null;
        // Up to 40 rounds of idling plus a 100 ms real sleep, about 4 s in all; the sleep lets
        // work on other threads move on between idles.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = text(R.id.tvConnectionStatus);
            if (expected.equals(shown)) return;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Reached only on timeout, so the failure message shows the last text home displayed.
        assertEquals(expected, shown);
    }

    static void await(String what, java.util.function.BooleanSupplier condition) {
        // The condition is checked before the first idle, so a condition that is already true
        // returns without waiting.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The WireGuard stand-in's last tunnel was brought up with this private key. */
    static boolean tunnelOf(String privateKey) {
        Config c = GoBackend.lastConfig("");
        // A null config means no tunnel yet and gives false, so await keeps polling instead of
        // throwing.
        return c != null && c.getInterface().getKeyPair().getPrivateKey().toBase64().equals(privateKey);
    }

    static String dns() {
        // There is no null check here; j22 only calls it after tunnelOf has returned true in the
        // same expression.
        return GoBackend.lastConfig("").getInterface().getDnsServers().toString();
    }

    /** Waits for the engine's status code (for screens other than home). */
    static void awaitCode(int expected) {
        // Reads the static field directly, so it works on any screen; it uses the same 40 × 100 ms
        // budget as awaitStatus.
        for (int i = 0; i < 40 && App.connection_status != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(expected, App.connection_status);
    }

    static VpnProfile openVpnProfile() {
        // The OpenVPN profile is stored under the device's model name, so each test reads the
        // single profile found under that name.
        VpnProfile vp = ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL);
        assertNotNull("no OpenVPN profile was connected", vp);
        return vp;
    }

    /** Buys a plan through the upgrade screen (Settings' svUpgrade) with the billing stand-in's test checkout; lands back on Settings. */
    static void buyPlan() {
        // The checkout is set only around the subscribe tap and cleared right after it, so only
        // this purchase goes through it.
        BillingClient.checkout = paying();
        drawer(R.id.ivSettings);
        click(R.id.svUpgrade);
        click(R.id.btn_subscribe);
        BillingClient.checkout = null;
        // A bought plan must leave the stored product different from the free identifier.
        assertNotEquals("com.iprovpn.vpn.free", prefs().getProduct().getIdentifier());
    }

    /** The device reports the VPN network the engine brought up (as Android does for a running VpnService). */
    static void vpnNetworkUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Networks without capabilities get an empty set first, so code that reads the
        // capabilities of every network does not get null.
        for (Network n : cm.getAllNetworks()) {
            if (cm.getNetworkCapabilities(n) == null) shadowOf(cm).setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance());
        }
        Network vpn = ShadowNetwork.newInstance(77);
        // The new network is reported as connected, with type TYPE_VPN.
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Transport VPN is also set on its capabilities, so a check by either network type or
        // transport finds it.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
    }

    static void tab(String name) {
        // laidOut forces a layout so the tab view holders exist; every position up to getItemCount
        // must then have a bound holder.
        RecyclerView tabs = laidOut(R.id.rv_servers_name);
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            View v = tabs.findViewHolderForAdapterPosition(i).itemView;
            // A tab matches if its view's toString or the text of its child views contains the
            // name.
            if (v.toString().contains(name) || textsOf(v).contains(name)) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    static String textsOf(View v) {
        // A TextView gives its own text, and a group joins its children's texts each followed by
        // '|'; a row with "Streaming" and "5" gives "Streaming|5|".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(textsOf(g.getChildAt(i))).append('|');
        }
        return b.toString();
    }

    static View row(int rvId, String name) {
        RecyclerView rv = laidOut(rvId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Each row must have a vpn_name TextView, and the name must match it exactly; names
            // that do not match are collected for the failure message.
            String n = ((TextView) row.findViewById(R.id.vpn_name)).getText().toString();
            if (name.equals(n)) return row;
            names.add(n);
        }
        throw new AssertionError("no row " + name + " in " + names);
    }

    static RecyclerView laidOut(int rvId) {
        View root = activity().getWindow().getDecorView();
        // Measuring the whole window at an exact 1080 × 4000 and laying it out makes the
        // RecyclerView bind holders for all the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return view(rvId);
    }
}
