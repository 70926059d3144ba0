/*
 * Abstract binding for the plan info layout. It holds twenty child views, eight LinearLayout
 * sections and twelve MaterialTextView values, which a concrete subclass locates and passes in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;

public abstract class PlanBaseBinding extends ViewDataBinding {
   public final MaterialTextView avgDays;
   public final MaterialTextView avgEnd;
   public final LinearLayout avgLayout;
   public final MaterialTextView beginDate;
   public final LinearLayout beginLayout;
   public final MaterialTextView daysCountdown;
   public final MaterialTextView daysPass;
   public final LinearLayout doneLayout;
   public final MaterialTextView doneTime;
   public final LinearLayout doneTimeLayout;
   public final MaterialTextView doneWeight;
   public final MaterialTextView endDate;
   public final LinearLayout endLayout;
   public static final int DEFAULT_FLAGS;
   public final MaterialTextView regDays;
   public final MaterialTextView regEnd;
   public final LinearLayout regLayout;
   public final LinearLayout todoLayout;
   public final MaterialTextView todoTime;
   public final LinearLayout todoTimeLayout;
   public final MaterialTextView todoWeight;

   static {
      DEFAULT_FLAGS = 0;
   }

   /**
    * Parameters follow the alphabetical order of the field names, and many share a type. Swapping
    * two of them in a subclass still compiles but stores the wrong view in a field. Each view is
    * kept as passed, without a null check.
    */
   public PlanBaseBinding(Object bindingComponent, View root, int localFieldCount, MaterialTextView avgDays, MaterialTextView avgEnd, LinearLayout avgLayout, MaterialTextView beginDate, LinearLayout beginLayout, MaterialTextView daysCountdown, MaterialTextView daysPass, LinearLayout doneLayout, MaterialTextView doneTime, LinearLayout doneTimeLayout, MaterialTextView doneWeight, MaterialTextView endDate, LinearLayout endLayout, MaterialTextView regDays, MaterialTextView regEnd, LinearLayout regLayout, LinearLayout todoLayout, MaterialTextView todoTime, LinearLayout todoTimeLayout, MaterialTextView todoWeight) {
      // localFieldCount is the number of observable fields the subclass tracks; PlanDetailBinding
      // passes 0.
      super(bindingComponent, root, localFieldCount);
      this.avgDays = avgDays;
      this.avgEnd = avgEnd;
      this.avgLayout = avgLayout;
      this.beginDate = beginDate;
      this.beginLayout = beginLayout;
      this.daysCountdown = daysCountdown;
      this.daysPass = daysPass;
      this.doneLayout = doneLayout;
      this.doneTime = doneTime;
      this.doneTimeLayout = doneTimeLayout;
      this.doneWeight = doneWeight;
      this.endDate = endDate;
      this.endLayout = endLayout;
      this.regDays = regDays;
      this.regEnd = regEnd;
      this.regLayout = regLayout;
      this.todoLayout = todoLayout;
      this.todoTime = todoTime;
      this.todoTimeLayout = todoTimeLayout;
      this.todoWeight = todoWeight;
   }

  /**
   * Inflates trend_page_info through the data binding runtime with the default component, which
   * builds the concrete binding for that layout and returns it as this type.
   */
  public static PlanBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.trend_page_info, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
