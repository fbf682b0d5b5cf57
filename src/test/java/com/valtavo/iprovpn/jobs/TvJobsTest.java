/*
 * Drives the TV build of the app through Robolectric as a remote-control user would, checking
 * sidebar navigation, server selection, connecting, protocol choice, split tunnelling, logout and
 * help screens. Each test logs in through AppDriver, acts on views by focus, key events or clicks,
 * and checks the stored preferences, the static App.connection_status and the requests recorded by
 * backend.BackendServer. The private helpers at the end find views, rows and guided steps, and
 * advance the main looper. Some tests add BrowseFragment to the home activity themselves and use
 * its leanback rows and guided steps.
 */
package com.valtavo.iprovpn.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;
import com.android.billingclient.api.BillingClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valtavo.iprovpn.AppDriver;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.beans.Server;
import com.valtavo.iprovpn.beans.ServerData;
import com.valtavo.iprovpn.fragments.FavoriteFragment;
import com.valtavo.iprovpn.fragments.LoginFragment;
import com.valtavo.iprovpn.fragments.ProfileFragment;
import com.valtavo.iprovpn.fragments.ServerGroupFragment;
import com.valtavo.iprovpn.fragments.ServerListFragment;
import com.valtavo.iprovpn.fragments.SettingFragment;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.tv.activity.WebViewActivity;
import com.valtavo.iprovpn.tv.fragments.BrowseFragment;
import com.valtavo.iprovpn.tv.fragments.HelpScreenQRTV;
import com.valtavo.iprovpn.tv.fragments.ProtocolGuidedFragment;
import com.valtavo.iprovpn.tv.fragments.ProtocolGuidedStep;
import com.valtavo.iprovpn.tv.model.BlockItem;
import com.valtavo.iprovpn.tv.ui.presenter.HomeItemPresenter;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.App;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {
    /**
     * Password passed to AppDriver.loggedIn by every test.
     */
    private static final String PW = "secret123";

    /**
     * JUnit runs this AppDriver rule around each test method.
     */
    @Rule
    public final ExternalResource fresh = AppDriver.fresh();

    @Before
    public void reset() {
        // The flag is set through the Kotlin companion object, so it outlives a single test and is
        // set back to false before each one.
        ServerGroupFragment.Companion.setServerGroupFragment(false);
    }

    /**
     * Walks the sidebar logos in turn. The right pane must change with each focus change, with no
     * click. Back on the home activity then finishes it.
     */
    @Test
    public void j42_sidebarFocus_swapsRightPane_backFinishes() {
        AppDriver.loggedIn(true, PW);
        assertTrue(pane() instanceof ServerListFragment);
        focus(R.id.fav_logo);
        assertTrue(pane() instanceof FavoriteFragment);
        focus(R.id.settings_logo);
        assertTrue(pane() instanceof SettingFragment);
        // D-pad right moves into the pane, left back to the sidebar
        pressOn(R.id.settings_logo, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.view(R.id.radioBtnAuto).hasFocus());
        pressOn(R.id.radioBtnAuto, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(AppDriver.view(R.id.settings_logo).hasFocus());
        focus(R.id.profile_logo);
        assertTrue(pane() instanceof ProfileFragment);
        focus(R.id.rocket_logo);
        assertTrue(pane() instanceof ServerListFragment);
        Activity home = AppDriver.activity();
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void j42_back_withServerGroupOpen_popsItFirst() {
        // Back must first pop the server group pane and return to the server list. Only a second
        // Back finishes the activity.
        AppDriver.loggedIn(true, PW);
        row(R.id.rvList, "Germany").performClick();
        AppDriver.settle();
        assertTrue(pane() instanceof ServerGroupFragment);
        Activity home = AppDriver.activity();
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());
        assertTrue(pane() instanceof ServerListFragment);
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void j43_countryThenServerInPane_selectsAndConnects() {
        // Picks Germany under the D-VPN and Country radios, then Frankfurt in the group pane. The
        // test expects server 132 to be stored, a probe POST to its host, and connection status 2.
        AppDriver.loggedIn(true, PW);
        assertEquals("New York", homeText(R.id.tvServer));
        AppDriver.click(R.id.radioBtnDvpn);
        AppDriver.click(R.id.radioBtnCountry);
        row(R.id.rvList, "Germany").performClick();
        AppDriver.settle();
        assertTrue(pane() instanceof ServerGroupFragment);
        row(R.id.rv_filter_servers, "Frankfurt").performClick();
        AppDriver.settle();
        // Advances the main looper clock by 600 ms, so work posted with a delay inside that window
        // runs before the checks.
        later(600);
        assertEquals(Integer.valueOf(132), prefs().getServerObject().getId());
        assertEquals("Frankfurt", homeText(R.id.tvServer));
        assertTrue(backend.BackendServer.requests().contains("POST http://api-de-fra1.probehost.example/_vpn_response_check.php"));
        assertEquals(2, App.connection_status);
    }

    @Test
    public void j43_streamingRadio_rowPicksThatServer() {
        // Under the Streaming radio a row selects its server directly (id 202) and no group pane
        // opens.
        AppDriver.loggedIn(true, PW);
        AppDriver.click(R.id.radioBtnStreaming);
        row(R.id.rvList, "New York").performClick();
        AppDriver.settle();
        assertFalse(pane() instanceof ServerGroupFragment);
        assertEquals(Integer.valueOf(202), prefs().getServerObject().getId());
    }

    @Test
    public void j28_logOut_fromProfilePane_byRemote() {
        // From the Profile logo, D-pad right must land on the logout entry. Centre opens the
        // confirmation, and its Yes clears the stored user and shows LoginFragment.
        AppDriver.loggedIn(true, PW);
        focus(R.id.profile_logo);
        Activity home = AppDriver.activity();
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.view(R.id.llLogout).hasFocus());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.click(R.id.tvYes);
        assertNull(prefs().getUser());
        assertTrue(AppDriver.topFragment() instanceof LoginFragment);
    }

    @Test
    public void j44_connectSwitchDisconnect_fromTvHome() {
        // On a free plan the connect button leaves the status at 0. After buyPlan the same click
        // connects to the stored server 102 and shows the circle_status dot.
        AppDriver.loggedIn(true, PW);
        AppDriver.click(R.id.ll_ivConnect);
        assertEquals("a free plan's connect button does nothing", 0, App.connection_status);
        buyPlan();
        AppDriver.click(R.id.ll_ivConnect);
        AppDriver.settle();
        assertEquals(2, App.connection_status);
        assertEquals(Integer.valueOf(102), prefs().getServerObject().getId());
        assertEquals(R.drawable.circle_status, statusDot());
        // switch: another server while connected asks first, then reconnects there
        row(R.id.rvList, "Germany").performClick();
        AppDriver.settle();
        row(R.id.rv_filter_servers, "Frankfurt").performClick();
        AppDriver.settle();
        // Robolectric's ShadowDialog returns the dialog shown most recently, which here is the
        // confirmation for switching servers.
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        later(600);
        AppDriver.settle();
        assertEquals(Integer.valueOf(132), prefs().getServerObject().getId());
        assertEquals("Frankfurt", homeText(R.id.tvServer));
        assertEquals(2, App.connection_status);
        // disconnect: the popup's Yes stops the tunnel
        AppDriver.click(R.id.ll_ivConnect);
        AppDriver.click(R.id.tvYes);
        AppDriver.settle();
        assertEquals(0, App.connection_status);
        assertEquals(R.drawable.circle_status_red, statusDot());
    }

    @Test
    public void j45_smartConnect_withoutIpLookup_picksFirstServerAndConnects() {
        AppDriver.loggedIn(true, PW);
        // The stored server starts as 102. Smart Connect must switch to 101 and send exactly one
        // more probe to the us-ny1 host.
        assertNull("TV never looks up the IP", prefs().getIpinfo());
        assertEquals(Integer.valueOf(102), prefs().getServerObject().getId());
        // The count is taken before the click, so the final check proves a single new probe rather
        // than a total.
        int probes = probes("us-ny1");
        AppDriver.click(R.id.llSmartConnect);
        AppDriver.settle();
        later(600);
        assertEquals("the first server with coordinates", Integer.valueOf(101), prefs().getServerObject().getId());
        assertEquals("New York", homeText(R.id.tvServer));
        assertEquals(probes + 1, probes("us-ny1"));
    }

    @Test
    public void j46_questionLogo_showsQrCodeOfItsUrl() throws Exception {
        // Focusing the question logo must open HelpScreenQRTV. The test then decodes the shown
        // bitmap as a QR code and compares the resulting URL.
        AppDriver.loggedIn(true, PW);
        focus(R.id.question_logo);
        assertTrue(AppDriver.topFragment() instanceof HelpScreenQRTV);
        Bitmap qr = ((BitmapDrawable) ((ImageView) AppDriver.view(R.id.qrcode)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row after row. For example, a 300 by 300 bitmap fills 90000
        // ints, with a stride equal to the width.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing turns the ARGB pixels into luminance, HybridBinarizer thresholds them into black
        // and white, and QRCodeReader reads the code's text.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("https://vpn-provider.example/terms-of-service?device=ios", url);
    }

    @Test
    public void j47_settingsPaneRadio_savesProtocol_wireGuardHiddenWhenFree() {
        // On a free plan the WireGuard radio is hidden, and the stored protocol starts at index 0.
        // Picking TCP must store title TCP with index 3.
        AppDriver.loggedIn(true, PW);
        focus(R.id.settings_logo);
        assertEquals(0, prefs().getProtocol().getIndex());
        assertFalse(AppDriver.shown(R.id.radioBtnWG));
        AppDriver.click(R.id.radioBtnTCP);
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertEquals(3, prefs().getProtocol().getIndex());
    }

    @Test
    public void j47_settingsPaneWhileConnected_confirmsThenReconnectsWithNewProtocol() {
        // Connects to Frankfurt first, so that changing the protocol takes the
        // confirm-and-reconnect path. The protocol must stay unsaved until the dialog's positive
        // button, and afterwards status 3 is expected.
        AppDriver.loggedIn(true, PW);
        row(R.id.rvList, "Germany").performClick();
        AppDriver.settle();
        row(R.id.rv_filter_servers, "Frankfurt").performClick();
        AppDriver.settle();
        later(600);
        AppDriver.settle();
        assertEquals(2, App.connection_status);
        // Adds a VPN network to the shadow ConnectivityManager before the protocol change.
        vpnNetworkUp();
        focus(R.id.settings_logo);
        AppDriver.click(R.id.radioBtnTCP);
        assertEquals("not saved before the confirmation", 0, prefs().getProtocol().getIndex());
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        later(600);
        AppDriver.settle();
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertEquals("reconnected with OpenVPN", 3, App.connection_status);
    }

    // ---- screens of another version, hosted directly (nothing in the running program opens them) ----

    @Test
    public void j48_browseFragment_rowsBuildFromStoredServers() {
        // Builds BrowseFragment in the home activity and checks its row headers in order. It then
        // checks the server ids of each row, the stored server at position 2 of DashBoard, and the
        // Settings blocks.
        AppDriver.loggedIn(true, PW);
        BrowseFragment browse = hostBrowse();
        List<String> headers = new ArrayList<>();
        // Each adapter item is cast to Row; a row without a header item would throw here.
        for (int i = 0; i < browse.getAdapter().size(); i++) headers.add(((Row) browse.getAdapter().get(i)).getHeaderItem().getName());
        assertEquals(List.of("DashBoard", "Top Locations", "Streaming", "D-VPN", "Settings"), headers);
        // one server per location of the stored "Servers" group, of the stored protocol (Auto: IKEv2)
        assertEquals(List.of(102, 112, 122, 132, 142), ids(rowOf(browse, "Top Locations")));
        assertEquals(List.of(202, 212), ids(rowOf(browse, "Streaming")));
        assertEquals("the stored server", Integer.valueOf(102), ((Server) rowOf(browse, "DashBoard").getAdapter().get(2)).getId());
        List<String> settings = new ArrayList<>();
        ListRow set = rowOf(browse, "Settings");
        for (int i = 0; i < set.getAdapter().size(); i++) settings.add(((BlockItem) set.getAdapter().get(i)).getTitle());
        assertEquals(List.of("My Profile", "About Us", "Select Protocol", "More Info", "Split Tunneling"), settings);
    }

    @Test
    public void j47_protocolGuidedStep_listsProtocols_savesChoice() {
        // Action indices are 0 Auto, 1 WireGuard, 2 IKEv2, 3 OpenVPN TCP, 4 OpenVPN UDP and 5
        // Cancel. The breadcrumb shows the stored protocol.
        AppDriver.loggedIn(true, PW);
        BrowseFragment browse = hostBrowse();
        GuidedStepSupportFragment step = openBlock(browse, R.string.select_protocol);
        assertTrue(step instanceof ProtocolGuidedStep.ProtocolGuidedStepFragment);
        assertEquals(List.of("Auto", "WireGuard", "IKEv2", "OpenVPN TCP", "OpenVPN UDP", "Cancel"), titles(step));
        assertEquals("Auto", step.getGuidanceStylist().getBreadcrumbView().getText().toString());
        // Index 1 is WireGuard; on a free plan the click must leave the stored index at 0.
        step.onGuidedActionClicked(step.getActions().get(1));
        assertEquals("WireGuard isn't enabled for a free plan: nothing happens", 0, prefs().getProtocol().getIndex());
        // Index 3, OpenVPN TCP, is stored as title TCP, and the step must close.
        step.onGuidedActionClicked(step.getActions().get(3));
        AppDriver.settle();
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertNull("the step finishes", GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm()));
    }

    @Test
    public void j47_protocolGuidedFragment_showsStoredProtocol_savesPick_cancelCloses() {
        // UDP is stored first from the settings pane, so the breadcrumb must show OpenVPN UDP.
        // Then index 3 saves TCP, index 5 (Cancel) closes without saving, and index 0 stores Auto
        // at index 0.
        AppDriver.loggedIn(true, PW);
        focus(R.id.settings_logo);
        AppDriver.click(R.id.radioBtnUDP);
        ProtocolGuidedFragment step = guidedProtocol();
        assertEquals(List.of("Auto", "WireGuard", "IKEv2", "OpenVPN TCP", "OpenVPN UDP", "Cancel"), titles(step));
        assertEquals("OpenVPN UDP", step.getGuidanceStylist().getBreadcrumbView().getText().toString());
        step.onGuidedActionClicked(step.getActions().get(3));
        AppDriver.settle();
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertEquals(3, prefs().getProtocol().getIndex());
        assertNull("the step finishes", GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm()));
        step = guidedProtocol();
        step.onGuidedActionClicked(step.getActions().get(5));
        AppDriver.settle();
        assertNull("cancel closes it", GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm()));
        assertEquals(3, prefs().getProtocol().getIndex());
        step = guidedProtocol();
        step.onGuidedActionClicked(step.getActions().get(0));
        AppDriver.settle();
        assertEquals(0, prefs().getProtocol().getIndex());
        assertEquals("Auto is stored with IKEv2's title, not its key", "IKEv2", prefs().getProtocol().getTitle());
    }

    private static ProtocolGuidedFragment guidedProtocol() {
        // A new instance on each call, because the test opens the step again after an earlier one
        // has finished.
        ProtocolGuidedFragment step = new ProtocolGuidedFragment();
        GuidedStepSupportFragment.add(fm(), step, android.R.id.content);
        AppDriver.settle();
        return step;
    }

    @Test
    public void j49_splitTunnelGuidedSteps_moveAnAppOutOfTheTunnelAndBack() {
        // The app must be installed before login so that it appears in the stored TV app names.
        // Picking it under Add Apps moves it to the disabled list, and Remove moves it back to the
        // enabled list.
        installApp("org.example.tvbrowser", "TV Browser");
        AppDriver.loggedIn(true, PW);
        BrowseFragment browse = hostBrowse();
        GuidedStepSupportFragment step = openBlock(browse, R.string.split_tunneling);
        assertEquals(List.of("TV Browser"), prefs().getSplitTunnelTvAppsName());
        assertEquals(List.of("Add Apps", "Cancel"), titles(step));
        step = pick(step, "Add Apps");
        assertEquals(List.of("TV Browser", "Cancel"), titles(step));
        step = pick(step, "TV Browser");
        assertEquals(List.of("Add Apps", "TV Browser", "Cancel"), titles(step));
        assertEquals("org.example.tvbrowser", prefs().getDisableTvAppsSplit().get(0).getAppPackageName());
        assertTrue(prefs().getEnableTvAppsSplit().isEmpty());
        step = pick(step, "TV Browser");
        step = pick(step, "Remove");
        assertEquals(List.of("Add Apps", "Cancel"), titles(step));
        assertEquals("org.example.tvbrowser", prefs().getEnableTvAppsSplit().get(0).getAppPackageName());
    }

    @Test
    public void j49_appMovedOutOfTheTunnel_isKeptOutOfOpenVpn() {
        // After TCP is chosen and the app is moved out of the tunnel, connecting must write that
        // package into the OpenVPN profile's app list. That list is flagged as apps that are
        // disallowed.
        installApp("org.example.tvbrowser", "TV Browser");
        AppDriver.loggedIn(true, PW);
        buyPlan();
        focus(R.id.settings_logo);
        AppDriver.click(R.id.radioBtnTCP);
        pick(pick(openBlock(hostBrowse(), R.string.split_tunneling), "Add Apps"), "TV Browser");
        AppDriver.click(R.id.ll_ivConnect);
        later(600);
        // The profile is looked up under the device model name, Build.MODEL.
        VpnProfile vp = ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL);
        assertEquals(java.util.Set.of("org.example.tvbrowser"), vp.mAllowedAppsVpn);
        assertTrue("the list is of apps kept out", vp.mAllowedAppsVpnAreDisallowed);
    }

    @Test
    public void j48_browseFragment_dedicatedIpRowServer_isSelected() {
        // Adds a Dedicated IP group holding only Frankfurt to the stored groups, then clicks that
        // row's first item. Server 132 must become the stored server.
        AppDriver.loggedIn(true, PW);
        buyPlan();
        ArrayList<ServerData> groups = prefs().getServerData();
        Server frankfurt = null;
        // Searches only the first stored group. If id 132 is absent, frankfurt stays null, and
        // List.of throws NullPointerException on the next line.
        for (Server s : groups.get(0).getServers()) if (s.getId() == 132) frankfurt = s;
        groups.add(new ServerData("Dedicated IP", new ArrayList<>(List.of(frankfurt)), false));
        prefs().saveServerData(groups);
        BrowseFragment browse = hostBrowse();
        ListRow row = rowOf(browse, AppDriver.activity().getString(R.string.dedicatedIp));
        // The listener is called directly, with null item and row view holders, as openBlock does.
        browse.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(0), null, row);
        later(600);
        assertEquals(Integer.valueOf(132), prefs().getServerObject().getId());
    }

    @Test
    public void j48_homeItemPresenter_reusedCard_showsOnlyItsOwnFlagAndMarker() {
        // Binds one card in turn to a server, a BlockItem, a server with an unknown country code
        // and an empty Server. The dot, the status layout and the flag must each reflect only the
        // latest item.
        AppDriver.loggedIn(true, PW);
        HomeItemPresenter presenter = new HomeItemPresenter(AppDriver.activity());
        HomeItemPresenter.ViewHolder card = (HomeItemPresenter.ViewHolder) presenter.onCreateViewHolder(new FrameLayout(AppDriver.activity()));
        // Setting the static status to 2 makes the bound server count as connected, so its dot
        // must be visible.
        App.connection_status = 2;
        presenter.onBindViewHolder(card, prefs().getServerObject());
        assertEquals(View.VISIBLE, card.getIvDot().getVisibility());
        assertNotNull(card.getIvThumbnail().getDrawable());
        presenter.onBindViewHolder(card, new BlockItem(R.string.smart_connectid, "Smart Connect", R.drawable.ic_tv_server));
        assertEquals(View.GONE, card.getIvDot().getVisibility());
        assertEquals(View.GONE, card.getLlConnectStatus().getVisibility());
        presenter.onBindViewHolder(card, new com.google.gson.Gson().fromJson("{\"id\":9,\"name\":\"Nowhere\",\"iso\":\"ZZ\"}", Server.class));
        assertNull("no flag for that country", card.getIvThumbnail().getDrawable());
        presenter.onBindViewHolder(card, new Server());
        assertNull(card.getIvThumbnail().getDrawable());
    }

    @Test
    public void j50_myProfileGuidedStep_showsStoredAccount_logsOut() {
        // The profile step's first three descriptions must be the user name Test, the login email
        // and the Free package. Logout (index 3) followed by Yes must post the logout request and
        // return to LoginFragment.
        String email = AppDriver.loggedIn(true, PW);
        BrowseFragment browse = hostBrowse();
        GuidedStepSupportFragment step = openBlock(browse, R.string.my_profile);
        assertEquals(List.of("Username", "Email Address", "Package", "Logout", "Cancel"), titles(step));
        assertEquals(List.of("Test", email, "Free"), descriptions(step).subList(0, 3));
        step.onGuidedActionClicked(step.getActions().get(3));
        AppDriver.settle();
        AppDriver.click(R.id.tvYes);
        assertTrue(backend.BackendServer.requests().contains("POST /v3/logout"));
        assertNull(prefs().getUser());
        assertTrue(AppDriver.topFragment() instanceof LoginFragment);
    }

    @Test
    public void j51_moreInfoGuidedStep_opensPagesAndShowsVersion() {
        // Index 3 of the More Info step is Version, whose description holds the version string.
        // Index 0 opens WebViewActivity with the FAQ URL and title.
        AppDriver.loggedIn(true, PW);
        BrowseFragment browse = hostBrowse();
        GuidedStepSupportFragment step = openBlock(browse, R.string.more_info);
        assertEquals(List.of("Help & FAQ", "Terms of Service", "Privacy Policy", "Version", "Cancel"), titles(step));
        assertEquals("1.0.8", descriptions(step).get(3));
        step.onGuidedActionClicked(step.getActions().get(0));
        // The test uses the Activity that AppDriver.settle returns as the newly started one.
        Activity web = AppDriver.settle();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("https://tunnelsite.example/faq?device=android",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webViewsignup)).getLastLoadedUrl());
        assertEquals("Help & FAQ", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    private static GuidedStepSupportFragment pick(GuidedStepSupportFragment step, String title) {
        // The first action whose title matches is clicked. contentEquals is used because titles
        // are CharSequence and need not be String.
        for (GuidedAction a : step.getActions()) {
            if (title.contentEquals(a.getTitle())) {
                step.onGuidedActionClicked(a);
                AppDriver.settle();
                // Returns whatever guided step is current after the click: a new step, the same
                // one, or null if the step closed.
                return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm());
            }
        }
        // Lists the titles that were present, so a failing lookup shows what the step offered.
        throw new AssertionError("no action " + title + " in " + titles(step));
    }

    private static List<Integer> ids(ListRow row) {
        List<Integer> ids = new ArrayList<>();
        // Every item is cast to Server, so a row holding BlockItems would throw
        // ClassCastException.
        for (int i = 0; i < row.getAdapter().size(); i++) ids.add(((Server) row.getAdapter().get(i)).getId());
        return ids;
    }

    private static FragmentManager fm() {
        return ((FragmentActivity) AppDriver.activity()).getSupportFragmentManager();
    }

    /** BrowseFragment, which no code of the running program creates, added to the TV home's activity. */
    private static BrowseFragment hostBrowse() {
        BrowseFragment browse = new BrowseFragment();
        // commitNow runs the add straight away, so the fragment is attached as soon as the call
        // returns.
        fm().beginTransaction().add(android.R.id.content, browse).commitNow();
        AppDriver.settle();
        return browse;
    }

    private static ListRow rowOf(BrowseFragment browse, String header) {
        // Returns the first row whose header name matches; row order follows the adapter.
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            Row r = (Row) browse.getAdapter().get(i);
            if (header.equals(r.getHeaderItem().getName())) return (ListRow) r;
        }
        throw new AssertionError("no row " + header);
    }

    /** Clicks a block of the browse rows, as the D-pad centre key does, and returns the guided step it opens. */
    private static GuidedStepSupportFragment openBlock(BrowseFragment browse, int blockId) {
        // Every row is cast to ListRow, and every row is searched for a BlockItem with the given
        // string-resource id. The first match is clicked.
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            ListRow r = (ListRow) browse.getAdapter().get(i);
            for (int j = 0; j < r.getAdapter().size(); j++) {
                Object item = r.getAdapter().get(j);
                if (item instanceof BlockItem && ((BlockItem) item).getId() == blockId) {
                    browse.getOnItemViewClickedListener().onItemClicked(null, item, null, r);
                    AppDriver.settle();
                    return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm());
                }
            }
        }
        throw new AssertionError("no block " + blockId);
    }

    private static List<String> titles(GuidedStepSupportFragment step) {
        List<String> t = new ArrayList<>();
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        for (GuidedAction a : step.getActions()) t.add(String.valueOf(a.getTitle()));
        return t;
    }

    private static List<String> descriptions(GuidedStepSupportFragment step) {
        List<String> t = new ArrayList<>();
        // Actions without a description give "null", so positions in the list still line up with
        // action indices.
        for (GuidedAction a : step.getActions()) t.add(String.valueOf(a.getDescription()));
        return t;
    }

    /** Another app on the device that uses the internet (device state, as a TV would have it). */
    private static void installApp(String pkg, String label) {
        // Registers the package with Robolectric's ShadowPackageManager. INTERNET is both
        // requested and marked granted, with a non-localised label as the app name.
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.requestedPermissions = new String[] {android.Manifest.permission.INTERNET};
        pi.requestedPermissionsFlags = new int[] {android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** The device reports the VPN network the engine brought up (as Android does for a running VpnService). */
    private static void vpnNetworkUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Any existing network without capabilities first gets an empty NetworkCapabilities, so no
        // listed network gives null capabilities.
        for (Network n : cm.getAllNetworks()) {
            if (cm.getNetworkCapabilities(n) == null) shadowOf(cm).setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance());
        }
        // Adds network 77 as a connected TYPE_VPN network, whose capabilities carry only the VPN
        // transport.
        Network vpn = ShadowNetwork.newInstance(77);
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
    }

    private static int probes(String label) {
        int n = 0;
        // Counts only exact matches of the probe POST for that host label, so requests to other
        // hosts or paths are ignored.
        for (String r : backend.BackendServer.requests()) if (r.equals("POST http://api-" + label + ".probehost.example/_vpn_response_check.php")) n++;
        return n;
    }

    /** Buys a plan as a TV user can: Settings pane, Upgrade, Subscribe, with the billing stand-in's test checkout. */
    private static void buyPlan() {
        // checkout is a static field, so it is set for the subscribe click and set back to null
        // before any later test.
        BillingClient.checkout = AppDriver.paying();
        focus(R.id.settings_logo);
        AppDriver.click(R.id.svUpgrade);
        AppDriver.click(R.id.btn_subscribe);
        BillingClient.checkout = null;
        // The test expects the stored product to no longer be the free identifier.
        assertNotEquals("com.iprovpn.vpn.free", prefs().getProduct().getIdentifier());
    }

    private static void later(long ms) {
        // idleFor moves the paused main looper's clock forward and runs tasks that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle();
    }

    private static View home() {
        // The home fragment is found by its tag TvHomeFragment. If it is not attached, getView is
        // called on null and throws.
        return ((FragmentActivity) AppDriver.activity()).getSupportFragmentManager().findFragmentByTag("TvHomeFragment").getView();
    }

    private static String homeText(int id) {
        return ((TextView) home().findViewById(id)).getText().toString();
    }

    /** The drawable resource the TV home's status dot shows. */
    private static int statusDot() {
        // Robolectric's ShadowDrawable gives the resource id the drawable was loaded from, so this
        // compares against R.drawable constants.
        return shadowOf(((android.widget.ImageView) home().findViewById(R.id.ivConnectStatus)).getDrawable()).getCreatedFromResId();
    }

    // ---- helpers ----

    private static BasePreferenceHelper prefs() {
        // A new helper on each call, so each check reads through a fresh BasePreferenceHelper.
        return new BasePreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** The fragment in the TV home's right pane. */
    private static Fragment pane() {
        // The right pane is whatever fragment currently occupies the mainBrowserFragment
        // container.
        return ((FragmentActivity) AppDriver.activity()).getSupportFragmentManager().findFragmentById(R.id.mainBrowserFragment);
    }

    /** D-pad focus onto a shown view, as moving along the sidebar does. */
    private static void focus(int id) {
        // Asserts that requestFocus returned true, so a view that cannot take focus fails the test
        // here instead of later.
        assertTrue(AppDriver.view(id).requestFocus());
        AppDriver.settle();
    }

    private static void pressOn(int id, int code) {
        // Down and up are sent to the view itself, so focus search starts from that view and not
        // from the activity.
        View v = AppDriver.view(id);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.settle();
    }

    private static void key(Activity a, int code) {
        // Sent through the activity, so its own key handling, such as Back, takes part.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.settle();
    }

    /** The row of a shown list whose text shows this value. */
    private static View row(int listId, String text) {
        // Searches only the list's current child views, so a row that is not laid out as a child
        // is not found.
        ViewGroup list = AppDriver.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row showing " + text);
    }

    private static boolean hasText(View v, String text) {
        // Matches a TextView by exact text and otherwise searches child views depth first,
        // returning on the first hit.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
