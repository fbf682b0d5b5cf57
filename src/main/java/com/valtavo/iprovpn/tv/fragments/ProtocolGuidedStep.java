/*
 * Builds the leanback guided-step screens of a TV VPN client: choosing a connection protocol,
 * managing which apps are left out of the tunnel, opening help pages, and showing the signed-in
 * profile with logout. The host activity adds ProtocolGuidedStepFragment as root, while the
 * split-tunnel screens hand off to one another through GuidedStepSupportFragment.add.
 * SplitTunneling1 lists excluded apps, SplitTunneling2 lists tunnelled apps to exclude, and
 * SplitTunneling3 confirms putting one back. Those three share app data through the outer class's
 * static lists and store every change through BasePreferenceHelper before the next screen is built
 * from it. Each fragment's constructor sets TvHomeFragment flags and registers itself with
 * MainActivity as the back-press handler, and its back paths reset those flags.
 */
package com.valtavo.iprovpn.tv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.lifecycle.Observer;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.activities.MainActivity;
import com.valtavo.iprovpn.beans.DataResponse;
import com.valtavo.iprovpn.beans.Protocol;
import com.valtavo.iprovpn.beans.Server;
import com.valtavo.iprovpn.beans.TvDisableApps;
import com.valtavo.iprovpn.beans.TvDrawableNames;
import com.valtavo.iprovpn.beans.TvEnableApps;
import com.valtavo.iprovpn.beans.TvSplitTunneling;
import com.valtavo.iprovpn.beans.User;
import com.valtavo.iprovpn.beans.UserResponse;
import com.valtavo.iprovpn.constants.AppEnum;
import com.valtavo.iprovpn.dialogs.DialogFactory;
import com.valtavo.iprovpn.dialogs.DialogsBox;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.helpers.FragmentNavigator;
import com.valtavo.iprovpn.interfaces.CallBacks;
import com.valtavo.iprovpn.interfaces.OnBackPressedOnTV;
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks;
import com.valtavo.iprovpn.tv.activity.WebViewActivity;
import com.valtavo.iprovpn.utils.VPNConnectionUtils;
import com.valtavo.iprovpn.viewmodels.SettingViewModel;

import de.blinkt.openvpn.core.App;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Host activity for the guided steps; its static fields outlive any one activity instance and
 * carry split-tunnel data between the nested fragment classes.
 */
public class ProtocolGuidedStep extends FragmentActivity {

    public static int test = 4207;
    public static final int num = 4207;
    public static BasePreferenceHelper prefhelper;
    public static ArrayList<TvSplitTunneling> listTvSplitEnable = new ArrayList<>();
    public static final ArrayList<TvSplitTunneling> listTvSplitDisable = new ArrayList<>();
    /**
     * Gets each package name when tunnelled apps are first seeded in SplitTunneling1; nothing here
     * clears it, so each seeding pass appends to it.
     */
    public static ArrayList<String> appPackageStatic=new ArrayList<>();

