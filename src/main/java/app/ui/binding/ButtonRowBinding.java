package app.ui.binding;

import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;

/**
 * Holds a row's root layout and its one button. Fields never change after construction.
 */
public final class ButtonRowBinding {
  public final RelativeLayout rootView;

  public final MaterialButton button;

  public ButtonRowBinding(RelativeLayout rootView, MaterialButton button) {
    this.rootView = rootView;
    this.button = button;
  }
}
