/*
 * Implements ViewBinding for the create_arrange_dialog layout, whose root LinearLayout also serves
 * as container. bind finds the app bar, the filter text view, the spinner and the toolbar by id,
 * and the filter view becomes the edit field. The first absent one aborts bind with a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import app.it23.arrange.utility.MaterialAutoCompleteTextView_EmptyFilter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class FilterBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appbarLayout;

    @NonNull
    public final MaterialAutoCompleteTextView_EmptyFilter edit;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatSpinner spinner;

    @NonNull
    public final MaterialToolbar toolbar;

    public FilterBarBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbarLayout,
            @NonNull MaterialAutoCompleteTextView_EmptyFilter edit,
            @NonNull LinearLayout container, @NonNull AppCompatSpinner spinner,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbarLayout = appbarLayout;
        this.edit = edit;
        this.container = container;
        this.spinner = spinner;
        this.toolbar = toolbar;
    }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the returned binding wraps the new view. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.create_arrange_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.filter;
      // The lookup is assigned to the app's MaterialAutoCompleteTextView_EmptyFilter type, so the
      // view under R.id.filter must be that class or a subclass, or a ClassCastException is
      // thrown.
      MaterialAutoCompleteTextView_EmptyFilter filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }
      id = R.id.container;
      // container is the root itself, not a child looked up by R.id.container, so the same
      // LinearLayout serves as both rootView and container.
      LinearLayout container = (LinearLayout) rootView;
      if (container == null) {
        break missingId;
      }
      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FilterBarBinding((LinearLayout) rootView, appBar, filter, container, spinner, toolbar);
    }
    // For example, with no R.id.spinner in the tree, the break leaves id at R.id.spinner and the
    // message gives its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
