package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.ui.views.TitleBar;

/**
 * Holds the views of activity_main: the drawer (the root), the title bar, the fragment container,
 * the progress bar and the navigation view with its footer. All of them are required.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawer;

    @NonNull
    public final TitleBar headerMain;

    @NonNull
    public final FrameLayout mainFrameLayout;

    @NonNull
    public final TextView navFooterTextview;

    @NonNull
    public final NavigationView navView;

    @NonNull
    public final ProgressBar progressBar;

    private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
            @NonNull TitleBar headerMain, @NonNull FrameLayout mainFrameLayout,
            @NonNull TextView navFooterTextview, @NonNull NavigationView navView,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.drawer = drawer;
        this.headerMain = headerMain;
        this.mainFrameLayout = mainFrameLayout;
        this.navFooterTextview = navFooterTextview;
        this.navView = navView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        missingId: {
            // The root carries this id, so it is taken by cast rather than lookup.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = R.id.header_main;
            TitleBar headerMain = ViewBindings.findChildViewById(rootView, id);
            if (headerMain == null) {
                break missingId;
            }

            id = R.id.mainFrameLayout;
            FrameLayout mainFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainFrameLayout == null) {
                break missingId;
            }

            id = R.id.nav_footer_textview;
            TextView navFooterTextview = ViewBindings.findChildViewById(rootView, id);
            if (navFooterTextview == null) {
                break missingId;
            }

            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new ActivityMainBinding((DrawerLayout) rootView, drawer, headerMain,
                    mainFrameLayout, navFooterTextview, navView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
