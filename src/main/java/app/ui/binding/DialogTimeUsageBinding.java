/*
 * Binds the dialog_time_usage layout's views to typed fields. inflate creates the layout and
 * passes its root to bind. bind looks up eleven child ids in turn and throws a
 * NullPointerException naming the first one it cannot find; otherwise it builds the binding with
 * the LinearLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the time usage dialog's views: a toolbar, the begin/end times, minute and description
 * inputs and the list of recorded spans.
 */
public final class DialogTimeUsageBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final AppBarLayout appbarLayout;

  public final ImageView arrow;

  public final MaterialTextView begin;

  public final TextInputEditText description;

  /**
   * descriptionLayout and minuteLayout are the TextInputLayout wrappers, bound apart from the edit
   * fields description and minute. Hints and error text are set on a TextInputLayout, while the
   * typed text is read from its edit field.
   */
  public final TextInputLayout descriptionLayout;

  public final MaterialTextView end;

  public final TextInputEditText minute;

  public final TextInputLayout minuteLayout;

  public final RecyclerView recyclerView;

  public final MaterialTextView title;

  public final MaterialToolbar toolbar;

  /**
   * Only stores the references. The guarantee that no field is null comes from bind, which is the
   * usual way to build one.
   */
  public DialogTimeUsageBinding(LinearLayout rootView, AppBarLayout appbarLayout, ImageView arrow,
      MaterialTextView begin, TextInputEditText description, TextInputLayout descriptionLayout,
      MaterialTextView end, TextInputEditText minute, TextInputLayout minuteLayout,
      RecyclerView recyclerView, MaterialTextView title, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.arrow = arrow;
    this.begin = begin;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.end = end;
    this.minute = minute;
    this.minuteLayout = minuteLayout;
    this.recyclerView = recyclerView;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, which bind casts to LinearLayout.
    // When attachToParent is true, the root is added by hand and parent must not be null.
    View root = inflater.inflate(R.layout.dialog_time_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeUsageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order matters only for the error. If both arrow and title are missing, the message
      // names arrow, because its lookup comes first and the break skips the rest.
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }
      id = R.id.begin;
      MaterialTextView begin = ViewBindings.findChildViewById(rootView, id);
      if (begin == null) {
        break missingId;
      }
      id = R.id.description;
      TextInputEditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }
      id = R.id.description_layout;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }
      id = R.id.end;
      MaterialTextView end = ViewBindings.findChildViewById(rootView, id);
      if (end == null) {
        break missingId;
      }
      id = R.id.minute;
      TextInputEditText minute = ViewBindings.findChildViewById(rootView, id);
      if (minute == null) {
        break missingId;
      }
      id = R.id.minute_layout;
      TextInputLayout minuteLayout = ViewBindings.findChildViewById(rootView, id);
      if (minuteLayout == null) {
        break missingId;
      }
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // AppOptionPageBinding looks up the same R.id.toolbar. Each bind searches only its own
      // rootView, so the two lookups do not interfere.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with a ClassCastException rather than the
      // missing-id error.
      return new DialogTimeUsageBinding((LinearLayout) rootView, appbarLayout, arrow, begin, description, descriptionLayout, end, minute, minuteLayout, recyclerView, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
