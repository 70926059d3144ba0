/*
 * Binds the privacy policy layout. mapBindings puts the root scroll view in slot 0 and the nine
 * id-mapped views in slots 1 to 9, and the private constructor casts them into PolicyBinding's
 * parameters. No data is bound, so the rebind cycle only sets and clears one dirty bit.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

public class PrivacyPolicyBinding extends PolicyBinding {

	public static final SparseIntArray sViewsWithIds;
	
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.develop_policy_title, 1);
		sViewsWithIds.put(R.id.develop_policy_header, 2);
		sViewsWithIds.put(R.id.develop_policy_expand, 3);
		sViewsWithIds.put(R.id.develop_policy_content, 4);
		sViewsWithIds.put(R.id.privacy_policy_title, 5);
		sViewsWithIds.put(R.id.privacy_policy_header, 6);
		sViewsWithIds.put(R.id.privacy_policy_expand, 7);
		sViewsWithIds.put(R.id.privacy_policy_content, 8);
		sViewsWithIds.put(android.R.id.checkbox, 9);
	}
	
	public long dirtyFlags = -1;

	public PrivacyPolicyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// 10 is one more than the highest slot (9). Raise it with any new slot, or the casts read
		// past the array.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
	}
	
	private PrivacyPolicyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
			, (CheckBox) bindings[9]
			, (TextView) bindings[4]
			, (ImageView) bindings[3]
			, (TextView) bindings[2]
			, (TextView) bindings[1]
			, (TextView) bindings[8]
			, (ImageView) bindings[7]
			, (TextView) bindings[6]
			, (TextView) bindings[5]
			, (ScrollView) bindings[0]
			);
		// Clears the tag on the root scroll view that mapBindings used to place it, then registers
		// this binding on the root under R.id.dataBinding.
		this.scrollview.setTag(null);
		root.setTag(R.id.dataBinding, this);
		synchronized(this) {
			this.dirtyFlags = 0x1L;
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
		return false;
	}

	@Override
	public void executeBindings() {
		// With nothing to bind, a pass only clears the flag, so hasPendingBindings turns false.
		synchronized(this) {
			dirtyFlags = 0L;
		}
	}
	

	@Override
	public void invalidateAll() {
		synchronized(this) {
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		return variableSet;
	}
}
