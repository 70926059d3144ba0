/*
 * Copies the four views of a CycleEditorDialog layout into its package-visible fields and clears
 * them again; ButterKnife.bind in that dialog returns an instance of this class as its Unbinder.
 * Each lookup fails if the view is missing or of another type.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class CycleEditorDialog_ViewBinding implements Unbinder
{
	private CycleEditorDialog target;

	public CycleEditorDialog_ViewBinding(CycleEditorDialog target, View source)
	{
		this.target = target;

		target.beginDateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.beginDateText, "field 'beginDateText'", TextView.class);
		target.endDateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.endDateText, "field 'endDateText'", TextView.class);
		target.cycleValueEditText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleValueEditText, "field 'cycleValueEditText'",
				EditText.class);
		target.cycleUnitSpinner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleUnitSpinner, "field 'cycleUnitSpinner'",
				Spinner.class);
	}

	@Override
	public void unbind()
	{
		CycleEditorDialog target = this.target;
		// Clearing target first makes any second unbind throw, so callers must unbind at most once
		// per binding.
		if(target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.beginDateText = null;
		target.endDateText = null;
		target.cycleValueEditText = null;
		target.cycleUnitSpinner = null;
	}
}
