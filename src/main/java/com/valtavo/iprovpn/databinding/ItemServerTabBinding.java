/*
 * Wraps the item_server_tab layout, a LinearLayout root with one TextView child. inflate inflates
 * the layout and hands the root to bind. bind finds the TextView by id and throws a
 * NullPointerException naming R.id.item if it is missing. With a single lookup, bind checks it
 * directly instead of tracking the current id in a labeled block.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class ItemServerTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView item;

  /**
   * Same LinearLayout as rootView. bind takes it from the root by cast, not by lookup.
   */
  @NonNull
  public final LinearLayout llServerTab;

  private ItemServerTabBinding(@NonNull LinearLayout rootView, @NonNull TextView item,
      @NonNull LinearLayout llServerTab) {
    this.rootView = rootView;
    this.item = item;
    this.llServerTab = llServerTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attaching turned off, so root is the tab view itself. If attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_server_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerTabBinding bind(@NonNull View rootView) {
    TextView item = ViewBindings.findChildViewById(rootView, R.id.item);
    if (item == null) {
      String missingId = rootView.getResources().getResourceName(R.id.item);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast comes after the lookup, so a root of another type fails with ClassCastException
    // only once the TextView has been found.
    LinearLayout llServerTab = (LinearLayout) rootView;

    return new ItemServerTabBinding((LinearLayout) rootView, item, llServerTab);
  }
}