    /**
     * Index-aligned records pairing each app's name, package and icon; SplitTunneling1 fills it,
     * and both list screens look up icons in it by app name.
     */
    public static ArrayList<TvDrawableNames> tvDrawableNames=new ArrayList<>();
    /**
     * Working reference to the tunnelled-apps list; the split screens clear it and then point it
     * at the list just read from preferences.
     */
    public static ArrayList<TvEnableApps> listTvEnablePrefs=new ArrayList<>();
    public static ArrayList<TvDrawableNames> listTvDrawableAppsEnable=new ArrayList<>();
    public static ArrayList<TvDrawableNames> listTvDrawableAppsDisable=new ArrayList<>();
    /**
     * Working reference to the excluded-apps list, handled the same way as listTvEnablePrefs.
     */
    public static ArrayList<TvDisableApps> listTvDisablePrefs=new ArrayList<>();
    /**
     * Set only when SplitTunneling1 is built with isTrue true; its size bounds the loops that fill
     * tvDrawableNames, so it must be set before such a screen creates its actions.
     */
    public static ArrayList<Drawable> drawablesIconList;
    public VPNConnectionUtils vpnConnectionsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: after recreation the fragment manager restores the existing root,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new ProtocolGuidedStepFragment(), android.R.id.content);
        }
    }

    /**
     * Offers five protocol choices and cancel; a choice goes to onChangeProtocol, which saves it,
     * refreshes the home server list and may restart an active connection.
     */
    public static class ProtocolGuidedStepFragment extends GuidedStepSupportFragment implements VPNConnectionCallBacks, CallBacks, OnBackPressedOnTV {

        BasePreferenceHelper prefhelper;
        VPNConnectionUtils vpnConnectionsUtil;

        /**
         * Runs whenever the object is created, including framework re-creation through this no-arg
         * constructor; registering here makes MainActivity route back presses to
         * onBackPressedCallback.
         */
        public ProtocolGuidedStepFragment() {
            TvHomeFragment.Companion.setTvHome(false);
            TvHomeFragment.Companion.setProtocol(true);
            MainActivity.Companion.setOnBackPressedOnTV(ProtocolGuidedStepFragment.this);

        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Created here because requireContext only works once the fragment is attached;
            // onChangeProtocol builds a fresh helper again before reading.
            prefhelper = new BasePreferenceHelper(requireContext());

            // The saved protocol's full name becomes the breadcrumb, the third Guidance argument.
            String selectedprotocol = prefhelper.getProtocol().getFull_name();
            // onChangeProtocol's confirm path uses this instance, so it depends on guidance having
            // been built before any action click, which leanback does when it creates the view.
            vpnConnectionsUtil = new VPNConnectionUtils(requireActivity(), this);

            final String title = getString(R.string.first_title_fragment_protocol);
            String description = getString(R.string.first_breadcum_fragment);
             // When App.connection_status is 2, 3 or 5 a different description is shown;
             // onChangeProtocol tests the same three values to decide whether to ask before
             // restarting.
             if (App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 5) {
                description =getString(R.string.first_desc_fragment_protocol);
            }

            Drawable icon = getActivity().getDrawable(R.drawable.null_bg);
            return new GuidanceStylist.Guidance(title, description, selectedprotocol, icon);

        }

        @NonNull
        @Override
        public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Anonymous View subclass whose instance initializer sets the accent colour as the
            // whole background.
            return  new View(requireActivity()) {{
                setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }};
        }


        /**
         * The on-screen order follows the call order; onGuidedActionClicked maps CONTINUE1 to
         * CONTINUE5 onto protocol indexes 0 to 4.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            addAction(getContext(), actions, CONTINUE1, getResources().getString(R.string.first_auto), getResources().getString(R.string.first_breadcum_fragment));
            addAction(getContext(), actions, CONTINUE2, getResources().getString(R.string.first_wg), getResources().getString(R.string.first_breadcum_fragment));
            addAction(getContext(), actions, CONTINUE3, getResources().getString(R.string.first_ikev), getResources().getString(R.string.first_breadcum_fragment));
            addAction(getContext(), actions, CONTINUE4, getResources().getString(R.string.first_tcp), getResources().getString(R.string.first_breadcum_fragment));
            addAction(getContext(), actions, CONTINUE5, getResources().getString(R.string.first_udp), getResources().getString(R.string.first_breadcum_fragment));
            addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            FragmentManager fm = getFragmentManager();
            new FragmentNavigator();
            if (action.getId() == CONTINUE1) {
                // The auto entry carries the auto title with the IKEv2 key; onChangeProtocol
                // identifies it by index 0, not by key.
                onChangeProtocol(new Protocol(AppEnum.AUTO_PROTOCOL.getTitle(), AppEnum.IKEV2_PROTOCOL.getKey(), 0));
            }
            if (action.getId() == CONTINUE2) {
                onChangeProtocol(new Protocol(AppEnum.WG_PROTOCOL.getTitle(), AppEnum.WG_PROTOCOL.getKey(), 1));
            }
            if (action.getId() == CONTINUE3) {
               onChangeProtocol(new Protocol(AppEnum.IKEV2_PROTOCOL.getTitle(), AppEnum.IKEV2_PROTOCOL.getKey(), 2));
            }
            if (action.getId() == CONTINUE4) {
                onChangeProtocol(new Protocol(AppEnum.TCP_PROTOCOL.getTitle(), AppEnum.TCP_PROTOCOL.getKey(), 3));
            }
            if (action.getId() == CONTINUE5) {
                onChangeProtocol(new Protocol(AppEnum.UDP_PROTOCOL.getTitle(), AppEnum.UDP_PROTOCOL.getKey(), 4));
            }
            // Restores the home flags and closes every guided step this activity added, not just
            // the top one.
            if (action.getId() == BACK && fm != null) {
                TvHomeFragment.Companion.setTvHome(true);
                TvHomeFragment.Companion.setProtocol(false);
                finishGuidedStepSupportFragments();
            }
        }

        @Override
        public void onVpnDisconnected() {

        }

        @Override
        public void onVpnConnecting() {

        }

        @Override
        public void onCheckingServer() {

        }

        @Override
        public void onGetIp() {

        }

        @Override
        public void onVpnConnected() {

        }

        @Override
        public void onServerNotResponding() {

        }

        @Override
        public void onServerSelected(Server server) {

        }

        /**
         * Does nothing, leaving the screen open, unless the chosen title is enabled. Same index as
         * saved: refresh servers and close. Different index while connection_status is 2, 3 or 5:
         * ask first. Otherwise: save, refresh and close.
         */
        @Override
        public void onChangeProtocol(Protocol protocol) {

            prefhelper = new BasePreferenceHelper(requireContext());
            // Labels for the dialog: index 0 shows the auto key instead of a title. Example: saved
            // index 0, choice index 1 gives the auto key as current and the WG title as new.
            String selectedprotocol = (prefhelper.getProtocol().getIndex()==0)?AppEnum.AUTO_PROTOCOL.getKey():prefhelper.getProtocol().getTitle();
            String name = (protocol.getIndex()==0)?AppEnum.AUTO_PROTOCOL.getKey():protocol.getTitle();

            // Enablement is checked by title, so the auto entry's title must itself appear in the
            // enabled list.
            if (getEnableProtocols(protocol.getTitle())) {
                if (prefhelper.getProtocol().getIndex() != protocol.getIndex()) {
                    if (App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 5) {

                        // Positive button saves, stops the connection, refreshes servers and
                        // reconnects; negative only dismisses, leaving the screen open for another
                        // choice.
                        DialogFactory.createDialog(requireActivity(), selectedprotocol,name,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        prefhelper.saveProtocol(protocol);
                                            vpnConnectionsUtil.stopVpn();
                                            // requireNonNull throws NullPointerException if the
                                            // home screen has not registered its server callback.
                                            Objects.requireNonNull(TvHomeFragment.Companion.getSetServerTV()).changeServersOnProtocol();
                                        // Handler() binds to the calling thread's looper, the main
                                        // thread in a click; the 500 ms delay lets the stop above
                                        // run before connectVpn, and the posted runnable still
                                        // fires after this screen closes below.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                vpnConnectionsUtil.connectVpn();

                                            }
                                        }, 500);
                                        TvHomeFragment.Companion.setTvHome(true);
                                        finishGuidedStepSupportFragments();

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // No confirmation needed when connection_status is not 2, 3 or 5; the
                        // protocol is only saved for the next connection.
                        TvHomeFragment.Companion.setTvHome(true);
                        prefhelper.saveProtocol(protocol);
                        Objects.requireNonNull(TvHomeFragment.Companion.getSetServerTV()).changeServersOnProtocol();
                        finishGuidedStepSupportFragments();


                    }
                } else {
                    // Same index as saved: nothing is written, but the server list is still
                    // refreshed and the screen closed.
                    TvHomeFragment.Companion.setTvHome(true);
                    Objects.requireNonNull(TvHomeFragment.Companion.getSetServerTV()).changeServersOnProtocol();
                    finishGuidedStepSupportFragments();

                }
            }
        }
        /**
         * Linear scan using exact, case-sensitive equals; it keeps going after a match, and an
         * empty list means no protocol can be chosen.
         */
        private Boolean getEnableProtocols(String protocol) {
            Boolean success = false;
            ArrayList<String> strings = prefhelper.getEnabledProtocols();
            for (String item : strings) {
                if (item.equals(protocol)) {
                    success = true;
                }

            }
            return success;
        }

        /**
         * Same effect as the cancel action, reached through MainActivity's back routing.
         */
        @Override
        public void onBackPressedCallback() {
            TvHomeFragment.Companion.setTvHome(true);
            TvHomeFragment.Companion.setProtocol(false);
            finishGuidedStepSupportFragments();

        }
    }



    /**
     * Lists the apps excluded from the VPN tunnel.
     */
    public static class SplitTunneling1 extends GuidedStepSupportFragment implements OnBackPressedOnTV {
        BasePreferenceHelper prefhelper;
        ArrayList<TvEnableApps> appsEnablePrefs;
        Bundle saved;
        ArrayList<String> appsNameT;
        ArrayList<String> appsPackageName;

        /**
         * When true, the constructor stores the icon list and onCreateActions rebuilds
         * tvDrawableNames from preferences; the (null, false) returns from SplitTunneling2 and 3
         * reuse the static lists already built.
         */
        boolean isTrue;
        /**
         * Framework re-creation path; passing false keeps the static icon list untouched.
         */
        public SplitTunneling1() {
            this(null, false);
        }

        public SplitTunneling1(ArrayList<Drawable> drawablesIconList, boolean isTrue) {
            this.isTrue=isTrue;
            TvHomeFragment.Companion.setTvHome(false);
            TvHomeFragment.Companion.setSplitTunnel1(true);
            MainActivity.Companion.setOnBackPressedOnTV(SplitTunneling1.this);
             // Only the first-entry path replaces the shared icon list, so later instances built
             // with null do not wipe it.
             if (isTrue) {
                 ProtocolGuidedStep.drawablesIconList = drawablesIconList;
             }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Leanback_GuidedStep;
        }
        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            saved=savedInstanceState;
            prefhelper = new BasePreferenceHelper(requireContext());
            final String title = getString(R.string.second_title_fragment_split);
            String breadcrumb = getString(R.string.first_breadcum_fragment);
            String description = getString(R.string.second_desc_fragment_split);
            Drawable icon = getActivity().getDrawable(R.drawable.null_bg);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);}

        @NonNull
        @Override
        public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return  new View(requireActivity()) {{
                setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }};
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

                 // Builds the add-apps action, one icon action per excluded app, then cancel.
                 prefhelper = new BasePreferenceHelper(requireContext());
                 ArrayList<TvDisableApps> appsDisablePrefs = new ArrayList<>();
                appsDisablePrefs = prefhelper.getDisableTvAppsSplit();

                appsNameT = prefhelper.getSplitTunnelTvAppsName();
                appsPackageName = prefhelper.getSplitTunnelTvAppsPackageName();
                appsEnablePrefs = prefhelper.getEnableTvAppsSplit();
                // Seeding assumes the stored name and package lists are index-aligned with
                // drawablesIconList and at least as long; a shorter list throws
                // IndexOutOfBoundsException in the loops.
                if (isTrue) {
                    if (appsNameT != null && appsPackageName != null) {

                        // No stored tunnelled list yet, so every app starts tunnelled. Example: 3
                        // icons give ids 0, 1 and 2, setEnableTvAppsSplit runs three times, and
                        // the last write holds all three entries.
                        if (appsEnablePrefs == null) {
                            listTvEnablePrefs.clear();
                            tvDrawableNames.clear();

                            for (int i = 0; i < drawablesIconList.size(); i++) {

                                tvDrawableNames.add(new TvDrawableNames(i, appsNameT.get(i), appsPackageName.get(i), drawablesIconList.get(i)));
                                listTvEnablePrefs.add(new TvEnableApps(i, appsNameT.get(i), appsPackageName.get(i)));
                                prefhelper.setEnableTvAppsSplit(listTvEnablePrefs);
                                appPackageStatic.add(appsPackageName.get(i));
                            }
                        } else {
                            // A stored tunnelled list exists, so only the icon lookup is rebuilt
                            // and preferences stay as they are.
                            tvDrawableNames.clear();
                            for (int i = 0; i < drawablesIconList.size(); i++) {

                                tvDrawableNames.add(new TvDrawableNames(i, appsNameT.get(i), appsPackageName.get(i), drawablesIconList.get(i)));
                            }
                        }
                    }
                }

                addActionIcon(getContext(), actions, CONTINUE, R.drawable.ic_add_box_24, getResources().getString(R.string.add_apps), getResources().getString(R.string.first_breadcum_fragment));
                // tvDrawableNames is initialised statically, so only a missing excluded list skips
                // this block.
                if (appsDisablePrefs != null && tvDrawableNames != null) {
                    listTvDrawableAppsDisable.clear();
                // Each action id is the app's position in the stored excluded list;
                // onGuidedActionClicked maps the id back to that position, and SplitTunneling3
                // later removes by it.
                for (int i = 0; i < appsDisablePrefs.size(); i++) {
                    for (int j = 0; j < ProtocolGuidedStep.tvDrawableNames.size(); j++) {
                        // Matches by app name; an excluded app whose name has no entry in
                        // tvDrawableNames is not shown, and a name that appears twice there is
                        // shown twice.
                        if (appsDisablePrefs.get(i).getAppNames().equals(ProtocolGuidedStep.tvDrawableNames.get(j).getAppNames())) {
                            addActionIconDrawable(getContext(), actions, i, ProtocolGuidedStep.tvDrawableNames.get(j).getAppIcons(), appsDisablePrefs.get(i).getAppNames(), getResources().getString(R.string.first_breadcum_fragment));
                        }
                    }
                  }
             }
            addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            // Rereads the excluded list so positions match those used by onCreateActions, as long
            // as preferences did not change in between.
            prefhelper = new BasePreferenceHelper(requireContext());
            FragmentManager fm = getFragmentManager();
            ArrayList<TvDisableApps> appsDisablePrefs = new ArrayList<>();
            appsDisablePrefs = prefhelper.getDisableTvAppsSplit();

            if (action.getId() == CONTINUE) {
               if (fm != null) {
                   TvHomeFragment.Companion.setSplitTunnel1(false);
                   // Pushes SplitTunneling2 on top; this screen stays underneath in the
                   // guided-step stack.
                   GuidedStepSupportFragment.add(fm, new SplitTunneling2());
                }
            }
            if (appsDisablePrefs != null && tvDrawableNames != null) {
                for (int i = 0; i < appsDisablePrefs.size(); i++) {
                    for (int j = 0; j < tvDrawableNames.size(); j++) {
                        // Id i selects excluded entry i; SplitTunneling3 receives that index with
                        // the title, icon and package needed to move the app back.
                        if (action.getId() == i && fm != null && appsDisablePrefs.get(i).getAppNames().equals(tvDrawableNames.get(j).getAppNames())) {
                            GuidedStepSupportFragment.add(fm, new SplitTunneling3(i, action.getTitle().toString(), tvDrawableNames.get(j).getAppIcons(), appsDisablePrefs.get(i).getAppPackageName()));
                        }
                    }
                }
            }

                // Closes all guided steps and returns to home with the split flag cleared.
                if (action.getId() == BACK && fm != null) {
                   TvHomeFragment.Companion.setTvHome(true);
                   TvHomeFragment.Companion.setSplitTunnel1(false);
                    finishGuidedStepSupportFragments();
                 }
            }

        @Override
        public void onBackPressedCallback() {
            TvHomeFragment.Companion.setTvHome(true);
            TvHomeFragment.Companion.setSplitTunnel1(false);
            finishGuidedStepSupportFragments();
        }
    }

    /**
     * Lists the tunnelled apps so one can be excluded from the VPN.
     */
    public static class SplitTunneling2 extends GuidedStepSupportFragment implements OnBackPressedOnTV {

        BasePreferenceHelper prefhelper;

        /**
         * Registers this screen as the back handler, replacing whichever step registered before.
         */
        public SplitTunneling2() {
        TvHomeFragment.Companion.setTvHome(false);
        TvHomeFragment.Companion.setSplitTunnel2(true);
        MainActivity.Companion.setOnBackPressedOnTV(SplitTunneling2.this);

        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            final String title = getString(R.string.third_title_fragment_split);
            String breadcrumb = getString(R.string.first_breadcum_fragment);
            String description = getString(R.string.third_desc_fragment_split);
            Drawable icon = getActivity().getDrawable(R.drawable.null_bg);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @NonNull
        @Override
        public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return  new View(requireActivity()) {{
                setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }};
        }
        @Override
        public int onProvideTheme() {
                return R.style.Theme_Leanback_GuidedStep;
            }

        /**
         * Lists tunnelled apps with ids equal to their positions in the stored tunnelled list,
         * then cancel.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

              prefhelper = new BasePreferenceHelper(requireContext());
              ArrayList<TvEnableApps> appsEnablePrefs = new ArrayList<>();
              appsEnablePrefs = prefhelper.getEnableTvAppsSplit();

              if (appsEnablePrefs != null) {
                for (int i = 0; i < appsEnablePrefs.size(); i++) {
                    // Icons are looked up by name; an app with no matching entry is left out but
                    // keeps its position, so ids can skip numbers.
                    for (int j = 0; j < tvDrawableNames.size(); j++) {
                        if (appsEnablePrefs.get(i).getAppNames().equals(tvDrawableNames.get(j).getAppNames())) {
                            addActionIconDrawable(getContext(), actions, i, tvDrawableNames.get(j).getAppIcons(), appsEnablePrefs.get(i).getAppNames(), getResources().getString(R.string.first_breadcum_fragment));
                        }
                    }
                }
             }
            addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            FragmentManager fm = getFragmentManager();
            prefhelper = new BasePreferenceHelper(requireContext());

            // Cancel adds a new SplitTunneling1 instead of popping, so the stack grows by one
            // screen each time this path is taken.
            if (action.getId() == BACK && fm != null) {
                TvHomeFragment.Companion.setSplitTunnel2(false);
                GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));


            }

            ArrayList<TvDisableApps> appsDisablePrefs = new ArrayList<>();
            ArrayList<TvEnableApps> appsEnablePrefs = new ArrayList<>();
            appsDisablePrefs = prefhelper.getDisableTvAppsSplit();
            appsEnablePrefs = prefhelper.getEnableTvAppsSplit();

            // The static lists are cleared and then replaced by the lists read from preferences
            // below.
            listTvDisablePrefs.clear();
            listTvEnablePrefs.clear();

            if (appsEnablePrefs != null) {

                // listTvEnablePrefs now refers to the same list the loop walks, so the removal
                // below also shortens appsEnablePrefs; later ids can no longer match, so the loop
                // ends harmlessly.
                listTvEnablePrefs = appsEnablePrefs;
                for (int i = 0; i < appsEnablePrefs.size(); i++) {
                    if (action.getId() == i) {

                        // New excluded id is the current excluded count, for example two excluded
                        // apps give id 2; with no stored list the app keeps its tunnelled id.
                        if (appsDisablePrefs != null) {
                            listTvDisablePrefs = appsDisablePrefs;
                            int in = listTvDisablePrefs.size();

                            listTvDisablePrefs.add(new TvDisableApps(in, appsEnablePrefs.get(i).getAppNames(), appsEnablePrefs.get(i).getAppPackageName()));
                        } else {
                            listTvDisablePrefs.add(new TvDisableApps(appsEnablePrefs.get(i).getAppId(), appsEnablePrefs.get(i).getAppNames(), appsEnablePrefs.get(i).getAppPackageName()));

                        }
                        // The excluded list is saved before the app is removed from the tunnelled
                        // list and that list is saved.
                        prefhelper.setDisableTvAppsSplit(listTvDisablePrefs);

                        // remove(int) removes by position, the same position the action id came
                        // from.
                        listTvEnablePrefs.remove(i);

                        prefhelper.setEnableTvAppsSplit(listTvEnablePrefs);
                        // Shows a fresh SplitTunneling1 built from the lists just saved.
                        if (fm != null) {
                            TvHomeFragment.Companion.setSplitTunnel2(false);
                            GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));

                        }
                    }

                }
            }

    }

        /**
         * Home stays hidden because this back press leads to SplitTunneling1, not to the home
         * screen.
         */
        @Override
        public void onBackPressedCallback() {
            TvHomeFragment.Companion.setTvHome(false);
            TvHomeFragment.Companion.setSplitTunnel2(false);
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));

                                }
        }
    }

    /**
     * Asks whether an excluded app should be tunnelled again.
     */
  public static class SplitTunneling3 extends GuidedStepSupportFragment implements OnBackPressedOnTV {
      /**
       * Position of the app in the stored excluded list when SplitTunneling1 built its actions;
       * REMOVE deletes that position.
       */
      int index;
      String title;
      Drawable appIcon;
      String packageName;
      BasePreferenceHelper preferenceHelper;

      /**
       * Only this four-argument constructor is declared, and it holds everything the confirmation
       * needs, so nothing is read from preferences until a click.
       */
      public SplitTunneling3(int index, String title, Drawable appIcon, String packageName) {
          TvHomeFragment.Companion.setTvHome(false);
          TvHomeFragment.Companion.setSplitTunnel3(true);
          MainActivity.Companion.setOnBackPressedOnTV(SplitTunneling3.this);
          this.title = title;
          this.index = index;
          this.appIcon = appIcon;
          this.packageName = packageName;
      }

      @NonNull
      @Override
      public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

          // Description is built from a fixed English phrase around the app title passed in.
          String description = "Remove " + this.title + " from " + "trusted apps?";
          final String title = getString(R.string.fourth_title_fragment_split);
          String breadcrumb = getString(R.string.first_breadcum_fragment);
          getString(R.string.first_breadcum_fragment);
          return new GuidanceStylist.Guidance(title, description, breadcrumb, getActivity().getDrawable(R.drawable.null_bg));
      }
      @NonNull
      @Override
      public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          return new View(requireActivity()) {
              {
                  setBackgroundColor(getResources().getColor(R.color.colorAccent));
              }
          };
      }

      @Override
      public int onProvideTheme() {
          return R.style.Theme_Leanback_GuidedStep;
      }

      @Override
      public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
          // REMOVE (1001) and BACK are the only choices on this screen.
          addAction(getContext(), actions, REMOVE, getResources().getString(R.string.remove), getResources().getString(R.string.first_breadcum_fragment));
          addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
      }


      /**
       * Reads both lists fresh so the removal works on the current stored data.
       */
      @Override
      public void onGuidedActionClicked(GuidedAction action) {
          ArrayList<TvDisableApps> appsDisablePrefs = new ArrayList<>();
          ArrayList<TvEnableApps> appsEnablePrefs = new ArrayList<>();
          preferenceHelper = new BasePreferenceHelper(requireContext());

          appsDisablePrefs = preferenceHelper.getDisableTvAppsSplit();
          appsEnablePrefs = preferenceHelper.getEnableTvAppsSplit();


          // The static lists may become null here if preferences return null; the REMOVE branch
          // checks for that.
          listTvDisablePrefs.clear();
          listTvDisablePrefs = appsDisablePrefs;
          listTvEnablePrefs.clear();
          listTvEnablePrefs = appsEnablePrefs;
   FragmentManager fm = getFragmentManager();

          // Cancel returns to a new SplitTunneling1 without changing either list.
          if (action.getId() == BACK&&fm!=null) {
              TvHomeFragment.Companion.setSplitTunnel3(false);
              GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));

          }

          if (action.getId() == REMOVE) {
              // With no stored excluded list nothing is changed and the screen stays open.
              if (listTvDisablePrefs != null) {
                  if (listTvEnablePrefs != null) {

                      // New tunnelled id is the current tunnelled count, for example 4 tunnelled
                      // apps give id 4; with no stored list the excluded index is reused.
                      int in = listTvEnablePrefs.size();
                      listTvEnablePrefs.add(new TvEnableApps(in, title, packageName));
                  } else {
                      ArrayList<TvEnableApps> list = new ArrayList<>();
                      list.add(new TvEnableApps(index, title, packageName));
                      listTvEnablePrefs = list;
                  }
                  // Removes by position; if the stored list changed since SplitTunneling1 was
                  // built, a different app is removed or IndexOutOfBoundsException is thrown.
                  listTvDisablePrefs.remove(index);
                  // Both lists are written after both are changed, so preferences move the app
                  // across in one step.
                  preferenceHelper.setEnableTvAppsSplit(listTvEnablePrefs);
                  preferenceHelper.setDisableTvAppsSplit(listTvDisablePrefs);

                  if (fm != null) {
                      TvHomeFragment.Companion.setSplitTunnel3(false);
                      GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));

                  }
              }
          }

      }

      /**
       * Home stays hidden because this back press leads to SplitTunneling1.
       */
      @Override
      public void onBackPressedCallback() {
          TvHomeFragment.Companion.setTvHome(false);
          TvHomeFragment.Companion.setSplitTunnel3(false);
          FragmentManager fm = getFragmentManager();
          if (fm != null)
              GuidedStepSupportFragment.add(fm, new SplitTunneling1(null,false));
      }
    }

    /*
    * MoreInfo
    * */
