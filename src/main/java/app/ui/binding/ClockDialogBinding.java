/*
 * Concrete binding for the clock dialog. The public constructor has ViewDataBinding.mapBindings
 * collect the layout's views into an eight-slot array keyed by VIEW_IDS, and the private
 * constructor casts each slot to the type ClockBaseBinding expects. One dirtyFlags bit marks a
 * pending rebind: the constructor and invalidateAll set it and request a rebind, executeBindings
 * clears it and hasPendingBindings reports it, each under a lock on this.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.it23.arrange.utility.CircularSeekBar;
import app.it23.progressapp.R;

public class ClockDialogBinding extends ClockBaseBinding {
    /**
     * Maps each view id to its slot in the array from mapBindings. Slot 0 is kept for the root, so
     * the highest index, 7, gives the array length of 8 passed below.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.hour_seeker, 1);
        VIEW_IDS.put(R.id.minute_seeker, 2);
        VIEW_IDS.put(R.id.clock_layout, 3);
        VIEW_IDS.put(R.id.hour, 4);
        VIEW_IDS.put(R.id.colon, 5);
        VIEW_IDS.put(R.id.minute, 6);
        VIEW_IDS.put(R.id.second, 7);
    }

    @NonNull
    public final FrameLayout root;

    public long dirtyFlags = -1;

    public ClockDialogBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, VIEW_IDS));
    }

    // bindings holds the views found for VIEW_IDS, each at its index there
    private ClockDialogBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
            Object[] bindings) {
        // Arguments follow ClockBaseBinding's parameter order, not slot order, so slot 5 (colon)
        // is passed before slot 4 (hour).
        super(bindingComponent, root, 0,
                (ConstraintLayout) bindings[3],
                (TextView) bindings[5],
                (TextView) bindings[4],
                (CircularSeekBar) bindings[1],
                (TextView) bindings[6],
                (CircularSeekBar) bindings[2],
                (TextView) bindings[7]);
        // this.root is slot 0 with its plain tag cleared, while the root parameter is the view
        // handed in. That parameter gets this binding under R.id.dataBinding so data binding can
        // find it from the view.
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 0x1L;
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
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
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
