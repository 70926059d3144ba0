package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Same shape as ImageToolbarBinding without the image: an app bar, a progress bar, three buttons
 * and two frame containers.
 */
public final class ToolbarProgressBinding {
  public final CoordinatorLayout rootView;

  public final MaterialButton firstButton;

  public final MaterialButton secondButton;

  public final MaterialButton thirdButton;

  public final AppBarLayout appBar;

  public final ProgressBar progressBar;

  public final FrameLayout contentContainer;

  public final FrameLayout fragmentContainer;

  public final MaterialToolbar toolbar;

  /**
   * Each argument is stored as given, with no null checks, so the caller must pass the views found
   * in the layout.
   */
  public ToolbarProgressBinding(CoordinatorLayout rootView,
      MaterialButton firstButton, MaterialButton secondButton,
      MaterialButton thirdButton, AppBarLayout appBar,
      LinearLayout toolbarLayout, ProgressBar progressBar,
      FrameLayout contentContainer, FrameLayout fragmentContainer,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.appBar = appBar;
    this.progressBar = progressBar;
    this.contentContainer = contentContainer;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }
}
