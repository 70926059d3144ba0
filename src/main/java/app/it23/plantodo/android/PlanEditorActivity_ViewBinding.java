/*
 * Assigns PlanEditorActivity's single activityContent field from the view with ID activity_content
 * and nulls it on unbind. Only the first unbind succeeds; a second call throws
 * IllegalStateException.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.FrameLayout;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanEditorActivity_ViewBinding implements Unbinder {
  private PlanEditorActivity target;

  public PlanEditorActivity_ViewBinding(PlanEditorActivity target, View source) {
    this.target = target;

    // Fails if the layout has no activity_content view or that view is not a FrameLayout.
    target.activityContent = Utils.findRequiredViewAsType(source, R.id.activity_content, "field 'activityContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlanEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityContent = null;
  }
}
