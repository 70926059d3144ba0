/*
 * Fills PlanForecastFragment's view fields from its root view: toolbar, app bar, the LineChart,
 * icon and title/text pairs for plan date, forecast date, passed days, achieved, days-per-value,
 * pending and estimated days, today text, six operator views and the content container. unbind
 * sets every one of those fields back to null, so the fragment must not touch them after
 * unbinding. Most lookups fail when the view is missing or has the wrong type.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class PlanForecastFragment_ViewBinding implements Unbinder {
  private PlanForecastFragment target;

  /**
   * Every id listed must exist in the view passed in, or construction fails part way, leaving the
   * fields looked up before it already set.
   */
  public PlanForecastFragment_ViewBinding(PlanForecastFragment target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.chart = Utils.findRequiredViewAsType(view, R.id.chart, "field 'chart'", LineChart.class);
    target.planDateIcon = Utils.findRequiredViewAsType(view, R.id.planDateIcon, "field 'planDateIcon'", ImageView.class);
    target.planDateTitle = Utils.findRequiredViewAsType(view, R.id.planDateTitle, "field 'planDateTitle'", TextView.class);
    target.planDateText = Utils.findRequiredViewAsType(view, R.id.planDateText, "field 'planDateText'", TextView.class);
    target.forecastDateIcon = Utils.findRequiredViewAsType(view, R.id.forecastDateIcon, "field 'forecastDateIcon'", ImageView.class);
    target.forecastDateTitle = Utils.findRequiredViewAsType(view, R.id.forecastDateTitle, "field 'forecastDateTitle'", TextView.class);
    target.forecastDateText = Utils.findRequiredViewAsType(view, R.id.forecastDateText, "field 'forecastDateText'", TextView.class);
    target.passDaysTitle = Utils.findRequiredViewAsType(view, R.id.passDaysTitle, "field 'passDaysTitle'", TextView.class);
    target.passDaysText = Utils.findRequiredViewAsType(view, R.id.passDaysText, "field 'passDaysText'", TextView.class);
    target.achieveValueText = Utils.findRequiredViewAsType(view, R.id.achieveValueText, "field 'achieveValueText'", TextView.class);
    target.achieveValueTitle = Utils.findRequiredViewAsType(view, R.id.achieveValueTitle, "field 'achieveValueTitle'", TextView.class);
    target.daysPerValueText = Utils.findRequiredViewAsType(view, R.id.daysPerValueText, "field 'daysPerValueText'", TextView.class);
    target.daysPerValueTitle = Utils.findRequiredViewAsType(view, R.id.daysPerValueTitle, "field 'daysPerValueTitle'", TextView.class);
    target.pendingValueText = Utils.findRequiredViewAsType(view, R.id.pendingValueText, "field 'pendingValueText'", TextView.class);
    target.pendingValueTitle = Utils.findRequiredViewAsType(view, R.id.pendingValueTitle, "field 'pendingValueTitle'", TextView.class);
    target.estimateDaysText = Utils.findRequiredViewAsType(view, R.id.estimateDaysText, "field 'estimateDaysText'", TextView.class);
    target.estimateDaysTitle = Utils.findRequiredViewAsType(view, R.id.estimateDaysTitle, "field 'estimateDaysTitle'", TextView.class);
    target.todayText = Utils.findRequiredViewAsType(view, R.id.todayText, "field 'todayText'", TextView.class);
    // The operator views are looked up as plain View with no type check, so any view type with
    // these ids is accepted.
    target.operator1 = Utils.findRequiredView(view, R.id.operator1, "field 'operator1'");
    target.operator2 = Utils.findRequiredView(view, R.id.operator2, "field 'operator2'");
    target.operator3 = Utils.findRequiredView(view, R.id.operator3, "field 'operator3'");
    target.operator4 = Utils.findRequiredView(view, R.id.operator4, "field 'operator4'");
    target.operator5 = Utils.findRequiredView(view, R.id.operator5, "field 'operator5'");
    target.operator6 = Utils.findRequiredView(view, R.id.operator6, "field 'operator6'");
    // content is bound only as a ViewGroup, so any container type in the layout fits.
    target.content = Utils.findRequiredViewAsType(view, R.id.content, "field 'content'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target null and throws IllegalStateException instead of clearing the
    // fields again.
    PlanForecastFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, so the fragment does not keep references
    // to its views after unbinding.
    target.toolbar = null;
    target.appBarLayout = null;
    target.chart = null;
    target.planDateIcon = null;
    target.planDateTitle = null;
    target.planDateText = null;
    target.forecastDateIcon = null;
    target.forecastDateTitle = null;
    target.forecastDateText = null;
    target.passDaysTitle = null;
    target.passDaysText = null;
    target.achieveValueText = null;
    target.achieveValueTitle = null;
    target.daysPerValueText = null;
    target.daysPerValueTitle = null;
    target.pendingValueText = null;
    target.pendingValueTitle = null;
    target.estimateDaysText = null;
    target.estimateDaysTitle = null;
    target.todayText = null;
    target.operator1 = null;
    target.operator2 = null;
    target.operator3 = null;
    target.operator4 = null;
    target.operator5 = null;
    target.operator6 = null;
    target.content = null;
  }
}
