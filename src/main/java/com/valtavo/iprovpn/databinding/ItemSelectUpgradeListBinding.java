/*
 * Gives typed access to the views of the item_select_upgrade_list layout, whose root is a
 * ConstraintLayout. inflate inflates the layout and calls bind. bind looks up four child views by
 * id in turn and throws a NullPointerException naming the first one missing. MainLayout is not
 * looked up at all: it is the root view itself, so MainLayout and getRoot return the same object.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class ItemSelectUpgradeListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. bind takes it from the root by cast, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout MainLayout;

  @NonNull
  public final ImageView ivPriceList;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValidity;

  private ItemSelectUpgradeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout MainLayout, @NonNull ImageView ivPriceList,
      @NonNull TextView tvDesc, @NonNull TextView tvPrice, @NonNull TextView tvTitle,
      @NonNull TextView tvValidity) {
    this.rootView = rootView;
    this.MainLayout = MainLayout;
    this.ivPriceList = ivPriceList;
    this.tvDesc = tvDesc;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
    this.tvValidity = tvValidity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectUpgradeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectUpgradeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the item view itself. If attachToParent is true,
    // parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.item_select_upgrade_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectUpgradeListBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    // Example: if tvPrice is the first absent view, id is left at R.id.tvPrice when the block
    // breaks. The exception names tvPrice even if tvTitle or tvValidity are also missing.
    missingId: {
      // MainLayout comes from the root by cast, so it can never be reported missing. A root that
      // is not a ConstraintLayout throws ClassCastException here, before any id is checked, and
      // never reaches the missing-view message.
      ConstraintLayout MainLayout = (ConstraintLayout) rootView;

      // The resource id is iv_price_list while the field is ivPriceList. The error message shows
      // the resource name, not the field name.
      id = R.id.iv_price_list;
      ImageView ivPriceList = ViewBindings.findChildViewById(rootView, id);
      if (ivPriceList == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValidity;
      TextView tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      // rootView is cast again here. It is the same object already held as MainLayout.
      return new ItemSelectUpgradeListBinding((ConstraintLayout) rootView, MainLayout, ivPriceList,
          tvDesc, tvPrice, tvTitle, tvValidity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
