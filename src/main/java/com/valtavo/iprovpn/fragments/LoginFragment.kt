/*
 * Runs the sign-in screen. It validates email and password, sends a login request tagged "android
 * tv" or "android" with the OS release and app version, and on success stores the session in
 * prefHelper before replacing itself with the TV or phone home screen. onViewCreated builds the
 * view models and dialog, wires listeners and observers, then locks the navigation drawer closed.
 * Two LiveData streams report the outcome: one carries the response and the other a boolean error
 * flag. Both hide the progress dialog that was shown when login was tapped.
 */
package com.valtavo.iprovpn.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentLoginBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.tv.fragments.TvHomeFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.LoginViewModel
import com.valtavo.iprovpn.viewmodels.NotificationViewModel

class LoginFragment : BaseFragment() {

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    lateinit var binding: FragmentLoginBinding
    /**
     * Starts false to match the masked password field. The eye button flips it after each toggle.
     */
    var isPasswordVisible = false
    lateinit var loginViewModel: LoginViewModel
    var mDialogBoxes: DialogsBox? = null
    lateinit var notificationViewModel: NotificationViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets the activity window's background to white.
        requireActivity().window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Passing the container with attach=false lets the layout use parent params without adding
        // itself; the fragment manager attaches the root later.
        binding = FragmentLoginBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginViewModel = LoginViewModel(getMainActivity())
        notificationViewModel = NotificationViewModel(getMainActivity())
        mDialogBoxes = DialogsBox()

        // region Calling Methods
        clickListeners()
        setObserver()
        // endregion

