/*
 * Concrete data binding for a collapsing-toolbar layout whose root CoordinatorLayout is slot 0 and
 * whose other views are found by id through sViewsWithIds. Those views go into the fields
 * inherited from CollapsingToolbarBinding. It declares no variables. The constructor and
 * invalidateAll set the single dirty bit, and executeBindings clears it without touching any view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public class CollapsingTaskBinding extends CollapsingToolbarBinding  {

    /**
     * Maps view ids to binding slots 1 to 5; with the root at slot 0, mapBindings fills a six-slot
     * array.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar_layout, 1);
        sViewsWithIds.put(R.id.toolbar_layout, 2);
        sViewsWithIds.put(R.id.chart, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.info, 5);
    }
    public long mDirtyFlags = -1L;
    /**
     * Root view from slot 0, kept so that its tag can be cleared after mapping.
     */
    public final CoordinatorLayout mboundView0;

    public CollapsingTaskBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private CollapsingTaskBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the superclass's parameter order, not slot order: app bar 1,
        // chart 3, info 5, toolbar 4, collapsing layout 2. chart and info are both
        // FragmentContainerView, so swapping 3 and 5 would compile and bind each field to the
        // other view.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (FragmentContainerView) bindings[3]
            , (FragmentContainerView) bindings[5]
            , (MaterialToolbar) bindings[4]
            , (CollapsingToolbarLayout) bindings[2]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // requestRebind schedules executeBindings for later instead of binding inline, so
        // hasPendingBindings reports true until that pass runs.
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
            // Any non-zero value counts as pending, including the initial -1 from the field
            // initializer.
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
		boolean variableSet = true;
		return variableSet;
	}
}
