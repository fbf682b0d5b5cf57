/*
 * Builds a leanback browse screen for a TV VPN client with three kinds of row: a dashboard row,
 * one row per server category read from stored preferences, and a settings row. onActivityCreated
 * builds the dashboard and settings rows at once. A posted runnable then builds the category rows
 * and assembles every row into mainRowsAdapter in a fixed order, with the dashboard at index 0.
 * Server clicks go through onServerSelected, which checks the stored product, stores the server
 * and restarts the VPN; block clicks connect, smart-connect or navigate through the activity
 * callback. VPN state callbacks only redraw cells, relying on the dashboard being row 0 and its
 * server cell being position 2.
 */
package com.valtavo.iprovpn.tv.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.activities.MainActivity;
import com.valtavo.iprovpn.beans.Protocol;
import com.valtavo.iprovpn.beans.Server;
import com.valtavo.iprovpn.beans.ServerData;
import com.valtavo.iprovpn.constants.AppEnum;
import com.valtavo.iprovpn.dialogs.DialogFactory;
import com.valtavo.iprovpn.dialogs.DialogsBox;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.interfaces.CallBacks;
import com.valtavo.iprovpn.interfaces.SetServerTV;
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks;
import com.valtavo.iprovpn.tv.activity.WebViewActivity;
import com.valtavo.iprovpn.tv.model.BlockItem;
import com.valtavo.iprovpn.tv.model.MainHeaderItem;
import com.valtavo.iprovpn.tv.ui.presenter.HomeItemPresenter;
import com.valtavo.iprovpn.tv.ui.presenter.MainHeaderItemPresenter;
import com.valtavo.iprovpn.utils.VPNConnectionUtils;
import com.valtavo.iprovpn.viewmodels.ServerListViewModel;

import de.blinkt.openvpn.core.App;

import java.util.Objects;

import java.util.ArrayList;

public class BrowseFragment extends BrowseSupportFragment implements VPNConnectionCallBacks, CallBacks, SetServerTV {
    /**
     * Holds the rows currently shown. It is replaced with a new adapter on every setRows call, and
     * it stays null until the first posted init run finishes, which the refresh methods check for.
     */
    private ArrayObjectAdapter mainRowsAdapter;
    ArrayList<Server> serversList = new ArrayList<>();
    VPNConnectionUtils vpnConnectionUtils;
    BasePreferenceHelper basePreferenceHelper;
    ServerListViewModel serverListViewModel;
    /**
     * Static, so all instances share one DialogsBox and each onActivityCreated call replaces it.
     */
    public static DialogsBox mDialogBoxes;
    /**
     * Built rows are kept between rebuilds. A category row stays null while its category has no
     * servers; once built, later init runs only replace it and never clear it.
     */
    ListRow homeListRow;
    ListRow serversListRow;
    ListRow dvpnListRow;
    ListRow p2pListRow;
    ListRow dedicatedListRow;
    ListRow streamingListRow;
    ListRow settingListRow;

    private boolean isConnecting = false;


