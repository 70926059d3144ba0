/*
 * Attaches the description, value and time text views of one work-item row to its holder by
 * looking each up by id in the row view, and sets them back to null on unbind.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanEstimateFragmentDialog$WorkItemViewHolder_ViewBinding implements Unbinder {
  private PlanEstimateFragmentDialog.WorkItemViewHolder target;

  public PlanEstimateFragmentDialog$WorkItemViewHolder_ViewBinding(
      PlanEstimateFragmentDialog.WorkItemViewHolder target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the row layout has no view with this
    // id or it is not a TextView.
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.timeText, "field 'timeText'", TextView.class);
  }

  @Override
  public void unbind() {
    PlanEstimateFragmentDialog.WorkItemViewHolder target = this.target;
    // The target is cleared on the first unbind, so a second call always ends here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.valueText = null;
    target.timeText = null;
  }
}
