package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Like ToolbarProgressBinding but with no fragment container: an app bar, a progress bar, three
 * buttons and one content frame.
 */
public final class ButtonToolbarBinding {
  public final CoordinatorLayout rootView;

  public final MaterialButton firstButton;

  public final MaterialButton secondButton;

  public final MaterialButton thirdButton;

  public final AppBarLayout appBar;

  public final ProgressBar progressBar;

  public final FrameLayout contentContainer;

  public final MaterialToolbar toolbar;

  /**
   * Each view is stored as passed, with no null checks. Fields never change afterwards.
   */
  public ButtonToolbarBinding(CoordinatorLayout rootView,
      MaterialButton firstButton, MaterialButton secondButton,
      MaterialButton thirdButton, AppBarLayout appBar,
      LinearLayout toolbarLayout, ProgressBar progressBar,
      FrameLayout contentContainer, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.appBar = appBar;
    this.progressBar = progressBar;
    this.contentContainer = contentContainer;
    this.toolbar = toolbar;
  }
}
