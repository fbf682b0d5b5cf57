/*
 * Shows the signed-in user's name, email, package, expiry date and days remaining, all read from
 * prefHelper, and offers logout, account deletion, password change and upgrade. onViewCreated
 * creates the view models, stores a fresh DialogsBox in BrowseFragment's static field, and
 * registers this fragment as MainActivity's TV focus callbacks. It then wires clicks, observers
 * and the day count, in that order. Logout and delete both go through a confirmation dialog, then
 * cancel notifications, show progress, tear down the VPN and call the view model. LiveData
 * observers then hide the progress and either clear the stored data and open the login screen, or
 * show a snackbar.
 */
package com.valtavo.iprovpn.fragments

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentProfileBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.tv.fragments.BrowseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import com.valtavo.iprovpn.viewmodels.SettingViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ProfileFragment : BaseFragment(), OnItemClickTV, OnItemClickTV2 {

    lateinit var binding: FragmentProfileBinding
    lateinit var serverViewModel: ServerListViewModel
    lateinit var settingViewModel: SettingViewModel
    /**
     * Read only by the ad-block observer: a successful result triggers onServerConnect only while
     * this is true, and the observer then sets it back to false.
     */
    var toConnect = false

    override fun setTitleBar() {

    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentProfileBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views accessed with ?. are nullable in the binding, so they exist only in some
        // layout variants; on a layout without them these calls do nothing.
        binding.tvName?.setText(prefHelper.getUser()?.userinfo?.firstname)
        binding.tvNameTV?.setText(prefHelper.getUser()?.userinfo?.firstname)
        binding.textView7.setText(prefHelper.getUser()?.userinfo?.email)
        binding.tvPackage.setText(prefHelper.getProduct()?.productName)
        binding.tvExpiry?.setText(prefHelper.getProduct()?.suspenduntil)
        // Constructing the view models directly creates new instances each time the view is
        // created, and the observers in setObserver attach to these new instances.
        settingViewModel = SettingViewModel(mainActivity)
        // This replaces the shared static dialog box. The logout and delete handlers and every
        // observer show and hide progress through it, so it must be set before any click can
        // happen.
        BrowseFragment.mDialogBoxes = DialogsBox()
        serverViewModel = ServerListViewModel(mainActivity)
        // Storing this fragment in MainActivity's static fields lets other screens call back to
        // move focus onto llLogout; whichever fragment registers last is the one called.
        MainActivity.onItemClickTV = this
        MainActivity.onItemClickTV2 = this
        // Elvis binds tighter than ==, so a null product or identifier compares "" and leaves the
        // button at its layout default. Only the free identifier makes it visible.
        if (prefHelper.getProduct()?.identifier ?: "" == "com.iprovpn.vpn.free") {
            binding.bUpgrade.visibility = View.VISIBLE
        }


        // setObserver must run after the view models above exist, because it reads
        // settingViewModel's LiveData.
        clickListener()
        setObserver()
        showRemainingDays()
    }

    private fun clickListener() {
        binding.back?.setOnClickListener {
            fragmentNavigator.popBackStack()
        }
        binding.btnChangePassword?.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(ChangePasswordFragment.newInstance())
        }

        binding.tvDelete?.setOnClickListener {
            deletePopup(requireActivity())
        }


        binding.tvLogout?.setOnClickListener {
            showExitPopup(requireActivity())
        }

        binding.llLogout?.setOnClickListener {
            showExitPopup(requireActivity())
        }


        // D-pad right moves focus to home, left to the navigation menu
        binding.llLogout?.setOnKeyListener { v, keyCode, event ->
            when {
                ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.action == KeyEvent.ACTION_DOWN)) -> {
                    // Returning true consumes the key press, so the default focus search does not
                    // also move focus.
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                }
                ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.action == KeyEvent.ACTION_DOWN)) -> {
                    MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.PROFILE.key)
                    true
                }
                else -> {
                    false
                }
            }
        }

        binding.bUpgrade.setOnClickListener {
            // The server comes from the saved server object if there is one. Otherwise it comes
            // from the first group in getServerData, narrowed by connection count. Index 0
            // requires at least one group, and a null servers list leaves the empty Server().
            var server = Server()
            if (prefHelper.getServerObject() != null) {
                server = prefHelper.getServerObject() ?: Server()
            } else {
                val servers = prefHelper.getServerData()[0].servers
                if (servers != null) {
                    server = serverViewModel.filterServerByConnectionCount(servers)
                }

            }
            fragmentNavigator.replaceFragmentWithBackStack(
                UpgradePriceFragment.newInstance(server,false)
            )
        }
    }


    private fun setupUI(titleBarBar: TitleBar, bottomBar: BottomBar) {
            titleBarBar.hideTitleBar()

            bottomBar.showBottomBar()

    }

    fun showExitPopup(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogs_exit)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.show()
        val btnYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
        // The steps run in order: close the dialog, clear the app's posted notifications, show
        // progress, disconnect and stop the VPN, and only then ask the view model to log out. The
        // progress shown here is hidden by the logout observers.
        btnYes.setOnClickListener {
            dialog.dismiss()
            val notificationManager =
                mainActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            BrowseFragment.mDialogBoxes?.showProgress(mainActivity, "", R.string.loading)
            mainActivity.vpnConnectionUtils.disconnectVpn()
            mainActivity.vpnConnectionUtils.stopVpn()
            settingViewModel.logout()
        }
        tvNo.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Reuses the exit dialog layout and only rewrites the heading and the confirm label, so its
     * teardown sequence matches logout but ends with deleteAccount.
     */
    fun deletePopup(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogs_exit)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val txtHeading = dialog.findViewById<TextView>(R.id.tv_dialogDesc)

        txtHeading.text = "Are you sure to delete the account?"

        dialog.setCancelable(true)
        dialog.show()
        val btnYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)

        btnYes.text = "DELETE"
        btnYes.setOnClickListener {
            dialog.dismiss()
            val notificationManager =
                mainActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            BrowseFragment.mDialogBoxes?.showProgress(mainActivity, "", R.string.loading)
            mainActivity.vpnConnectionUtils.disconnectVpn()
            mainActivity.vpnConnectionUtils.stopVpn()
            settingViewModel.deleteAccount()
        }
        tvNo.setOnClickListener { dialog.dismiss() }
    }

    private fun setObserver() {
        // With no expiry date, the expiry label is hidden; INVISIBLE keeps its space in the
        // layout.
        if(prefHelper.getProduct()?.suspenduntil == null){
            binding.tvExpiryName?.visibility = View.INVISIBLE
        }
        // These observers use this fragment's view as lifecycle owner, so they stop when the view
        // is gone; hideLoading is only called while the fragment is visible.
        settingViewModel.mutableLiveDataLogout.observe(viewLifecycleOwner) {
            BrowseFragment.mDialogBoxes.hideProgress()
            // On success, all stored preferences are cleared. On TV the login screen is added over
            // the stack, while on other devices it replaces the current fragment.
            if (it.status) {
                prefHelper.clearAll()
                if (StaticMethods.isTV(mainActivity)) {
                    fragmentNavigator.addFragment(LoginFragment.newInstance())
                } else {
                    fragmentNavigator.replaceFragment(LoginFragment.newInstance())
                }
            }
        }
        settingViewModel.mutableLiveDataLogoutError.observe(viewLifecycleOwner) {
            // The error LiveData holds a Boolean?, so only an explicit true reacts. hideLoading is
            // skipped while the fragment is not visible, but the progress box is still hidden.
            if (it == true) {
                if (this.isVisible())
                    mainActivity.hideLoading()
                BrowseFragment.mDialogBoxes.hideProgress()
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_LONG
                )
            }
        }
        // Unlike logout, this hides loading before checking status and shows a snackbar on a false
        // status. It always replaces the fragment, with no TV branch.
        settingViewModel.mutableLiveDataDelete.observe(viewLifecycleOwner) {
            val status = it.status
            if (this.isVisible())
                mainActivity.hideLoading()
            BrowseFragment.mDialogBoxes.hideProgress()
            if (status) {
                prefHelper.clearAll()
                fragmentNavigator.replaceFragment(LoginFragment.newInstance())
            } else {
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_LONG
                )
            }
        }
        settingViewModel.mutableLiveDataDeleteError.observe(viewLifecycleOwner) {
            if (it == true) {
                if (this.isVisible())
                    mainActivity.hideLoading()
                BrowseFragment.mDialogBoxes.hideProgress()
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_LONG
                )
            }
        }
        // Connects only when both the ad-block response succeeded and toConnect is set. Resetting
        // the flag keeps a later ad-block result from connecting again.
        settingViewModel.mutableLiveDataAdBlock.observe(viewLifecycleOwner) {
            if (it.status) {
                if (toConnect) {
                    if (this.isVisible())
                        mainActivity.hideLoading()
                    MainActivity.serverConnectDisconnect?.onServerConnect()
                    toConnect = false
                }
            }
        }
        settingViewModel.isDisconnected.observe(viewLifecycleOwner) {
            Log.d("vpn state test", "it.toString()")
        }
    }


    /**
     * Both dates are parsed as UTC midnight in yyyy-MM-dd, so the difference counts whole calendar
     * days, with no daylight-saving hour in between. For example, 172,800,000 ms gives 2. A past
     * expiry gives a negative count.
     * suspenduntil must match that pattern, or parse throws.
     */
    private fun showRemainingDays() {
        // Both parse calls use this UTC formatter, so each string becomes midnight UTC and the
        // difference is a whole number of days.
        val dateF = SimpleDateFormat("yyyy-MM-dd")
        dateF.timeZone = TimeZone.getTimeZone("UTC")
        // Today's date is formatted in the device's time zone and then re-parsed as UTC, so
        // "today" means the local calendar date. For example, a local date that is two days before
        // suspenduntil gives 2.
        val today = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Date()).toString()

        val suspenduntil = prefHelper.getProduct()?.suspenduntil
        if (suspenduntil  != null) {
            val t = dateF.parse(today)
            val f = dateF.parse(suspenduntil)
            val difference = f?.let { f.time - t.time }
            // TimeUnit.DAYS.convert truncates toward zero; because both instants fall on UTC
            // midnight, the difference is always an exact multiple of a day.
            val days = difference?.let { TimeUnit.DAYS.convert(it, TimeUnit.MILLISECONDS) }

            Log.d("currentDate", "$t , $f, $difference, $days")

            // The count can be zero or negative; it is shown as is.
            binding.tvDays?.setText(days.toString())
        }else{
            binding.tvDaysName?.visibility = View.INVISIBLE
        }


    }

    /**
     * Focus moves to logout only on TV devices, while onItemClickTV2 moves it on any device.
     */
    override fun onItemClickTV() {
        if (StaticMethods.isTV(mainActivity)) {
            binding.llLogout?.requestFocus()
        }
    }

    override fun onItemClickTV2() {
        binding.llLogout?.requestFocus()
    }


}
