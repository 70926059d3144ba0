/*
 * Finds a fragment's chart, content container and group-1 layout and text views inside an inflated
 * view and stores them in the fragment's fields, then clears those fields again on unbind. The
 * constructor does every lookup at once, so the source view must already hold all seventeen ids:
 * one LineChart, seven ViewGroups and nine TextViews. Unbind can succeed only once per binding,
 * because it forgets the target and a later call throws.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class PlanForecast_ProgressAnalyzeFragment_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the same fragment's fields; null after unbind marks the binding as
     * cleared.
     */
    private PlanForecast_ProgressAnalyzeFragment target;

    /**
     * Each lookup searches source for the id and casts it to the given class; ButterKnife's Utils
     * fails with an exception carrying the quoted field description if the id is missing or the
     * view has another type, so a layout without any one of these ids stops binding.
     */
    public PlanForecast_ProgressAnalyzeFragment_ViewBinding(PlanForecast_ProgressAnalyzeFragment target, View source) {
        this.target = target;
        target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
        target.achieveValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueLayout_group1, "field 'achieveValueLayout_group1'", ViewGroup.class);
        target.passDaysLayout_group1 = Utils.findRequiredViewAsType(source, R.id.passDaysLayout_group1, "field 'passDaysLayout_group1'", ViewGroup.class);
        target.daysPerValueLayout_group1 = Utils.findRequiredViewAsType(source, R.id.daysPerValueLayout_group1, "field 'daysPerValueLayout_group1'", ViewGroup.class);
        target.estimateDaysLayout_group1 = Utils.findRequiredViewAsType(source, R.id.estimateDaysLayout_group1, "field 'estimateDaysLayout_group1'", ViewGroup.class);
        target.forecastDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.forecastDateLayout_group1, "field 'forecastDateLayout_group1'", ViewGroup.class);
        target.planDateLayout_group1 = Utils.findRequiredViewAsType(source, R.id.planDateLayout_group1, "field 'planDateLayout_group1'", ViewGroup.class);

        // These text views fill the value slots, some of which sit inside the layout groups bound
        // above.
        target.achieveValueText_group1 = Utils.findRequiredViewAsType(source, R.id.achieveValueText_group1, "field 'achieveValueText_group1'", TextView.class);
        target.passDaysText_group1 = Utils.findRequiredViewAsType(source, R.id.passDaysText_group1, "field 'passDaysText_group1'", TextView.class);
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
        // The local copy keeps the fragment reachable for the clearing below after the field
        // itself is reset.
        PlanForecast_ProgressAnalyzeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Reset before the fields are cleared, so a repeated call fails at the null check instead
        // of clearing twice.
        this.target = null;

        // Nulling drops the fragment's references to this view hierarchy, so the views can be
        // collected while the fragment lives on.
        target.chart = null;
        target.content = null;
        target.achieveValueLayout_group1 = null;
        target.passDaysLayout_group1 = null;
        target.daysPerValueLayout_group1 = null;
        target.estimateDaysLayout_group1 = null;
        target.forecastDateLayout_group1 = null;
        target.planDateLayout_group1 = null;

        // Every field set in the constructor must also be cleared here, or it keeps holding its
        // view.
        target.achieveValueText_group1 = null;
        target.passDaysText_group1 = null;
        target.dayAchievementText_group1 = null;
        target.daysPerValueText_group1 = null;
        target.remianValueText_group1 = null;
        target.estimateDaysText_group1 = null;
        target.todayText_group1 = null;
        target.forecastDateText_group1 = null;
        target.planDateText_group1 = null;
    }
}
