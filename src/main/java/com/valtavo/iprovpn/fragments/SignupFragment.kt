/*
 * Registers a new account and, when the server accepts it, logs straight in with the same email
 * and password, stores the returned session and settings, and opens the home screen. onViewCreated
 * creates both view models and the dialog helper before it wires the click handlers and observers,
 * since the observers need those lateinit fields set. Tapping Register validates the fields, shows
 * progress and calls signup. The signup observer then reissues progress and calls login, and the
 * login observer saves everything and navigates. Each observer first hides the progress dialog, so
 * every outcome clears it.
 */
package com.valtavo.iprovpn.fragments

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.databinding.FragmentSignupBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.CustomValidation
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.LoginViewModel
import com.valtavo.iprovpn.viewmodels.SignupViewModel

class SignupFragment : BaseFragment() {
    /**
     * Both flags start false, so the first tap on an eye icon switches its field to plain text.
     */
    var isPasswordVisible = false
    var isConPasswordVisible = false
    lateinit var binding: FragmentSignupBinding
    lateinit var signupViewModel: SignupViewModel
    lateinit var mDialogBoxes: DialogsBox
    lateinit var loginViewModel: LoginViewModel

    companion object {
        fun newInstance(): SignupFragment {
            return SignupFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSignupBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These must be assigned before setObserver runs, because reading an unassigned lateinit
        // field throws.
        signupViewModel = SignupViewModel(mainActivity)
        loginViewModel = LoginViewModel(mainActivity)
        mDialogBoxes = DialogsBox()
        clickListeners()
        setObserver()
    }

    private fun setObserver() {
        // Login reuses the field contents as they are when the response arrives, not as they were
        // when Register was tapped.
        signupViewModel.mutableLiveDataSignup.observe(viewLifecycleOwner) {
            mDialogBoxes.hideProgress()
            if (it.status) {
                mDialogBoxes.showProgress(mainActivity, "", R.string.loading)
                // Only the device label differs: "android tv" on a TV, "android" otherwise. The OS
                // release and app version are sent in both cases.
                if (StaticMethods.isTV(requireActivity())) {
                    loginViewModel.loginRequest(binding.etEmail.text.toString(), binding.etPassword.text.toString(), "android tv", Build.VERSION.RELEASE, MainActivity.appVersion)
                } else {
                    loginViewModel.loginRequest(binding.etEmail.text.toString(), binding.etPassword.text.toString(), "android", Build.VERSION.RELEASE, MainActivity.appVersion)
                }
            } else {
                // A false status shows the server's own message rather than a generic one.
                SnackBarUtils.showSnackBar(view, it.message, Snackbar.LENGTH_SHORT)
            }
        }
        signupViewModel.mutableLiveDataSignupError.observe(viewLifecycleOwner) {
            mDialogBoxes.hideProgress()
            // Only a true flag shows the generic error. A false flag only dismisses the progress.
            if (it) {
                SnackBarUtils.showSnackBar(view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
            }
        }

        //AuthLoggedIn
        loginViewModel.mutableLiveDataLoginResponse.observe(viewLifecycleOwner) { response ->
            mDialogBoxes.hideProgress()
            // A null response only dismisses the progress and does nothing else.
            if (response != null) {
                if (response.status) {
                    val data = response.data
                    if (data != null) {
                        prefHelper.saveBearerToken(data.token.toString())
                        prefHelper.saveUser(data)
                        loginViewModel.sendFcmToken(prefHelper.getFcmToken())
                        val servers = data.servers
                        // Servers and WireGuard data are saved only when present, so a missing
                        // value leaves whatever was stored before.
                        if (servers != null) {
                            prefHelper.saveServerData(servers)
                        }

                        val wireGuard = data.wireguard
                        if (wireGuard != null) {
                            prefHelper.saveWireGuard(wireGuard)
                        }
                        // These reset per-account settings: ad blocking off, the protocol set to
                        // the auto title with the IKEv2 key and 0, and the split radio position
                        // set to 0 below.
                        prefHelper.saveAdBlockState(false)
                        prefHelper.saveProtocol(Protocol(AppEnum.AUTO_PROTOCOL.title, AppEnum.IKEV2_PROTOCOL.key, 0))
                        prefHelper.saveProduct(data.product!!)
                        prefHelper.saveEnabledProtocols(data.enabled_protocols);
                        prefHelper.saveAvailableProtocols(data.available_protocols);

                        // Joins the email and the current time, for example
                        // "<email>_1700000000000". A null userinfo makes the safe call yield null,
                        // which concatenates as "null_1700000000000".
                        val xPlatformToken = data.userinfo?.email + "_" + System.currentTimeMillis()
                        prefHelper.saveXPlatformToken(xPlatformToken)
                        prefHelper.saveEmail(binding.etEmail.text.toString())
                        prefHelper.savePassword(binding.etPassword.text.toString())

                        prefHelper.saveRadioBtnSplitPos(0)
                        // Navigation happens only when data is non-null. A true status with null
                        // data leaves the user on this screen with the progress hidden.
                        fragmentNavigator.replaceFragment(HomeFragment.newInstance(false))
                    }
                } else {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        loginViewModel.mutableLiveDataLoginResponseError.observe(viewLifecycleOwner) {
            mDialogBoxes.hideProgress()
            if (it) {
                SnackBarUtils.showSnackBar(view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
            }
        }
    }

    private fun clickListeners() {
        // The safe calls mean no handler is set when the binding has no eye view.
        binding.ivEye?.setOnClickListener {
            if (isPasswordVisible) {
                // hide password
                binding.ivEye?.setImageResource(R.drawable.ic_show_password)
                // The cursor is placed after the last character once the input type changes, so
                // further typing appends.
                binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                binding.etPassword.setSelection(binding.etPassword.text.toString().length)
            } else {
                // show password
                binding.ivEye?.setImageResource(R.drawable.ic_hide_password)
                binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT)
                binding.etPassword.setSelection(binding.etPassword.text.toString().length)
            }
            // The flag flips after the branch, so it describes the state now shown.
            isPasswordVisible = !isPasswordVisible
        }

        // The confirm field has its own flag, so each field toggles independently.
        binding.ivConEye?.setOnClickListener {
            if (isConPasswordVisible) {
                // hide password
                binding.ivConEye?.setImageResource(R.drawable.ic_show_password)
                binding.etConfirmPassword?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                binding.etConfirmPassword?.setSelection(binding.etConfirmPassword?.getText().toString().length)
            } else {
                // show password
                binding.ivConEye?.setImageResource(R.drawable.ic_hide_password)
                binding.etConfirmPassword?.setInputType(InputType.TYPE_CLASS_TEXT)
                binding.etConfirmPassword?.setSelection(binding.etConfirmPassword?.getText().toString().length)
            }
            isConPasswordVisible = !isConPasswordVisible
        }

        binding.ivBack.setOnClickListener {
            // Back and "login" behave the same, replacing this screen with a new login screen.
            fragmentNavigator.replaceFragment(LoginFragment.newInstance())
        }

        binding.tvLogin.setOnClickListener {
            fragmentNavigator.replaceFragment(LoginFragment.newInstance())
        }

        binding.tvRegister.setOnClickListener {
            // The && chain stops at the first failing check, in this order: email present,
            // password present, password rules, confirmation matching. The email format is tested
            // only after all of these pass.
            if (customValidation.isValidText(binding.etEmail, "Email") && customValidation.isValidText(binding.etPassword, "Password") &&
                customValidation.isValidPassword(binding.etPassword) && customValidation.isConfirmPassword(binding.etPassword, binding.etConfirmPassword)
            ) {
                if (CustomValidation.isValidEmail(binding.etEmail.text.toString())) {
                    mDialogBoxes.showProgress(mainActivity, "", R.string.loading)
                    signupViewModel.signup(binding.etEmail.text.toString(), binding.etPassword.text.toString())
                    // The inline email error is cleared only once a request is actually sent.
                    binding.etEmail.error = null
                } else {
                    // Only the format failure is set here. The validators above handle their own
                    // messages.
                    binding.etEmail.error = "email format incorrect"
                }
            }

        }

        binding.tvTerms.setOnClickListener {
            // The terms page goes on the back stack, so Back returns to this form.
            fragmentNavigator.replaceFragmentWithBackStack(WebViewFragment.newInstance("https://example-service.example/terms-of-service?device=android", getString(R.string.terms)))
        }
    }

    /**
     * Hides both the title bar and the bottom bar. This is not an override, so it runs only when
     * called.
     */
    fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.hideTitleBar()
        bottomBar.hideBottomBar()
    }

    /**
     * Intentionally empty: this screen sets no title bar.
     */
    override fun setTitleBar() {
    }
}
