/*
 * Sets the activity's app bar, toolbar, scroll view and content container fields from the given
 * view by id. The lookups fail when a view is missing or has the wrong type. unbind nulls the
 * fields again, and calling it a second time throws IllegalStateException.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanForecastActivityV2_ViewBinding implements Unbinder {
  private PlanForecastActivityV2 target;

  public PlanForecastActivityV2_ViewBinding(PlanForecastActivityV2 target, View view) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollview = Utils.findRequiredViewAsType(view, R.id.scrollview, "field 'scrollview'", NestedScrollView.class);
    target.activityContent = Utils.findRequiredViewAsType(view, R.id.activity_content, "field 'activityContent'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PlanForecastActivityV2 target = this.target;
    // target is cleared before the fields, so any later unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.scrollview = null;
    target.activityContent = null;
  }
}
