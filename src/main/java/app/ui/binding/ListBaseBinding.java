/*
 * Base data-binding holder for the explore_page layout: a search field, a RecyclerView list, an
 * emptyText TextView, a toolbar and a nested RecyclerViewBinding for attachments. Subclasses pass
 * the views in through the constructor. inflate delegates inflation to
 * ViewDataBinding.inflateInternal with the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public abstract class ListBaseBinding extends ViewDataBinding {
    public static final int NO_ID;

    static {
        NO_ID = 0;
    }

    @NonNull
    public final TextInputEditText search;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final RecyclerViewBinding attachments;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * attachments is itself a binding rather than a View, so its views are reached through that
     * object.
     */
    public ListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, TextInputEditText search, RecyclerView list,
            RecyclerViewBinding attachments, TextView emptyText, MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.search = search;
        this.list = list;
        this.attachments = attachments;
        this.emptyText = emptyText;
        this.toolbar = toolbar;
    }

  /**
   * The returned object is the binding that inflateInternal builds for explore_page, typed as this
   * base class.
   */
  public static ListBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.explore_page, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
