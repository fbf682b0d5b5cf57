/*
 * Lets a user request a password reset by email. The send button checks that the field is not
 * empty, shows a progress dialog and calls forgotPassword on LoginViewModel. The observer
 * registered in setObserver hides that dialog and shows a green or red snackbar, depending on the
 * response status. onViewCreated creates the view model and dialog before wiring listeners and the
 * observer, because both depend on them.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.databinding.FragmentForgotPasswordBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.viewmodels.LoginViewModel

class ForgotPasswordFragment : BaseFragment() {

    lateinit var binding: FragmentForgotPasswordBinding
    lateinit var loginViewModel: LoginViewModel
    /**
     * Nullable, and every call goes through ?., so if it is null the progress dialog is neither
     * shown nor hidden, and nothing fails.
     */
    var mDialogsBox: DialogsBox? = null

    companion object {
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentForgotPasswordBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginViewModel = LoginViewModel(getMainActivity())
        mDialogsBox = DialogsBox()

        // region Calling Methods
        clickListeners()
        setObserver()
        // endregion

    }

    fun clickListeners() {
        binding.back.setOnClickListener { fragmentNavigator.popBackStack() }
        binding.btnSendCode.setOnClickListener {
            val email = binding.etEmail.text.toString()
            // Only emptiness is checked here, so an input of spaces alone still sends a request.
            if (email.isNotEmpty()) {
                mDialogsBox?.showProgress(getMainActivity(), "", R.string.loading)
                loginViewModel.forgotPassword(email)
            } else {
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.email_field_req),
                    Snackbar.LENGTH_SHORT,
                    R.color.red
                )
            }
        }
    }

    fun setObserver() {
        // The activity is the lifecycle owner, so this observer's lifetime follows the activity
        // rather than this fragment's view.
        loginViewModel.forgotPasswordResponse.observe(getMainActivity()) {
            mDialogsBox?.hideProgress()
            // When the server message is null, a local string is used instead: success text in
            // this branch and a generic error in the other.
            if (it.status) {
                // The lambda handed to SnackBarUtils pops back to the previous screen. When it
                // runs is decided by that helper.
                SnackBarUtils.showSnackBar(
                    view,
                    it.message ?: getString(R.string.success),
                    Snackbar.LENGTH_SHORT,
                    R.color.switch_green
                ) { fragmentNavigator.popBackStack() }
            } else {
                SnackBarUtils.showSnackBar(
                    view,
                    it.message ?: getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_SHORT,
                    R.color.red
                )
            }
        }
    }

    override fun setTitleBar() {

    }
}
