/*
 * Binds the upgrade price layout. The two-argument inflate() builds the tree detached and can add
 * it to a parent afterwards. Either way the root goes through bind(), which looks up the subscribe
 * button, the close icon and the plan RecyclerView in that order. The binding is built only once
 * all three are found.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_upgrade_price: the plan list, the close icon and the subscribe
 * button. All of them are required.
 */
public final class FragmentUpgradePriceBinding implements ViewBinding {
    /**
     * Cast from the bound root in bind(). A layout whose top view is not a ConstraintLayout throws
     * ClassCastException there.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnSubscribe;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final RecyclerView rvPaymentList;

    /**
     * Private: bind() is the only way in, and it never passes null.
     */
    private FragmentUpgradePriceBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnSubscribe, @NonNull ImageView ivCancel,
            @NonNull RecyclerView rvPaymentList) {
        this.rootView = rootView;
        this.btnSubscribe = btnSubscribe;
        this.ivCancel = ivCancel;
        this.rvPaymentList = rvPaymentList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUpgradePriceBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attach, so the caller adds getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUpgradePriceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_upgrade_price, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUpgradePriceBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        // Each break jumps past the return to the throw, with id left at the lookup that failed.
        // For example, a layout with btn_subscribe but no ivCancel reports ivCancel even if
        // rv_payment_list is also absent.
        missingId: {
            id = R.id.btn_subscribe;
            Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (btnSubscribe == null) {
                break missingId;
            }

            id = R.id.ivCancel;
            ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
            if (ivCancel == null) {
                break missingId;
            }

            id = R.id.rv_payment_list;
            // Typed as RecyclerView, so a view with this id of another type fails with
            // ClassCastException at the assignment.
            RecyclerView rvPaymentList = ViewBindings.findChildViewById(rootView, id);
            if (rvPaymentList == null) {
                break missingId;
            }

            return new FragmentUpgradePriceBinding((ConstraintLayout) rootView, btnSubscribe,
                    ivCancel, rvPaymentList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
