/*
 * Abstract binding for a list item layout that holds a container, an icon and a title; a concrete
 * subclass locates those views and passes them to the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBaseBinding extends ViewDataBinding {
   public final LinearLayout container;
   public static final int DEFAULT_FLAG;
   public final ImageView icon;
   public final TextView title;

   static {
      DEFAULT_FLAG = 0;
   }

   /**
    * Each view is stored exactly as passed, with no null check.
    */
   public ItemBaseBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout container, ImageView icon, TextView title) {
      super(bindingComponent, root, localFieldCount);
      this.container = container;
      this.icon = icon;
      this.title = title;
   }

  /**
   * Inflates explore_page_label_item through the data binding runtime, which builds the concrete
   * binding for that layout.
   */
  public static ItemBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.explore_page_label_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
