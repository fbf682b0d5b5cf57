/*
 * Drives the app with Robolectric as a free user would, from home's server row through the server
 * list, group tabs, search, sort and favourites. It checks what each screen lists and what home
 * shows after a pick. Each test logs in on home, then chains user steps such as tap, pick,
 * clickTab, search, star, drawer and back. Each step ends in step(), so the main looper is settled
 * before the next action or assertion reads the views. Row reads go through laidOut, which forces
 * a layout pass so every RecyclerView item has a bound view. connected waits out home's delayed
 * connect and closes the premium popup, so every pick ends back on HomeFragment.
 */
package com.valtavo.iprovpn.jobs;

import static com.valtavo.iprovpn.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.android.material.navigation.NavigationView;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.RunActivity;
import com.valtavo.iprovpn.adapters.ServerAdapter;
import com.valtavo.iprovpn.beans.Server;
import com.valtavo.iprovpn.fragments.FavoriteFragment;
import com.valtavo.iprovpn.fragments.HomeFragment;
import com.valtavo.iprovpn.fragments.PremiumPopupFragment;
import com.valtavo.iprovpn.fragments.SearchServerFragment;
import com.valtavo.iprovpn.fragments.ServerGroupFragment;
import com.valtavo.iprovpn.fragments.ServerListFragment;
import com.valtavo.iprovpn.fragments.UpgradePriceFragment;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Servers (J11–J19): a new free account on the stand-in, from home's server row into the server list.
 * Free accounts use Auto (IKEV2 servers); US Los Angeles and GB London are locked for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Test
    public void j11_pickServer_countryThenServer_homeShowsIt() {
        home("secret11");
        assertEquals("New York", text(R.id.tvServer));
        tap(R.id.llServer);
        assertTrue(topFragment() instanceof ServerListFragment);
        clickRow(R.id.rvList, "Germany");
        assertTrue(topFragment() instanceof ServerGroupFragment);
        // On the group screen tvServer holds the country's name, not a server's.
        assertEquals("Germany", text(R.id.tvServer));
        assertEquals(List.of("Frankfurt"), rows(R.id.rv_filter_servers));
        clickRow(R.id.rv_filter_servers, "Frankfurt");
        connected();
        assertEquals("Frankfurt", text(R.id.tvServer));
    }

    @Test
    public void j12_longPressCountry_homeGetsItsServer() {
        home("secret12");
        tap(R.id.llServer);
        // A long press on a country row picks a server of that country straight from the list,
        // without opening the group screen.
        row(R.id.rvList, "Japan").performLongClick();
        // step settles the long click before connected starts advancing the clock.
        step();
        connected();
        assertEquals("Tokyo", text(R.id.tvServer));
    }

    @Test
    public void j13_recentServers_keepsFiveNewest_inServerListOrder() {
        home("secret13");
        // The trailing numbers are the server ids that ids() reports for each pick; each pick adds
        // its server to the recent list.
        pick("Germany", "Frankfurt");   // 132
        pick("Japan", "Tokyo");         // 142
        pick("United States", "New York"); // 102
        tap(R.id.llServer);
        clickTab("Streaming");
        clickRow(R.id.rvList, "New York"); // 202
        connected();
        tap(R.id.llServer);
        clickTab("D-VPN");
        clickRow(R.id.rvList, "Frankfurt"); // 302
        connected();
        // With TCP chosen, the next Germany/Frankfurt pick lands on a different id, 133, so six
        // distinct servers have now been picked.
        protocol(R.id.radioBtnTCP);
        pick("Germany", "Frankfurt");   // 133: the oldest, 132, goes
        tap(R.id.llServer);
        clickTab("Recent");
        // Six distinct picks and five kept: the oldest, 132, has dropped. The rest come back in
        // ascending id order, not pick order, because 102 was picked after 142 yet comes first.
        assertEquals(List.of(102, 133, 142, 202, 302), ids(R.id.rvList));
        clickRow(R.id.rvList, "Tokyo");
        connected();
        assertEquals("Tokyo", text(R.id.tvServer));
    }

    @Test
    public void j14_otherGroupTabs_listTheirServers() {
        home("secret14");
        tap(R.id.llServer);
        // Kept so its view model's favourite observers can be checked after the screen has been
        // left.
        ServerListFragment list = (ServerListFragment) topFragment();
        // The tab strip is itself a RecyclerView whose label sits in R.id.item, so rows takes that
        // text id instead of vpn_name.
        assertEquals(List.of("Recent", "Countries", "Streaming", "D-VPN"), rows(R.id.rv_servers_name, R.id.item));
        clickTab("Streaming");
        assertEquals("Streaming", text(R.id.tvServersName));
        assertEquals(List.of(202, 212), ids(R.id.rvList));
        assertNotNull(((ImageView) row(R.id.rvList, "New York").findViewById(R.id.iv_streaming)).getDrawable());
        // Searching and then clearing must restore the Streaming tab's rows, not fall back to the
        // Countries list.
        search("tok");
        search("");
        assertEquals("a cleared search shows the tab's own list", List.of(202, 212), ids(R.id.rvList));
        tap(R.id.ivFilter);
        tap(R.id.rbPopularity);
        // Compared as sets, since popularity may reorder the two rows; only which servers are
        // listed is checked.
        assertEquals("a new sort order keeps the tab's own list", Set.of(202, 212), Set.copyOf(ids(R.id.rvList)));
        row(R.id.rvList, "New York").performLongClick(); // a later tab's long press toggles the favourite
        step();
        clickTab("D-VPN");
        assertEquals(List.of(302, 312), ids(R.id.rvList));
        // Frankfurt's row may reuse a view holder that was bound to a streaming server, so the
        // badge has to be reset on binding.
        assertNull("a row that showed a streaming server loses the badge",
                ((ImageView) row(R.id.rvList, "Frankfurt").findViewById(R.id.iv_streaming)).getDrawable());
        clickRow(R.id.rvList, "Frankfurt");
        connected();
        assertEquals("Frankfurt", text(R.id.tvServer));
        // By now the list screen has been replaced by home, and the favourite LiveData must have
        // no observer left from it.
        assertFalse("the favourite's observer ends with the screen", list.getServerListViewModel().getMutableLiveDataFav().hasObservers());
    }

    @Test
    public void j15_search_filtersByCountryOrName_andPicks() {
        home("secret15");
        tap(R.id.llServer);
        tap(R.id.ivSearch);
        assertTrue(topFragment() instanceof SearchServerFragment);
        // The match covers the country as well as the server name, so "united" finds servers of
        // both United countries, and the match ignores case.
        search("united");
        assertEquals(List.of("London", "Los Angeles", "New York"), rows(R.id.rvListServers));
        search("TOK");
        assertEquals(List.of("Tokyo"), rows(R.id.rvListServers));
        clickRow(R.id.rvListServers, "Tokyo");
        connected();
        assertEquals("Tokyo", text(R.id.tvServer));
    }

    @Test
    public void j16_sort_popularityAndAlphabetical_storedAndApplied() {
        home("secret16");
        tap(R.id.llServer);
        // The default order, which choosing alphabetical later reproduces exactly.
        assertEquals(List.of("Germany", "Japan", "United States", "United Kingdom"), rows(R.id.rvList));
        tap(R.id.ivFilter);
        tap(R.id.rbPopularity);
        assertEquals(List.of("United States", "Germany", "Japan", "United Kingdom"), rows(R.id.rvList));
        // Leaving and reopening the list keeps the popularity order, because the choice is stored
        // and not held by the screen.
        back();
        tap(R.id.llServer);
        assertEquals(List.of("United States", "Germany", "Japan", "United Kingdom"), rows(R.id.rvList));
        tap(R.id.ivFilter);
        tap(R.id.rbAlphabetically);
        assertEquals(List.of("Germany", "Japan", "United States", "United Kingdom"), rows(R.id.rvList));

        tap(R.id.ivFilter);
        // Recreating the activity while the sort sheet is open checks that the rebuilt sheet still
        // saves a choice. The preference stores the radio button's id itself.
        recreate(); // the system rebuilds the sheet that is showing
        tap(R.id.rbPopularity);
        assertEquals(R.id.rbPopularity, new BasePreferenceHelper(RuntimeEnvironment.getApplication()).getSortServerType());
    }

    @Test
    public void j17_favourite_starMarksAndUnmarks_favouritesScreenTellsBackend() {
        home("secret17");
        tap(R.id.llServer);
        clickRow(R.id.rvList, "United States");
        // Held so its favourite observers can be checked once the drawer has moved to another
        // screen.
        ServerGroupFragment group = (ServerGroupFragment) topFragment();
        // Three taps mark, unmark and mark again, leaving New York a favourite for the favourites
        // screen.
        star(R.id.rv_filter_servers, "New York");
        assertTrue(starred(R.id.rv_filter_servers, "New York"));
        star(R.id.rv_filter_servers, "New York");
        assertFalse(starred(R.id.rv_filter_servers, "New York"));
        star(R.id.rv_filter_servers, "New York");
        drawer(R.id.ivFavorites);
        assertFalse("the stars' observers end with the screen", group.getServerListViewModel().getMutableLiveDataFav().hasObservers());
        FavoriteFragment favourites = (FavoriteFragment) topFragment();
        assertEquals(List.of("New York"), rows(R.id.rvListFav));
        star(R.id.rvListFav, "New York");
        // Unstarring on the favourites screen posts the server's id, 102, as server_id in the
        // favourites form, and the row leaves the list at once.
        assertEquals("102", BackendServer.lastForm("favourites").get("server_id"));
        assertEquals(List.of(), rows(R.id.rvListFav));
        drawer(R.id.ivHome);
        assertFalse(favourites.getServerListViewModel().getMutableLiveDataFav().hasObservers());
    }

    @Test
    public void j18_favouritesList_listsMarked_picks_emptyStateWhenNone() {
        home("secret18");
        drawer(R.id.ivFavorites);
        // A new account has no favourites, so the empty-state text shows.
        assertTrue(shown(R.id.tvEmptyList));
        back();
        tap(R.id.llServer);
        clickRow(R.id.rvList, "Japan");
        // A long press on a server row in the group screen marks it a favourite rather than
        // picking it; the two backs then return to home.
        row(R.id.rv_filter_servers, "Tokyo").performLongClick();
        back();
        back();
        drawer(R.id.ivFavorites);
        assertFalse(shown(R.id.tvEmptyList));
        assertEquals(List.of("Tokyo"), rows(R.id.rvListFav));
        clickRow(R.id.rvListFav, "Tokyo");
        connected();
        assertEquals("Tokyo", text(R.id.tvServer));
    }

    @Test
    public void j19_smartConnect_picksNearestFromStoredLocation() {
        home("secret19");
        // Smart Connect does not reuse this last pick, Tokyo; it uses the stored location to land
        // on Frankfurt.
        pick("Japan", "Tokyo"); // the disconnect before it looks the location up (J37): Berlin, stored
        tap(R.id.llSmartConnect);
        connected();
        assertEquals("Frankfurt", text(R.id.tvServer));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void rules_listsShowOnlyTheChosenProtocolsServers() {
        home("secretP1");
        protocol(R.id.radioBtnTCP);
        tap(R.id.llServer);
        // With TCP chosen, each row, country or server, carries a TCP server, so the same four
        // countries show ids that differ from the default protocol's.
        assertEquals(List.of(133, 143, 103, 123), ids(R.id.rvList));
        clickRow(R.id.rvList, "United States");
        // The United States group holds two TCP servers, listed 113 before 103.
        assertEquals(List.of(113, 103), ids(R.id.rv_filter_servers));
        back();
        clickTab("Streaming");
        assertEquals(List.of(203, 213), ids(R.id.rvList));
    }

    @Test
    public void rules_lockedServers_showLockedAndOpenUpgrade() {
        home("secretL1");
        tap(R.id.llServer);
        // United Kingdom is fourth in the default order, and its star slot shows the lock drawable
        // instead of a favourite star.
        assertEquals("United Kingdom", rows(R.id.rvList).get(3));
        ImageView lock = row(R.id.rvList, "United Kingdom").findViewById(R.id.iv_star);
        assertEquals(R.drawable.server_lock_icon, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // A tap or long press on a locked country, a locked server in a tab, or a locked server
        // found by search all route to the upgrade screen instead of connecting.
        clickRow(R.id.rvList, "United Kingdom");
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        back();
        row(R.id.rvList, "United Kingdom").performLongClick();
        step();
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        back();
        clickTab("Streaming");
        clickRow(R.id.rvList, "London");
        assertTrue(topFragment() instanceof UpgradePriceFragment);
        back();
        tap(R.id.ivSearch);
        search("london");
        clickRow(R.id.rvListServers, "London");
        assertTrue(topFragment() instanceof UpgradePriceFragment);
    }

    @Test
    public void rules_emptyLists_showEmptyStateOrNothing() {
        home("secretE1");
        tap(R.id.llServer);
        clickTab("Recent");
        // Recent is empty for a new account: it has no rows and shows the empty-state text.
        assertEquals(List.of(), ids(R.id.rvList));
        assertTrue(shown(R.id.tvEmptyList));
        clickTab("Countries");
        assertFalse(shown(R.id.tvEmptyList));
        // A search with no match empties the list but shows no empty-state text, and the tab strip
        // is hidden while the query is set.
        search("zzz");
        assertEquals(List.of(), ids(R.id.rvList));
        assertFalse(shown(R.id.rv_servers_name));
        search("");
        assertTrue(shown(R.id.rv_servers_name));
        assertEquals(List.of("Germany", "Japan", "United States", "United Kingdom"), rows(R.id.rvList));
        tap(R.id.ivSearch);
        search("zzz");
        assertEquals(List.of(), rows(R.id.rvListServers));
    }

    // ---- steps a user takes ----

    /** A new free account logged in, on home. */
    static void home(String password) {
        // loggedIn(false, ...) logs in a free account; step settles the screens that follow before
        // any test action runs.
        loggedIn(false, password);
        step();
    }

    /** Settles, resuming the app's screen when a stand-in activity it started has finished over it. */
    static void step() {
        settle();
    }

    static void tap(int id) {
        try {
            // A missing view fails inside view(); the rethrow adds the top fragment so the failure
            // shows which screen the tap ran on.
            view(id).performClick();
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + topFragment(), e);
        }
        step();
    }

    /**
     * Expects to start on home and ends on home: server row, country, server, then connected to
     * wait out the connect and close the popup.
     */
    static void pick(String country, String server) {
        tap(R.id.llServer);
        clickRow(R.id.rvList, country);
        clickRow(R.id.rv_filter_servers, server);
        connected();
    }

    /** Home connects to a picked server 500 ms later (J20) and shows a free account the premium popup: close it. */
    static void connected() {
        // Advances the main looper clock by one second, past home's 500 ms connect delay, so the
        // connect and popup happen before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        step();
        // The message is the top fragment's description, to show which screen came up instead.
        assertTrue(String.valueOf(topFragment()), topFragment() instanceof PremiumPopupFragment);
        back();
        assertTrue(topFragment() instanceof HomeFragment);
    }

    static void clickTab(String label) {
        // Tabs are matched by the label in R.id.item within the rv_servers_name strip.
        row(R.id.rv_servers_name, R.id.item, label).performClick();
        step();
    }

    static void search(String text) {
        ((SearchView) view(R.id.svServers)).setQuery(text, false);
        step();
    }

    static void star(int rvId, String name) {
        // Clicks the star's container, cv_iv_star, while starred reads the image inside it,
        // iv_star.
        row(rvId, R.id.vpn_name, name).findViewById(R.id.cv_iv_star).performClick();
        step();
    }

    static boolean starred(int rvId, String name) {
        ImageView star = row(rvId, R.id.vpn_name, name).findViewById(R.id.iv_star);
        // Compares the resource the drawable was created from, which Robolectric's shadow records,
        // against the filled favourite icon.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.fav_logo_filled;
    }

    static void drawer(int itemId) {
        NavigationView nav = activity().findViewById(R.id.nav_view);
        // Runs the item's action through the NavigationView's menu directly, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(itemId, 0);
        step();
    }

    /** Settings (drawer) → a protocol radio → back home. */
    static void protocol(int radioId) {
        drawer(R.id.ivSettings);
        tap(radioId);
        back();
    }

    static void back() {
        // Goes through the activity's own back handling, so screens pop as they would on a real
        // back press.
        activity().onBackPressed();
        step();
    }

    // ---- what the lists show ----

    static List<String> rows(int rvId) {
        return rows(rvId, R.id.vpn_name);
    }

    static List<String> rows(int rvId, int textId) {
        // Reads one row per adapter item, so every item must have a bound view holder; the forced
        // 4000-pixel-tall layout provides that for these short lists.
        RecyclerView rv = laidOut(rvId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The server ids of the list's rows, in order. */
    static List<Integer> ids(int rvId) {
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter's data rather than the views, so it needs the list's adapter to be a
        // ServerAdapter, and it covers every item whether laid out or not.
        for (Server s : ((ServerAdapter) laidOut(rvId).getAdapter()).getData()) ids.add(s.getId());
        return ids;
    }

    static View row(int rvId, String name) {
        return row(rvId, R.id.vpn_name, name);
    }

    static View row(int rvId, int textId, String name) {
        RecyclerView rv = laidOut(rvId);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        // The failure lists the texts that were there, to show what the screen held.
        throw new AssertionError("no row " + name + " in " + rows(rvId, textId));
    }

    static void clickRow(int rvId, String name) {
        row(rvId, name).performClick();
        step();
    }

    /** RecyclerViews make their rows in a layout pass: lay the screen out on a tall phone first. */
    static RecyclerView laidOut(int rvId) {
        View root = activity().getWindow().getDecorView();
        // Exact 1080 by 4000 specs give a layout pass large enough for these lists to bind all
        // their rows; view then finds the list in the current screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return view(rvId);
    }
}
