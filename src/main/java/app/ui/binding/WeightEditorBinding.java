/*
 * Binds an EditState to the weight editor card, driven by three LiveData fields observed under
 * local indices 0 to 2. The goal is shown as text; with no goal, its input layout is hidden and a
 * checkbox is unchecked. The unit fills the description input, and a true weightable value shows
 * the description layout and checks the flag box. Each LiveData change, setWeightData call or
 * invalidateAll raises bits in dirtyFlags and schedules a rebind. executeBindings then touches
 * only the values whose bits are set.
 */
package app.ui.binding;

import android.text.InputType;
import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.it23.arrange.assistviews.PlanWeightEditor.EditState;
import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.it23.arrange.view.ViewHelpers;

public class WeightEditorBinding extends WeightEditorBaseBinding {

	/**
	 * Only slots 8 to 11 come from ids. Slot 0 is the root card, and slots 1 to 7 are the other
	 * bound views, whose tags the constructor clears.
	 */
	public static final SparseIntArray sViewsWithIds;
	
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.appbar_layout, 8);
		sViewsWithIds.put(R.id.toolbar, 9);
		sViewsWithIds.put(R.id.total_layout, 10);
		sViewsWithIds.put(android.R.id.list, 11);
	}
	
	// 0x1 value, 0x2 description, 0x4 complex flag, 0x8 weight data, 0x10 initial binding
	public long dirtyFlags = -1;
	
	public final CardView rootCard;
	
	public WeightEditorBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
	}
	
	private WeightEditorBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 3 local fields match the three LiveData registrations in executeBindings.
		super(bindingComponent, root, 3
			, (AppBarLayout) bindings[8]
			, (TextInputEditText) bindings[6]
			, (TextInputLayout) bindings[5]
			, (RecyclerView) bindings[11]
			, (MaterialCheckBox) bindings[4]
			, (MaterialToolbar) bindings[9]
			, (TextInputEditText) bindings[7]
			, (TextInputLayout) bindings[10]
			, (TextInputEditText) bindings[3]
			, (TextInputLayout) bindings[2]
			, (MaterialCheckBox) bindings[1]
			);
		this.valueInput.setTag(null);
		this.valueLayout.setTag(null);
		this.rootCard = (CardView) bindings[0];
		this.rootCard.setTag(null);
		this.checkBox.setTag(null);
		this.nameInput.setTag(null);
		this.descriptionInput.setTag(null);
		this.descriptionLayout.setTag(null);
		this.flagCheckBox.setTag(null);
		root.setTag(R.id.dataBinding, this);
		synchronized(this) {
			// 0x10 starts a full first pass that sets every bound view and the name input's type.
			this.dirtyFlags = 0x10L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			return dirtyFlags != 0;
		}
	}

	@Override
	public boolean onFieldChange(int index, Object observable, int bindingId) {
		// index is the local field number used in updateLiveDataRegistration: 0 is the goal, 1 the
		// unit and 2 the weightable flag. Returning true lets the library schedule a rebind.
		if(index == 0) {
			return onFieldChangeY0((LiveData) observable, bindingId);
		} else if(index == 1) {
			return onFieldChangeY1((LiveData) observable, bindingId);
		} else if(index == 2) {
			return onFieldChangeY2((LiveData) observable, bindingId);
		} else {
			return false;
		}
	}

	private boolean onFieldChangeY0(LiveData observable, int bindingId) {
		boolean canBind = true;
		// Only bindingId 0 sets the bit; any other id returns false and leaves the flags alone.
		if(bindingId == 0) {
			synchronized(this) {
				this.dirtyFlags |= 0x1L;
			}
		} else {
			canBind = false;
		}
		return canBind;
	}

	private boolean onFieldChangeY1(LiveData observable, int bindingId) {
		boolean canBind = true;
		if(bindingId == 0) {
			synchronized(this) {
				this.dirtyFlags |= 0x2L;
			}
		} else {
			canBind = false;
		}
		return canBind;
	}

	private boolean onFieldChangeY2(LiveData observable, int bindingId) {
		boolean canBind = true;
		if(bindingId == 0) {
			synchronized(this) {
				this.dirtyFlags |= 0x4L;
			}
		} else {
			canBind = false;
		}
		return canBind;
	}

	@Override
	public void setWeightData(EditState bindingData) {
		mWeightData = bindingData;
		synchronized(this) {
			// 0x8 makes the next pass re-read all three LiveData from the new state, which also
			// moves the observers onto them.
			dirtyFlags |= 0x8L;
		}
		// notify property observers, if any are registered (1 is weightData's id)
		notifyPropertyChanged(1);
		requestRebind();
	}
	
	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Copying and clearing under the lock means a change arriving during this pass sets
			// its bit again and gets its own pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		int valueInputVisibility = 0;
		int descriptionLayoutVisibility = 0;
		boolean valueLayoutHasValueIsChecked = false;
		boolean flagCheckBoxIsChecked = false;
		String valueInputString = null;
		String descriptionString = null;
		
		EditState weightData = mWeightData;
		LiveData weightDataCValue = null;
		LiveData weightDataBDescription = null;
		LiveData weightDataAIsComplex = null;
		// Each mask pairs one LiveData bit with 0x8 and 0x10: 0x19 for the goal, 0x1a for the
		// unit, 0x1c for the flag. For example, a unit change alone sets 0x2, which passes only
		// 0x1a, so only the description text is set again.
		if((dirtyFlags & 0x1fL) != 0x0L) {
		
			if((dirtyFlags & 0x19L) != 0x0L) {
				weightDataCValue = weightData != null ? weightData.getGoal() : null;
				// Moves the index 0 observer to this LiveData; a null weightData or goal passes
				// null and drops the registration.
				updateLiveDataRegistration(0, weightDataCValue);
				Double value = weightDataCValue != null ? (Double) weightDataCValue.getValue() : null;
				boolean valueLayoutHasValue = value != null;
				valueInputString = ViewHelpers.Companion.formatNumber(value);
				if((dirtyFlags & 0x19L) != 0x0L) {
					if(valueLayoutHasValue) {
						dirtyFlags |= 64L;
					} else {
						dirtyFlags |= 32L;
					}
				}
				valueLayoutHasValueIsChecked = valueLayoutHasValue;
				// Visibility 0 is View.VISIBLE and 8 is View.GONE. A goal of 2.5 shows the layout
				// and checks the box; a null goal hides it and unchecks the box.
				valueInputVisibility = valueLayoutHasValue ? 0 : 8;
			}
		
			if((dirtyFlags & 0x1aL) != 0x0L) {
				weightDataBDescription = weightData != null ? weightData.getUnit() : null;
				updateLiveDataRegistration(1, weightDataBDescription);
				descriptionString = weightDataBDescription != null ? (String) weightDataBDescription.getValue() : null;
			}
		
			if((dirtyFlags & 0x1cL) != 0x0L) {
				weightDataAIsComplex = weightData != null ? weightData.getWeightable() : null;
				updateLiveDataRegistration(2, weightDataAIsComplex);
				Boolean valueFlagCheckBoxIsChecked = (weightDataAIsComplex != null ? (Boolean) weightDataAIsComplex.getValue() : null);
				// A missing or null Boolean counts as false, so the description layout is gone and
				// the flag box is unchecked.
				flagCheckBoxIsChecked = (valueFlagCheckBoxIsChecked != null ? valueFlagCheckBoxIsChecked : false);
				if((dirtyFlags & 0x1cL) != 0x0L) {
					dirtyFlags |= flagCheckBoxIsChecked ? 256L : 128L;
				}
				descriptionLayoutVisibility = flagCheckBoxIsChecked ? 0 : 8;
			}
		}
		if((dirtyFlags & 0x1fL) != 0L) {
			if((dirtyFlags & 0x19L) != 0L) {
				androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueInput, valueInputString);
				this.valueLayout.setVisibility(valueInputVisibility);
				// Comparing first skips setChecked when the box already matches.
				if(this.checkBox.isChecked() != valueLayoutHasValueIsChecked) {
					this.checkBox.setChecked(valueLayoutHasValueIsChecked);
				}
			}
			if((dirtyFlags & 0x10L) != 0L) {
				// Runs only on a 0x10 pass, so the name input is set to take no keyboard input
				// once per full rebind.
				if ((ViewDataBinding.getBuildSdkInt() >= 3)) {
					this.nameInput.setInputType(InputType.TYPE_NULL);
				}
			}
			if((dirtyFlags & 0x1aL) != 0L) {
				androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionInput, descriptionString);
			}
			if((dirtyFlags & 0x1cL) != 0L) {
				this.descriptionLayout.setVisibility(descriptionLayoutVisibility);
				if(this.flagCheckBox.isChecked() != flagCheckBoxIsChecked) {
					this.flagCheckBox.setChecked(flagCheckBoxIsChecked);
				}
			}
		}
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			dirtyFlags = 0x10L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// 1 is the weightData variable's id, the one setWeightData notifies
		if (1 == variableId) {
			setWeightData((EditState) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}
}
