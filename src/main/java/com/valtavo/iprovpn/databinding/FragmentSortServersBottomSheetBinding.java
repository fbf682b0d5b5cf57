/*
 * Binds the sort-by bottom sheet layout to typed fields. inflate() builds the view tree detached,
 * can add it to the given parent, and passes the root to bind(). bind() looks up each radio view
 * by id and stops before building anything if one is absent. The binding only holds these
 * references and keeps no other state.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_sort_servers_bottom_sheet: the sort radio group and its two
 * buttons. All of them are required.
 */
public final class FragmentSortServersBottomSheetBinding implements ViewBinding {
    /**
     * Returned by getRoot(). bind() casts the given root to LinearLayout, so a layout whose top
     * view has another type fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioButton rbAlphabetically;

    @NonNull
    public final RadioButton rbPopularity;

    @NonNull
    public final RadioGroup rgSortBy;

    /**
     * Private, so instances come only from bind(), which has already checked that every argument
     * is present.
     */
    private FragmentSortServersBottomSheetBinding(@NonNull LinearLayout rootView,
            @NonNull RadioButton rbAlphabetically, @NonNull RadioButton rbPopularity,
            @NonNull RadioGroup rgSortBy) {
        this.rootView = rootView;
        this.rbAlphabetically = rbAlphabetically;
        this.rbPopularity = rbPopularity;
        this.rgSortBy = rgSortBy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSortServersBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSortServersBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_sort_servers_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSortServersBottomSheetBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        missingId: {
            id = R.id.rbAlphabetically;
            // findChildViewById searches below rootView and skips rootView itself.
            RadioButton rbAlphabetically = ViewBindings.findChildViewById(rootView, id);
            if (rbAlphabetically == null) {
                // Leaves the labelled block with id still holding R.id.rbAlphabetically, which the
                // throw below resolves to a name.
                break missingId;
            }

            id = R.id.rbPopularity;
            RadioButton rbPopularity = ViewBindings.findChildViewById(rootView, id);
            if (rbPopularity == null) {
                break missingId;
            }

            id = R.id.rgSortBy;
            RadioGroup rgSortBy = ViewBindings.findChildViewById(rootView, id);
            if (rgSortBy == null) {
                break missingId;
            }

            // Reached only when all three lookups succeeded. For example, if both rbPopularity and
            // rgSortBy are absent, the break at rbPopularity fires first and the rgSortBy lookup
            // never runs.
            return new FragmentSortServersBottomSheetBinding((LinearLayout) rootView,
                    rbAlphabetically, rbPopularity, rgSortBy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
