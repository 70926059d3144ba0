/*
 * Holds the views of the dialog_time_usage_item layout under a ConstraintLayout root: title,
 * subtitle, amount, a details LinearLayout and status. The one-argument inflate creates a detached
 * tree and the three-argument one can attach it. Both end in bind, which also requires a guideline
 * among the children and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textview.MaterialTextView;

public final class SummaryBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialTextView title;

    @NonNull
    public final MaterialTextView subtitle;

    @NonNull
    public final MaterialTextView amount;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final MaterialTextView status;

    public SummaryBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView title,
            @NonNull MaterialTextView subtitle, @NonNull Guideline guideline,
            @NonNull MaterialTextView amount, @NonNull LinearLayout detailsLayout,
            @NonNull MaterialTextView status) {
        this.root = rootView;
        this.title = title;
        this.subtitle = subtitle;
        this.amount = amount;
        this.detailsLayout = detailsLayout;
        this.status = status;
    }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment, so the view gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that bind receives the new root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_time_usage_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, and the labelled break leaves it on the failing one.
    int id;
    missingId: {
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.subtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }
      id = R.id.amount;
      MaterialTextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }
      id = R.id.details_layout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }
      id = R.id.status;
      MaterialTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, after all six lookups, so missing children are
      // reported before a wrong root type.
      return new SummaryBinding((ConstraintLayout) rootView, title, subtitle, guideline, amount, detailsLayout, status);
    }
    // For example, a layout without R.id.status passes the first five lookups, and the message
    // names status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
