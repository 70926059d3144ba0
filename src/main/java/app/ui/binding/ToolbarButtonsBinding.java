/*
 * Binds the subject_creator_activity layout: a CoordinatorLayout holding a toolbar, an app bar, a
 * card, a progress bar and two buttons. The one-argument inflate delegates with no parent. The
 * three-argument inflate builds the tree and hands it to bind, which finds the six children by id
 * in a fixed order and either returns the binding or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ToolbarButtonsBinding implements ViewBinding {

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
	

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ToolbarButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated view, rather than parent, is returned. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.subject_creator_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarButtonsBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so a break leaves it on the first view not found.
    // ViewBindings.findChildViewById searches only the root's descendants.
    int id;
    missingId: {
      id = R.id.negative_button;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }
      id = R.id.positive_button;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires the root to be a CoordinatorLayout; any other type throws a ClassCastException.
      return new ToolbarButtonsBinding((CoordinatorLayout) rootView, negativeButton, positiveButton, appBarLayout, cardView, progressBar, toolbar);
    }
    // The message carries the id's resource name; getResourceName throws NotFoundException if the
    // id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
