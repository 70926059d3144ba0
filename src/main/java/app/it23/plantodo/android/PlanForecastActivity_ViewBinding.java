/*
 * Sets PlanForecastActivity's activityContent to the FrameLayout with id activity_content, failing
 * if it is missing or has another type; unbind nulls it again, and a second unbind throws
 * IllegalStateException.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.FrameLayout;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanForecastActivity_ViewBinding implements Unbinder {
  private PlanForecastActivity target;

  public PlanForecastActivity_ViewBinding(PlanForecastActivity target, View view) {
    this.target = target;

    target.activityContent = Utils.findRequiredViewAsType(view, R.id.activity_content, "field 'activityContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlanForecastActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityContent = null;
  }
}
