/*
 * Concrete day-row binding. mapBindings fills a three-slot array: slot 0 is the root LinearLayout,
 * slot 1 the input and slot 2 the layout listed in VIEW_IDS. Its one binding step runs from
 * executeBindings after the constructor or invalidateAll sets bit 0x1, and it sets the input's
 * input type on builds at API level 3 or later.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class DateRangeItemDayImplBinding extends DateRangeItemDayBinding {
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.days_layout, 2);
    }

    @NonNull
    public final LinearLayout root;

    public long dirtyFlags = -1;

    public DateRangeItemDayImplBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
    }

    // bindings holds the views found for VIEW_IDS, each at its index there
    private DateRangeItemDayImplBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
                (TextInputEditText) bindings[1],
                (TextInputLayout) bindings[2]);
        // The tags of the input and the root are cleared once read. The root parameter is then
        // tagged with this binding under R.id.dataBinding so the binding can be found from the
        // view.
        this.input.setTag(null);
        this.root = (LinearLayout) bindings[0];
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
        // Flags are copied and cleared in one locked step, then tested outside the lock. A bit
        // that invalidateAll sets during the work therefore triggers a later pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            if (ViewDataBinding.getBuildSdkInt() >= 3) {
                // 0 is InputType.TYPE_NULL
                this.input.setInputType(0);
            }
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
