/*
 * Drives the settings, split tunnelling, notifications, upgrade, premium popup, web page and share
 * screens with Robolectric as a free account. It checks what each screen shows and what it stores
 * through BasePreferenceHelper, posts to the backend, or hands to the OpenVPN profile, the billing
 * client or outside intents. The shared driver's fresh() rule wraps every test. Each test logs in,
 * moves through drawer items and clicks, and settles the looper after each action. Outside intents
 * are read from RunActivity.external, and billing goes through the replaceable
 * BillingClient.checkout. Row helpers force a tall layout so every RecyclerView item is bound
 * before its text is read.
 */
package com.valtavo.iprovpn.jobs;

import static com.valtavo.iprovpn.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.material.navigation.NavigationView;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.RunActivity;
import com.valtavo.iprovpn.adapters.ServerAdapter;
import com.valtavo.iprovpn.beans.Features;
import com.valtavo.iprovpn.beans.Server;
import com.valtavo.iprovpn.fragments.NotificationFragment;
import com.valtavo.iprovpn.fragments.PremiumPopupFragment;
import com.valtavo.iprovpn.fragments.ServerGroupFragment;
import com.valtavo.iprovpn.fragments.ServerListFragment;
import com.valtavo.iprovpn.fragments.SettingFragment;
import com.valtavo.iprovpn.fragments.SplitTunnelingFragment;
import com.valtavo.iprovpn.fragments.UpgradePriceFragment;
import com.valtavo.iprovpn.fragments.WebViewFragment;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, split tunnelling, notifications, plans, web pages and sharing (J21, J24, J25, J30–J35), phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Built by the shared driver's fresh(); JUnit applies it around every test in this class.
     */
    @Rule
    public final ExternalResource fresh = fresh();

    @Test
    public void j21_changeProtocol_radiosAndDialog_storedAndServerListFollows() {
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        assertTrue(topFragment() instanceof SettingFragment);
        // A free account starts on Auto, with the WireGuard radio hidden.
        assertTrue(((android.widget.RadioButton) view(R.id.radioBtnAuto)).isChecked());
        assertFalse("free accounts get no WireGuard radio", shown(R.id.radioBtnWG));

        // The TCP radio stores TCP with index 3, the same index the dialog saves in the next test
        // even though there TCP sits at list position 2.
        click(R.id.radioBtnTCP);
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertEquals(3, prefs().getProtocol().getIndex());

        // The svKillSwitch row opens the protocol dialog, a single-choice list that offers all
        // five protocols by default.
        click(R.id.svKillSwitch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Auto", "WireGuard", "IKEv2", "OpenVPN TCP", "OpenVPN UDP"), items(dialog));
        // Item 4 is OpenVPN UDP: it is stored with the short title UDP, and its full name is shown
        // in the status text.
        shadowOf(dialog).clickOnItem(4);
        settle();
        assertEquals("OpenVPN UDP", prefs().getProtocol().getFull_name());
        assertEquals("UDP", prefs().getProtocol().getTitle());
        assertEquals("OpenVPN UDP", text(R.id.status));

        drawer(R.id.ivHome);
        click(R.id.llServer);
        // Every server the list adapter holds must now be a UDP server.
        List<Server> rows = ((ServerAdapter) laidOut(R.id.rvList).getAdapter()).getData();
        assertFalse(rows.isEmpty());
        for (Server s : rows) assertEquals("UDP", s.getProtocol());
    }

    @Test
    public void j21_protocolDialog_listsOfferedProtocols_savesTheirOwnIndex() {
        loggedIn(false, "secret12");
        // Narrowing the offered protocols drops WireGuard from the dialog, so the positions shift:
        // TCP is at 2 here but still saves its own index, 3.
        prefs().saveAvailableProtocols(new ArrayList<>(List.of("IKEV2", "TCP", "UDP")));
        drawer(R.id.ivSettings);
        click(R.id.svKillSwitch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Auto", "IKEv2", "OpenVPN TCP", "OpenVPN UDP"), items(dialog));
        // Auto, the stored protocol, sits at position 0.
        assertEquals("the stored protocol is preselected", 0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        settle();
        assertEquals("TCP", prefs().getProtocol().getTitle());
        assertEquals(3, prefs().getProtocol().getIndex());
        drawer(R.id.ivHome);
        // Going home and back rebuilds settings, which shows the stored TCP both as the checked
        // radio and as the dialog's checked position 2.
        drawer(R.id.ivSettings);
        assertTrue(((android.widget.RadioButton) view(R.id.radioBtnTCP)).isChecked());
        click(R.id.svKillSwitch);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void j21_protocolNotEnabled_opensUpgrade_notStored() {
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        click(R.id.svKillSwitch);
        // Item 1 is WireGuard, which a free account lacks: the upgrade screen opens, and the
        // stored protocol stays the default, index 0 with title IKEV2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        assertEquals(0, prefs().getProtocol().getIndex());
        assertEquals("IKEV2", prefs().getProtocol().getTitle());
    }

    @Test
    public void j24_splitTunnel_chosenAppsStored_passedToNextOpenVpnConnect() {
        // Installs two packages into Robolectric's package manager before login, so the split
        // tunnelling screen can list them.
        install("com.example.alpha", "Alpha Mail");
        install("com.example.beta", "Beta Maps");
        loggedIn(false, "secret12");
        drawer(R.id.ivSplitTunneling);
        assertTrue(topFragment() instanceof SplitTunnelingFragment);
        click(R.id.rb_selected_apps_vpn);
        assertEquals(List.of("Alpha Mail", "Beta Maps"), rowTexts(R.id.rvList_selectApps, R.id.app_name));
        row(R.id.rvList_selectApps, R.id.app_name, "Alpha Mail").performClick();
        settle();
        assertEquals(1, prefs().getRadioBtnSplitPos());
        assertEquals("[\"com.example.alpha\"]", prefs().getSplitTunneledApps());
        assertEquals("1", text(R.id.tvAppsCount));

        drawer(R.id.ivSettings);
        // TCP makes the connect build an OpenVPN profile, which openVpnProfile then looks up to
        // read the allowed apps.
        click(R.id.radioBtnTCP);
        drawer(R.id.ivHome);
        click(R.id.ivConnect);
        assertEquals(3, App.connection_status);
        assertEquals(Set.of("com.example.alpha"), openVpnProfile().mAllowedAppsVpn);
    }

    @Test
    public void j24_splitTunnel_allButChosenUsesSecondList_allAppsPassesNone() {
        install("com.example.alpha", "Alpha Mail");
        install("com.example.beta", "Beta Maps");
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        // UDP is chosen for the same reason, an OpenVPN connect; the split row in settings leads
        // to the same split tunnelling screen.
        click(R.id.radioBtnUDP);
        click(R.id.svSplitTunnel);
        click(R.id.rb_selected_apps_not_vpn);
        row(R.id.rvList_selectApps_no_vpn, R.id.app_name, "Beta Maps").performClick();
        settle();
        assertEquals(2, prefs().getRadioBtnSplitPos());
        assertEquals("[\"com.example.beta\"]", prefs().getSplitTunneledAppsNotAllow());
        assertEquals("the first list stays as it was", "", prefs().getSplitTunneledApps());
        drawer(R.id.ivHome);
        click(R.id.ivConnect);
        // the code hands position 2's list to the engine as the apps list, as it reads it (jobs.md J24)
        assertEquals(Set.of("com.example.beta"), openVpnProfile().mAllowedAppsVpn);

        // disconnect from home's dialog (over the premium popup), back to all apps: the next connect passes no list
        ConnectJobsTest.closePremiumPopup();
        // Tapping connect while connected asks to disconnect, and tvYes confirms. The popup that
        // appears again is closed before waiting for Disconnected.
        click(R.id.ivConnect);
        click(R.id.tvYes);
        ConnectJobsTest.closePremiumPopup();
        ConnectJobsTest.awaitStatus("Disconnected");
        drawer(R.id.ivSplitTunneling);
        // With all apps chosen, position 0, the next OpenVPN profile carries an empty allowed set.
        click(R.id.rb_all_apps);
        assertEquals(0, prefs().getRadioBtnSplitPos());
        drawer(R.id.ivHome);
        click(R.id.ivConnect);
        assertTrue(openVpnProfile().mAllowedAppsVpn.isEmpty());
    }

    @Test
    public void j25_notifications_listedWithTitleAndText() {
        loggedIn(false, "secret12");
        drawer(R.id.ivNotification);
        assertTrue(topFragment() instanceof NotificationFragment);
        // Rows keep the order the backend sends; the description is shown as raw HTML text, with
        // its tags.
        assertEquals(List.of("Welcome", "New servers in Tokyo", "WireGuard for subscribers"), rowTexts(R.id.rvList, R.id.tvTitle));
        assertEquals("<p>Thanks for joining. Pick a server and tap connect.</p>",
                ((TextView) row(R.id.rvList, R.id.tvTitle, "Welcome").findViewById(R.id.tvDesc)).getText().toString());
    }

    @Test
    public void j30_upgrade_listsPlansAndFeatures_unpaidSubscribeChangesNothing() {
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        click(R.id.svUpgrade);
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        // Plan titles carry a trailing space, as the rows display them.
        assertEquals(List.of("One Month ", "One Year "), rowTexts(R.id.rv_payment_list, R.id.tvTitle));
        assertEquals(List.of("$9.99", "$59.99"), rowTexts(R.id.rv_payment_list, R.id.tvPrice));
        assertEquals("Free for 7 days", ((TextView) row(R.id.rv_payment_list, R.id.tvTitle, "One Year ").findViewById(R.id.tvValidity)).getText().toString());
        List<String> features = new ArrayList<>();
        // Reads the features from the fragment's adapter data rather than from views.
        for (Features f : ((UpgradePriceFragment) topFragment()).upgradeFeaturesListAdapter.getData()) features.add(f.getTitle());
        assertEquals(List.of("All servers", "WireGuard", "No logs"), features);

        // Here checkout is left as the test started, so subscribing counts no create-subscription
        // post and the product stays the free one.
        long before = subscriptions();
        click(R.id.btn_subscribe);
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        assertEquals(before, subscriptions());
        assertEquals("com.iprovpn.vpn.free", prefs().getProduct().getIdentifier());
    }

    @Test
    public void j30_tappedPlanRow_isTheOneBilled() {
        loggedIn(false, "secret12");
        drawer(R.id.ivSettings);
        click(R.id.svUpgrade);
        List<String> billed = new ArrayList<>();
        // Records each SKU sent to billing and answers with a cancel, so nothing is bought. The
        // first subscribe bills the preselected year plan; the second bills the tapped month row.
        BillingClient.checkout = (activity, sku, listener) -> {
            billed.add(sku.getSku());
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED);
        };
        click(R.id.btn_subscribe);
        row(R.id.rv_payment_list, R.id.tvTitle, "One Month ").performClick();
        settle();
        click(R.id.btn_subscribe);
        assertEquals(List.of("com.iprovpn.vpn.one.year", "com.iprovpn.vpn.one.month"), billed);
    }

    @Test
    public void j30_buyPlan_paid_createsSubscription_lockedServerUsable() throws Exception {
        loggedIn(false, "secret12");
        click(R.id.llServer);
        row(R.id.rvList, R.id.vpn_name, "United Kingdom").performClick();
        settle();
        assertTrue("a locked country opens the upgrade screen", topFragment() instanceof UpgradePriceFragment);

        // With paying() the subscribe posts create-subscription for the year plan, stores it as
        // the product and returns to the server list.
        BillingClient.checkout = paying();
        click(R.id.btn_subscribe);
        assertTrue(backend.BackendServer.requests().contains("POST /v3/create-subscription"));
        assertEquals("com.iprovpn.vpn.one.year", backend.BackendServer.lastForm("create-subscription").get("productId"));
        assertEquals("com.iprovpn.vpn.one.year", prefs().getProduct().getIdentifier());
        assertTrue(topFragment() instanceof ServerListFragment);

        // The same country now opens its group screen, and settings shows the WireGuard radio for
        // the paid product.
        row(R.id.rvList, R.id.vpn_name, "United Kingdom").performClick();
        settle();
        assertTrue("the country is now open", topFragment() instanceof ServerGroupFragment);
        drawer(R.id.ivSettings);
        assertTrue("paid accounts get the WireGuard radio", shown(R.id.radioBtnWG));
    }

    @Test
    public void j31_premiumPopup_freeConnect_buttonOpensWebsite() {
        loggedIn(false, "secret12");
        // A free connect shows the premium popup; its subscribe button starts an outside VIEW
        // intent, which RunActivity.external records last.
        click(R.id.ivConnect);
        assertTrue(topFragment() instanceof PremiumPopupFragment);
        click(R.id.btn_subscribe);
        Intent last = RunActivity.external.get(RunActivity.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        assertEquals("https://provider.example/buy-vpn", last.getDataString());
    }

    @Test
    public void j32_j33_j34_webPages_openWithTheirUrls() {
        // loggedIn returns the account's email, which the chat page carries as a query value.
        String email = loggedIn(false, "secret12");
        // Each page opens in WebViewFragment, and loadedUrl reads the last URL its WebView loaded;
        // every page carries device=android.
        drawer(R.id.faq);
        assertEquals("https://vpnhelp.example/faq?device=android", loadedUrl());
        drawer(R.id.ivSettings);
        click(R.id.svTerms);
        assertEquals("https://appvendor.example/terms-of-service?device=android", loadedUrl());
        drawer(R.id.ivSettings);
        click(R.id.svPolicy);
        assertEquals("https://appvendor.example/privacy-policy?device=android", loadedUrl());
        drawer(R.id.ivSettings);
        click(R.id.tvAbout_new);
        assertEquals("https://appvendor.example/about?device=android", loadedUrl());
        drawer(R.id.ivSettings);
        click(R.id.svChatSupport);
        assertEquals("https://api.appvendor.example/v3/chat?device=android&email=" + email, loadedUrl());
    }

    @Test
    public void j32_webPage_fileInputGetsThePickedFile_downloadWithNoAppStays_survivesRecreation() {
        loggedIn(false, "secret12");
        drawer(R.id.faq);
        WebView web = view(R.id.webViewsignup);
        List<Uri[]> given = new ArrayList<>();
        // Opens the page's file chooser with a callback that collects what it is given, then
        // delivers an OK result carrying one file; the callback must receive exactly that one Uri.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, null);
        Uri file = Uri.parse("content://media/docs/1");
        shadowOf(activity()).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(file));
        settle();
        assertEquals(1, given.size());
        assertArrayEquals(new Uri[] {file}, given.get(0));

        // checkActivities(true) makes starting an intent fail when no activity resolves it, so a
        // download with no viewer app must leave the page showing; it is turned off again
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart("https://vpnhelp.example/files/guide.pdf", "", "", "application/pdf", 0);
        settle();
        assertTrue(topFragment() instanceof WebViewFragment);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The test passes as long as rebuilding the activity completes.
        recreate(); // the system rebuilds the page's fragment (through its no-argument constructor)
    }

    @Test
    public void j35_share_drawerAndSettings_throughChooser() {
        loggedIn(false, "secret12");
        // Both shares send a SEND intent wrapped in a chooser: the drawer's carries the store
        // listing link, and the settings one carries the site address.
        drawer(R.id.share);
        assertEquals("https://play.google.com/store/apps/details?id=com.valtavo.iprovpn", sharedText());
        drawer(R.id.ivSettings);
        click(R.id.svShare);
        assertEquals("www.appvendor.example", sharedText());
    }

    // --- helpers ---

    static BasePreferenceHelper prefs() {
        // A new helper on each call, reading whatever the application's preferences hold at that
        // moment.
        return new BasePreferenceHelper(RuntimeEnvironment.getApplication());
    }

    static void drawer(int itemId) {
        NavigationView nav = activity().findViewById(R.id.nav_view);
        // Runs the item's action straight through the menu, without opening the drawer, then
        // settles.
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the name the app list shows, such as Alpha Mail and Beta Maps
        // above.
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // Reads the dialog's list adapter items as strings, in position order.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) items.add(dialog.getListView().getAdapter().getItem(i).toString());
        return items;
    }

    static VpnProfile openVpnProfile() {
        // The connected OpenVPN profile is looked up under the device model's name, so a null
        // means no OpenVPN connect happened; the profile must also list allowed apps, not
        // disallowed ones.
        VpnProfile vp = ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL);
        assertNotNull("no OpenVPN profile was connected", vp);
        assertFalse(vp.mAllowedAppsVpnAreDisallowed);
        return vp;
    }

    static long subscriptions() {
        // Counts create-subscription posts in the backend's request log, so a test can compare the
        // count before and after.
        return backend.BackendServer.requests().stream().filter("POST /v3/create-subscription"::equals).count();
    }

    static String loadedUrl() {
        assertTrue(topFragment() instanceof WebViewFragment);
        return shadowOf((WebView) view(R.id.webViewsignup)).getLastLoadedUrl();
    }

    static String sharedText() {
        // Reads the most recent outside intent; it must be a chooser wrapping a SEND intent, whose
        // text is returned.
        Intent chooser = RunActivity.external.get(RunActivity.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static List<String> rowTexts(int rvId, int textId) {
        RecyclerView rv = laidOut(rvId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // One text per adapter item, so each item must have a bound view holder, which
            // laidOut's tall layout gives these short lists.
            texts.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static View row(int rvId, int textId, String text) {
        RecyclerView rv = laidOut(rvId);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        // The failure lists the texts that were present.
        throw new AssertionError("no row " + text + " in " + rowTexts(rvId, textId));
    }

    static RecyclerView laidOut(int rvId) {
        View root = activity().getWindow().getDecorView();
        // Forces a 1080 by 4000 pixel layout so RecyclerViews bind their rows before they are
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return view(rvId);
    }
}
