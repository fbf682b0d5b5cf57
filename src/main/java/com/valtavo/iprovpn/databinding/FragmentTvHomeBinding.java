/*
 * Binds the TV home layout. inflate() builds the tree detached, can add it to the parent, and
 * hands the root to bind(). bind() looks up fifteen child views by id in a fixed order, and only
 * the lookup of mainBrowserFragment can stop the binding. Every other result, present or null,
 * goes straight to the private constructor. The binding only keeps those references.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Holds the views of fragment_tv_home. Only the mainBrowserFragment container is required. The
 * other fields are null whenever the inflated layout has no view with that id, so callers must
 * check them before use.
 */
public final class FragmentTvHomeBinding implements ViewBinding {
    /**
     * bind() casts the given view to ConstraintLayout after the lookups, so a root of any other
     * type throws ClassCastException even when mainBrowserFragment is present.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final ProgressBar connectingProgress;

    /**
     * Bound from R.id.fav_logo. Several fields are spelled differently from their ids
     * (ll_ivConnect, profile_logo, question_logo, rocket_logo, settings_logo), which matters when
     * searching the layout files.
     */
    @Nullable
    public final ImageView favLogo;

    @Nullable
    public final TextView ip;

    @Nullable
    public final ImageView ivConnect;

    @Nullable
    public final ImageView ivConnectStatus;

    @Nullable
    public final ImageView ivCountry;

    @Nullable
    public final LinearLayout llIvConnect;

    @Nullable
    public final LinearLayout llSmartConnect;

    /**
     * The one field bind() guarantees to be non-null, since its lookup is the only one followed by
     * a null check.
     */
    @NonNull
    public final FrameLayout mainBrowserFragment;

    @Nullable
    public final ImageView profileLogo;

    @Nullable
    public final ImageView questionLogo;

    @Nullable
    public final ImageView rocketLogo;

    @Nullable
    public final ImageView settingsLogo;

    @Nullable
    public final TextView tvPackage;

    @Nullable
    public final TextView tvServer;

    /**
     * Private. bind() is the only caller, and it passes every lookup unchecked except
     * mainBrowserFragment.
     */
    private FragmentTvHomeBinding(@NonNull ConstraintLayout rootView,
            @Nullable ProgressBar connectingProgress, @Nullable ImageView favLogo,
            @Nullable TextView ip, @Nullable ImageView ivConnect,
            @Nullable ImageView ivConnectStatus, @Nullable ImageView ivCountry,
            @Nullable LinearLayout llIvConnect, @Nullable LinearLayout llSmartConnect,
            @NonNull FrameLayout mainBrowserFragment, @Nullable ImageView profileLogo,
            @Nullable ImageView questionLogo, @Nullable ImageView rocketLogo,
            @Nullable ImageView settingsLogo, @Nullable TextView tvPackage,
            @Nullable TextView tvServer) {
        this.rootView = rootView;
        this.connectingProgress = connectingProgress;
        this.favLogo = favLogo;
        this.ip = ip;
        this.ivConnect = ivConnect;
        this.ivConnectStatus = ivConnectStatus;
        this.ivCountry = ivCountry;
        this.llIvConnect = llIvConnect;
        this.llSmartConnect = llSmartConnect;
        this.mainBrowserFragment = mainBrowserFragment;
        this.profileLogo = profileLogo;
        this.questionLogo = questionLogo;
        this.rocketLogo = rocketLogo;
        this.settingsLogo = settingsLogo;
        this.tvPackage = tvPackage;
        this.tvServer = tvServer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTvHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root's layout_ attributes do not become LayoutParams and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTvHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_tv_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The inflated root goes through the same checks as a view inflated elsewhere and passed
        // to bind() directly.
        return bind(root);
    }

    @NonNull
    public static FragmentTvHomeBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // The only break in this block follows the mainBrowserFragment lookup, so id always equals
        // R.id.mainBrowserFragment whenever control reaches the throw below.
        missingId: {
            id = R.id.connectingProgress;
            // findChildViewById searches the descendants of rootView, not rootView itself, and
            // returns null when nothing matches, so this local may be null.
            ProgressBar connectingProgress = ViewBindings.findChildViewById(rootView, id);

            id = R.id.fav_logo;
            ImageView favLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivConnect;
            ImageView ivConnect = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivConnectStatus;
            ImageView ivConnectStatus = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivCountry;
            ImageView ivCountry = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ll_ivConnect;
            LinearLayout llIvConnect = ViewBindings.findChildViewById(rootView, id);

            id = R.id.llSmartConnect;
            LinearLayout llSmartConnect = ViewBindings.findChildViewById(rootView, id);

            id = R.id.mainBrowserFragment;
            FrameLayout mainBrowserFragment = ViewBindings.findChildViewById(rootView, id);
            // The lookups above have already run. For example, a layout missing both ip and
            // mainBrowserFragment throws here and names only mainBrowserFragment, since ip is
            // never checked.
            if (mainBrowserFragment == null) {
                break missingId;
            }

            // Lookups from here on run only once the required container was found.
            id = R.id.profile_logo;
            ImageView profileLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.question_logo;
            ImageView questionLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rocket_logo;
            ImageView rocketLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.settings_logo;
            ImageView settingsLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvPackage;
            TextView tvPackage = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvServer;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);

            // Reached with mainBrowserFragment non-null, while any of the other fourteen views may
            // be null.
            return new FragmentTvHomeBinding((ConstraintLayout) rootView, connectingProgress,
                    favLogo, ip, ivConnect, ivConnectStatus, ivCountry, llIvConnect, llSmartConnect,
                    mainBrowserFragment, profileLogo, questionLogo, rocketLogo, settingsLogo,
                    tvPackage, tvServer);
        }
        // getResourceName turns the id back into its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
