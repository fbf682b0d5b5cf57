/*
 * Shows and edits the VPN settings screen: account email, app version, protocol choice, ad
 * blocking, kill switch, sharing, web pages, upgrade, logout and account deletion. onViewCreated
 * fills the views from prefHelper, builds both view models, registers this fragment as
 * MainActivity's static TV focus callbacks, then installs listeners and LiveData observers; that
 * order matters because listeners and observers touch the lateinit view models. Protocol changes
 * from the dialog or the radio group are both sent to MainActivity.callBacks as Protocol(title,
 * key, index), where index 0 to 4 follows the radio buttons. Logout and delete go through
 * SettingViewModel and finish in its LiveData observers.
 */
package com.valtavo.iprovpn.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentSettingBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import com.valtavo.iprovpn.viewmodels.SettingViewModel
import de.blinkt.openvpn.core.App

/**
 * Implements both TV callbacks so MainActivity can move D-pad focus onto the first protocol radio
 * button.
 */
class SettingFragment : BaseFragment(), OnItemClickTV, OnItemClickTV2 {

    override fun setTitleBar() {
    }

    lateinit var settingViewModel: SettingViewModel
    lateinit var serverViewModel: ServerListViewModel
    lateinit var binding: FragmentSettingBinding
    /**
     * Gate read by both ad-block click listeners; the cancel path of showSwitchPopup turns it off
     * while it resets the switch and turns it back on afterwards.
     */
    var isListenerEnabled: Boolean = true
    /**
     * Set when the user confirms an ad-block change; the mutableLiveDataAdBlock observer
     * reconnects only while it is true and then clears it.
     */
    var toConnect = false

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so every other method that reads it must run after this one.
        binding = FragmentSettingBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no user or no userinfo the chain yields null, which TextView shows as empty text.
        binding.tvEmail.setText(prefHelper.getUser()?.userinfo?.email)
        binding.tvVersion.text = "Version " + MainActivity.appVersion
        // status is nullable in the binding, so this line is skipped when the active layout has no
        // such view; back, svKillSwitchNew, tvAboutNew and llAdBlockSwitch are handled the same
        // way.
        binding.status?.text = prefHelper.getProtocol().full_name
        // Both view models are built straight from their constructors, so each view creation makes
        // a fresh pair.
        settingViewModel = SettingViewModel(mainActivity)
        serverViewModel = ServerListViewModel(mainActivity)
        binding.swAdBlock.isChecked = prefHelper.getAdBlockState()

        var product = prefHelper.getProduct()
        print(product)
        product = prefHelper.getProduct()
        // Free products lose only the WireGuard radio button; the dialog list from
        // getAvailableProtocols is not filtered here.
        if (product?.identifier == AppEnum.FREE.key) {
            binding.radioBtnWG.visibility = View.GONE
        }

        // Stored index to radio button: 0 Auto, 1 WireGuard, 2 IKEv2, 3 TCP, 4 UDP; any other
        // index leaves none checked. This runs before clickListeners adds the group listener, so
        // restoring the check does not send onChangeProtocol again.
        when (prefHelper.getProtocol().index) {
            0 -> {
                binding.radioBtnAuto.isChecked = true
            }

            1 -> {
                binding.radioBtnWG.isChecked = true
            }

            2 -> {
                binding.radioBtnIKEV.isChecked = true
            }

            3 -> {
                binding.radioBtnTCP.isChecked = true
            }

            4 -> {
                binding.radioBtnUDP.isChecked = true
            }
        }

        // These static fields keep pointing at this fragment unless something else assigns them.
        MainActivity.onItemClickTV = this
        MainActivity.onItemClickTV2 = this