    /**
     * The order of calls matters here. The view must exist for setupUIElements, and init only
     * posts its work, so the synchronous setAdapters call builds the dashboard and settings rows
     * before the posted runnable reads them in setRows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is passed as the listener, so VPN state changes arrive in onVpnConnecting,
        // onVpnConnected and onVpnDisconnected below.
        vpnConnectionUtils = new VPNConnectionUtils(requireActivity(), this);
        basePreferenceHelper = new BasePreferenceHelper(requireActivity());
        serverListViewModel = new ServerListViewModel(requireActivity());
        // Registers this fragment with TvHomeFragment, so that calls to setServerDetails() from
        // there land in this instance.
        TvHomeFragment.Companion.setSetServerTV(this);
        vpnConnectionUtils.initUI();
        mDialogBoxes = new DialogsBox();
        setupUIElements();
        init();
        setAdapters();
        setupEventListeners();
    }

    private void init() {
        // A zero delay still defers the body to a later turn of the main looper, after
        // onActivityCreated has returned and homeListRow and settingListRow exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each stored entry is matched by its exact name, and an entry matching none of
                // the five names is skipped. An empty or null server list leaves that row unbuilt.
                ArrayList<ServerData> serverData = basePreferenceHelper.getServerData();

                for (int i = 0; i < serverData.size(); i++) {
                    // getting servers from server data which is the server list
                    if (Objects.equals(serverData.get(i).getName(), "Servers")) {

                        ArrayList<Server> servers = new ArrayList<>();
                        ArrayList<Server> tempResult = new ArrayList<>();

                        servers = serverData.get(i).getServers();
                        if (servers != null && servers.size() > 0) {
                            // Servers and Streaming are filtered with the TV country filter, while
                            // D-VPN, P2P and Dedicated IP use the ISO filter with true.
                            tempResult = serverListViewModel.filterServersWithTvCountries(servers);
                            serversRow(tempResult);
                        }
                    }

                    if (Objects.equals(serverData.get(i).getName(), "Streaming")) {

                        ArrayList<Server> servers = new ArrayList<>();
                        ArrayList<Server> tempResult = new ArrayList<>();

                        servers = serverData.get(i).getServers();
                        if (servers != null && servers.size() > 0) {
                            tempResult = serverListViewModel.filterServersWithTvCountries(servers);
                            streamingRow(tempResult);
                        }
                    }


                    if (Objects.equals(serverData.get(i).getName(), "D-VPN")) {

                        ArrayList<Server> servers = new ArrayList<>();
                        ArrayList<Server> tempResult = new ArrayList<>();

                        servers = serverData.get(i).getServers();
                        if (servers != null && servers.size() > 0) {
                            tempResult = serverListViewModel.filterServersByISO(servers, true);
                            dvpnRow(tempResult);
                        }
                    }

                    if (Objects.equals(serverData.get(i).getName(), "P2P")) {

                        ArrayList<Server> servers = new ArrayList<>();
                        ArrayList<Server> tempResult = new ArrayList<>();

                        servers = serverData.get(i).getServers();
                        if (servers != null && servers.size() > 0) {
                            tempResult = serverListViewModel.filterServersByISO(servers, true);
                            p2pRow(tempResult);
                        }
                    }

                    if (Objects.equals(serverData.get(i).getName(), "Dedicated IP")) {

                        ArrayList<Server> servers = new ArrayList<>();
                        ArrayList<Server> tempResult = new ArrayList<>();

                        servers = serverData.get(i).getServers();
                        if (servers != null && servers.size() > 0) {
                            tempResult = serverListViewModel.filterServersByISO(servers, true);
                            dedicatedIpRow(tempResult);
                        }
                    }
                }
                // Runs once, after all entries have been read. On a first run with only Servers
                // and P2P holding servers, the screen shows dashboard, Top Locations, P2P and
                // settings, in the fixed order of setRows rather than the stored order.
                setRows();
            }
        },0);
    }


    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void setAdapters() {
        loadRows();
    }

    private void loadRows() {
        homeRow();
        settingsRow();
    }

    private void setRows(){
        // Returning false turns off the item select effect that ListRowPresenter applies by
        // default, and the shadow is disabled just below.
        ListRowPresenter listRowPresenter = new ListRowPresenter() {
            @Override
            public boolean isUsingDefaultListSelectEffect() {
                return false;
            }
        };

        listRowPresenter.setShadowEnabled(false);


        // A fresh adapter is built on each call. Row 0 is always the dashboard, which
        // setServerDetails and the state refresh methods depend on, and settings is always last.
        mainRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        mainRowsAdapter.add(homeListRow);

        if(serversListRow != null)
            mainRowsAdapter.add(serversListRow);

        if(streamingListRow != null)
            mainRowsAdapter.add(streamingListRow);

        if(dvpnListRow != null)
            mainRowsAdapter.add(dvpnListRow);

        if(p2pListRow != null)
            mainRowsAdapter.add(p2pListRow);

        if(dedicatedListRow != null)
            mainRowsAdapter.add(dedicatedListRow);

        mainRowsAdapter.add(settingListRow);

        // Swapping the adapter redraws the whole browse list, which is how a newly stored server
        // or reloaded category data becomes visible.
        setAdapter(mainRowsAdapter);
    }


    private void setupUIElements() {

        // getView() is available here only because onActivityCreated runs after the fragment view
        // is created.
        getView().setBackground(getResources().getDrawable(R.drawable.tv_home_bg));
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        // Every header, in every row, is drawn by a newly created MainHeaderItemPresenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new MainHeaderItemPresenter(requireContext());
            }
        });

    }


    /**
     * The dashboard holds three cells in fixed positions: connect at 0, smart connect at 1, and at
     * 2 either the stored server or the recently-connected placeholder when none is stored.
     */
    private void homeRow(){

        Server myServer = basePreferenceHelper.getServerObject();

        MainHeaderItem header = new MainHeaderItem(0, "DashBoard", R.drawable.nav_home_icon_state);
        ArrayObjectAdapter homeRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        homeRowAdapter.add(new BlockItem(R.string.connect,getString(R.string.connect),R.drawable.ic_tv_connect));
        homeRowAdapter.add(new BlockItem(R.string.smart_connectid,getString(R.string.smart_connect),R.drawable.ic_tv_server));
        if (myServer == null) {
            homeRowAdapter.add(new BlockItem(R.string.recently_connected,getString(R.string.recently_connected),R.drawable.ic_tv_server));
        } else {
            homeRowAdapter.add(myServer);
        }
        // The row id is a string resource id, and the click listener compares row ids to decide
        // what a click means. R.string.home matches none of the server row checks, so a Server
        // shown in this row does nothing when clicked.
        homeListRow = new ListRow(R.string.home,header,homeRowAdapter);

    }

