/*
 * Holds direct references to the views of the item_home_presenter layout, so callers can reach
 * them without repeated id lookups. A binding comes either from inflate, which inflates the layout
 * and hands the result to bind, or from bind on a view already inflated from that layout. bind
 * looks up eight child views by id in a fixed order. It throws a NullPointerException naming the
 * first id it cannot find, so a returned binding has every field set. The root must be a
 * LinearLayout, because bind casts it.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;

public final class ItemHomePresenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar connectingProgress;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView ivConnect;

  @NonNull
  public final ImageView ivDot;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final LinearLayout llConnectStatus;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind after every view has been found. Each field is
   * assigned once here and never changes.
   */
  private ItemHomePresenterBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar connectingProgress, @NonNull ImageView imageView10,
      @NonNull ImageView ivConnect, @NonNull ImageView ivDot, @NonNull ImageView ivThumbnail,
      @NonNull LinearLayout llConnectStatus, @NonNull TextView textView19,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.connectingProgress = connectingProgress;
    this.imageView10 = imageView10;
    this.ivConnect = ivConnect;
    this.ivDot = ivDot;
    this.ivThumbnail = ivThumbnail;
    this.llConnectStatus = llConnectStatus;
    this.textView19 = textView19;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomePresenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomePresenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the returned view is the layout's own top
    // view rather than the parent. A non-null parent still supplies fitting layout parameters, and
    // attaching is done by addView below.
    View root = inflater.inflate(R.layout.item_home_presenter, parent, false);
    // parent must be non-null when attachToParent is true, since addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomePresenterBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out with its id for the error message.
    int id;
    // id always holds the id of the lookup just tried, so after a break it names the absent view.
    // Example: if connectingProgress through ivConnect are found but ivDot is not, the break
    // leaves id at R.id.ivDot and the message names that view. The views found earlier are
    // dropped.
    missingId: {
      id = R.id.connectingProgress;
      // findChildViewById returns null when no view under rootView carries the id, and that is the
      // only way this block is left early.
      ProgressBar connectingProgress = ViewBindings.findChildViewById(rootView, id);
      if (connectingProgress == null) {
        break missingId;
      }

      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.ivConnect;
      ImageView ivConnect = ViewBindings.findChildViewById(rootView, id);
      if (ivConnect == null) {
        break missingId;
      }

      id = R.id.ivDot;
      ImageView ivDot = ViewBindings.findChildViewById(rootView, id);
      if (ivDot == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.llConnectStatus;
      LinearLayout llConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (llConnectStatus == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout, and that error is not turned into the missing-view message.
      return new ItemHomePresenterBinding((LinearLayout) rootView, connectingProgress, imageView10,
          ivConnect, ivDot, ivThumbnail, llConnectStatus, textView19, tvTitle);
    }
    // getResourceName turns the numeric id into its package, type and entry name, so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