        // region Disable Drawer
        getMainActivity().binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // endregion
    }

    private fun setObserver() {
        // tvHeading and tvSignUp are nullable bindings, so they exist only in some layout variants
        // and are touched through ?. here. HtmlCompat turns the markup into styled text, and
        // noTrailingWhiteLines is applied to the result before it is set.
        binding.tvHeading?.text = StaticMethods.noTrailingWhiteLines(
            HtmlCompat.fromHtml(
                "<h3> <span style=\"color:#FFFFFF\">Welcome to</span><br/><span style=\"color:#8376DD\"> i</span><span style=\"color:#FFFFFF\">Pro</span><span style=\"color:#8376DD\">VPN<span></h3>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        )
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        loginViewModel.mutableLiveDataLoginResponse.observe(viewLifecycleOwner) {
            mDialogBoxes?.hideProgress()
            // A null response is ignored apart from hiding the dialog.
            if (it != null) {
                if (it.status) {
                    // If a successful response has no data, nothing is saved and the screen does
                    // not navigate.
                    val data = it.data

                    data?.let { item ->
                        prefHelper.saveUser(item)
                        prefHelper.saveBearerToken(item.token.toString())

                        // Saving product information
                        if (item.product != null) {
                            prefHelper.saveProduct(item.product!!)
                        }
                        // Built as email, underscore, current epoch milliseconds: email x at time
                        // 1000 ms gives "x_1000". A null userinfo puts the text "null" in place of
                        // the email.
                        prefHelper.saveXPlatformToken("${item.userinfo?.email}_${System.currentTimeMillis()}")

                        // Resetting saved split radio button position
                        prefHelper.saveRadioBtnSplitPos(0)

                        // Saving WireGuard Response
                        if (item.wireguard != null)
                            // Product, WireGuard and server data are saved only when present, so
                            // stale values from an earlier login are not overwritten on null.
                            prefHelper.saveWireGuard(item.wireguard!!)

                        // Saving user's email and password
                        prefHelper.saveEmail(binding.etEmail.text.toString())
                        // The stored credentials are read from the input fields, not from the
                        // response.
                        prefHelper.savePassword(binding.etPassword.text.toString())

                        // Saving servers in preference
                        if (item.servers != null) {
                            prefHelper.saveServerData(item.servers!!)
                        }

                        // Set ad_block state false by default when user logged in
                        prefHelper.saveAdBlockState(false)

                        //region Get Notifications
                        notificationViewModel.notifications()
                        //endregion

                        // Saving default Protocol Settings
                        prefHelper.saveProtocol(Protocol(AppEnum.AUTO_PROTOCOL.title, AppEnum.IKEV2_PROTOCOL.key, 0))

                        // Saving available protocols
                        prefHelper.saveAvailableProtocols(item.available_protocols)

                        // Saving enabled protocols
                        prefHelper.saveEnabledProtocols(item.enabled_protocols)


                        // Sending FCM Token to backend
                        val fcmToken = prefHelper.getFcmToken()
                        // Reads the stored FCM token and sends it through the login view model.
                        loginViewModel.sendFcmToken(fcmToken)


                        // TV devices get TvHomeFragment with its isTvHome flag set. Other devices
                        // get HomeFragment created with false.
                        if (StaticMethods.isTV(getMainActivity())) {
                            fragmentNavigator.replaceFragment(TvHomeFragment.newInstance())
                            TvHomeFragment.isTvHome = true
                        } else {
                            fragmentNavigator.replaceFragment(HomeFragment.newInstance(false))
                        }
                    }
                } else {
                    // A response with status false shows the server message as a short toast.
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // A true flag shows a generic error. A false flag only hides the dialog.
        loginViewModel.mutableLiveDataLoginResponseError.observe(viewLifecycleOwner) {
            mDialogBoxes?.hideProgress()
            if (it) {
                Toast.makeText(
                    requireContext(),
                    R.string.something_went_wrong, Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun clickListeners() {
        binding.ivEye.setOnClickListener {
            if (isPasswordVisible) {
                binding.ivEye.setImageResource(R.drawable.ic_show_password)
                // Restores the masked variation. Changing inputType resets the cursor, so
                // setSelection moves it back to the end of the text in both branches.
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.etPassword.setSelection(binding.etPassword.text.toString().length)
            } else {
                binding.ivEye.setImageResource(R.drawable.ic_hide_password)
                // Plain text class without the password variation, so the characters become
                // visible.
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etPassword.setSelection(binding.etPassword.text.toString().length)
            }
            isPasswordVisible = !isPasswordVisible
        }

        binding.tvSignUp?.setOnClickListener {
            // Signup and forgot-password screens go on the back stack so Back returns here.
            fragmentNavigator.replaceFragmentWithBackStack(SignupFragment.newInstance())
        }

        binding.tvLogin.setOnClickListener {
            // && short-circuits: the password is validated only after the email passes.
            if (customValidation.isValidText(
                    binding.etEmail,
                    "Email"
                )
                && customValidation.isValidText(
                    binding.etPassword,
                    "Password"
                )
            ) {


                mDialogBoxes?.showProgress(getMainActivity(), "", R.string.loading)
                // Only the platform tag differs between the two requests.
                if (StaticMethods.isTV(requireActivity())) {
                    loginViewModel.loginRequest(
                        binding.etEmail.text.toString(),
                        binding.etPassword.text.toString(),
                        "android tv",
                        Build.VERSION.RELEASE,
                        MainActivity.appVersion
                    )
                } else {
                    loginViewModel.loginRequest(
                        binding.etEmail.text.toString(),
                        binding.etPassword.text.toString(),
                        "android",
                        Build.VERSION.RELEASE,
                        MainActivity.appVersion
                    )
                }
            }
        }

        binding.tvForgotPassword.setOnClickListener {
            fragmentNavigator.replaceFragmentWithBackStack(ForgotPasswordFragment.newInstance())
        }
    }

    /**
     * Hides both the title bar and the bottom bar for the login screen.
     */
    fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.hideTitleBar()
        bottomBar.hideBottomBar()
    }

    /**
     * Empty override: this screen sets no title bar content.
     */
    override fun setTitleBar() {

    }
}
