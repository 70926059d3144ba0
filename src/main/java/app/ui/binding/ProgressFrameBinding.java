package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

/**
 * Base binding holding a frame and its progress bar.
 */
public abstract class ProgressFrameBinding extends ViewDataBinding {
  public final FrameLayout divider;

  public final ProgressBar loading;

  public ProgressFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout divider, ProgressBar loading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.loading = loading;
  }

  public static ProgressFrameBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // reads the default binding component; the inflation itself gets none
    androidx.databinding.DataBindingComponent component = androidx.databinding.DataBindingUtil.getDefaultComponent();
    // The object returned by ViewDataBinding.inflateInternal is cast to ProgressFrameBinding. Any other type
    // throws ClassCastException.
    return (ProgressFrameBinding) ViewDataBinding.inflateInternal(inflater, R.layout.page_list_item_creator, root, attachToRoot, null);
  }
}
