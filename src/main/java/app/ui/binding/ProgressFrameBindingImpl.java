/*
 * Concrete data binding for the page_list_item_creator layout. Its FrameLayout root goes to slot
 * 0, and the divider and loading views go to slots 1 and 2 through sViewsWithIds. No variables are
 * bound. executeBindings only clears mDirtyFlags, which the constructor and invalidateAll set to
 * 1.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

public class ProgressFrameBindingImpl extends ProgressFrameBinding  {

    /**
     * Id-to-slot table that mapBindings uses to place divider and loading in slots 1 and 2.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 1);
        sViewsWithIds.put(R.id.loading, 2);
    }
    public long mDirtyFlags = -1L;
    public final FrameLayout mboundView0;

    public ProgressFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two ids in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ProgressFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ProgressBar) bindings[2]
            );
        // The root from slot 0; its tag is cleared after mapping, and the root then stores this
        // binding under R.id.dataBinding.
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Both -1 from the field initializer and 1 after construction count as pending until
            // executeBindings sets the flag to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onFieldChange(int variableId, Object variable, int bindingLocal)  {
        return false;
    }

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Reports success for every variableId without storing anything.
		boolean variableSet = true;
		return variableSet;
	}
}
