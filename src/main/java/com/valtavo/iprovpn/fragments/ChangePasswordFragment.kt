/*
 * Shows a change-password form with three fields, each of which an eye icon switches between
 * masked and plain text, and a save button that checks the fields and asks ChangePasswordViewModel
 * to change the password. The view model is built in onViewCreated, after the binding exists, and
 * both clickListeners and setObserver depend on it. A progress dialog is shown before the request
 * and hidden by either observer. On success the stored preferences are cleared and the login
 * screen is opened, added on TV and replaced elsewhere.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.databinding.FragmentChangePasswordBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.ChangePasswordViewModel

class ChangePasswordFragment : BaseFragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentChangePasswordBinding
    lateinit var changePasswordViewModel : ChangePasswordViewModel
    /**
     * Each flag says whether its field shows plain text; false matches a masked field at start.
     */
    var isCurrentPasswordVisible = false
    var isNewPasswordVisible = false
    var isConfirmNewPasswordVisible = false
    /**
     * Created in onViewCreated, so it is null until then and the safe calls skip it.
     */
    var mDialogBoxes: DialogsBox? = null

    companion object {
        fun newInstance(): ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }

    /**
     * No title bar setup is done for this screen.
     */
    override fun setTitleBar() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentChangePasswordBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built directly from the activity, so each time the view is created a new instance is
        // made.
        changePasswordViewModel = ChangePasswordViewModel(mainActivity)
        mDialogBoxes = DialogsBox()
        // Both calls read changePasswordViewModel, so it must be assigned before them.
        clickListeners()
        setObserver()
    }

    fun clickListeners() {
        binding.back.setOnClickListener {
            fragmentNavigator.popBackStack()
        }
        // When the field is plain it goes back to the masked password variation, otherwise to
        // plain text. Changing inputType can move the cursor, so setSelection puts it back at the
        // end. The flag flips last so it describes the new state: from false, one tap shows plain
        // text and sets it true.
        binding.ivEye.setOnClickListener {
            if (isCurrentPasswordVisible) {
                binding.ivEye.setImageResource(R.drawable.ic_show_password)
                binding.etCurrentPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.etCurrentPassword.setSelection(binding.etCurrentPassword.text.toString().length)
            } else {
                binding.ivEye.setImageResource(R.drawable.ic_hide_password)
                binding.etCurrentPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etCurrentPassword.setSelection(binding.etCurrentPassword.text.toString().length)
            }
            isCurrentPasswordVisible = !isCurrentPasswordVisible
        }
        // Same toggle as above for the new password field.
        binding.ivEye2.setOnClickListener {
            if (isNewPasswordVisible) {
                binding.ivEye2.setImageResource(R.drawable.ic_show_password)
                binding.etNewPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.etNewPassword.setSelection(binding.etNewPassword.text.toString().length)
            } else {
                binding.ivEye2.setImageResource(R.drawable.ic_hide_password)
                binding.etNewPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etNewPassword.setSelection(binding.etNewPassword.text.toString().length)
            }
            isNewPasswordVisible = !isNewPasswordVisible
        }
        // Same toggle for the confirm field.
        binding.ivEye3.setOnClickListener {
            if (isConfirmNewPasswordVisible) {
                binding.ivEye3.setImageResource(R.drawable.ic_show_password)
                binding.etConfirmNewPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.etConfirmNewPassword.setSelection(binding.etConfirmNewPassword.text.toString().length)
            } else {
                binding.ivEye3.setImageResource(R.drawable.ic_hide_password)
                binding.etConfirmNewPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etConfirmNewPassword.setSelection(binding.etConfirmNewPassword.text.toString().length)
            }
            isConfirmNewPasswordVisible = !isConfirmNewPasswordVisible
        }

        // The first empty field wins and only its message is shown: with current "abc" and new
        // empty, only new_pass_req appears. This handler checks only that each value is non-empty;
        // all three go to the view model as typed.
        binding.btnSave.setOnClickListener {
            val currentPassword = binding.etCurrentPassword.text.toString()
            val newPassword = binding.etNewPassword.text.toString()
            val confirmPassword = binding.etConfirmNewPassword.text.toString()

            if (currentPassword.isEmpty()) {
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.current_pass_req),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.red
                )
            } else if (newPassword.isEmpty()) {
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.new_pass_req),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.red
                )
            } else if (confirmPassword.isEmpty()) {
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.confirm_new_pass_req),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.red
                )
            } else {
                // Shown before the request; each observer hides it when a reply or error comes
                // back.
                mDialogBoxes?.showProgress(mainActivity, "", R.string.loading)
                changePasswordViewModel.changePassword(currentPassword, newPassword, confirmPassword)
            }
        }
    }

    fun setObserver() {
        // Observed with this fragment's view as lifecycle owner, so a reply that comes after the
        // view is gone is not delivered.
        changePasswordViewModel.changePasswordResponse.observe(viewLifecycleOwner) {
            Log.d(
                "changePasswordResponse",
                "changePasswordResponse: " + it.status + " " + it.message
            )
            // Hidden on every reply, whatever its status.
            mDialogBoxes?.hideProgress()
            // status must be non-null; !! throws NullPointerException if the reply lacks it.
            if (it.status!!){
                // The trailing block goes to SnackBarUtils, and in it the stored data is cleared
                // and the login screen opened.
                SnackBarUtils.showSnackBar(
                    view,
                    it.message ?: getString(R.string.success),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.switch_green
                ) {
                    // Removes everything prefHelper holds before the login screen opens.
                    prefHelper.clearAll()
                    // On TV the login screen is added on top; on other devices it replaces the
                    // current one.
                    if (StaticMethods.isTV(mainActivity)){
                        fragmentNavigator.addFragment(LoginFragment.newInstance())
                    }else{
                        fragmentNavigator.replaceFragment(LoginFragment.newInstance())
                    }

                }
            } else {
                // Uses the server's message when present, otherwise a generic error text.
                SnackBarUtils.showSnackBar(
                    view,
                    it.message ?: getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.red
                )
            }
        }

        // Only a true value hides the dialog and shows the generic error; false is just logged.
        changePasswordViewModel.changePasswordResponseError.observe(viewLifecycleOwner) {
            Log.d("changePasswordResponse", "changePasswordResponseError: " + it)
            if (it){
                mDialogBoxes?.hideProgress()
                SnackBarUtils.showSnackBar(
                    view,
                    getString(R.string.something_went_wrong),
                    Snackbar.LENGTH_SHORT,
                    colorId = R.color.red
                )
            }
        }
    }
}
