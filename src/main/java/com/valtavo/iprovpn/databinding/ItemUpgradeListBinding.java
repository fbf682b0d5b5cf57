/*
 * Holds the views of the item_upgrade_list layout: a ConstraintLayout root with one ImageView and
 * two TextViews. inflate inflates the layout and hands the root to bind, which looks up iv_check,
 * tv_subTitleList and tv_titleList by id in that order. The first id not found is reported by its
 * resource name in a NullPointerException. The binding is built only when all three are present.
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

public final class ItemUpgradeListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvSubTitleList;

  @NonNull
  public final TextView tvTitleList;

  private ItemUpgradeListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
      @NonNull TextView tvSubTitleList, @NonNull TextView tvTitleList) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvSubTitleList = tvSubTitleList;
    this.tvTitleList = tvTitleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpgradeListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the item's root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpgradeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the item view itself. If attachToParent is true,
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_upgrade_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpgradeListBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      // The resource ids use underscores and mixed case, such as tv_subTitleList, while the fields
      // are camel case. The error message shows the resource form.
      id = R.id.tv_subTitleList;
      TextView tvSubTitleList = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitleList == null) {
        break missingId;
      }

      id = R.id.tv_titleList;
      TextView tvTitleList = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleList == null) {
        break missingId;
      }

      return new ItemUpgradeListBinding((ConstraintLayout) rootView, ivCheck, tvSubTitleList,
          tvTitleList);
    }
    // Runs only after a break, with id left at the failing lookup. For example, a layout lacking
    // only tv_titleList passes the first two checks and reports tv_titleList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
