/*
 * Wraps an inflated fragment_favorite tree. inflate builds the views from the layout and passes
 * the root to bind, which looks up six children by id. The private constructor then stores them in
 * final fields. Only one lookup can end bind early; every other result is stored as found,
 * including null.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_favorite. Only rvListFav is required; the other fields are null
 * whenever the inflated layout has no view with that id, so callers must check them.
 */
public final class FragmentFavoriteBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final ImageView back;

    @Nullable
    public final ImageView ivEmptyList;

    /**
     * The one field bind guarantees non-null; every other view may be absent from the inflated
     * layout.
     */
    @NonNull
    public final RecyclerView rvListFav;

    @Nullable
    public final RecyclerView rvListSearchFav;

    @Nullable
    public final SearchView svServers;

    @Nullable
    public final TextView tvEmptyList;

    private FragmentFavoriteBinding(@NonNull ConstraintLayout rootView, @Nullable ImageView back,
            @Nullable ImageView ivEmptyList, @NonNull RecyclerView rvListFav,
            @Nullable RecyclerView rvListSearchFav, @Nullable SearchView svServers,
            @Nullable TextView tvEmptyList) {
        this.rootView = rootView;
        this.back = back;
        this.ivEmptyList = ivEmptyList;
        this.rvListFav = rvListFav;
        this.rvListSearchFav = rvListSearchFav;
        this.svServers = svServers;
        this.tvEmptyList = tvEmptyList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFavoriteBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        missingId: {
            // These lookups still set id, but the only break sits after the rvListFav lookup, so a
            // failure always reports R.id.rvListFav.
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivEmptyList;
            ImageView ivEmptyList = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rvListFav;
            RecyclerView rvListFav = ViewBindings.findChildViewById(rootView, id);
            // When this breaks, the lookups after it never run.
            if (rvListFav == null) {
                break missingId;
            }

            id = R.id.rvListSearchFav;
            RecyclerView rvListSearchFav = ViewBindings.findChildViewById(rootView, id);

            id = R.id.svServers;
            SearchView svServers = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvEmptyList;
            TextView tvEmptyList = ViewBindings.findChildViewById(rootView, id);

            // The cast runs after the lookups, so a root that is not a ConstraintLayout throws
            // ClassCastException here.
            return new FragmentFavoriteBinding((ConstraintLayout) rootView, back, ivEmptyList,
                    rvListFav, rvListSearchFav, svServers, tvEmptyList);
        }
        // Reached only when rvListFav is missing, so the message always names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
