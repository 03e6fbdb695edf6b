/*
 * Binds the list_tables layout to typed fields. inflate builds the view tree from the layout
 * resource and passes its root to bind. bind finds a delete button, a card and the card's title by
 * ID, then wraps them together with the LinearLayout root. Any missing view fails here, when the
 * binding is created.
 */
package com.dc2.datacollector2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dc2.datacollector2.R;
import com.google.android.material.card.MaterialCardView;

public final class ListTablesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton mDeleteAllData;

  @NonNull
  public final MaterialCardView xCard;

  @NonNull
  public final TextView xCardTitle;

  private ListTablesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton mDeleteAllData,
      @NonNull MaterialCardView xCard, @NonNull TextView xCardTitle) {
    this.rootView = rootView;
    this.mDeleteAllData = mDeleteAllData;
    this.xCard = xCard;
    this.xCardTitle = xCardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListTablesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is returned on its own, not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListTablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the inflated root itself; attaching here would make it
    // return the parent instead.
    View root = inflater.inflate(R.layout.list_tables, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListTablesBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block, leaving id set to the ID that was not found.
    missingId: {
      id = R.id.mDeleteAllData;
      ImageButton mDeleteAllData = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteAllData == null) {
        break missingId;
      }

      id = R.id.xCard;
      MaterialCardView xCard = ViewBindings.findChildViewById(rootView, id);
      if (xCard == null) {
        break missingId;
      }

      id = R.id.xCardTitle;
      TextView xCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (xCardTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ListTablesBinding((LinearLayout) rootView, mDeleteAllData, xCard, xCardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
