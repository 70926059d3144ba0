/*
 * Wraps one inflated row that holds an icon, a title, and a text input inside its input layout,
 * and exposes these views as final fields. inflate builds the view tree and passes it to bind.
 * bind finds each child by id and either returns the binding or throws, naming the first id it
 * could not find.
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

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class InputRowBinding implements ViewBinding {

	public final ConstraintLayout rootView;
	
	public final ImageView icon;
	public final MaterialTextView titleView;
	public final TextInputEditText inputEdit;
	public final TextInputLayout inputLayout;
	
	public InputRowBinding(ConstraintLayout rootView, ImageView icon, MaterialTextView titleView
		, TextInputEditText inputEdit, TextInputLayout inputLayout) {
		this.rootView = rootView;
		this.icon = icon;
		this.titleView = titleView;
		this.inputEdit = inputEdit;
		this.inputLayout = inputLayout;
	}
	

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflated row is returned instead of the parent, while
    // parent still supplies the row's layout params. Attaching is done by hand below, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.plan_weight_editor_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputRowBinding bind(@NonNull View rootView) {
    // id always holds the id looked up last, so a break leaves it on the first missing view, which
    // the exception then names.
    int id;
    missingId: {
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = R.id.title_view;
      MaterialTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = R.id.input_edit;
      TextInputEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }
      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws a
      // ClassCastException.
      return new InputRowBinding((ConstraintLayout) rootView, iconView, titleView, inputEdit, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
