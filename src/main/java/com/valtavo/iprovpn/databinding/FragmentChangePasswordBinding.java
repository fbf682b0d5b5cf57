/*
 * Wraps an inflated fragment_change_password tree. inflate builds the views from the layout and
 * hands the root to bind. bind looks up each child by id in a fixed order and passes the results
 * to the private constructor, which stores them in final fields. A binding is therefore complete
 * and unchanging once bind returns, and inflate or bind is the only way to obtain one.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_change_password: the three password fields, their eye toggles,
 * the back arrow and the save button. All of them are required.
 */
public final class FragmentChangePasswordBinding implements ViewBinding {
    /**
     * Exposed through getRoot; bind casts the root to ConstraintLayout without a check.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final EditText etConfirmNewPassword;

    @NonNull
    public final EditText etCurrentPassword;

    @NonNull
    public final EditText etNewPassword;

    @NonNull
    public final ImageView ivEye;

    @NonNull
    public final ImageView ivEye2;

    @NonNull
    public final ImageView ivEye3;

    /**
     * Only bind calls this, after every lookup has returned a view.
     */
    private FragmentChangePasswordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView back, @NonNull Button btnSave,
            @NonNull EditText etConfirmNewPassword, @NonNull EditText etCurrentPassword,
            @NonNull EditText etNewPassword, @NonNull ImageView ivEye, @NonNull ImageView ivEye2,
            @NonNull ImageView ivEye3) {
        this.rootView = rootView;
        this.back = back;
        this.btnSave = btnSave;
        this.etConfirmNewPassword = etConfirmNewPassword;
        this.etCurrentPassword = etCurrentPassword;
        this.etNewPassword = etNewPassword;
        this.ivEye = ivEye;
        this.ivEye2 = ivEye2;
        this.ivEye3 = ivEye3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no layout params from a parent and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        // Each failed lookup breaks out of this block with id still holding the id it was looking
        // for; reaching the return means all eight views were found.
        missingId: {
            // Lookups run in this order, so when both btnSave and ivEye3 are missing the error
            // names btnSave.
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.btnSave;
            Button btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.etConfirmNewPassword;
            EditText etConfirmNewPassword = ViewBindings.findChildViewById(rootView, id);
            if (etConfirmNewPassword == null) {
                break missingId;
            }

            id = R.id.etCurrentPassword;
            EditText etCurrentPassword = ViewBindings.findChildViewById(rootView, id);
            if (etCurrentPassword == null) {
                break missingId;
            }

            id = R.id.etNewPassword;
            EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
            if (etNewPassword == null) {
                break missingId;
            }

            id = R.id.ivEye;
            ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
            if (ivEye == null) {
                break missingId;
            }

            id = R.id.ivEye2;
            ImageView ivEye2 = ViewBindings.findChildViewById(rootView, id);
            if (ivEye2 == null) {
                break missingId;
            }

            id = R.id.ivEye3;
            ImageView ivEye3 = ViewBindings.findChildViewById(rootView, id);
            if (ivEye3 == null) {
                break missingId;
            }

            // The cast comes only after all lookups, so a root of another type passes every lookup
            // and then throws ClassCastException here.
            return new FragmentChangePasswordBinding((ConstraintLayout) rootView, back, btnSave,
                    etConfirmNewPassword, etCurrentPassword, etNewPassword, ivEye, ivEye2, ivEye3);
        }
        // getResourceName yields the full "package:id/name" form, which the message carries.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
