/*
 * Abstract data-binding base for the weight editor layout. It holds the views as public fields
 * plus the current EditState. Subclasses build the views, choose localFieldCount and implement
 * setWeightData.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.it23.arrange.assistviews.PlanWeightEditor.EditState;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class WeightEditorBaseBinding extends ViewDataBinding {

	public static final int sFlagDefault = 0;
	
	/**
	 * Read by the subclass's executeBindings. Set it through setWeightData: assigning it directly
	 * raises no dirty flag and schedules no rebind.
	 */
	public EditState mWeightData;
	public final AppBarLayout appBarLayout;
	public final TextInputEditText valueInput;
	public final TextInputLayout valueLayout;
	public final RecyclerView listView;
	public final MaterialCheckBox checkBox;
	public final MaterialToolbar toolbar;
	public final TextInputEditText nameInput;
	public final TextInputEditText descriptionInput;
	public final TextInputLayout descriptionLayout;
	public final MaterialCheckBox flagCheckBox;
	
	public WeightEditorBaseBinding(Object bindingComponent, View root, int localFieldCount
		, AppBarLayout appBarLayout, TextInputEditText valueInput, TextInputLayout valueLayout
		, RecyclerView listView, MaterialCheckBox checkBox, MaterialToolbar toolbar
		, TextInputEditText nameInput, TextInputLayout totalLayout, TextInputEditText descriptionInput
		, TextInputLayout descriptionLayout, MaterialCheckBox flagCheckBox) {
		// localFieldCount must cover every index a subclass registers observables under; the
		// subclass shown passes 3 for indices 0 to 2.
		super(bindingComponent, root, localFieldCount);
		this.appBarLayout = appBarLayout;
		this.valueInput = valueInput;
		this.valueLayout = valueLayout;
		this.listView = listView;
		this.checkBox = checkBox;
		this.toolbar = toolbar;
		this.nameInput = nameInput;
		this.descriptionInput = descriptionInput;
		this.descriptionLayout = descriptionLayout;
		this.flagCheckBox = flagCheckBox;
	}

	/**
	 * The implementation shown stores the state, raises its dirty bit and schedules a rebind.
	 */
	public abstract void setWeightData(EditState weightData);

}
