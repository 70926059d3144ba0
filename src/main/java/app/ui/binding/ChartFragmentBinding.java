/*
 * Concrete binding for the chart layout: it maps the root and the chart view in one pass, tags the
 * root with itself and requests a first rebind. There are no variables or observed fields, so a
 * rebind only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.it23.arrange.utility.CombinedChartBugFixed;
import app.it23.progressapp.R;

public class ChartFragmentBinding extends ChartBaseBinding {
   public static final SparseIntArray sViewsWithIds;
   public final CoordinatorLayout root;
   /**
    * Nonzero means a rebind is pending; the constructor sets it to 1 and executeBindings sets it
    * to 0.
    */
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray ids = new SparseIntArray();
      sViewsWithIds = ids;
      // The chart takes slot 1 of the two-slot bindings array, and slot 0 holds the root.
      ids.put(R.id.chart, 1);
   }

   public ChartFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // The views are mapped once and handed on to the private constructor.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
   }

   private ChartFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (CombinedChartBugFixed)bindings[1]);
      this.root = (CoordinatorLayout)bindings[0];
      this.root.setTag((Object)null);
      // The tag lets the data binding runtime return this binding for the root view instead of
      // building another.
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
