/*
 * Concrete binding for the list item layout: it maps the root and three child views in one pass,
 * tags the root with itself and requests a first rebind. Since nothing is bound, that rebind only
 * clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

public class ItemClickBinding extends ItemBaseBinding {
   public static final SparseIntArray sViewsWithIds;
   public final FrameLayout root;
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray ids = new SparseIntArray();
      sViewsWithIds = ids;
      // Slots in the four-slot bindings array are 0 for the root, 1 for the click container, 2 for
      // the platform icon id and 3 for the platform text1 id. The private constructor casts each
      // slot by this numbering.
      ids.put(R.id.click, 1);
      sViewsWithIds.put(android.R.id.icon, 2);
      sViewsWithIds.put(android.R.id.text1, 3);
   }

   public ItemClickBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
      // The views are mapped once and handed on to the private constructor.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
   }

   private ItemClickBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (LinearLayout)bindings[1], (ImageView)bindings[2], (TextView)bindings[3]);
      this.root = (FrameLayout)bindings[0];
      this.root.setTag((Object)null);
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
		// Every variable id is reported as accepted, though no value is stored.
		boolean variableSet = true;
		return variableSet;
	}
}
