/*
 * Concrete data binding for the activity_hourmeter editor layout. mapBindings fills a twelve-slot
 * array: slot 0 is the CoordinatorLayout root, slot 1 is the text input, and slots 2 to 11 come
 * from sViewsWithIds. The only binding work happens when bit 0x1 of mDirtyFlags is set. On that
 * pass, executeBindings sets the input's type to 0.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public class TaskEditorBindingImpl extends TaskEditorBinding  {

    /**
     * Id-to-slot table covering slots 2 to 11; slot 1 is not listed here.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar_layout, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.spinner, 4);
        sViewsWithIds.put(R.id.info_layout, 5);
        sViewsWithIds.put(R.id.arrow, 6);
        sViewsWithIds.put(R.id.begin, 7);
        sViewsWithIds.put(R.id.minute_layout, 8);
        sViewsWithIds.put(R.id.end, 9);
        sViewsWithIds.put(R.id.content_fragment, 10);
        sViewsWithIds.put(R.id.fab, 11);
    }
    public long mDirtyFlags = -1L;
    public final CoordinatorLayout mboundView0;

    public TaskEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    private TaskEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes its views in parameter order, so slots are read out of order. For
        // example, bindings[11], the fab id's view, is passed as action, and bindings[10],
        // content_fragment, becomes fragmentContainer.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[2]
            , (ImageView) bindings[6]
            , (MaterialTextView) bindings[7]
            , (FragmentContainerView) bindings[10]
            , (MaterialTextView) bindings[9]
            , (MaterialButton) bindings[11]
            , (ConstraintLayout) bindings[5]
            , (TextInputEditText) bindings[1]
            , (TextInputLayout) bindings[8]
            , (AppCompatSpinner) bindings[4]
            , (MaterialToolbar) bindings[3]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The input's tag is cleared along with the root's, since executeBindings writes to this
        // view.
        this.input.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock and the views are updated outside it, so
        // an invalidateAll during this pass sets a fresh bit instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x1 is the only bit in use; the constructor and invalidateAll set it, so the input type
        // is applied again after each invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            // The setInputType call runs only when the build SDK level is at least 3; input type 0
            // is InputType.TYPE_NULL.
            if (ViewDataBinding.getBuildSdkInt() >= 3) {
                this.input.setInputType(0);
            }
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
		// Reports success for every variableId without storing anything.
		boolean variableSet = true;
		return variableSet;
	}
}
