package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

/**
 * Holds the views of fragment_web_view: the required web view.
 */
public final class FragmentWebViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final WebView webViewsignup;

    private FragmentWebViewBinding(@NonNull FrameLayout rootView, @NonNull WebView webViewsignup) {
        this.rootView = rootView;
        this.webViewsignup = webViewsignup;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached by hand below, which
        // throws if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebViewBinding bind(@NonNull View rootView) {
        // The first required view that is missing is reported by its id below.
        int id;
        missingId: {
            id = R.id.webViewsignup;
            WebView webViewsignup = ViewBindings.findChildViewById(rootView, id);
            if (webViewsignup == null) {
                break missingId;
            }

            return new FragmentWebViewBinding((FrameLayout) rootView, webViewsignup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
