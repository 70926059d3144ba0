/*
 * Binds the widget_activity_create_hourmeter layout: a CoordinatorLayout holding three
 * MaterialButtons, an app bar with an ImageView and a toolbar, a progress bar, and two
 * FrameLayouts for content and a fragment. Both inflate overloads inflate without attaching, add
 * the root to parent only on request, and then call bind(). bind() resolves ten children in a
 * fixed order and throws NullPointerException naming the first id it cannot find.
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

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ImageToolbarBinding implements ViewBinding {
  public final CoordinatorLayout rootView;

  public final MaterialButton firstButton;

  public final MaterialButton secondButton;

  public final MaterialButton thirdButton;

  public final AppBarLayout appBar;

  public final ImageView image;

  public final ProgressBar progressBar;

  public final FrameLayout contentContainer;

  public final FrameLayout fragmentContainer;

  public final MaterialToolbar toolbar;

  /**
   * Every field is final and assigned once; bind() reaches this constructor only after all ten
   * views are found non-null.
   */
  public ImageToolbarBinding(CoordinatorLayout rootView,
      MaterialButton firstButton, MaterialButton secondButton,
      MaterialButton thirdButton, AppBarLayout appBar,
      ImageView image, LinearLayout toolbarLayout,
      ProgressBar progressBar, FrameLayout contentContainer,
      FrameLayout fragmentContainer, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.appBar = appBar;
    this.image = image;
    this.progressBar = progressBar;
    this.contentContainer = contentContainer;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the result is unattached and has no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false takes layout params from parent without adding the view;
    // the explicit addView needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_activity_create_hourmeter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageToolbarBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a null result breaks out of missingId the
    // exception names that view. For instance, a layout without image fails with image's resource
    // name even though first_button through app_bar were all found.
    int id;
    missingId: {
      id = R.id.first_button;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      id = R.id.second_button;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      id = R.id.third_button;
      MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // image is looked up after app_bar and before toolbar_layout; changing this order changes
      // which id is reported when several views are missing.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }
      id = R.id.toolbar_layout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; a root that is not a CoordinatorLayout throws
      // ClassCastException.
      return new ImageToolbarBinding((CoordinatorLayout) rootView, firstButton, secondButton, thirdButton, appBar, image, toolbarLayout, progressBar, contentContainer, fragmentContainer, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
