package app.it23.plantodo.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import app.it23.progressapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

/** The older plan screens that build: each created with its layout, its bound views found. */
@RunWith(RobolectricTestRunner.class)
public class OlderPlanScreensTest {

    /** No data: the dialog shows its layout with every text empty. */
    public static class NoEstimate extends PlanEstimateFragmentDialog {
        @Override
        protected EstimateData createEstimateData() {
            return null;
        }
    }

    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
    }

    private static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(R.style.Legacy_Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forecastPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanForecastActivity.class).putExtra("planId", 1L);
        PlanForecastActivity activity = start(PlanForecastActivity.class, intent);
        idle();
        assertNotNull(activity.activityContent);
        PlanForecastActivity.ForecastPageFragment page = (PlanForecastActivity.ForecastPageFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        assertNotNull(page.chart);
        assertNotNull(page.toolbar);
        assertNotNull(page.todayText);
        assertNotNull(page.operator6);
        assertNotNull(page.content);
    }

    @Test
    public void dateProgressAndEstimateDialogs() {
        AppCompatActivity activity = start(AppCompatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class));

        LocalDate today = LocalDate.now();
        PlanDateProgressDialog dates = PlanDateProgressDialog.newInstance(today.minusDays(3), 0xFF3F51B5, today.minusDays(3), today.plusDays(4));
        dates.show(activity.getSupportFragmentManager(), "dates");
        idle();
        assertTrue(dates.getDialog().isShowing());
        assertNotNull(dates.passDaysText);
        assertNotNull(dates.allRemainDaysText);

        DialogFragment estimate = new NoEstimate();
        estimate.show(activity.getSupportFragmentManager(), "estimate");
        idle();
        PlanEstimateFragmentDialog shown = (PlanEstimateFragmentDialog) estimate;
        assertNotNull(shown.toolbar);
        assertNotNull(shown.estimateText);
        assertNotNull(shown.list);
    }

    @Test
    public void taskEditorWithTimeAndCycleDialogs() {
        Intent intent = TaskEditorActivity.newIntent(1L, RuntimeEnvironment.getApplication(), false, "Task", false, null);
        TaskEditorActivity activity = start(TaskEditorActivity.class, intent);
        idle();
        assertNotNull(activity.content);
        TaskEditorActivity.TaskEditorFragment page = (TaskEditorActivity.TaskEditorFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.simpletaskeditor_content);
        assertNotNull(page.header);
        assertNotNull(page.footer);
        assertNotNull(page.descriptionEditText);
        assertNotNull(page.checkboxDone);
        assertNotNull(page.imageViewPager);
        assertNotNull(page.scrollview);

        TimeConsumptionDialog time = new TimeConsumptionDialog();
        time.setArguments(TimeConsumptionDialog.createArguments(new Bundle(), null, null, null));
        time.show(activity.getSupportFragmentManager(), "time");
        idle();
        assertTrue(time.getDialog().isShowing());
        TimeConsumptionDialog.MyFragment list = (TimeConsumptionDialog.MyFragment)
                activity.getSupportFragmentManager().findFragmentByTag("tasktimeconsumptiondialog$myfragment");
        assertNotNull(list.toolbar);

        CycleEditorDialog cycle = CycleEditorDialog.newInstance(LocalDate.now(), ChronoUnit.WEEKS, 2);
        cycle.show(activity.getSupportFragmentManager(), "cycle");
        idle();
        assertTrue(cycle.getDialog().isShowing());
        assertNotNull(cycle.beginDateText);
        assertNotNull(cycle.endDateText);
        assertNotNull(cycle.cycleValueEditText);
        assertNotNull(cycle.cycleUnitSpinner);
    }

    @Test
    public void forecastPageV2WithItsCharts() {
        PlanForecastActivityV2 activity = start(PlanForecastActivityV2.class,
                PlanForecastActivityV2.createIntent(RuntimeEnvironment.getApplication(), 1L));
        idle();
        assertNotNull(activity.toolbar);
        assertNotNull(activity.activityContent);

        PlanForecastActivityV2.SimpleChartFragment simple = new PlanForecastActivityV2.SimpleChartFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, simple).commitNow();
        assertNotNull(simple.chart);
        assertNotNull(simple.todayText_group1);
        assertNotNull(simple.forecastDateText_group1);

        PlanForecastActivityV2.ProgressChartFragment progress = new PlanForecastActivityV2.ProgressChartFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, progress).commitNow();
        assertNotNull(progress.chart);
        assertNotNull(progress.passDaysText_group1);
        assertNotNull(progress.planDateText_group1);

        PlanForecastActivityV2.CycleChartFragment cycle = new PlanForecastActivityV2.CycleChartFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, cycle).commitNow();
        assertNotNull(cycle.chart);
        assertNotNull(cycle.moreButton_group1);
        assertNotNull(cycle.forecastDateText_group2);
    }
}