    /**
     * Builds five settings cells whose BlockItem ids are string resource ids; the click listener
     * matches these ids to pick the screen to open.
     */
    private void settingsRow(){
        //setting
        MainHeaderItem header = new MainHeaderItem(0, getString(R.string.settings), R.drawable.nav_settings_icon_state);
        ArrayObjectAdapter settingRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        settingRowAdapter.add(new BlockItem(R.string.my_profile,getString(R.string.my_profile),R.drawable.tv_profile_icon_state));
        settingRowAdapter.add(new BlockItem(R.string.about_us,getString(R.string.about_us),R.drawable.tv_about_icon_state));
        settingRowAdapter.add(new BlockItem(R.string.select_protocol,getString(R.string.select_protocol),R.drawable.tv_select_protocol_icon_state));
        settingRowAdapter.add(new BlockItem(R.string.more_info,getString(R.string.more_info),R.drawable.tv_more_info_icon_state));
        settingRowAdapter.add(new BlockItem(R.string.split_tunneling,getString(R.string.split_tunneling),R.drawable.ic_split_tunnel));
        settingListRow = new ListRow(R.string.settings,header,settingRowAdapter);
    }

    /**
     * The five category row builders differ only in header text and row id. Each copies the
     * filtered servers, in order, into a new adapter and overwrites its own row field.
     */
    private void serversRow(ArrayList<Server> data){
        MainHeaderItem header = new MainHeaderItem(0, "Top Locations", R.drawable.nav_server_icon_state);
        ArrayObjectAdapter serverRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        for (Server server : data) {
            serverRowAdapter.add(server);
        }
        serversListRow = new ListRow(R.string.servers,header,serverRowAdapter);
    }

    private void streamingRow(ArrayList<Server> data){
        MainHeaderItem header = new MainHeaderItem(0, getString(R.string.streaming), R.drawable.nav_server_icon_state);
        ArrayObjectAdapter serverRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        for (Server server : data) {
            serverRowAdapter.add(server);
        }
        streamingListRow = new ListRow(R.string.streaming,header,serverRowAdapter);
    }


