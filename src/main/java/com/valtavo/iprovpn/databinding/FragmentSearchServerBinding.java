/*
 * Wraps an inflated fragment_search_server tree so callers reach the back arrow, the AndroidX
 * SearchView and the server RecyclerView through typed fields. Both inflate overloads end in bind,
 * which checks all three ids in order and passes the views to the private constructor. As a
 * result, a finished binding never has a null field.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_search_server: the back arrow, the search field and the result
 * list. All of them are required.
 */
public final class FragmentSearchServerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final RecyclerView rvListServers;

    @NonNull
    public final SearchView svServers;

    /**
     * Called only from bind, after all three checks pass.
     */
    private FragmentSearchServerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull RecyclerView rvListServers, @NonNull SearchView svServers) {
        this.rootView = rootView;
        this.back = back;
        this.rvListServers = rvListServers;
        this.svServers = svServers;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attach; the caller must add getRoot to a container.
     */
    @NonNull
    public static FragmentSearchServerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is false here so inflate returns the new root for bind, and the later addView does
     * the attaching.
     */
    @NonNull
    public static FragmentSearchServerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_search_server, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchServerBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        // Lookups run in the order back, rvListServers, svServers, and the first one not found
        // breaks out with its id still in id. For example, a layout lacking only svServers reports
        // svServers.
        missingId: {
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.rvListServers;
            RecyclerView rvListServers = ViewBindings.findChildViewById(rootView, id);
            if (rvListServers == null) {
                break missingId;
            }

            id = R.id.svServers;
            // The view under this id must be an androidx.appcompat SearchView, or the assignment
            // throws ClassCastException.
            SearchView svServers = ViewBindings.findChildViewById(rootView, id);
            if (svServers == null) {
                break missingId;
            }

            // The root cast happens only after all three views were found.
            return new FragmentSearchServerBinding((ConstraintLayout) rootView, back, rvListServers,
                    svServers);
        }
        // If several views are missing, only the first in lookup order is named.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it leaves bind and both inflate overloads without a throws clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
