/*
 * Concrete data binding for a layout whose only mapped view fills the chart FragmentContainerView
 * from binding slot 0; the other collapsing-toolbar views are passed as null. It declares no
 * variables and observes no fields. mDirtyFlags therefore only moves between 1, meaning a rebind
 * is pending, and 0 once executeBindings has run.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.it23.progressapp.R;

public class CollapsingSimpleBinding extends CollapsingToolbarBinding  {

    public long mDirtyFlags = -1L;

    public CollapsingSimpleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings is asked for one slot, with no include table and no id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private CollapsingSimpleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , null
            , (FragmentContainerView) bindings[0]
            , null
            , null
            , null
            );
        // The tag is cleared once the view has been mapped into its slot, and the root then
        // carries this binding under R.id.dataBinding.
        this.chart.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The flag is written under the same lock that hasPendingBindings, executeBindings and
        // invalidateAll use.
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
		// Returns true for every variableId without storing anything.
		boolean variableSet = true;
		return variableSet;
	}
}