public static class MoreInfo extends GuidedStepSupportFragment implements OnBackPressedOnTV {


    DialogsBox mDialogBoxes;

    /**
     * Registers as back handler and marks the more-info state on the home fragment.
     */
    public MoreInfo() {
        TvHomeFragment.Companion.setTvHome(false);
        TvHomeFragment.Companion.setMoreInfo(true);
        MainActivity.Companion.setOnBackPressedOnTV(MoreInfo.this);

    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_GuidedStep;
    }

    /**
     * prefhelper here is the outer class's static field, as MoreInfo declares none; the breadcrumb
     * string doubles as the description.
     */
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {     prefhelper = new BasePreferenceHelper(requireContext());     mDialogBoxes = new DialogsBox();

        String description = getString(R.string.first_breadcum_fragment);
        String breadcrumb = getString(R.string.first_breadcum_fragment);
        String title =  getString(R.string.more_info);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_tv_more_info_w);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @NonNull
    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  new View(requireActivity()) {{
            setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }};
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
         // The version row shows MainActivity's app version as its description text.
         String version = MainActivity.Companion.getAppVersion();
        prefhelper = new BasePreferenceHelper(requireContext());
         // Rows CONTINUE1 to CONTINUE3 open web pages; the version row has no click branch and
         // only displays text.
         addAction(getContext(), actions, CONTINUE1, getResources().getString(R.string.help_faq),"");
         addAction(getContext(), actions, CONTINUE2, getResources().getString(R.string.terms),"");
         addAction(getContext(), actions, CONTINUE3, getResources().getString(R.string.policy),"");
         addAction(getContext(), actions, CONTINUE4, getResources().getString(R.string.version_no), version);
         addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // The three page addresses are fixed here; each opens in WebViewActivity with the matching
        // title string.
        String help = "https://tunnelsite.example/faq?device=android";
        String terms = "https://tunnelsite.example/terms-of-service?device=android";
        String privacy = "https://tunnelsite.example/privacy-policy?device=android";

