/*
 * Binds the activity_main layout, whose root is a DrawerLayout containing a content
 * FragmentContainerView and a NavigationView. bind() requires both children by id and throws
 * NullPointerException naming the first one it cannot find. The drawer is the root itself, so it
 * needs no lookup.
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

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigation.NavigationView;

public final class DrawerBinding implements ViewBinding {
  public final DrawerLayout rootView;

  public final FragmentContainerView contentFragment;

  public final DrawerLayout drawerLayout;

  public final NavigationView navigationView;

  public DrawerBinding(DrawerLayout rootView,
      FragmentContainerView contentFragment, DrawerLayout drawerLayout,
      NavigationView navigationView) {
    this.rootView = rootView;
    this.contentFragment = contentFragment;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is neither attached nor given parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added to parent on request; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerBinding bind(@NonNull View rootView) {
    // id follows the lookup in progress, so the error after the labelled block names the missing
    // view, for example navigation_view when content_fragment was found but navigation_view was
    // not.
    int id;
    missingId: {
      id = R.id.content_fragment;
      FragmentContainerView contentFragment = ViewBindings.findChildViewById(rootView, id);
      if (contentFragment == null) {
        break missingId;
      }
      // The drawer is the root view itself, so drawerLayout and rootView refer to the same object;
      // a root that is not a DrawerLayout throws ClassCastException here, before navigation_view
      // is looked up.
      DrawerLayout drawer = (DrawerLayout) rootView;
      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new DrawerBinding((DrawerLayout) rootView, contentFragment, drawer, navigationView);
    }
    // Reached only through a break; getResourceName turns the id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
