/*
 * Wraps one inflated fragment_home tree in a typed holder, so callers reach its views through
 * fields instead of repeated id lookups. Either inflate overload builds the tree and hands the
 * root to bind. bind can also be called directly on a tree inflated elsewhere. It looks up each
 * child by id, collects the results in locals and passes them all to the private constructor. Nine
 * required views abort binding with an exception naming the first missing id. Every field is
 * final, so a binding keeps the view references found at bind time.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_home. ip, premium and tvConnectionStatus are optional and null
 * whenever the inflated layout has no view with that id; the rest are required.
 */
public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot; typed as ConstraintLayout because bind casts the
     * given root to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar connectingProgress;

    @NonNull
    public final ImageView hamburger;

    /**
     * Stays null when no view has this id, so any text update on it needs a null check first.
     */
    @Nullable
    public final TextView ip;

    @NonNull
    public final ImageView ivConnect;

    @NonNull
    public final ImageView ivCountry;

    @NonNull
    public final LinearLayout llServer;

    @NonNull
    public final LinearLayout llSmartConnect;

    @Nullable
    public final TextView premium;

    @Nullable
    public final TextView tvConnectionStatus;

    @NonNull
    public final TextView tvLocation;

    @NonNull
    public final TextView tvPackage;

    @NonNull
    public final TextView tvServer;

    private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar connectingProgress, @NonNull ImageView hamburger,
            @Nullable TextView ip, @NonNull ImageView ivConnect, @NonNull ImageView ivCountry,
            @NonNull LinearLayout llServer, @NonNull LinearLayout llSmartConnect,
            @Nullable TextView premium, @Nullable TextView tvConnectionStatus,
            @NonNull TextView tvLocation, @NonNull TextView tvPackage, @NonNull TextView tvServer) {
        this.rootView = rootView;
        this.connectingProgress = connectingProgress;
        this.hamburger = hamburger;
        this.ip = ip;
        this.ivConnect = ivConnect;
        this.ivCountry = ivCountry;
        this.llServer = llServer;
        this.llSmartConnect = llSmartConnect;
        this.premium = premium;
        this.tvConnectionStatus = tvConnectionStatus;
        this.tvLocation = tvLocation;
        this.tvPackage = tvPackage;
        this.tvServer = tvServer;
    }

    /**
     * Returns the same object bind was given, cast to ConstraintLayout, on every call.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): with no parent, the root's layout_ attributes get no
     * LayoutParams, and the caller must add getRoot to a container itself.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing attach as false makes LayoutInflater return the new root rather than the parent,
     * which is what bind needs.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds the expected ids. rootView must itself be a
     * ConstraintLayout, or the final cast throws ClassCastException, and that cast runs only after
     * every required lookup succeeds.
     */
    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // Each step stores its id in id before the lookup, and breaks out of this block if a
        // required view is absent. The break skips the return and lands on the throw with id still
        // naming that view. For example, if hamburger is missing, id is R.id.hamburger at the
        // break and the message names it.
        missingId: {
            id = R.id.connectingProgress;
            ProgressBar connectingProgress = ViewBindings.findChildViewById(rootView, id);
            if (connectingProgress == null) {
                break missingId;
            }

            id = R.id.hamburger;
            ImageView hamburger = ViewBindings.findChildViewById(rootView, id);
            if (hamburger == null) {
                break missingId;
            }

            // No null check, so a missing ip is passed on as null; its id write is replaced by the
            // next lookup before any break can read it.
            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivConnect;
            ImageView ivConnect = ViewBindings.findChildViewById(rootView, id);
            if (ivConnect == null) {
                break missingId;
            }

            id = R.id.ivCountry;
            ImageView ivCountry = ViewBindings.findChildViewById(rootView, id);
            if (ivCountry == null) {
                break missingId;
            }

            id = R.id.llServer;
            LinearLayout llServer = ViewBindings.findChildViewById(rootView, id);
            if (llServer == null) {
                break missingId;
            }

            id = R.id.llSmartConnect;
            LinearLayout llSmartConnect = ViewBindings.findChildViewById(rootView, id);
            if (llSmartConnect == null) {
                break missingId;
            }

            // premium and tvConnectionStatus are optional in the same way and can never end the
            // block early.
            id = R.id.premium;
            TextView premium = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvConnectionStatus;
            TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvLocation;
            TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation == null) {
                break missingId;
            }

            id = R.id.tvPackage;
            TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
            if (tvPackage == null) {
                break missingId;
            }

            id = R.id.tvServer;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);
            if (tvServer == null) {
                break missingId;
            }

            // Reached only when all nine required lookups returned non-null.
            return new FragmentHomeBinding((ConstraintLayout) rootView, connectingProgress,
                    hamburger, ip, ivConnect, ivCountry, llServer, llSmartConnect, premium,
                    tvConnectionStatus, tvLocation, tvPackage, tvServer);
        }
        // getResourceName turns the numeric id into its full package:type/entry name. If several
        // views are absent, only the first in lookup order is reported.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it needs no throws clause, and it escapes from bind and from both inflate
        // overloads.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
