/*
 * Binds the main screen layout. mapBindings collects its views into numbered slots, and the
 * private constructor passes them to the MainScreenBinding constructor while keeping the root
 * FrameLayout apart. Nothing here is bound to data, so the rebind cycle tracks one dirty bit. The
 * constructor and invalidateAll set it and schedule a pass, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.it23.arrange.utility.MyProgressBar;
import app.it23.progressapp.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

public class MainBinding extends MainScreenBinding {

	/**
	 * Maps each view id to its slot in the array from mapBindings. Slot 0 is not listed and is
	 * cast to the root below. Each number here must match the index cast in the private
	 * constructor.
	 */
	public static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.pager, 1);
		sViewsWithIds.put(R.id.appbar_layout, 2);
		sViewsWithIds.put(R.id.toolbar, 3);
		sViewsWithIds.put(R.id.name, 4);
		sViewsWithIds.put(R.id.date_begin, 5);
		sViewsWithIds.put(R.id.date_end, 6);
		sViewsWithIds.put(R.id.progress_layout, 7);
		sViewsWithIds.put(R.id.date_progress, 8);
		sViewsWithIds.put(R.id.period_bar, 9);
		sViewsWithIds.put(R.id.date_bar, 10);
		sViewsWithIds.put(R.id.value_progress, 11);
		sViewsWithIds.put(R.id.next_bar, 12);
		sViewsWithIds.put(R.id.value_bar, 13);
		sViewsWithIds.put(R.id.done_value, 14);
		sViewsWithIds.put(R.id.total_value, 15);
		sViewsWithIds.put(R.id.tab_layout, 16);
		sViewsWithIds.put(R.id.fab, 17);
		sViewsWithIds.put(R.id.add_button, 18);
		sViewsWithIds.put(R.id.progress_middle, 19);
		sViewsWithIds.put(R.id.subtitle_text, 20);
	}
	
	public long dirtyFlags = -1;
	public final FrameLayout rootLayout;

	public MainBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// 21 is one more than the highest slot (20) read below. Raise it whenever a slot is added,
		// or the casts index past the array.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
	}
	
	private MainBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Arguments follow the superclass parameter order, not slot order; for example slot 2
		// (appbar_layout) goes first. The 0 is the local field count, consistent with
		// onFieldChange observing nothing.
		super(bindingComponent, root, 0
			, (AppBarLayout) bindings[2]
			, (MyProgressBar) bindings[10]
			, (MaterialTextView) bindings[5]
			, (MaterialTextView) bindings[6]
			, (FrameLayout) bindings[8]
			, (MaterialTextView) bindings[14]
			, (ExtendedFloatingActionButton) bindings[17]
			, (TextInputEditText) bindings[4]
			, (MyProgressBar) bindings[12]
			, (ViewPager2) bindings[1]
			, (MyProgressBar) bindings[9]
			, (LinearLayout) bindings[7]
			, (TabLayout) bindings[16]
			, (MaterialToolbar) bindings[3]
			, (MaterialTextView) bindings[15]
			, (MyProgressBar) bindings[13]
			, (FrameLayout) bindings[11]
			, (MaterialButton) bindings[18]
			, (FrameLayout) bindings[19]
			, (MaterialTextView) bindings[20]
			);
		this.rootLayout = (FrameLayout) bindings[0];
		// Clears the tag mapBindings used to place the root. The next line stores this binding on
		// the root under R.id.dataBinding.
		this.rootLayout.setTag(null);
		root.setTag(R.id.dataBinding, this);
		synchronized(this) {
			// 0x1 is the only flag used here. Setting it marks the layout as needing a pass, and
			// requestRebind schedules that pass.
			this.dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			return dirtyFlags != 0;
		}
	}

	@Override
	public boolean onFieldChange(int index, Object observable, int bindingId) {
		return false;
	}

	@Override
	public void executeBindings() {
		// With nothing to bind, a pass only clears the flag, so hasPendingBindings turns false.
		synchronized(this) {
			dirtyFlags = 0L;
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
