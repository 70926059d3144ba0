/*
 * Concrete binding for the result screen layout: it maps seven slots in one pass and passes the
 * app bar, edit field, lists, hint and toolbar to ListBaseBinding. It then tags the root with
 * itself and requests a first rebind, which only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public class ResultActivityBinding extends ListBaseBinding {
   public static final SparseIntArray sViewsWithIds;
   public final CoordinatorLayout mboundView0;
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray ids = new SparseIntArray();
      sViewsWithIds = ids;
      // Slots are 0 for the root, 1 for the result view, 2 for the app bar, 3 for the toolbar, 4
      // for the platform edit id, 5 for the labels list and 6 for the result hint.
      ids.put(R.id.result, 1);
      sViewsWithIds.put(R.id.appbar_layout, 2);
      sViewsWithIds.put(R.id.toolbar, 3);
      sViewsWithIds.put(android.R.id.edit, 4);
      sViewsWithIds.put(R.id.labels, 5);
      sViewsWithIds.put(R.id.result_hint, 6);
   }

   public ResultActivityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // The views are mapped once and handed on to the private constructor.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
   }

   private ResultActivityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Arguments go to the base in the order app bar, edit field, labels list, bound result view,
      // hint and toolbar. If no view carries the result id, slot 1 is null, and null is passed
      // instead of a RecyclerViewBinding.
      super(bindingComponent, root, 0, (AppBarLayout)bindings[2], (TextInputEditText)bindings[4], (RecyclerView)bindings[5], bindings[1] != null ? RecyclerViewBinding.bind((View)bindings[1]) : null, (TextView)bindings[6], (MaterialToolbar)bindings[3]);
      this.mboundView0 = (CoordinatorLayout)bindings[0];
      this.mboundView0.setTag((Object)null);
      root.setTag(R.id.dataBinding, this);
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }
      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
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
