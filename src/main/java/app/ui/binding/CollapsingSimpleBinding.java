package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.it23.progressapp.R;

/**
 * Variant whose layout has one view. The chart container is the root itself in slot 0, so one slot
 * is requested and no ID map is given.
 */
public class CollapsingSimpleBinding extends CollapsingToolbarBinding  {

    public long mDirtyFlags = -1L;

    public CollapsingSimpleBinding(k.k.d bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.h(bindingComponent, root, 1, null));
    }
    private CollapsingSimpleBinding(k.k.d bindingComponent, View root, Object[] bindings) {
        // appBarLayout, info, toolbar and toolbarLayout are null here. Code using the shared
        // CollapsingToolbarBinding fields must check info and toolbar for null.
        super(bindingComponent, root, 0
            , null
            , (FragmentContainerView) bindings[0]
            , null
            , null
            , null
            );
        this.chart.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        l();
    }

    @Override
    public void b() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean d() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean i(int variableId, Object variable, int bindingLocal)  {
        return false;
    }

}
