/*
 * Binds the views of a forecast layout onto the fields of PlanForecast_SimpleAnalyzeFragment, and
 * later clears them. The constructor looks up each view by id inside the given root view and casts
 * it to the type of its field. unbind nulls the same fields and drops the stored target, so each
 * instance is meant to bind once and unbind once. A second unbind throws, because the target is
 * already gone.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class PlanForecast_SimpleAnalyzeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null once unbind has run, and that null is
   * how a repeated unbind is detected.
   */
  private PlanForecast_SimpleAnalyzeFragment target;

  public PlanForecast_SimpleAnalyzeFragment_ViewBinding(PlanForecast_SimpleAnalyzeFragment target,
      View source) {
    this.target = target;

    // Each findRequiredViewAsType call fails, naming the field quoted in its string, if source
    // lacks the id or the view has another type. The layout must therefore hold every id listed
    // here, and the chart must be a LineChart.
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    target.achieveValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueLayout_group1, "field 'achieveValueLayout_group1'", ViewGroup.class);
    target.useAtLeastDaysLayout_group1 = Utils.findRequiredViewAsType(source, R.id.useAtLeastDaysLayout_group1, "field 'useAtLeastDaysLayout_group1'", ViewGroup.class);
    target.daysPerValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.daysPerValueLayout_group1, "field 'daysPerValueLayout_group1'", ViewGroup.class);
    target.estimateDaysLayout_group1 = Utils.findRequiredViewAsType(source, R.id.estimateDaysLayout_group1, "field 'estimateDaysLayout_group1'", ViewGroup.class);
    target.forecastDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.forecastDateLayout_group1, "field 'forecastDateLayout_group1'", ViewGroup.class);
    target.planDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.planDateLayout_group1, "field 'planDateLayout_group1'", ViewGroup.class);
    // Each id matches the field of the same name, including the spelling remianValueText_group1,
    // so renaming either side means renaming both.
    target.achieveValueText_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueText_group1, "field 'achieveValueText_group1'", TextView.class);
    target.useAtLeastDaysText_group1 = Utils.findRequiredViewAsType(source, R.id.useAtLeastDaysText_group1, "field 'useAtLeastDaysText_group1'", TextView.class);
    target.dayAchievementText_group1 = Utils.findRequiredViewAsType(source, R.id.dayAchievementText_group1, "field 'dayAchievementText_group1'", TextView.class);
    target.daysPerValueText_group1 = Utils.findRequiredViewAsType(source, R.id.daysPerValueText_group1, "field 'daysPerValueText_group1'", TextView.class);
    target.remianValueText_group1 = Utils.findRequiredViewAsType(source, R.id.remianValueText_group1, "field 'remianValueText_group1'", TextView.class);
    target.estimateDaysText_group1 = Utils.findRequiredViewAsType(source, R.id.estimateDaysText_group1, "field 'estimateDaysText_group1'", TextView.class);
    target.todayText_group1 = Utils.findRequiredViewAsType(source, R.id.todayText_group1, "field 'todayText_group1'", TextView.class);
    target.forecastDateText_group1 = Utils.findRequiredViewAsType(source, R.id.forecastDateText_group1, "field 'forecastDateText_group1'", TextView.class);
    target.planDateText_group1 = Utils.findRequiredViewAsType(source, R.id.planDateText_group1, "field 'planDateText_group1'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local so the field can be cleared before the views are released.
    PlanForecast_SimpleAnalyzeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field lets the fragment drop its references to the old view hierarchy.
    target.chart = null;
    target.content = null;
    target.achieveValueLayout_group1 = null;
    target.useAtLeastDaysLayout_group1 = null;
    target.daysPerValueLayout_group1 = null;
    target.estimateDaysLayout_group1 = null;
    target.forecastDateLayout_group1 = null;
    target.planDateLayout_group1 = null;
    target.achieveValueText_group1 = null;
    target.useAtLeastDaysText_group1 = null;
    target.dayAchievementText_group1 = null;
    target.daysPerValueText_group1 = null;
    target.remianValueText_group1 = null;
    target.estimateDaysText_group1 = null;
    target.todayText_group1 = null;
    target.forecastDateText_group1 = null;
    target.planDateText_group1 = null;
  }
}
