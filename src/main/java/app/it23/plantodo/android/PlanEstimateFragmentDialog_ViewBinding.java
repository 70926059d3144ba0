/*
 * Attaches the dialog's app bar, toolbar, five summary text views and item list to the fragment by
 * looking each up by id in the inflated view, and sets all eight back to null on unbind. The
 * fragment's onCreateView and onDestroyView drive these two steps.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanEstimateFragmentDialog_ViewBinding implements Unbinder {
  private PlanEstimateFragmentDialog target;

  public PlanEstimateFragmentDialog_ViewBinding(PlanEstimateFragmentDialog target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.spendTimeText = Utils.findRequiredViewAsType(source, R.id.spendTimeText, "field 'spendTimeText'", TextView.class);
    target.achieveValueText = Utils.findRequiredViewAsType(source, R.id.achieveValueText, "field 'achieveValueText'", TextView.class);
    target.timePerValueText = Utils.findRequiredViewAsType(source, R.id.timePerValueText, "field 'timePerValueText'", TextView.class);
    target.pendingValueText = Utils.findRequiredViewAsType(source, R.id.pendingValueText, "field 'pendingValueText'", TextView.class);
    target.estimateText = Utils.findRequiredViewAsType(source, R.id.estimateText, "field 'estimateText'", TextView.class);
    // The list uses the platform id android.R.id.list rather than an id from the app's resources.
    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlanEstimateFragmentDialog target = this.target;
    // The target is cleared on the first call, so the fragment's onDestroyView must reach this at
    // most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.spendTimeText = null;
    target.achieveValueText = null;
    target.timePerValueText = null;
    target.pendingValueText = null;
    target.estimateText = null;
    target.list = null;
  }
}
