/*
 * Holds the views of the item_server_search layout: a LinearLayout root with two ImageViews and a
 * TextView. inflate inflates the layout and passes its root to bind. bind takes audioRow from the
 * root by cast, then finds ivCountry, iv_streaming and vpn_name by id in that order. It throws a
 * NullPointerException naming the first one not found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class ItemServerSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout audioRow;

  @NonNull
  public final ImageView ivCountry;

  @NonNull
  public final ImageView ivStreaming;

  @NonNull
  public final TextView vpnName;

  private ItemServerSearchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout audioRow,
      @NonNull ImageView ivCountry, @NonNull ImageView ivStreaming, @NonNull TextView vpnName) {
    this.rootView = rootView;
    this.audioRow = audioRow;
    this.ivCountry = ivCountry;
    this.ivStreaming = ivStreaming;
    this.vpnName = vpnName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the row itself. A non-null parent is required when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_server_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerSearchBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is taken by cast, not looked up. A root of another type throws ClassCastException
      // here, before any id check.
      LinearLayout audioRow = (LinearLayout) rootView;

      id = R.id.ivCountry;
      ImageView ivCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivCountry == null) {
        break missingId;
      }

      // If both iv_streaming and vpn_name are absent, the break happens here with id at
      // R.id.iv_streaming, so only that id is reported.
      id = R.id.iv_streaming;
      ImageView ivStreaming = ViewBindings.findChildViewById(rootView, id);
      if (ivStreaming == null) {
        break missingId;
      }

      id = R.id.vpn_name;
      TextView vpnName = ViewBindings.findChildViewById(rootView, id);
      if (vpnName == null) {
        break missingId;
      }

      // rootView and audioRow are the same object, passed twice.
      return new ItemServerSearchBinding((LinearLayout) rootView, audioRow, ivCountry, ivStreaming,
          vpnName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