        FragmentManager fm = getFragmentManager();
        new FragmentNavigator();
        if (action.getId() == CONTINUE1) {
            if (fm != null) {

                openWebActivity(help, getString(R.string.help_faq));
            }
        }

        if (action.getId() == CONTINUE2) {
            if (fm != null) {
                openWebActivity(terms, getString(R.string.terms));
            }
        }

        if (action.getId() == CONTINUE3) {
            if (fm != null) {

                openWebActivity(privacy, getString(R.string.policy));
            }
        }

        // Closes all guided steps and returns home with the more-info flag cleared.
        if (action.getId() == BACK && fm != null) {
            TvHomeFragment.Companion.setTvHome(true);
            TvHomeFragment.Companion.setMoreInfo(false);
            finishGuidedStepSupportFragments();

        }

    }

    /**
     * Starts WebViewActivity with the page address and title as extras; that activity must read
     * them under the same keys.
     */
    private void openWebActivity(String help, @NonNull String title) {
        Intent intent = new Intent(requireContext(), WebViewActivity.class);
        intent.putExtra("", help);
        intent.putExtra("title",title);

        startActivity(intent);
    }
    SettingViewModel settingViewModel;

    public void showExitPopup(final Activity activity) {

        settingViewModel = new SettingViewModel(requireContext());

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogs_exit);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {

                dialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same effect as the cancel action.
     */
    @Override
    public void onBackPressedCallback() {
        TvHomeFragment.Companion.setTvHome(true);
        TvHomeFragment.Companion.setMoreInfo(false);
        finishGuidedStepSupportFragments();

    }
}

    /*
    * MyProfile
    * */
