/*
 * Wraps the _abc_recyclerview layout, whose root is itself the RecyclerView, so binding needs no
 * child lookups. bind() only checks the view for null and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.it23.progressapp.R;

import java.util.Objects;

public final class RecyclerViewBinding implements androidx.viewbinding.ViewBinding {
  public final RecyclerView rootView;

  public RecyclerViewBinding(RecyclerView rootView) {
    this.rootView = rootView;
  }

  public static RecyclerViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout._abc_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerViewBinding bind(View rootView) {
    // A null view throws NullPointerException with the message rootView; a root that is not a
    // RecyclerView throws ClassCastException on the next line.
    Objects.requireNonNull(rootView, "rootView");

    return new RecyclerViewBinding((RecyclerView) rootView);
  }

	@Override
	public RecyclerView getRoot() {
		return rootView;
	}
}