    private void dvpnRow(ArrayList<Server> data){
        MainHeaderItem header = new MainHeaderItem(0, "D-VPN", R.drawable.nav_server_icon_state);
        ArrayObjectAdapter serverRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        for (Server server : data) {
            serverRowAdapter.add(server);
        }
        dvpnListRow = new ListRow(R.string.dvpn,header,serverRowAdapter);
    }

    private void p2pRow(ArrayList<Server> data){
        MainHeaderItem header = new MainHeaderItem(0, getString(R.string.p2p), R.drawable.nav_server_icon_state);
        ArrayObjectAdapter serverRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        for (Server server : data) {
            serverRowAdapter.add(server);
        }
        p2pListRow = new ListRow(R.string.p2p,header,serverRowAdapter);
    }

    private void dedicatedIpRow(ArrayList<Server> data){
        MainHeaderItem header = new MainHeaderItem(0, getString(R.string.dedicatedIp), R.drawable.nav_server_icon_state);
        ArrayObjectAdapter serverRowAdapter = new ArrayObjectAdapter(new HomeItemPresenter(requireActivity()));
        for (Server server : data) {
            serverRowAdapter.add(server);
        }
        dedicatedListRow = new ListRow(R.string.dedicatedIp,header,serverRowAdapter);
    }


    //region implementing vpn connection call backs sector
    @Override
    public void onVpnConnecting() {
        // Only the dashboard connect cell at position 0 is redrawn while connecting.
        toggleConnectingState();
    }

    @Override
    public void onVpnConnected() {
        Log.d("test_vpn_status_connect", "C => onVpnConnected");

        // Rechecks the utility's own status before redrawing, so a callback that arrives while it
        // does not report connected changes nothing.
        if (vpnConnectionUtils.isVPNConnected()) {
            toggleConnectedDisconnectedState();
        }
    }

    @Override
    public void onVpnDisconnected() {
        toggleConnectedDisconnectedState();
    }

    private void toggleConnectedState(){

        if (mainRowsAdapter != null && mainRowsAdapter.size() > 0){
            for (int i = 0; i < mainRowsAdapter.size(); i++) {
                ListRow listRow = (ListRow) mainRowsAdapter.get(i);
                ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();
                event_row.notifyArrayItemRangeChanged(0,event_row.size());
            }
        }
    }

    private void toggleConnectingState(){

        if (mainRowsAdapter != null && mainRowsAdapter.size() > 0){
            ListRow listRow = (ListRow) mainRowsAdapter.get(0);
            ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();
            event_row.notifyArrayItemRangeChanged(0,1);
        }
    }

    private void toggleConnectedStateOnly(){

        if (mainRowsAdapter != null && mainRowsAdapter.size() > 0){

                ListRow listRow = (ListRow) mainRowsAdapter.get(0);
                ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();
                event_row.notifyArrayItemRangeChanged(0,1);

        }
    }

    private void toggleDisconnectedStateOnly(){

        if (mainRowsAdapter != null && mainRowsAdapter.size() > 0){

            ListRow listRow = (ListRow) mainRowsAdapter.get(0);
            ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();
            event_row.notifyArrayItemRangeChanged(0,1);

        }
    }

    /**
     * Redraws after a connect or disconnect; the casts hold because setRows only adds ListRows
     * backed by ArrayObjectAdapters. With seven rows shown, row 0 gets two single-cell refreshes
     * (the connect cell and the server cell), and rows 1 to 6 each get a full-range refresh so
     * every server cell can redraw its state.
     */
    private void toggleConnectedDisconnectedState(){

        if (mainRowsAdapter != null && mainRowsAdapter.size() > 0){
            for (int i = 0; i < mainRowsAdapter.size(); i++) {
                ListRow listRow = (ListRow) mainRowsAdapter.get(i);
                ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();

                if (i == 0) {
                    // home row: refresh the connect block and the current server block
                    event_row.notifyArrayItemRangeChanged(0, 1);
                    event_row.notifyArrayItemRangeChanged(2, 1);
                }else
                    event_row.notifyArrayItemRangeChanged(0,event_row.size());

            }
        }
    }