public static class MyProfileFragment extends GuidedStepSupportFragment implements OnBackPressedOnTV {

    DialogsBox mDialogBoxes;
    SettingViewModel settingViewModel;

    /**
     * Registers as back handler and marks the profile state on the home fragment.
     */
    public MyProfileFragment() {
        TvHomeFragment.Companion.setTvHome(false);
        MainActivity.Companion.setOnBackPressedOnTV(MyProfileFragment.this);
        TvHomeFragment.Companion.setMyProfile(true);
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_GuidedStep;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Also writes the outer static prefhelper, which onCreateActions and the logout observer
        // read.
        prefhelper = new BasePreferenceHelper(requireContext());
        mDialogBoxes = new DialogsBox();

        String description = getString(R.string.first_breadcum_fragment);
        String breadcrumb = getString(R.string.first_breadcum_fragment);
        String title = getString(R.string.my_profile);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_tv_profile_w);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @NonNull
    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  new View(requireActivity()) {{
            setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }};
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        prefhelper = new BasePreferenceHelper(requireContext());
        // Assumes a stored user; missing user info gives empty name and email, and a missing
        // product gives an empty package name.
        UserResponse user = prefhelper.getUser();
        User userinfo = user.getUserinfo();
        String firstname;
        String email;
        if (userinfo != null) {
            firstname = user.getUserinfo().getFirstname();
            email = user.getUserinfo().getEmail();
        } else {
            email = "";
            firstname = "";
        }
        String productName = user.getProduct() != null ? user.getProduct().getProductName() : "";
        // The first three rows are display-only; only logout (CONTINUE4) and BACK have click
        // branches.
        addAction(getContext(), actions, CONTINUE1, getResources().getString(R.string.username), firstname);
        addAction(getContext(), actions, CONTINUE2, getResources().getString(R.string.email_address), email);
        addAction(getContext(), actions, CONTINUE3, getResources().getString(R.string.using_package), productName);
        addAction(getContext(), actions, CONTINUE4, getResources().getString(R.string.logout), "");
        addAction(getContext(), actions, BACK, getResources().getString(R.string.cancel), getResources().getString(R.string.first_breadcum_fragment));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        FragmentManager fm = getFragmentManager();
        new FragmentNavigator();
        if (action.getId() == CONTINUE4) {
            showExitPopup(requireActivity());
        }

