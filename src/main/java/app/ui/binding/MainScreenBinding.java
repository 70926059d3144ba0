/*
 * Abstract data-binding base for the plan_page layout, exposing its progress bars, text views,
 * tabs, pager, toolbar, edit field and buttons as final fields. A concrete subclass supplies each
 * view from its binding array through the long constructor. inflate() lets the data binding
 * framework create that subclass and attach it to root when asked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.it23.arrange.utility.MyProgressBar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

public abstract class MainScreenBinding extends ViewDataBinding {
  /**
   * Set in the static block rather than inline, so it is not a compile-time constant and is read
   * at run time.
   */
  public static final int DEFAULT_VALUE;

  /**
   * bar, leftBar, rightBar and totalTimeBar all share the MyProgressBar type, so a subclass that
   * passes them in the wrong positions still compiles but binds the wrong views.
   */
  public final MyProgressBar bar;

  public final MaterialTextView category;

  public final MaterialTextView date;

  public final MaterialTextView summary;

  public final ExtendedFloatingActionButton fab;

  public final MaterialButton addButton;

  public final FrameLayout progressMiddle;

  public final MaterialTextView subtitleText;

  public final TextInputEditText edit;

  public final MyProgressBar leftBar;

  public final ViewPager2 pager;

  public final MyProgressBar rightBar;

  public final LinearLayout tabLayout;

  public final TabLayout tabs;

  public final MaterialToolbar toolbar;

  public final MaterialTextView totalTime;

  public final MyProgressBar totalTimeBar;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * The argument order is fixed by this signature rather than by field order, and several
   * arguments share a type, so the compiler does not catch a misplaced view.
   */
  public MainScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, MyProgressBar bar, MaterialTextView category, MaterialTextView date,
      FrameLayout fragmentContainer, MaterialTextView summary, ExtendedFloatingActionButton fab,
      TextInputEditText edit, MyProgressBar leftBar, ViewPager2 pager, MyProgressBar rightBar,
      LinearLayout tabLayout, TabLayout tabs, MaterialToolbar toolbar, MaterialTextView totalTime,
      MyProgressBar totalTimeBar, FrameLayout contentFrame, MaterialButton addButton,
      FrameLayout progressMiddle, MaterialTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bar = bar;
    this.category = category;
    this.date = date;
    this.summary = summary;
    this.fab = fab;
    this.addButton = addButton;
    this.progressMiddle = progressMiddle;
    this.subtitleText = subtitleText;
    this.edit = edit;
    this.leftBar = leftBar;
    this.pager = pager;
    this.rightBar = rightBar;
    this.tabLayout = tabLayout;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.totalTime = totalTime;
    this.totalTimeBar = totalTimeBar;
  }

  /**
   * root may be null when attachToRoot is false; when attachToRoot is true the inflated view is
   * added to root.
   */
  public static MainScreenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.plan_page, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
