/*
 * Finds the activity's content FrameLayout in the source view and assigns it to
 * PlanAchieveActivity. unbind clears that field and nulls its own target first, so a second call
 * throws IllegalStateException.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.FrameLayout;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class PlanAchieveActivity_ViewBinding implements Unbinder {

	private PlanAchieveActivity target;

	public PlanAchieveActivity_ViewBinding(PlanAchieveActivity target, View source) {
		this.target = target;

		// ButterKnife throws here if the id is absent from source or the view is not a
		// FrameLayout.
		target.activityContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_content, "field 'activityContent'", FrameLayout.class);
	}

	@Override
	public void unbind() {
		PlanAchieveActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.activityContent = null;
	}
}
