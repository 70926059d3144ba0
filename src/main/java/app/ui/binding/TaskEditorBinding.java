/*
 * Abstract data-binding base for the activity_hourmeter layout. It holds the action button, app
 * bar, begin and end texts, fragment container, info layout, text input with its minute layout,
 * spinner and toolbar. A subclass passes these views from its binding array into the constructor.
 * inflate() leaves creation of that subclass to the data binding framework, using the default
 * component and no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class TaskEditorBinding extends ViewDataBinding {
  /**
   * Set in the static block rather than inline, so it is not a compile-time constant and is read
   * at run time.
   */
  public static final int DEFAULT_VALUE;

  public final MaterialButton action;

  public final AppBarLayout appBarLayout;

  public final MaterialTextView begin;

  public final FragmentContainerView fragmentContainer;

  public final MaterialTextView end;

  public final ConstraintLayout infoLayout;

  public final TextInputEditText input;

  public final TextInputLayout minuteLayout;

  public final AppCompatSpinner spinner;

  public final MaterialToolbar toolbar;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * begin and end are both MaterialTextView, so passing them swapped compiles and binds each field
   * to the other's view.
   */
  public TaskEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, ImageView arrow, MaterialTextView begin,
      FragmentContainerView fragmentContainer, MaterialTextView end, MaterialButton action,
      ConstraintLayout infoLayout, TextInputEditText input, TextInputLayout minuteLayout,
      AppCompatSpinner spinner, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.appBarLayout = appBarLayout;
    this.begin = begin;
    this.fragmentContainer = fragmentContainer;
    this.end = end;
    this.infoLayout = infoLayout;
    this.input = input;
    this.minuteLayout = minuteLayout;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  public static TaskEditorBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the caller gets an unattached root to install,
    // for example as an activity's content.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_hourmeter, null, false,
        DataBindingUtil.getDefaultComponent());
  }
}
