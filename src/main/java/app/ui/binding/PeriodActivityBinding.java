/*
 * Concrete PagerActivityBinding. The public constructor lets mapBindings gather eleven slots, the
 * root FrameLayout at 0 and ten views keyed by VIEW_IDS, and the private constructor casts them
 * into the base class's parameters. A pending-rebind bit in dirtyFlags is set by the constructor
 * and invalidateAll, cleared by executeBindings and read by hasPendingBindings, each under a lock
 * on this. setVariable accepts one variable id and routes it to setViewModel.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.arrange.viewmodel.SubjectViewModel;
import app.it23.arrange.utility.MyProgressBar;
import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

public class PeriodActivityBinding extends PagerActivityBinding {
    /**
     * The values are slot numbers in the mapBindings array. The highest, 10, makes the array
     * length of 11 passed below.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.pager, 1);
        VIEW_IDS.put(R.id.appbar_layout, 2);
        VIEW_IDS.put(R.id.toolbar, 3);
        VIEW_IDS.put(R.id.period_layout, 4);
        VIEW_IDS.put(R.id.guideline_1, 5);
        VIEW_IDS.put(R.id.period_begin, 6);
        VIEW_IDS.put(R.id.period_end, 7);
        VIEW_IDS.put(R.id.period, 8);
        VIEW_IDS.put(R.id.tab_layout, 9);
        VIEW_IDS.put(R.id.fab, 10);
    }

    @NonNull
    public final FrameLayout root;

    public long dirtyFlags = -1;

    public PeriodActivityBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, VIEW_IDS));
    }

    // bindings holds the views found for VIEW_IDS, each at its index there
    private PeriodActivityBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
            Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not slot order; fab, for
        // example, comes from slot 10 but is the second argument.
        super(bindingComponent, root, 0,
                (AppBarLayout) bindings[2],
                (ExtendedFloatingActionButton) bindings[10],
                (Guideline) bindings[5],
                (ViewPager2) bindings[1],
                (MyProgressBar) bindings[8],
                (MaterialTextView) bindings[6],
                (MaterialTextView) bindings[7],
                (ConstraintLayout) bindings[4],
                (TabLayout) bindings[9],
                (MaterialToolbar) bindings[3]);
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        // The root parameter, the view handed in, is tagged with this binding so data binding can
        // find it later. this.root is slot 0 and has only its plain tag cleared.
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 0x2 is the one bit this class uses to mark a pending rebind, and invalidateAll
            // sets the same bit.
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int variableId, @Nullable Object variable, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(@Nullable SubjectViewModel viewModel) {
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

	@Override
	public void invalidateAll() {
		synchronized(this) {
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// 2 is the viewModel variable's id
		if (2 == variableId) {
			setViewModel((SubjectViewModel) variable);
		} else {
			// Any other id is refused with false, so callers can tell that it was not handled.
			variableSet = false;
		}
		return variableSet;
	}
}
