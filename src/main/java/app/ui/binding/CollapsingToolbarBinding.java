/*
 * Abstract base for the collapsing-toolbar layouts, exposing the chart and info fragment
 * containers and the toolbar, which subclasses take from their mapped binding arrays. inflate()
 * passes the activity_trend layout to the data binding framework with the default component and no
 * parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public abstract class CollapsingToolbarBinding extends ViewDataBinding {
  /**
   * Set in the static block rather than inline, so it is not a compile-time constant and is read
   * at run time.
   */
  public static final int DEFAULT_VALUE;

  public final FragmentContainerView chart;

  public final FragmentContainerView info;

  public final MaterialToolbar toolbar;

  static {
    DEFAULT_VALUE = 0;
  }

  public CollapsingToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, FragmentContainerView chart, FragmentContainerView info,
      MaterialToolbar toolbar, CollapsingToolbarLayout toolbarLayout) {
    // Both shown subclasses pass 0 here, since neither observes any field.
    super(_bindingComponent, _root, _localFieldCount);
    this.chart = chart;
    this.info = info;
    this.toolbar = toolbar;
  }

  public static CollapsingToolbarBinding inflate(LayoutInflater inflater) {
    // The data binding framework chooses the concrete subclass for activity_trend; the result is
    // typed only as this base class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_trend, null, false,
        DataBindingUtil.getDefaultComponent());
  }
}