        // Listeners come before observers, but both need the view models created above.
        clickListeners()
        setObserver()
    }

    /**
     * Wires every control on the screen; each tap either saves a preference, opens a dialog, or
     * navigates with fragmentNavigator.
     */
    private fun clickListeners() {

        // Opens a single-choice protocol dialog. indexOf returns -1 when the stored full_name is
        // not in the list, so nothing is preselected then.
        binding.svKillSwitch.setOnClickListener {
            // Rebuilt on each tap, so it reflects the currently stored protocol list.
            val items = getAvailableProtocols()

            // The dialog lists getAvailableProtocols(), with "Auto" first, and preselects the
            // stored protocol's position in that list. Each choice is saved with its fixed 0..4
            // protocol index, the one the radio buttons use.
            val builder: MaterialDialog.Builder = MaterialDialog.Builder(requireActivity())
                .title("Protocols")
                .items(items)
                .itemsCallbackSingleChoice(items.indexOf(prefHelper.getProtocol().full_name),
                    object : MaterialDialog.ListCallbackSingleChoice {
                        // Matches the tapped text against the AppEnum titles and sends the
                        // matching Protocol. Example: list ["Auto", WG title, IKEv2 title], tap at
                        // which = 2 with the IKEv2 title, sends Protocol(IKEv2 title, IKEv2 key,
                        // 2). Text that matches no title sends nothing but still updates the
                        // status label.
                        override fun onSelection(
                            dialog: MaterialDialog?,
                            itemView: View?,
                            which: Int,
                            text: CharSequence?
                        ): Boolean {
                            // Auto connects with the IKEv2 key
                            if (text == AppEnum.AUTO_PROTOCOL.title) {
                                MainActivity.callBacks?.onChangeProtocol(
                                    Protocol(
                                        AppEnum.AUTO_PROTOCOL.title,
                                        AppEnum.IKEV2_PROTOCOL.key, 0
                                    )
                                )
                            } else if (text == AppEnum.WG_PROTOCOL.title) {
                                MainActivity.callBacks?.onChangeProtocol(
                                    Protocol(
                                        AppEnum.WG_PROTOCOL.title,
                                        AppEnum.WG_PROTOCOL.key, 1
                                    )
                                )
                            } else if (text == AppEnum.IKEV2_PROTOCOL.title) {
                                MainActivity.callBacks?.onChangeProtocol(
                                    Protocol(
                                        AppEnum.IKEV2_PROTOCOL.title,
                                        AppEnum.IKEV2_PROTOCOL.key, 2
                                    )
                                )
                            } else if (text == AppEnum.TCP_PROTOCOL.title) {
                                MainActivity.callBacks?.onChangeProtocol(
                                    Protocol(
                                        AppEnum.TCP_PROTOCOL.title,
                                        AppEnum.TCP_PROTOCOL.key, 3
                                    )
                                )
                            } else if (text == AppEnum.UDP_PROTOCOL.title) {
                                MainActivity.callBacks?.onChangeProtocol(
                                    Protocol(
                                        AppEnum.UDP_PROTOCOL.title,
                                        AppEnum.UDP_PROTOCOL.key, 4
                                    )
                                )
                            }
                            // The label shows the tapped list entry, read from items by position.
                            binding.status?.text = items[which]
                            return true
                        }
                    })
                .negativeText("Cancel")
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    // Cancel only closes the dialog; the stored protocol is left as it was.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                    }
                })
            builder.show()
        }
        binding.tvLogout.setOnClickListener {
            showExitPopup(requireActivity())
        }
        binding.back?.setOnClickListener {
            fragmentNavigator.popBackStack()
        }
        binding.tvDeleteAccount.setOnClickListener {
            deletePopup(requireActivity())
        }

        // Android O and newer open the system VPN settings screen; older versions only get a
        // toast.
        binding.svKillSwitchNew?.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gotoVPNSettings()
            } else {
                Toast.makeText(
                    mainActivity,
                    getString(R.string.m_kill_switch_not_supported),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Reads checkedRadioButtonId instead of the lambda's i. Sends the same five Protocol
        // values as the dialog, with Auto again carrying the IKEv2 key.
        binding.idProtocolGroup.setOnCheckedChangeListener { radioGroup, i ->
            when (binding.idProtocolGroup.checkedRadioButtonId) {
                R.id.radioBtnAuto -> {
                    MainActivity.callBacks?.onChangeProtocol(
                        Protocol(
                            AppEnum.AUTO_PROTOCOL.title,
                            AppEnum.IKEV2_PROTOCOL.key, 0
                        )
                    )
                }

                R.id.radioBtnWG -> {
                    MainActivity.callBacks?.onChangeProtocol(
                        Protocol(
                            AppEnum.WG_PROTOCOL.title,
                            AppEnum.WG_PROTOCOL.key, 1
                        )
                    )
                }

                R.id.radioBtnIKEV -> {
                    MainActivity.callBacks?.onChangeProtocol(
                        Protocol(
                            AppEnum.IKEV2_PROTOCOL.title,
                            AppEnum.IKEV2_PROTOCOL.key, 2
                        )
                    )
                }

                R.id.radioBtnTCP -> {
                    MainActivity.callBacks?.onChangeProtocol(
                        Protocol(
                            AppEnum.TCP_PROTOCOL.title,
                            AppEnum.TCP_PROTOCOL.key, 3
                        )
                    )
                }

                R.id.radioBtnUDP -> {
                    MainActivity.callBacks?.onChangeProtocol(
                        Protocol(
                            AppEnum.UDP_PROTOCOL.title,
                            AppEnum.UDP_PROTOCOL.key, 4
                        )
                    )
                }
            }
        }
        // D-pad handling, repeated for each protocol radio button: on key down, RIGHT hands focus
        // to the home screen through onItemClickTVHome and LEFT returns to the navigation menu
        // with the SETTINGS key. Returning true consumes the event, so the default focus move does
        // not happen. Key up and other keys return false and keep their normal behaviour.
        binding.radioBtnAuto?.setOnKeyListener { i, keyCode, event ->
            return@setOnKeyListener when {
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }

                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.SETTINGS.key)
                    true
                }

                else -> {
                    false
                }
            }
        }
        binding.radioBtnWG?.setOnKeyListener { i, keyCode, event ->
            return@setOnKeyListener when {
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }

                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.SETTINGS.key)
                    true
                }

                else -> {
                    false
                }
            }
        }
        binding.radioBtnIKEV?.setOnKeyListener { i, keyCode, event ->
            return@setOnKeyListener when {
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }

                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.SETTINGS.key)
                    true
                }

                else -> {
                    false
                }
            }
        }
        binding.radioBtnTCP?.setOnKeyListener { i, keyCode, event ->
            return@setOnKeyListener when {
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }

                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.SETTINGS.key)
                    true
                }

                else -> {
                    false
                }
            }
        }
        binding.radioBtnUDP?.setOnKeyListener { i, keyCode, event ->
            return@setOnKeyListener when {
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }

                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.SETTINGS.key)
                    true
                }

                else -> {
                    false
                }
            }
        }


        // Sends a plain-text share with a subject and body; createChooser makes the system show
        // the app picker every time.
        binding.svShare.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val shareBody = "www.appvendor.example"
            val shareSub = "AppVendor"
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(intent, "Share Via"))
        }

        // Web pages open in WebViewFragment on the back stack, so Back returns to this screen.
        binding.svTerms.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(
                WebViewFragment.newInstance(
                    "https://appvendor.example/terms-of-service?device=android",
                    getString(R.string.terms)
                )
            )
        }

        binding.svPolicy.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(
                WebViewFragment.newInstance(
                    "https://appvendor.example/privacy-policy?device=android",
                    getString(R.string.policy)
                )
            )
        }

        // Chooses which server to pass to the upgrade screen. The saved server object is used
        // first. If there is none, the first entry of getServerData() is filtered by
        // filterServerByConnectionCount. An empty Server() is used when that entry has no servers
        // or the filter returns null. The else branch indexes entry 0, so it needs a non-empty
        // server data list.
        binding.svUpgrade.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(
                UpgradePriceFragment.newInstance(
                    if (prefHelper.getServerObject() != null) {
                        // The second read can still be null in theory, so it falls back to an
                        // empty Server().
                        prefHelper.getServerObject() ?: Server()
                    } else {
                        (prefHelper.getServerData()[0]).servers?.let { servers ->
                            serverViewModel.filterServerByConnectionCount(
                                servers
                            )
                        } ?: Server()
                    },
                    false
                )
            )
        }

        binding.svSplitTunnel
            .setOnClickListener {
                fragmentNavigator.replaceFragmentWithBackStack(
                    SplitTunnelingFragment.newInstance()
                )
            }

        binding.tvAboutNew?.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(
                WebViewFragment.newInstance(
                    "https://appvendor.example/about?device=android",
                    getString(R.string.about_ipro_vpn)
                )
            )
        }
        binding.svChatSupport
            .setOnClickListener {
                // The email goes straight into the query string; when it is null, Kotlin string
                // templates write the text "null".
                fragmentNavigator.replaceFragmentWithBackStack(
                    WebViewFragment.newInstance(
                        "https://api.appvendor.example/v3/chat?device=android&email=${prefHelper.getUser()?.userinfo?.email}",
                        getString(R.string.chat_support)
                    )
                )
            }
        binding.swAdBlock.setOnClickListener {
            val state = prefHelper.getAdBlockState()
            val updatedState = !state
            binding.swAdBlock.isChecked = state
            if (isListenerEnabled) {
                // In these connection states the change needs a VPN reconnect, so ask first
                if ((App.connection_status == 2) || (App.connection_status == 3) || (App.connection_status == 5)) {
                    showSwitchPopup(requireActivity(), updatedState)
                } else {
                    binding.swAdBlock.isChecked = updatedState
                    prefHelper.saveAdBlockState(updatedState)
                }
            }
        }
        // Tapping the surrounding row does not flip the switch itself, so there is no reset step
        // before the same decision.
        binding.llAdBlockSwitch?.setOnClickListener {
            if (isListenerEnabled) {
                val state = prefHelper.getAdBlockState()
                val updatedState = !state
                if ((App.connection_status == 2) || (App.connection_status == 3) || (App.connection_status == 5)) {
                    showSwitchPopup(requireActivity(), updatedState)
                } else {
                    binding.swAdBlock.isChecked = updatedState
                    prefHelper.saveAdBlockState(updatedState)
                }
            }
        }
    }

    /**
     * Reuses the exit dialog layout with its texts replaced. isChecked is the new ad-block state
     * that CONFIRM will apply.
     */
    fun showSwitchPopup(activity: Activity, isChecked: Boolean) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialogs_exit)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        val title = dialog.findViewById<TextView>(R.id.tv_dialogTitle)
        val desc = dialog.findViewById<TextView>(R.id.tv_dialogDesc)
        title.text = "AdBlock"
        desc.text = "To turn this feature ON/OFF, VPN connection will reset."

        dialog.setCancelable(true)
        dialog.show()
        val ivYes = dialog.findViewById<TextView>(R.id.tvYes)
        val ivNo = dialog.findViewById<TextView>(R.id.tvNo)
        ivYes.text = "CONFIRM"

        // Saves and shows the new state, disconnects, then reconnects after 1000 ms on the Handler
        // of the clicking thread. toConnect also lets the mutableLiveDataAdBlock observer call
        // onServerConnect.
        ivYes.setOnClickListener {
            dialog.dismiss()
            toConnect = true
            prefHelper.saveAdBlockState(isChecked)
            binding.swAdBlock.isChecked = isChecked
            MainActivity.serverConnectDisconnect?.onServerDisconnect()
            Handler().postDelayed({
                MainActivity.serverConnectDisconnect?.onServerConnect()
            }, 1000)
        }
        // Saves the opposite of isChecked, which is the state before the tap. Example: stored
        // false, tap gives isChecked true, cancel saves false. The listener gate is off while the
        // switch is set.
        ivNo.setOnClickListener {
            dialog.dismiss()
            isListenerEnabled = false
            val updatedState = !isChecked
            prefHelper.saveAdBlockState(updatedState)
            binding.swAdBlock.isChecked = updatedState
            isListenerEnabled = true

        }
    }

    /**
     * NEW_TASK starts the settings screen in its own task. Any failure to start it, for example no
     * matching activity, is only printed.
     */
    private fun gotoVPNSettings() {
        try {
            val intent: Intent = Intent(Settings.ACTION_VPN_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Observers use mainActivity as lifecycle owner, so they last as long as the activity and each
     * onViewCreated adds another set.
     */
    private fun setObserver() {
        // A successful logout clears all preferences and replaces the screen with login, without a
        // back stack entry. Loading is hidden only while this fragment is visible.
        settingViewModel.mutableLiveDataLogout.observe(mainActivity) {
            if (it.status) {
                prefHelper.clearAll()
                if (isVisible) mainActivity.hideLoading()
                fragmentNavigator.replaceFragment(LoginFragment.newInstance())
            }
        }
        // The error LiveData carries a Boolean, and only true is acted on.
        settingViewModel.mutableLiveDataLogoutError.observe(mainActivity) {
            if (it) {
                Toast.makeText(mainActivity, "Logout Error $it", Toast.LENGTH_SHORT).show()
                if (isVisible) mainActivity.hideLoading()
                SnackBarUtils.showSnackBar(view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
            }
        }

        // Deletion reports status in its result: true logs out locally the same way as logout,
        // false shows the generic error snackbar.
        settingViewModel.mutableLiveDataDelete.observe(mainActivity) {
            if (it.status) {
                if (isVisible) mainActivity.hideLoading()
                prefHelper.clearAll()
                fragmentNavigator.replaceFragment(LoginFragment.newInstance())
            } else {
                if (isVisible) mainActivity.hideLoading()
                SnackBarUtils.showSnackBar(view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
            }
        }
        settingViewModel.mutableLiveDataDeleteError.observe(mainActivity) {
            if (it) {
                if (isVisible) mainActivity.hideLoading()
                SnackBarUtils.showSnackBar(view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)

            }
        }
        // Acts only after a confirmed ad-block change: it reconnects once and clears toConnect, so
        // later emissions do nothing.
        settingViewModel.mutableLiveDataAdBlock.observe(mainActivity) {
            if (it.status) {
                if (toConnect) {
                    if (isVisible) mainActivity.hideLoading()
                    MainActivity.serverConnectDisconnect?.onServerConnect()
                    toConnect = false
                }
            }
        }
        // Only logs the disconnect state.
        settingViewModel.isDisconnected.observe(mainActivity) {
            Log.d("vpn state test", it.toString())
        }
    }

    /**
     * Hides the title bar and shows the bottom bar.
     */
    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar
            .hideTitleBar()
        bottomBar.showBottomBar()
    }

    /**
     * Keeps the layout's default title and texts. CONFIRM shows loading and calls logout; the
     * result comes back through mutableLiveDataLogout or mutableLiveDataLogoutError.
     */
    fun showExitPopup(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialogs_exit)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog.setCancelable(true)
        dialog.show()
        val ivYes = dialog.findViewById<TextView>(R.id.tvYes)
        val ivNo = dialog.findViewById<TextView>(R.id.tvNo)
        ivYes.setOnClickListener {
            dialog.dismiss()
            if (isVisible) mainActivity.showLoading()
            settingViewModel.logout()
        }
        ivNo.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Same dialog layout with delete texts. CONFIRM starts deleteAccount, whose result arrives
     * through mutableLiveDataDelete or mutableLiveDataDeleteError.
     */
    fun deletePopup(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialogs_exit)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val title = dialog.findViewById<TextView>(R.id.tv_dialogTitle)
        val desc = dialog.findViewById<TextView>(R.id.tv_dialogDesc)
        title.text = "DELETE"
        desc.text = "Are you sure to delete the account?"

        dialog.setCancelable(true)
        dialog.show()
        val ivYes = dialog.findViewById<TextView>(R.id.tvYes)
        val ivNo = dialog.findViewById<TextView>(R.id.tvNo)
        ivYes.setOnClickListener {
            dialog.dismiss()
            if (isVisible) mainActivity.showLoading()
            settingViewModel.deleteAccount()
        }
        ivNo.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Builds the dialog items from the list returned by prefHelper: "Auto" is inserted at position
     * 0, then each entry containing a protocol key is replaced in place by that protocol's title.
     * The checks run WG, IKEv2, TCP, UDP, so an entry containing several keys ends as the last
     * match. Example: [WG key, UDP key] becomes ["Auto", WG title, UDP title].
     */
    private fun getAvailableProtocols(): ArrayList<String> {

        val protocols = ArrayList<String>()
        val available = prefHelper.getAvailableProtocols()
        available.add(0, "Auto")

        var count = 0

        // Replace the protocol keys with their display titles
        available.forEach {
            if (it.contains(AppEnum.WG_PROTOCOL.key))
                available[count] = AppEnum.WG_PROTOCOL.title
            if (it.contains(AppEnum.IKEV2_PROTOCOL.key))
                available[count] = AppEnum.IKEV2_PROTOCOL.title
            if (it.contains(AppEnum.TCP_PROTOCOL.key))
                available[count] = AppEnum.TCP_PROTOCOL.title
            if (it.contains(AppEnum.UDP_PROTOCOL.key))
                available[count] = AppEnum.UDP_PROTOCOL.title
            count++
        }
        return available
    }

    /**
     * Focus moves only when StaticMethods reports a TV device.
     */
    override fun onItemClickTV() {
        if (StaticMethods.isTV(mainActivity)) {
            binding.radioBtnAuto.requestFocus()
        }
    }

    /**
     * Unlike onItemClickTV, this one moves focus on any device.
     */
    override fun onItemClickTV2() {
        binding.radioBtnAuto.requestFocus()
    }
}
