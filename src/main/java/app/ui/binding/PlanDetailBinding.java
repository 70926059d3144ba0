/*
 * Concrete binding for the plan info layout. One mapping pass fills a 28-slot array: slot 0 is the
 * scroll root, slot 1 an inner LinearLayout, slots 2 to 7 views handed to RootBinding.bind, and
 * slots 8 to 27 the twenty views found through the id table. It then tags the root with itself and
 * requests a first rebind, which only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

import com.google.android.material.textview.MaterialTextView;

public class PlanDetailBinding extends PlanBaseBinding {
   public final LinearLayout mboundView0;
   public static final SparseIntArray sViewsWithIds;
   public final NestedScrollView scrollRoot;
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray ids = new SparseIntArray();
      sViewsWithIds = ids;
      // The numbers here index the bindings array, and the private constructor reads exactly these
      // slots, so changing one number means changing the matching cast there too.
      ids.put(R.id.begin_layout, 8);
      sViewsWithIds.put(R.id.days_pass, 9);
      sViewsWithIds.put(R.id.begin_date, 10);
      sViewsWithIds.put(R.id.end_layout, 11);
      sViewsWithIds.put(R.id.days_countdown, 12);
      sViewsWithIds.put(R.id.end_date, 13);
      sViewsWithIds.put(R.id.avg_layout, 14);
      sViewsWithIds.put(R.id.avg_days, 15);
      sViewsWithIds.put(R.id.avg_end, 16);
      sViewsWithIds.put(R.id.reg_layout, 17);
      sViewsWithIds.put(R.id.reg_days, 18);
      sViewsWithIds.put(R.id.reg_end, 19);
      sViewsWithIds.put(R.id.done_time_layout, 20);
      sViewsWithIds.put(R.id.done_time, 21);
      sViewsWithIds.put(R.id.done_layout, 22);
      sViewsWithIds.put(R.id.done_weight, 23);
      sViewsWithIds.put(R.id.todo_layout, 24);
      sViewsWithIds.put(R.id.todo_weight, 25);
      sViewsWithIds.put(R.id.todo_time_layout, 26);
      sViewsWithIds.put(R.id.todo_time, 27);
   }

   public PlanDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // The views are mapped once and handed on to the private constructor.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, null, sViewsWithIds));
   }

   private PlanDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Arguments follow PlanBaseBinding's parameter order, not slot order. For example, avg_days
      // maps to slot 15, so bindings[15] is the first view argument and lands in avgDays, while
      // begin_layout's slot 8 appears fifth.
      super(bindingComponent, root, 0, (MaterialTextView)bindings[15], (MaterialTextView)bindings[16], (LinearLayout)bindings[14], (MaterialTextView)bindings[10], (LinearLayout)bindings[8], (MaterialTextView)bindings[12], (MaterialTextView)bindings[9], (LinearLayout)bindings[22], (MaterialTextView)bindings[21], (LinearLayout)bindings[20], (MaterialTextView)bindings[23], (MaterialTextView)bindings[13], (LinearLayout)bindings[11], (MaterialTextView)bindings[18], (MaterialTextView)bindings[19], (LinearLayout)bindings[17], (LinearLayout)bindings[24], (MaterialTextView)bindings[27], (LinearLayout)bindings[26], (MaterialTextView)bindings[25]);
      this.scrollRoot = (NestedScrollView)bindings[0];
      this.scrollRoot.setTag((Object)null);
      this.mboundView0 = (LinearLayout)bindings[1];
      this.mboundView0.setTag((Object)null);
      // Slots 2 to 7 have no entry in the id table and may be null, hence the checks; the object
      // each bind call returns is not kept.
      if (bindings[2] != null) {
         RootBinding.bind((View)bindings[2]);
      }

      if (bindings[3] != null) {
         RootBinding.bind((View)bindings[3]);
      }

      if (bindings[4] != null) {
         RootBinding.bind((View)bindings[4]);
      }

      if (bindings[5] != null) {
         RootBinding.bind((View)bindings[5]);
      }

      if (bindings[6] != null) {
         RootBinding.bind((View)bindings[6]);
      }

      if (bindings[7] != null) {
         RootBinding.bind((View)bindings[7]);
      }

      // Tagging the root with this binding lets the data binding runtime return it for that view
      // rather than building a new one.
      root.setTag(R.id.dataBinding, this);
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }
      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No observable fields are watched, so field changes never mark the binding dirty.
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