        if (action.getId() == BACK && fm != null) {
            TvHomeFragment.Companion.setTvHome(true);
            TvHomeFragment.Companion.setMyProfile(false);
            finishGuidedStepSupportFragments();
        }
    }

    /**
     * Shows a no-title dialog from the dialogs_exit layout; Yes starts logout and observes its
     * result, No only dismisses.
     */
    public void showExitPopup(final Activity activity) {

        settingViewModel = new SettingViewModel(requireContext());

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogs_exit);

        // requireNonNull throws if the dialog has no window; the transparent background lets the
        // layout's own shape show.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        // Looked up after setContentView; both ids must exist in dialogs_exit or setting the
        // listeners throws NullPointerException.
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // Logout starts before the observers are attached; a result already set still
                // arrives because LiveData delivers its current value to a newly active observer.
                settingViewModel.logout();
                dialog.dismiss();
                // Observers are tied to the activity's lifecycle, not the dialog's, and each Yes
                // click adds another pair.
                settingViewModel.getMutableLiveDataLogout().observe(requireActivity(), new Observer<DataResponse<Objects>>() {
                    @Override
                    public void onChanged(DataResponse<Objects> response) {
                        // On success preferences are wiped first, then the home callback performs
                        // the TV logout; requireNonNull throws if that callback is unset.
                        if (response.getStatus()) {
                            prefhelper.clearAll();
                            Objects.requireNonNull(MainActivity.Companion.getTvHomeCallback()).logoutTv();
                        }
                    }
                });
                settingViewModel.getMutableLiveDataLogoutError().observe(requireActivity(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean error) {
                        if (error) {
                            // Only a true error value shows the toast; false is ignored.
                            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same effect as the cancel action.
     */
    @Override
    public void onBackPressedCallback() {
        TvHomeFragment.Companion.setTvHome(true);
        TvHomeFragment.Companion.setMyProfile(false);
        finishGuidedStepSupportFragments();
    }
}

      // Constants

    private static final int CONTINUE = 101;
    /**
     * Fixed action ids; each screen builds its own action list, so screens can reuse the same ids.
     */
    private static final int CONTINUE1 = 102;
    private static final int CONTINUE2 = 103;
    private static final int CONTINUE3 = 104;
    private static final int CONTINUE4 = 105;
    private static final int CONTINUE5 = 106;

    /**
     * Split-tunnel item ids are list positions starting at 0, so they stay clear of BACK and
     * CONTINUE only while a list holds fewer than 101 entries.
     */
    private static final int BACK = 100;
    private static final int BACK2 = 99;
    /**
     * Used only by SplitTunneling3's confirm action.
     */
    private static final int REMOVE = 1001;
    /**
     * Plain text action; click handlers compare the id through GuidedAction.getId, which returns a
     * long.
     */
    private static void addAction(Context context, @NonNull List<GuidedAction> actions, long id, String title, String desc){
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Same as addAction, with the icon given as a drawable resource id.
     */
    private static void addActionIcon(Context context, @NonNull List<GuidedAction> actions, long id, int drawable, String title, String desc){
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(desc)
                .icon(drawable)
                .build());
    }

    /**
     * Icon given as a Drawable instance, so the object held in tvDrawableNames is reused each time
     * the lists are rebuilt.
     */
    private static void addActionIconDrawable(Context context, @NonNull List<GuidedAction> actions, long id, Drawable drawable, String title, String desc){

        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(desc)
                .icon(drawable)
                .build());
    }
}
