/*
 * Inflates the navigation host layout with no parent and wraps its root, which must be a
 * FragmentContainerView, as the binding root.
 */
package app.ui.binding;

import android.view.LayoutInflater;

import androidx.fragment.app.FragmentContainerView;

import app.it23.progressapp.R;

import java.util.Objects;

public final class NavHostBinding implements androidx.viewbinding.ViewBinding {

	public final FragmentContainerView rootView;
	
	public NavHostBinding(FragmentContainerView rootView, FragmentContainerView containerView) {
		this.rootView = rootView;
	}
	
	public static NavHostBinding inflate(LayoutInflater inflater) {
		var root = inflater.inflate(R.layout._simple_navhost_activity, null, false);
		// Throws a NullPointerException labelled rootView, before the cast, if inflation returned
		// null.
		Objects.requireNonNull(root, "rootView");
		FragmentContainerView rootView = (FragmentContainerView) root;
		return new NavHostBinding(rootView, rootView);
	}
	

	@Override
	public FragmentContainerView getRoot() {
		return rootView;
	}
}
