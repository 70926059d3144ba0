package app.ui.binding;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigation.NavigationView;

/**
 * Holds the drawer screen's views. Fields are set once in the constructor and stored exactly as
 * passed.
 */
public final class DrawerBinding {
  public final DrawerLayout rootView;

  public final FragmentContainerView contentFragment;

  public final DrawerLayout drawer;

  public final NavigationView navigationView;

  public DrawerBinding(DrawerLayout rootView,
      FragmentContainerView contentFragment, DrawerLayout drawer,
      NavigationView navigationView) {
    this.rootView = rootView;
    this.contentFragment = contentFragment;
    this.drawer = drawer;
    this.navigationView = navigationView;
  }
}
