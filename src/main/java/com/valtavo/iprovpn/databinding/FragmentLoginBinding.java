/*
 * Wraps an inflated fragment_login tree so callers reach the email and password fields, the eye
 * icon and the text controls through typed fields. Both inflate overloads end in bind. bind looks
 * up each id under the root in field order, throws on the first required view not found, and
 * otherwise passes the results to the private constructor.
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
 * Holds the views of fragment_login. tvHeading and tvSignUp are optional and null whenever the
 * inflated layout has no view with that id; the rest are required.
 */
public final class FragmentLoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText etEmail;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final ImageView ivEye;

    @NonNull
    public final TextView tvForgotPassword;

    @Nullable
    public final TextView tvHeading;

    @NonNull
    public final TextView tvLogin;

    @Nullable
    public final TextView tvSignUp;

    /**
     * Stores the lookups unchanged; only bind calls it, after checking the five required views,
     * and it does no checks of its own.
     */
    private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etEmail,
            @NonNull EditText etPassword, @NonNull ImageView ivEye,
            @NonNull TextView tvForgotPassword, @Nullable TextView tvHeading,
            @NonNull TextView tvLogin, @Nullable TextView tvSignUp) {
        this.rootView = rootView;
        this.etEmail = etEmail;
        this.etPassword = etPassword;
        this.ivEye = ivEye;
        this.tvForgotPassword = tvForgotPassword;
        this.tvHeading = tvHeading;
        this.tvLogin = tvLogin;
        this.tvSignUp = tvSignUp;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach; the caller adds getRoot to a container itself.
     */
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed as false so inflate returns the new root instead of the parent, and bind
     * needs that root; attaching is then done by addView.
     */
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // id always holds the id of the lookup just made, so a break carries it to the throw. For
        // example, a layout without ivEye leaves id at R.id.ivEye and the error names it. Moving
        // an id assignment below its lookup would report the wrong view.
        missingId: {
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

            id = R.id.ivEye;
            ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
            if (ivEye == null) {
                break missingId;
            }

            id = R.id.tvForgotPassword;
            TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
            if (tvForgotPassword == null) {
                break missingId;
            }

            // tvHeading and tvSignUp set id but never break, so their value is replaced by the
            // next lookup or unused before it can be reported.
            id = R.id.tvHeading;
            TextView tvHeading = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvLogin;
            TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
            if (tvLogin == null) {
                break missingId;
            }

            id = R.id.tvSignUp;
            TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);

            // The cast runs only after every required view was found, so a root of the wrong type
            // shows up as ClassCastException rather than as the missing-view error.
            return new FragmentLoginBinding((ConstraintLayout) rootView, etEmail, etPassword, ivEye,
                    tvForgotPassword, tvHeading, tvLogin, tvSignUp);
        }
        // Only the first missing view in lookup order is reported, even when others are absent
        // too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
