/*
 * Holds the views of the item_server layout: a LinearLayout root, two CardViews, three ImageViews
 * and a TextView. inflate inflates the layout and passes its root to bind. bind casts the root and
 * then looks up six child views by id, throwing a NullPointerException that names the first id not
 * found. audioRow is not a child lookup but the root itself, so audioRow and getRoot refer to the
 * same view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView. bind sets it from the root rather than finding it among the root's
   * children.
   */
  @NonNull
  public final LinearLayout audioRow;

  @NonNull
  public final CardView cvIvStar;

  @NonNull
  public final CardView cvIvStreaming;

  @NonNull
  public final ImageView ivCountry;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final ImageView ivStreaming;

  @NonNull
  public final TextView vpnName;

  private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout audioRow,
      @NonNull CardView cvIvStar, @NonNull CardView cvIvStreaming, @NonNull ImageView ivCountry,
      @NonNull ImageView ivStar, @NonNull ImageView ivStreaming, @NonNull TextView vpnName) {
    this.rootView = rootView;
    this.audioRow = audioRow;
    this.cvIvStar = cvIvStar;
    this.cvIvStreaming = cvIvStreaming;
    this.ivCountry = ivCountry;
    this.ivStar = ivStar;
    this.ivStreaming = ivStreaming;
    this.vpnName = vpnName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attaching turned off, so root is the item view. A true attachToParent requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    missingId: {
      // The cast sits inside the labeled block but is not a lookup. A root that is not a
      // LinearLayout throws ClassCastException here and never produces the missing-view message.
      LinearLayout audioRow = (LinearLayout) rootView;

      // Lookups run in this order, so the reported id is the earliest missing one. Example: if
      // cv_iv_star is present but cv_iv_streaming and vpn_name are absent, id is
      // R.id.cv_iv_streaming when the block breaks, and only that name appears in the message.
      id = R.id.cv_iv_star;
      CardView cvIvStar = ViewBindings.findChildViewById(rootView, id);
      if (cvIvStar == null) {
        break missingId;
      }

      id = R.id.cv_iv_streaming;
      CardView cvIvStreaming = ViewBindings.findChildViewById(rootView, id);
      if (cvIvStreaming == null) {
        break missingId;
      }

      id = R.id.ivCountry;
      ImageView ivCountry = ViewBindings.findChildViewById(rootView, id);
      if (ivCountry == null) {
        break missingId;
      }

      id = R.id.iv_star;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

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

      return new ItemServerBinding((LinearLayout) rootView, audioRow, cvIvStar, cvIvStreaming,
          ivCountry, ivStar, ivStreaming, vpnName);
    }
    // Reached only after a break, so id names a view that findChildViewById did not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
