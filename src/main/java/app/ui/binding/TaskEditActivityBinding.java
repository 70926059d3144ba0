/*
 * Concrete TaskEditBaseBinding. mapBindings fills a thirteen-slot array: the root LinearLayout at
 * 0 and twelve views keyed by VIEW_IDS, two of them under the platform ids android.R.id.checkbox
 * and android.R.id.edit. The attachments slot is wrapped in a RecyclerViewBinding when present.
 * Rebind state lives in one dirtyFlags bit, set by the constructor and invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings under a lock on this.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public class TaskEditActivityBinding extends TaskEditBaseBinding {
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        // Each value is a slot number. 12 is the highest, so the array passed below has 13 slots.
        VIEW_IDS.put(R.id.attachments, 1);
        VIEW_IDS.put(R.id.appbar_layout, 2);
        VIEW_IDS.put(R.id.toolbar, 3);
        VIEW_IDS.put(android.R.id.checkbox, 4);
        VIEW_IDS.put(R.id.done_time, 5);
        VIEW_IDS.put(R.id.weight_layout, 6);
        VIEW_IDS.put(R.id.weight, 7);
        VIEW_IDS.put(R.id.reminder_layout, 8);
        VIEW_IDS.put(R.id.reminder_time, 9);
        VIEW_IDS.put(R.id.time_usage_layout, 10);
        VIEW_IDS.put(R.id.usage_time, 11);
        VIEW_IDS.put(android.R.id.edit, 12);
    }

    @NonNull
    public final LinearLayout root;

    public long dirtyFlags = -1;

    public TaskEditActivityBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, VIEW_IDS));
    }

    // bindings holds the views found for VIEW_IDS, each at its index there
    private TaskEditActivityBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
            Object[] bindings) {
        // Arguments follow the base constructor's order, so slot 12, the edit field, comes fifth.
        // If no view fills slot 1, attachments is passed as null instead of calling
        // RecyclerViewBinding.bind, and the base field is marked @Nullable to match.
        super(bindingComponent, root, 0,
                (AppBarLayout) bindings[2],
                bindings[1] != null ? RecyclerViewBinding.bind((View) bindings[1]) : null,
                (MaterialCheckBox) bindings[4],
                (MaterialTextView) bindings[5],
                (TextInputEditText) bindings[12],
                (LinearLayout) bindings[8],
                (MaterialTextView) bindings[9],
                (LinearLayout) bindings[10],
                (MaterialToolbar) bindings[3],
                (MaterialTextView) bindings[11],
                (TextInputEditText) bindings[7],
                (TextInputLayout) bindings[6]);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // The view passed in gets this binding under R.id.dataBinding. this.root, from slot 0,
        // only has its plain tag cleared.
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
            // Clearing the flag makes hasPendingBindings return false until invalidateAll sets it
            // again.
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
