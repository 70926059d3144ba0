/*
 * Abstract binding for the chart layout that exposes its one chart view; a concrete subclass finds
 * the views and calls this constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.it23.arrange.utility.CombinedChartBugFixed;

public abstract class ChartBaseBinding extends ViewDataBinding {
   public static final int DEFAULT_FLAGS;
   public final CombinedChartBugFixed chart;

   static {
      DEFAULT_FLAGS = 0;
   }

   public ChartBaseBinding(Object bindingComponent, View root, int localFieldCount, CombinedChartBugFixed chart) {
      super(bindingComponent, root, localFieldCount);
      this.chart = chart;
   }

  /**
   * Inflates trend_page_chart through the data binding runtime with the default component, which
   * builds the concrete binding and returns it as this type.
   */
  public static ChartBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.trend_page_chart, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
