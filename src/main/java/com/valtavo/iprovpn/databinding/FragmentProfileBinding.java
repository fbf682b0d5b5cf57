/*
 * Wraps an inflated fragment_profile tree in a typed holder of its name, expiry, days, logout,
 * delete and upgrade views. Both inflate overloads feed the root to bind, which walks fourteen ids
 * in field order and passes the results to the private constructor. Binding fails with a
 * NullPointerException that names the first required id not found. Otherwise the finished binding
 * is returned, and its final fields keep the references found at that moment.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_profile. Only bUpgrade, textView7 and tvPackage are required. The
 * other fields are null whenever the inflated layout has no view with that id, so callers must
 * check them before use.
 */
public final class FragmentProfileBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Null when absent, so any click listener set on it must be guarded.
     */
    @Nullable
    public final ImageView back;

    @Nullable
    public final Button btnChangePassword;

    /**
     * One of the three views whose absence makes bind throw.
     */
    @NonNull
    public final Button bUpgrade;

    @Nullable
    public final LinearLayout llLogout;

    @NonNull
    public final TextView textView7;

    @Nullable
    public final TextView tvDays;

    @Nullable
    public final TextView tvDaysName;

    @Nullable
    public final TextView tvDelete;

    @Nullable
    public final TextView tvExpiry;

    @Nullable
    public final TextView tvExpiryName;

    @Nullable
    public final TextView tvLogout;

    @Nullable
    public final TextView tvName;

    @Nullable
    public final TextView tvNameTV;

    @NonNull
    public final TextView tvPackage;

    private FragmentProfileBinding(@NonNull ConstraintLayout rootView, @Nullable ImageView back,
            @Nullable Button btnChangePassword, @NonNull Button bUpgrade,
            @Nullable LinearLayout llLogout, @NonNull TextView textView7, @Nullable TextView tvDays,
            @Nullable TextView tvDaysName, @Nullable TextView tvDelete, @Nullable TextView tvExpiry,
            @Nullable TextView tvExpiryName, @Nullable TextView tvLogout, @Nullable TextView tvName,
            @Nullable TextView tvNameTV, @NonNull TextView tvPackage) {
        this.rootView = rootView;
        this.back = back;
        this.btnChangePassword = btnChangePassword;
        this.bUpgrade = bUpgrade;
        this.llLogout = llLogout;
        this.textView7 = textView7;
        this.tvDays = tvDays;
        this.tvDaysName = tvDaysName;
        this.tvDelete = tvDelete;
        this.tvExpiry = tvExpiry;
        this.tvExpiryName = tvExpiryName;
        this.tvLogout = tvLogout;
        this.tvName = tvName;
        this.tvNameTV = tvNameTV;
        this.tvPackage = tvPackage;
    }

    /**
     * Returns the root given to bind, already cast to ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's layout_ attributes get no LayoutParams and nothing is
     * attached; the caller adds getRoot itself.
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed as false so inflate returns the new root rather than the parent; attaching
     * then happens through addView.
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ConstraintLayout, but that cast is made only at the end, after the three
     * required checks pass.
     */
    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // The label gives one exit for all three required checks. Worked case: if bUpgrade is
        // found but textView7 is not, id was last set to R.id.textView7, the break skips the
        // return, and the exception names textView7 even if tvPackage is missing too.
        missingId: {
            // back and btnChangePassword are optional, so their id writes are replaced by later
            // lookups before any break.
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);

            id = R.id.btnChangePassword;
            Button btnChangePassword = ViewBindings.findChildViewById(rootView, id);

            id = R.id.bUpgrade;
            Button bUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (bUpgrade == null) {
                break missingId;
            }

            id = R.id.llLogout;
            LinearLayout llLogout = ViewBindings.findChildViewById(rootView, id);

            id = R.id.textView7;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }

            // tvDays through tvNameTV are all optional, so this run of eight lookups can never end
            // the block early.
            id = R.id.tvDays;
            TextView tvDays = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvDaysName;
            TextView tvDaysName = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvDelete;
            TextView tvDelete = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvExpiry;
            TextView tvExpiry = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvExpiryName;
            TextView tvExpiryName = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvLogout;
            TextView tvLogout = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvNameTV;
            TextView tvNameTV = ViewBindings.findChildViewById(rootView, id);

            // Last required check, so failing here means bUpgrade and textView7 were both present.
            id = R.id.tvPackage;
            TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
            if (tvPackage == null) {
                break missingId;
            }

            // Eleven of the fourteen views passed here may be null.
            return new FragmentProfileBinding((ConstraintLayout) rootView, back, btnChangePassword,
                    bUpgrade, llLogout, textView7, tvDays, tvDaysName, tvDelete, tvExpiry,
                    tvExpiryName, tvLogout, tvName, tvNameTV, tvPackage);
        }
        // Converts the numeric id into its full resource name so the message says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it propagates out of bind and both inflate overloads without a throws
        // clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
