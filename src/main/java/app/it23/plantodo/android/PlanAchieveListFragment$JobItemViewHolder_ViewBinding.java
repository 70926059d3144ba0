/*
 * Binds each view field of a PlanAchieveListFragment JobItemViewHolder to its view found by id
 * under the item's root view. unbind nulls those same fields so the holder drops its references to
 * the views. The target reference is cleared before the fields are, so a second unbind call fails
 * fast instead of silently repeating. The set of ids here must match the @BindView fields in the
 * holder and the ids in the item layout.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class PlanAchieveListFragment$JobItemViewHolder_ViewBinding implements Unbinder {

	private PlanAchieveListFragment.JobItemViewHolder target;

	/**
	 * Each lookup fails with an exception if its id is missing from source or has the wrong type,
	 * so the holder is never left half bound.
	 */
	public PlanAchieveListFragment$JobItemViewHolder_ViewBinding(PlanAchieveListFragment.JobItemViewHolder target, View source) {
		this.target = target;

		target.card = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
		target.content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
		target.dateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
		target.checkboxDone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
		// The touch-delegate area is bound as a plain View because the holder only needs its size
		// and its setTouchDelegate method.
		target.checkboxTouchDelegate = butterknife.internal.Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'");
		target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
		target.footer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
		target.doneTimeText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'doneTimeText'", TextView.class);
		target.consumptionsText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
		target.valueText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
		// The icon uses the platform id android.R.id.icon rather than an app id, so the item
		// layout must declare that id.
		target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
	}

	@Override
	public void unbind() {
		PlanAchieveListFragment.JobItemViewHolder target = this.target;
		// Reaching this line with a null target means unbind already ran once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.card = null;
		target.content = null;
		target.dateText = null;
		target.checkboxDone = null;
		target.checkboxTouchDelegate = null;
		target.description = null;
		target.footer = null;
		target.doneTimeText = null;
		target.consumptionsText = null;
		target.valueText = null;
		target.icon = null;
	}
}
