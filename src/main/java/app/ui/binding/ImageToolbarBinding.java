package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Holds a toolbar screen with an image, a progress bar, three buttons and two frame containers.
 * There is no inflate or bind method, so the caller must find and pass every view.
 */
public final class ImageToolbarBinding {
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
   * Each view is stored as passed, with no null checks, so a missing view only shows when its
   * field is used.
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
}
