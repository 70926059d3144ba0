package app.ui.binding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Plain holder for an input row's views. Nothing here finds the views or checks them for null;
 * callers supply all of them.
 */
public final class InputRowBinding {

	public final ConstraintLayout rootView;
	
	public final ImageView iconView;
	public final MaterialTextView titleView;
	public final TextInputEditText inputEdit;
	public final TextInputLayout inputLayout;
	
	public InputRowBinding(ConstraintLayout rootView, ImageView iconView, MaterialTextView titleView
		, TextInputEditText inputEdit, TextInputLayout inputLayout) {
		this.rootView = rootView;
		this.iconView = iconView;
		this.titleView = titleView;
		this.inputEdit = inputEdit;
		this.inputLayout = inputLayout;
	}
	
}