     //endregion

    @Override
    public void onServerSelected(Server server) {
        Log.d("test_onServerSelected", "BrowseFragment onServerSelected");
        // requireNonNull throws if no product is stored. A product with a null identifier leads to
        // no action, and the FREE key only shows a toast.
        if(Objects.requireNonNull(basePreferenceHelper.getProduct()).getIdentifier()!= null){
            if(Objects.equals(basePreferenceHelper.getProduct().getIdentifier(), AppEnum.FREE.getKey())){
                Toast.makeText(requireActivity(), "You're not Subscribed", Toast.LENGTH_LONG).show();
            }else {
                Server myCurrentServer = basePreferenceHelper.getServerObject();
                // Statuses 2, 3 and 5 take the path that asks for confirmation; any other status
                // stores the server and reconnects without asking.
                if(App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 5) {
                    if(myCurrentServer != null){
                        // Choosing the already stored server again just re-stores it and redraws
                        // the dashboard cell, without touching the VPN.
                        if(!Objects.equals(myCurrentServer.getId(), server.getId())){
                            // The dialog shows the current and the new server names. Only the
                            // first listener switches servers; the second just dismisses the
                            // dialog.
                            DialogFactory.createDialog(requireActivity(), myCurrentServer.getServer_name(), server.getServer_name(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new server is stored and shown before the stop. The
                                    // rebuild and connect then wait 500 ms, so they run half a
                                    // second after stopVpn is issued rather than in the same call.
                                    setServerDetails(server);
                                    vpnConnectionUtils.stopVpn();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setRows(); // setting rows with newly selected server
                                            vpnConnectionUtils.connectVpn();
                                        }
                                    }, 500);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }else {
                            setServerDetails(server);
                        }
                    }
                }else {
                    // Same sequence as the confirmed switch above, run directly: store and show
                    // the server, stop, then rebuild and connect after 500 ms.
                    setServerDetails(server);
                    vpnConnectionUtils.stopVpn();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRows(); // setting rows with newly selected server
                            vpnConnectionUtils.connectVpn();
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onChangeProtocol(Protocol protocol) {
        // nothing
    }

    @Override
    public void changeServersOnProtocol() {
        // Rebuilds the category rows from the stored data and reassigns the adapter; the dashboard
        // and settings rows are reused unchanged.
        init();
    }

    @Override
    public void onCheckingServer() {
        // nothing
    }

    @Override
    public void onServerNotResponding() {
        // nothing
    }

    @Override
    public void onGetIp() {
        // nothing
    }

    @Override
    public void setServerDetails() {
        // Called from TvHomeFragment; it does nothing when no server is stored.
        if(basePreferenceHelper.getServerObject() != null){
            Log.d("test onServerSelected", "BrowseFragment CallBack");
            setServerDetails(basePreferenceHelper.getServerObject());
        }

    }




    /**
     * Stores the server and puts it into dashboard position 2. mainRowsAdapter must already be set
     * and its first row must hold at least three cells, otherwise get or replace throws. Because
     * the adapter changed is homeListRow's own, later setRows calls keep showing this server.
     */
    public void setServerDetails(Server server) {
        Log.d("test func on TV ipro", "setServerDetails");
        Log.d("checking_BlockItem_Id","--- setServerDetails ---");
        basePreferenceHelper.setServerObject(server);
        ListRow listRow = (ListRow) mainRowsAdapter.get(0);
        ArrayObjectAdapter event_row = (ArrayObjectAdapter) listRow.getAdapter();
        event_row.replace(2, server);
        event_row.notifyArrayItemRangeChanged(2,1);
    }


    /**
     * Opens the web view screen, passing the link and a title extra.
     */
    private void openWebActivity(String link, String title) {
        Intent intent = new Intent(requireContext(), WebViewActivity.class);
        intent.putExtra("",link);
        intent.putExtra("title",title);
        startActivity(intent);
    }


    /**
     * Dispatches clicks by item type. A Server counts only in one of the five category rows,
     * matched by row id, and a BlockItem is matched by its own id.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row) {

            if(item instanceof Server){

                if(row.getId() == R.string.servers){
                    Server server = (Server) item;
                    onServerSelected(server);
                }else if(row.getId() == R.string.streaming){
                    Server server = (Server) item;
                    onServerSelected(server);
                }else if(row.getId() == R.string.dvpn){
                    Server server = (Server) item;
                    onServerSelected(server);
                }else if(row.getId() == R.string.p2p){
                    Server server = (Server) item;
                    onServerSelected(server);
                }else if(row.getId() == R.string.dedicatedIp){
                    Server server = (Server) item;
                    onServerSelected(server);
                }
            }
            else if (item instanceof BlockItem){
                // BlockItem ids are the string resource ids set in homeRow and settingsRow. The
                // recently-connected placeholder and smart connect's text id match none of these
                // branches, so only the ids checked below react.
                int id = (((BlockItem) item).getId());
                if(id == R.string.connect){
                    Log.d("test_onServerSelected", "BrowseFragment connect");
                    // Uses the same product check as onServerSelected. Connect needs a stored
                    // server: it redraws that cell, starts the VPN, and rebuilds the rows only
                    // when App.connection_status is 0.
                    if(Objects.requireNonNull(basePreferenceHelper.getProduct()).getIdentifier()!= null){
                        if(Objects.equals(basePreferenceHelper.getProduct().getIdentifier(), AppEnum.FREE.getKey())){
                            Toast.makeText(requireActivity(), "You're not Subscribed", Toast.LENGTH_LONG).show();
                        }else {
                            if(basePreferenceHelper.getServerObject() != null) {
                                setServerDetails(basePreferenceHelper.getServerObject());
                                isConnecting = true;
                                vpnConnectionUtils.connectVpn();
                                if(App.connection_status == 0){
                                    setRows();
                                }
                            }
                        }
                    }
                }else if(id == R.string.smart_connectid){
                    Log.d("test_onServerSelected", "BrowseFragment Smart-connect");
                    if(Objects.requireNonNull(basePreferenceHelper.getProduct()).getIdentifier()!= null){
                        if(Objects.equals(basePreferenceHelper.getProduct().getIdentifier(), AppEnum.FREE.getKey())){
                            Toast.makeText(requireActivity(), "You're not Subscribed", Toast.LENGTH_LONG).show();
                        }else {
                            if(basePreferenceHelper.getServerObject() != null) {
                                Log.d("test tv connect ser", "Inside Smart Connect");

                                // Smart connect is handed to the activity callback, which must be
                                // registered or requireNonNull throws; the rows are rebuilt right
                                // after.
                                Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).smartConnect();
                                setRows();
                            }
                        }
                    }
                } else if(id == R.string.select_protocol){
                    // These settings cells navigate through the same activity callback. Split
                    // tunneling uses its own callback method with a null and false argument.
                    Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).setNavFragment(new ProtocolGuidedStep.ProtocolGuidedStepFragment());
                }
                else if(id == R.string.my_profile){
                    Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).setNavFragment(new ProtocolGuidedStep.MyProfileFragment());
                }
                else if(id == R.string.more_info){
                    Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).setNavFragment(new ProtocolGuidedStep.MoreInfo());
                }
                else if(id == R.string.split_tunneling){
                    Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).setSplitTunnelFragment(new ProtocolGuidedStep.SplitTunneling1(null,false));
                } else if(id == R.string.about_us){
                    // About us opens a fixed web page, titled with the about-us string.
                    openWebActivity("https://vendor.example/about?device=android",getString(R.string.about_us));
                }
            }
        }
    }

    /**
     * Focus changes are received here but cause no action.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row) {
        }
    }


}
