/*
 * Connects a PlanForecast_CycleAnalyzeFragment to the views of an inflated layout and later
 * releases them, under the ButterKnife Unbinder contract. The constructor looks up each widget by
 * resource id inside the given root view and writes it straight into the fragment's fields, so the
 * fragment must not rely on those fields before this object is built. The views are a chart, a
 * content container and two parallel groups whose fields differ only in the _group1 or _group2
 * suffix. One call to unbind clears every field again, and the object cannot be reused afterwards.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Each field assigned in the constructor is cleared in unbind, so adding or removing a binding
 * means changing both methods together.
 */
public class PlanForecast_CycleAnalyzeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind call and null after it, which is how a
   * repeated unbind is detected.
   */
  private PlanForecast_CycleAnalyzeFragment target;

  /**
   * Precondition: source must contain every id used below. The fragment fields are assigned
   * directly, so they must be visible from this package.
   */
  public PlanForecast_CycleAnalyzeFragment_ViewBinding(PlanForecast_CycleAnalyzeFragment target,
                                                       View source) {
    this.target = target;

    // findRequiredViewAsType searches source for the id and throws an IllegalStateException naming
    // the quoted field when the view is absent or not of the requested class. A layout that drops
    // or retypes any of these views therefore fails here instead of leaving a null field, and the
    // quoted string only feeds that error message.
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    // Group 1 holds containers typed as ViewGroup and labels typed as TextView. The lookups are
    // independent of one another, so their order does not matter.
    target.estimateContent_group1 = Utils.findRequiredViewAsType(source, R.id.estimateContent_group1, "field 'estimateContent_group1'", ViewGroup.class);
    target.achieveValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueLayout_group1, "field 'achieveValueLayout_group1'", ViewGroup.class);
    target.allCyclesLayout_group1 = Utils.findRequiredViewAsType(source, R.id.allCyclesLayout_group1, "field 'allCyclesLayout_group1'", ViewGroup.class);
    target.cyclePerValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.cyclePerValueLayout_group1, "field 'cyclePerValueLayout_group1'", ViewGroup.class);
    target.estimateCycleLayout_group1 = Utils.findRequiredViewAsType(source, R.id.estimateCycleLayout_group1, "field 'estimateCycleLayout_group1'", ViewGroup.class);
    target.forecastDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.forecastDateLayout_group1, "field 'forecastDateLayout_group1'", ViewGroup.class);
    target.planDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.planDateLayout_group1, "field 'planDateLayout_group1'", ViewGroup.class);
    target.achieveValueText_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueText_group1, "field 'achieveValueText_group1'", TextView.class);
    target.allCyclesText_group1 = Utils.findRequiredViewAsType(source, R.id.allCyclesText_group1, "field 'allCyclesText_group1'", TextView.class);
    target.cycleAchievementText_group1 = Utils.findRequiredViewAsType(source, R.id.cycleAchievementText_group1, "field 'cycleAchievementText_group1'", TextView.class);
    target.cyclePerValueText_group1 = Utils.findRequiredViewAsType(source, R.id.cyclePerValueText_group1, "field 'cyclePerValueText_group1'", TextView.class);
    target.remianValueText_group1 = Utils.findRequiredViewAsType(source, R.id.remianValueText_group1, "field 'remianValueText_group1'", TextView.class);
    target.estimateCycleText_group1 = Utils.findRequiredViewAsType(source, R.id.estimateCycleText_group1, "field 'estimateCycleText_group1'", TextView.class);
    target.todayText_group1 = Utils.findRequiredViewAsType(source, R.id.todayText_group1, "field 'todayText_group1'", TextView.class);
    target.forecastDateText_group1 = Utils.findRequiredViewAsType(source, R.id.forecastDateText_group1, "field 'forecastDateText_group1'", TextView.class);
    target.planDateText_group1 = Utils.findRequiredViewAsType(source, R.id.planDateText_group1, "field 'planDateText_group1'", TextView.class);
    // findRequiredView only checks that the view exists and does no cast, so any View subclass
    // with this id is accepted.
    target.moreButton_group1 = Utils.findRequiredView(source, R.id.moreButton_group1, "field 'moreButton_group1'");
    // Group 2 uses the same names with the _group2 suffix. Its labels are looked up in a different
    // order than group 1's, which changes nothing because each lookup stands alone.
    target.estimateContent_group2 = Utils.findRequiredViewAsType(source, R.id.estimateContent_group2, "field 'estimateContent_group2'", ViewGroup.class);
    target.achieveValueLayout_group2 = Utils.findRequiredViewAsType(source, R.id.achieveValueLayout_group2, "field 'achieveValueLayout_group2'", ViewGroup.class);
    target.allCyclesLayout_group2 = Utils.findRequiredViewAsType(source, R.id.allCyclesLayout_group2, "field 'allCyclesLayout_group2'", ViewGroup.class);
    target.cyclePerValueLayout_group2 = Utils.findRequiredViewAsType(source, R.id.cyclePerValueLayout_group2, "field 'cyclePerValueLayout_group2'", ViewGroup.class);
    target.estimateCycleLayout_group2 = Utils.findRequiredViewAsType(source, R.id.estimateCycleLayout_group2, "field 'estimateCycleLayout_group2'", ViewGroup.class);
    target.forecastDateLayout_group2 = Utils.findRequiredViewAsType(source, R.id.forecastDateLayout_group2, "field 'forecastDateLayout_group2'", ViewGroup.class);
    target.planDateLayout_group2 = Utils.findRequiredViewAsType(source, R.id.planDateLayout_group2, "field 'planDateLayout_group2'", ViewGroup.class);
    target.forecastDateText_group2 = Utils.findRequiredViewAsType(source, R.id.forecastDateText_group2, "field 'forecastDateText_group2'", TextView.class);
    target.todayText_group2 = Utils.findRequiredViewAsType(source, R.id.todayText_group2, "field 'todayText_group2'", TextView.class);
    target.estimateCycleText_group2 = Utils.findRequiredViewAsType(source, R.id.estimateCycleText_group2, "field 'estimateCycleText_group2'", TextView.class);
    target.remianValueText_group2 = Utils.findRequiredViewAsType(source, R.id.remianValueText_group2, "field 'remianValueText_group2'", TextView.class);
    target.cyclePerValueText_group2 = Utils.findRequiredViewAsType(source, R.id.cyclePerValueText_group2, "field 'cyclePerValueText_group2'", TextView.class);
    target.cycleAchievementText_group2 = Utils.findRequiredViewAsType(source, R.id.cycleAchievementText_group2, "field 'cycleAchievementText_group2'", TextView.class);
    target.allCyclesText_group2 = Utils.findRequiredViewAsType(source, R.id.allCyclesText_group2, "field 'allCyclesText_group2'", TextView.class);
    target.achieveValueText_group2 = Utils.findRequiredViewAsType(source, R.id.achieveValueText_group2, "field 'achieveValueText_group2'", TextView.class);
    target.planDateText_group2 = Utils.findRequiredViewAsType(source, R.id.planDateText_group2, "field 'planDateText_group2'", TextView.class);
    // After this line every field listed in unbind has been set, so a lookup failure partway
    // through leaves the fragment only partly bound.
    target.moreButton_group2 = Utils.findRequiredView(source, R.id.moreButton_group2, "field 'moreButton_group2'");
  }

  /**
   * Must be called once the fragment's views are discarded, so that the fragment no longer keeps
   * them reachable.
   */
  @Override
  public void unbind() {
    // The copy into a local lets this.target be cleared at once while the fragment's fields can
    // still be reached.
    PlanForecast_CycleAnalyzeFragment target = this.target;
    // A second call finds target null and throws, so each binding must be paired with exactly one
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first means the binding counts as released before any view field is touched.
    this.target = null;

    // Each line here mirrors one assignment in the constructor, and after the last one the
    // fragment's view fields read null until a new binding is built.
    target.chart = null;
    target.content = null;
    target.estimateContent_group1 = null;
    target.achieveValueLayout_group1 = null;
    target.allCyclesLayout_group1 = null;
    target.cyclePerValueLayout_group1 = null;
    target.estimateCycleLayout_group1 = null;
    target.forecastDateLayout_group1 = null;
    target.planDateLayout_group1 = null;
    target.achieveValueText_group1 = null;
    target.allCyclesText_group1 = null;
    target.cycleAchievementText_group1 = null;
    target.cyclePerValueText_group1 = null;
    target.remianValueText_group1 = null;
    target.estimateCycleText_group1 = null;
    target.todayText_group1 = null;
    target.forecastDateText_group1 = null;
    target.planDateText_group1 = null;
    target.moreButton_group1 = null;
    target.estimateContent_group2 = null;
    target.achieveValueLayout_group2 = null;
    target.allCyclesLayout_group2 = null;
    target.cyclePerValueLayout_group2 = null;
    target.estimateCycleLayout_group2 = null;
    target.forecastDateLayout_group2 = null;
    target.planDateLayout_group2 = null;
    target.forecastDateText_group2 = null;
    target.todayText_group2 = null;
    target.estimateCycleText_group2 = null;
    target.remianValueText_group2 = null;
    target.cyclePerValueText_group2 = null;
    target.cycleAchievementText_group2 = null;
    target.allCyclesText_group2 = null;
    target.achieveValueText_group2 = null;
    target.planDateText_group2 = null;
    target.moreButton_group2 = null;
  }
}
