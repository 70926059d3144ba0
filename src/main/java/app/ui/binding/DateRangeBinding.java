/*
 * Holds the views of the dialog_date_range layout. inflate builds the view tree, and bind looks up
 * each required child by id, stopping at the first one absent. The three day rows found under
 * begin_item, end_item and day_item are each wrapped through DateRangeItemDayBinding.bind, so
 * their input fields come from data binding while the other views are plain. The root must be a
 * CardView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class DateRangeBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final DateRangeItemDayBinding beginItem;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final DateRangeItemDayBinding endItem;

    @NonNull
    public final MaterialTextView title;

    @NonNull
    public final LinearLayout rangeLayout;

    @NonNull
    public final MaterialTextView summary;

    @NonNull
    public final LinearLayout summaryLayout;

    @NonNull
    public final DateRangeItemDayBinding dayItem;

    @NonNull
    public final MaterialToolbar toolbar;

    public DateRangeBinding(@NonNull CardView rootView,
            @NonNull DateRangeItemDayBinding beginItem, @NonNull AppBarLayout appBar,
            @NonNull ImageView icon, @NonNull DateRangeItemDayBinding endItem,
            @NonNull MaterialTextView title, @NonNull LinearLayout rangeLayout,
            @NonNull MaterialTextView summary, @NonNull LinearLayout summaryLayout,
            @NonNull DateRangeItemDayBinding dayItem, @NonNull MaterialToolbar toolbar) {
        this.root = rootView;
        this.beginItem = beginItem;
        this.appBar = appBar;
        this.endItem = endItem;
        this.title = title;
        this.rangeLayout = rangeLayout;
        this.summary = summary;
        this.summaryLayout = summaryLayout;
        this.dayItem = dayItem;
        this.toolbar = toolbar;
    }

  @NonNull
  public static DateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the new view and not parent is the root that
    // bind receives. Passing parent still lets its layout params be computed. When attachToParent
    // is true, parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_date_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateRangeBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.begin_item;
      View beginItem = ViewBindings.findChildViewById(rootView, id);
      if (beginItem == null) {
        break missingId;
      }
      // Each day row is bound right after its lookup and before the next id is searched. Any error
      // from DateRangeItemDayBinding.bind therefore surfaces ahead of a later missing id.
      DateRangeItemDayBinding binding_beginItem = DateRangeItemDayBinding.bind(beginItem);
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.end_item;
      View endItem = ViewBindings.findChildViewById(rootView, id);
      if (endItem == null) {
        break missingId;
      }
      DateRangeItemDayBinding binding_endItem = DateRangeItemDayBinding.bind(endItem);
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.range_layout;
      LinearLayout rangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rangeLayout == null) {
        break missingId;
      }
      id = R.id.summary;
      MaterialTextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      id = R.id.summary_layout;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }
      id = R.id.day_item;
      View dayItem = ViewBindings.findChildViewById(rootView, id);
      if (dayItem == null) {
        break missingId;
      }
      DateRangeItemDayBinding binding_dayItem = DateRangeItemDayBinding.bind(dayItem);
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CardView cast runs only once all ten lookups succeed. A root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new DateRangeBinding((CardView) rootView, binding_beginItem, appBar, icon, binding_endItem, title, rangeLayout, summary, summaryLayout, binding_dayItem, toolbar);
    }
    // For example, if range_layout is absent, id still holds R.id.range_layout, and
    // getResourceName turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
