/*
 * Wraps an inflated fragment_signup tree so callers reach the email, password and confirm-password
 * fields, the eye icons, the back arrow and the text actions through typed fields. Both inflate
 * overloads build the tree and pass its root to bind. bind looks up nine ids in field order and
 * stops at the first required one that is absent. Otherwise it hands every result to the private
 * constructor. Code that wires a confirm-password check or a visibility toggle must handle those
 * fields being null.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_signup. etConfirmPassword, ivConEye and ivEye are optional and null
 * whenever the inflated layout has no view with that id; the rest are required.
 */
public final class FragmentSignupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final EditText etConfirmPassword;

    @NonNull
    public final EditText etEmail;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final ImageView ivBack;

    @Nullable
    public final ImageView ivConEye;

    @Nullable
    public final ImageView ivEye;

    @NonNull
    public final TextView tvLogin;

    @NonNull
    public final TextView tvRegister;

    @NonNull
    public final TextView tvTerms;

    /**
     * Stores the nine lookups in field order without checks; only bind calls it, after the six
     * required views were found.
     */
    private FragmentSignupBinding(@NonNull ConstraintLayout rootView,
            @Nullable EditText etConfirmPassword, @NonNull EditText etEmail,
            @NonNull EditText etPassword, @NonNull ImageView ivBack, @Nullable ImageView ivConEye,
            @Nullable ImageView ivEye, @NonNull TextView tvLogin, @NonNull TextView tvRegister,
            @NonNull TextView tvTerms) {
        this.rootView = rootView;
        this.etConfirmPassword = etConfirmPassword;
        this.etEmail = etEmail;
        this.etPassword = etPassword;
        this.ivBack = ivBack;
        this.ivConEye = ivConEye;
        this.ivEye = ivEye;
        this.tvLogin = tvLogin;
        this.tvRegister = tvRegister;
        this.tvTerms = tvTerms;
    }

    /**
     * Returns the root passed to bind, already cast to ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no LayoutParams from its layout_ attributes and is
     * not attached.
     */
    @NonNull
    public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed as false so LayoutInflater returns the new root, not the parent; the root
     * is attached with addView afterwards.
     */
    @NonNull
    public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_signup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ConstraintLayout; the cast is the last step, after every required check.
     */
    @NonNull
    public static FragmentSignupBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // Each lookup records its id first, so a break reports the view that failed. Worked case:
        // with etEmail absent, id is R.id.etEmail at the break, the return is skipped, and the
        // message names etEmail.
        missingId: {
            // Optional and looked up first, so a layout without it still binds; its id is
            // overwritten by etEmail's before any break.
            id = R.id.etConfirmPassword;
            EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);

            id = R.id.etEmail;
            EditText etEmail = ViewBindings.findChildViewById(rootView, id);
            if (etEmail == null) {
                break missingId;
            }

            id = R.id.etPassword;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            // ivConEye and ivEye are optional although etPassword is required, so a password field
            // can bind without its toggle icon.
            id = R.id.ivConEye;
            ImageView ivConEye = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivEye;
            ImageView ivEye = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvLogin;
            TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
            if (tvLogin == null) {
                break missingId;
            }

            id = R.id.tvRegister;
            TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
            if (tvRegister == null) {
                break missingId;
            }

            id = R.id.tvTerms;
            TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
            if (tvTerms == null) {
                break missingId;
            }

            // Reached only when etEmail, etPassword, ivBack, tvLogin, tvRegister and tvTerms were
            // all found.
            return new FragmentSignupBinding((ConstraintLayout) rootView, etConfirmPassword,
                    etEmail, etPassword, ivBack, ivConEye, ivEye, tvLogin, tvRegister, tvTerms);
        }
        // Turns the numeric id into its full resource name, naming the first missing view in
        // lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it propagates through bind and both inflate overloads to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
