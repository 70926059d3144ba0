/*
 * Fills the dialog's seven view fields from an inflated layout by ID and clears them again on
 * unbind. It is the binding object for PlanDateProgressDialog.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanDateProgressDialog_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind, so it marks whether the bindings are
   * still live.
   */
  private PlanDateProgressDialog target;

  public PlanDateProgressDialog_ViewBinding(PlanDateProgressDialog target, View source) {
    this.target = target;

    // Each lookup fails if the ID is absent from source or the view is not of the given type. The
    // quoted text names the field in that error.
    target.dateProgressColor = Utils.findRequiredViewAsType(source, R.id.dateProgressColor, "field 'dateProgressColor'", ImageView.class);
    target.passDaysText = Utils.findRequiredViewAsType(source, R.id.passDaysText, "field 'passDaysText'", TextView.class);
    target.cycleProgressColor = Utils.findRequiredViewAsType(source, R.id.cycleProgressColor, "field 'cycleProgressColor'", ImageView.class);
    target.cycleRemainDaysText = Utils.findRequiredViewAsType(source, R.id.cycleRemainDaysText, "field 'cycleRemainDaysText'", TextView.class);
    target.otherProgressColor = Utils.findRequiredViewAsType(source, R.id.otherProgressColor, "field 'otherProgressColor'", ImageView.class);
    target.otherDaysText = Utils.findRequiredViewAsType(source, R.id.otherDaysText, "field 'otherDaysText'", TextView.class);
    target.allRemainDaysText = Utils.findRequiredViewAsType(source, R.id.allRemainDaysText, "field 'allRemainDaysText'", TextView.class);
  }

  @Override
  public void unbind() {
    PlanDateProgressDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the dialog drop its references to views once its view is destroyed.
    target.dateProgressColor = null;
    target.passDaysText = null;
    target.cycleProgressColor = null;
    target.cycleRemainDaysText = null;
    target.otherProgressColor = null;
    target.otherDaysText = null;
    target.allRemainDaysText = null;
  }
}
