/*
 * Binds the views of a plan row to the fields of a PlanItemViewHolder and later clears them. The
 * constructor looks up each view by its id in the row view and stores it on the holder, and unbind
 * nulls the same fields. Each lookup is required, so a row layout lacking one of these ids fails
 * when the holder is built rather than on first use. unbind works once per binding, because it
 * drops its own reference to the holder before clearing anything.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeLaterListFragment$PlanItemViewHolder_ViewBinding implements Unbinder {
  private HomeLaterListFragment.PlanItemViewHolder target;

  public HomeLaterListFragment$PlanItemViewHolder_ViewBinding(HomeLaterListFragment.PlanItemViewHolder target,
      View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ViewGroup.class);
    // The dateProgressLayout field is filled from the passProgressLayout id, so the layout must
    // carry that id, not one named after the field.
    target.dateProgressLayout = Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'dateProgressLayout'", LinearLayout.class);
    target.dateProgress = Utils.findRequiredViewAsType(source, R.id.dateProgressText, "field 'dateProgress'", TextView.class);
    target.dateProgressSecond = Utils.findRequiredViewAsType(source, R.id.dateProgressSecond, "field 'dateProgressSecond'", TextView.class);
    target.valueProgressLayout = Utils.findRequiredViewAsType(source, R.id.valueProgressLayout, "field 'valueProgressLayout'", LinearLayout.class);
    target.valueProgress = Utils.findRequiredViewAsType(source, R.id.valueProgressText, "field 'valueProgress'", TextView.class);
    target.valueProgressSecond = Utils.findRequiredViewAsType(source, R.id.valueProgressSecond, "field 'valueProgressSecond'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeLaterListFragment.PlanItemViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.name = null;
    target.progressText = null;
    target.progressLayout = null;
    target.dateProgressLayout = null;
    target.dateProgress = null;
    target.dateProgressSecond = null;
    target.valueProgressLayout = null;
    target.valueProgress = null;
    target.valueProgressSecond = null;
  }
}
