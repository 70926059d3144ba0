package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a row's LinearLayout root and its single text view. Fields never change after
 * construction.
 */
public final class TitleRowBinding {
  public final LinearLayout rootView;

  public final TextView text;

  public TitleRowBinding(LinearLayout rootView, TextView text) {
    this.rootView = rootView;
    this.text = text;
  }
}
