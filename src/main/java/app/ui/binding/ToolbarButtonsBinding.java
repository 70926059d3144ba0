package app.ui.binding;

import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Plain holder for a toolbar with two buttons. Nothing here finds the views or checks them for
 * null; callers supply all seven.
 */
public final class ToolbarButtonsBinding {

	public final CoordinatorLayout rootLayout;
	
	public final MaterialButton negativeButton;
	public final MaterialButton positiveButton;
	public final AppBarLayout appBarLayout;
	public final CardView cardView;
	public final ProgressBar progressBar;
	public final MaterialToolbar toolbar;

	public ToolbarButtonsBinding(CoordinatorLayout rootLayout, MaterialButton negativeButton
		, MaterialButton positiveButton, AppBarLayout appBarLayout, CardView cardView, ProgressBar progressBar
		, MaterialToolbar toolbar) {
		
		this.rootLayout = rootLayout;
		this.negativeButton = negativeButton;
		this.positiveButton = positiveButton;
		this.appBarLayout = appBarLayout;
		this.cardView = cardView;
		this.progressBar = progressBar;
		this.toolbar = toolbar;
	}
	
}
