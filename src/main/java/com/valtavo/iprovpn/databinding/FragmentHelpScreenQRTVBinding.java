package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_help_screen_q_r_t_v. The QR image is optional and null when the
 * layout lacks it.
 */
public final class FragmentHelpScreenQRTVBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Nullable
    public final ImageView qrcode;

    private FragmentHelpScreenQRTVBinding(@NonNull LinearLayout rootView,
            @Nullable ImageView qrcode) {
        this.rootView = rootView;
        this.qrcode = qrcode;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHelpScreenQRTVBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHelpScreenQRTVBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_help_screen_q_r_t_v, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHelpScreenQRTVBinding bind(@NonNull View rootView) {
        // Every view is optional and stays null when the layout lacks it.
        ImageView qrcode = ViewBindings.findChildViewById(rootView, R.id.qrcode);

        return new FragmentHelpScreenQRTVBinding((LinearLayout) rootView, qrcode);
    }
}
