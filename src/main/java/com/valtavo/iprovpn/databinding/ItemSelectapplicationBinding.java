/*
 * Binds the rows of the item_selectapplication layout, whose root is a CheckableLayout holding an
 * ImageView, a TextView and a CheckBox. inflate inflates the layout and hands the root to bind,
 * which looks up app_icon, app_name and ivchecked by id in that order. The first id not found is
 * reported by resource name in a NullPointerException, so a returned binding has all three views.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.ui.views.CheckableLayout;

public final class ItemSelectapplicationBinding implements ViewBinding {
  /**
   * Typed as CheckableLayout, so getRoot gives callers that type without a cast.
   */
  @NonNull
  private final CheckableLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final CheckBox ivchecked;

  private ItemSelectapplicationBinding(@NonNull CheckableLayout rootView,
      @NonNull ImageView appIcon, @NonNull TextView appName, @NonNull CheckBox ivchecked) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.ivchecked = ivchecked;
  }

  @Override
  @NonNull
  public CheckableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectapplicationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectapplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attaching turned off, so root is the row itself. A true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_selectapplication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectapplicationBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    missingId: {
      // The field names differ from the resource ids, for example appIcon versus app_icon. The
      // error message reports the resource form.
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.ivchecked;
      CheckBox ivchecked = ViewBindings.findChildViewById(rootView, id);
      if (ivchecked == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a CheckableLayout. That
      // happens only after all three lookups have succeeded.
      return new ItemSelectapplicationBinding((CheckableLayout) rootView, appIcon, appName,
          ivchecked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
