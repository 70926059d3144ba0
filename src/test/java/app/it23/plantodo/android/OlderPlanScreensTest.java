package app.it23.plantodo.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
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

    /** The editor page outside its activity (PlanEditorActivity waits for the older widgets). */
    public static class EditorPage extends PlanEditorFragment {
        @Override
        protected void openAchieveActivity(Long id) {
        }
    }

    @Test
    public void planEditorPageWithItsLists() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class));
        controller.get().setTheme(R.style.PlanEditorTheme);
        AppCompatActivity activity = controller.setup().get();
        ViewModelProviders.of(activity).get(PlanViewModel.class).createPlan(1L);
        EditorPage editor = new EditorPage();
        editor.setArguments(PlanEditorFragment.putColorStyle(null, ColorStyle.BLUE));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        idle();
        assertNotNull(editor.nameEditText);
        assertNotNull(editor.toolbar);
        assertNotNull(editor.achieveValue);
        assertNotNull(editor.nextProgressLayout);
        assertNotNull(editor.viewPager);
        assertNotNull(editor.addButton);
        assertNotNull(editor.nextTab.getCustomView());
        boolean next = false, later = false;
        for (Fragment f : editor.getChildFragmentManager().getFragments()) {
            if (f instanceof PlanNextListFragment) next = ((PlanNextListFragment) f).recyclerView != null;
            if (f instanceof PlanLaterListFragment) later = ((PlanLaterListFragment) f).recyclerView != null;
        }
        assertTrue(next);
        assertTrue(later);
    }

    @Test
    public void planAchieveWithItsList() {
        PlanAchieveActivity activity = start(PlanAchieveActivity.class,
                PlanAchieveActivity.newIntent(RuntimeEnvironment.getApplication(), 1L));
        idle();
        assertNotNull(activity.activityContent);
        PlanAchieveListFragment list = (PlanAchieveListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        assertNotNull(list.toolbar);
        assertNotNull(list.appBarLayout);
        assertNotNull(list.recyclerView);
    }
}
