/*
 * Holds typed references to the views of the fragment_server_group layout. Either inflate overload
 * creates the layout and hands its root to bind, which looks up each child by id. bind insists
 * that iv_back and rv_filter_servers exist and leaves the other five references null when absent.
 * Instances come only from bind, since the constructor is private.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class FragmentServerGroupBinding implements ViewBinding {
    /**
     * Exposed through getRoot, which narrows the ViewBinding return type to ConstraintLayout
     * because bind casts the root to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final CardView cvServerLogo;

    /**
     * Nullable references such as this one are left null by bind when the id is not found under
     * the root, so every use needs a null check.
     */
    @Nullable
    public final TextView ip;

    @NonNull
    public final ImageView ivBack;

    @Nullable
    public final ImageView ivServerLogo;

    @Nullable
    public final LinearLayout llServerDetail;

    @NonNull
    public final RecyclerView rvFilterServers;

    @Nullable
    public final TextView tvServer;

    private FragmentServerGroupBinding(@NonNull ConstraintLayout rootView,
            @Nullable CardView cvServerLogo, @Nullable TextView ip, @NonNull ImageView ivBack,
            @Nullable ImageView ivServerLogo, @Nullable LinearLayout llServerDetail,
            @NonNull RecyclerView rvFilterServers, @Nullable TextView tvServer) {
        this.rootView = rootView;
        this.cvServerLogo = cvServerLogo;
        this.ip = ip;
        this.ivBack = ivBack;
        this.ivServerLogo = ivServerLogo;
        this.llServerDetail = llServerDetail;
        this.rvFilterServers = rvFilterServers;
        this.tvServer = tvServer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentServerGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentServerGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets the parent supply layout params, while the call
        // still returns the layout root rather than the parent. Attaching happens separately
        // below, and with attachToParent true the parent must be non-null because addView is
        // called on it.
        View root = inflater.inflate(R.layout.fragment_server_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentServerGroupBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // Each required lookup jumps out of this labeled block on null, so id still holds the
        // failing id when control reaches the throw. For example, if neither iv_back nor
        // rv_filter_servers is present, the lookups stop at iv_back and only it is named.
        missingId: {
            id = R.id.cv_ServerLogo;
            CardView cvServerLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);

            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivServerLogo;
            ImageView ivServerLogo = ViewBindings.findChildViewById(rootView, id);

            id = R.id.llServerDetail;
            LinearLayout llServerDetail = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rv_filter_servers;
            RecyclerView rvFilterServers = ViewBindings.findChildViewById(rootView, id);
            if (rvFilterServers == null) {
                break missingId;
            }

            id = R.id.tvServer;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new FragmentServerGroupBinding((ConstraintLayout) rootView, cvServerLogo, ip,
                    ivBack, ivServerLogo, llServerDetail, rvFilterServers, tvServer);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
