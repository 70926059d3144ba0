/*
 * Robolectric tests that start the older activities, fragments and dialogs under a chosen theme
 * and check that their bound views exist; the home, category, plan editor and widget tests also
 * fill data through PlanToDoTesting, drive touches and read back the view model or the repository.
 * Activities are built by controller, which sets the theme before setup so that onCreate inflates
 * with it. Fragments and dialogs go into a bare AppCompatActivity from host. Loading runs
 * asynchronously, so tests drain the main looper with idle or poll with PlanToDoTesting.await
 * until rows appear. Repository reads and writes go through PlanToDoTesting.background, and
 * tearDown resets that shared helper after every test.
 */
package app.it23.plantodo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.arch.lifecycle.ViewModelProviders;

import androidx.recyclerview.widget.RecyclerView;

import app.data.store.ColorStyle;
import app.it23.plantodo.android.widget.PlanWidgetClickReceiver;
import app.it23.plantodo.android.widget.PlanWidgetEditorActivity;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.AboutAppFragment;
import app.it23.progressapp.BatchTaskDialogFragment;
import app.it23.progressapp.HourmeterWidgetSettingActivity;
import app.it23.progressapp.ProgressWidgetProvider;
import app.it23.progressapp.ProgressWidgetSettingActivity;
import app.it23.progressapp.R;
import app.it23.progressapp.StackProgressWidgetSettingActivity;
import app.it23.progressapp.WidgetDemoActivity;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.plantodo.system.PlanToDoTesting;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.arrange.AppOptionTestKt;
import org.robolectric.annotation.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The older plan screens that build: each created with its layout, its bound views found; the home, category and plan editor pages with data, their rows bound. */
@RunWith(RobolectricTestRunner.class)
public class OlderPlanScreensTest {

    /** No data: the dialog shows its layout with every text empty. */
    public static class NoEstimate extends PlanEstimateFragmentDialog {
        /**
         * Null is the no-data case: dateProgressAndEstimateDialogs shows this dialog and checks
         * only that its toolbar, estimate text and list are bound.
         */
        @Override
        protected EstimateData createEstimateData() {
            return null;
        }
    }

    /** One finished job of 600 minutes. */
    public static class TenHours extends PlanEstimateFragmentDialog {
        /**
         * Supplies a single item whose amount, 600, is read as minutes;
         * dateProgressAndEstimateDialogs expects both the spent time and the time per value to
         * read 10 h, since 600 / 60 = 10.
         */
        @Override
        protected EstimateData createEstimateData() {
            return new EstimateData() {
                @Override
                public List<WorkItem> getItems() {
                    // Arrays.asList gives a fixed-size list of one item; the third argument is
                    // left null.
                    return Arrays.asList(new WorkItem(new BigDecimal(600), "Chapter 1", null));
                }

                @Override
                public List<WorkItem> getPendingItems() {
                    // An empty list rather than null, so nothing is pending.
                    return new ArrayList<>();
                }

                @Override
                public String getUnitName() {
                    // No unit name; the expected texts are plain hours all the same.
                    return null;
                }
            };
        }
    }

    /**
     * Runs after every test, so each test starts from PlanToDoTesting's reset state rather than
     * from the data filled by an earlier one.
     */
    @After
    public void tearDown() {
        PlanToDoTesting.INSTANCE.reset();
    }

    /**
     * Default theme for pages that don't need PlanEditorTheme.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return start(type, intent, R.style.Legacy_Theme_AppCompat_Light_NoActionBar);
    }

    /**
     * Keeps only the activity and drops the controller, so the caller can't drive later lifecycle
     * steps; use controller for that.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent, int theme) {
        return controller(type, intent, theme).get();
    }

    /**
     * The activity object exists after buildActivity, but onCreate hasn't run yet, so setTheme
     * here takes effect when its layout is inflated; setup then runs create, start, postCreate,
     * resume and visible. The controller is returned so that callers can pause, stop or recreate
     * the activity.
     */
    private static <T extends android.app.Activity> ActivityController<T> controller(Class<T> type, Intent intent, int theme) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(theme);
        return controller.setup();
    }

    /**
     * Runs the tasks queued on the main looper that are due now, such as posted runnables and
     * pending fragment work, so the views reflect them before the next assertion.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain activity with this theme, to host a fragment or a dialog. */
    private static AppCompatActivity host(int theme) {
        // AppCompatActivity sets no layout of its own, so android.R.id.content is empty and free
        // for add to fill.
        return start(AppCompatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class), theme);
    }

    private static AppCompatActivity host() {
        return host(R.style.Legacy_Theme_AppCompat_Light_NoActionBar);
    }

    /** Adds the fragment to the host's content and lets it settle. */
    private static <F extends Fragment> F add(AppCompatActivity host, F f) {
        // commitNow runs the transaction at once, so the fragment's views exist on return; idle
        // then runs whatever the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    /** The parent's first child fragment of this type, or null. */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Checks the child fragment manager's fragments in order and returns the first instance;
        // callers dereference the result, so a missing fragment fails there with a
        // NullPointerException.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Each bound row of the list: its name (a plan) or description (a task or job), then the used time it shows, "-" for none. */
    private static List<String> rows(android.view.ViewGroup list) {
        // Reads only the children the list currently holds; a RecyclerView binds just the rows it
        // lays out, which is why callers wait with await until the counts match.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with a name view uses it; otherwise the description view is used, and a row
            // with neither is skipped.
            TextView title = row.findViewById(R.id.name) != null ? row.findViewById(R.id.name) : row.findViewById(R.id.description);
            TextView used = row.findViewById(R.id.consumptionsText);
            if (title != null) {
                // For example, a title of "Call Ann" with a visible used text of "1.5 h" gives
                // "Call Ann 1.5 h"; a hidden or absent used text gives "Read a book -".
                rows.add(title.getText() + " " + (used != null && used.getVisibility() == View.VISIBLE ? used.getText() : "-"));
            }
        }
        return rows;
    }

    /** Whether the list starts below the app bar (not hidden under it). */
    private static boolean belowAppBar(View list, View appbar) {
        // getLocationOnScreen fills x then y, so only index 1 is compared: with the bar at y 0 and
        // 168 px high, the list's top must be at 168 or lower.
        int[] listXY = new int[2];
        int[] barXY = new int[2];
        list.getLocationOnScreen(listXY);
        appbar.getLocationOnScreen(barXY);
        return listXY[1] >= barXY[1] + appbar.getHeight();
    }

    /** A widget's setting page, started for this widget id. */
    private static <T extends android.app.Activity> T widgetSetting(Class<T> type, int widgetId) {
        // The id only goes into the intent extra; nothing here registers a widget with that id.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    @Test
    public void aboutPage() {
        // The default-themed host; the fragment fills the activity's content, so its views are
        // found through the activity.
        AppCompatActivity activity = host();
        add(activity, new AboutAppFragment());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.appBarLayout));
        assertNotNull(activity.findViewById(R.id.publicsite_button));
        assertNotNull(activity.findViewById(R.id.privacy_policy_button));
        assertNotNull(activity.findViewById(R.id.mail_button));
        assertNotNull(activity.findViewById(R.id.license_button));
        assertNotNull(activity.findViewById(R.id.loading));
        // No promotion is on offer, so the promo code button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.promocode_button).getVisibility());
    }

    @Test
    public void widgetSettingPages() {
        // The ids 7, 8 and 9 are distinct but not registered with the shadow AppWidgetManager.
        ProgressWidgetSettingActivity plan = widgetSetting(ProgressWidgetSettingActivity.class, 7);
        assertNotNull(plan.findViewById(R.id.appBarLayout));
        assertNotNull(plan.findViewById(R.id.toolbar));
        assertNotNull(plan.findViewById(R.id.main_content));

        StackProgressWidgetSettingActivity stack = widgetSetting(StackProgressWidgetSettingActivity.class, 8);
        assertNotNull(stack.findViewById(R.id.toolbar));
        assertNotNull(stack.findViewById(R.id.main_content));

        HourmeterWidgetSettingActivity hourmeter = widgetSetting(HourmeterWidgetSettingActivity.class, 9);
        assertNotNull(hourmeter.findViewById(R.id.toolbar));
        assertNotNull(hourmeter.findViewById(R.id.main_content));

        // Unpaid: the purchase flow ends cancelled and the three pages close without a widget.
        idle();
        // The finishing checks come after idle, so the three pages have been bound before each one
        // ends.
        assertTrue(plan.isFinishing());
        assertTrue(stack.isFinishing());
        assertTrue(hourmeter.isFinishing());
    }

    /** A job ticked on the plan widget is saved done, also when its plan is in no category's content. */
    @Test
    public void planWidgetTicksAJob() {
        // fill stores a category and a plan with jobs and returns their ids.
        PlanToDoTesting.Filled filled = PlanToDoTesting.INSTANCE.fill();
        DataRepository repository = PlanToDoTesting.INSTANCE.getRepository();
        // background runs the block off the main thread and returns its result, here null.
        PlanToDoTesting.INSTANCE.background(() -> {
            CategoryGson category = repository.getCategory(filled.getCategoryId());
            // Emptying contentItems and saving the category leaves the plan in no category's
            // content, the case the test's description names.
            category.contentItems.clear();
            repository.saveCategory(category);
            return null;
        });
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The shadow registers a widget for ProgressWidgetProvider with the plan_widget layout and
        // hands back its new id.
        int widgetId = Shadows.shadowOf(AppWidgetManager.getInstance(app)).createWidget(ProgressWidgetProvider.class, R.layout.plan_widget);
        // Stores the link from the widget id to the plan id, as a string, that the click receiver
        // looks up.
        ProgressWidgetSettingActivity.saveWidgetModels(app, Arrays.asList(
                new ProgressWidgetSettingActivity.WidgetEntry(widgetId, String.valueOf(filled.getPlanId()))));
        // The first job's id is read before the tick, so the intent names that job and the later
        // check reads the same entry.
        long jobId = PlanToDoTesting.INSTANCE.background(() -> repository.getPlanGson(filled.getPlanId())).jobs.get(0).getId();

        // The receiver runs off the main thread (Room refuses it), with a looper for the views it applies at once.
        PlanToDoTesting.INSTANCE.background(() -> {
            // Looper.prepare throws if the thread already has a looper, so it is only called when
            // there is none.
            if (Looper.myLooper() == null) Looper.prepare();
            // onReceive is called directly, without a broadcast, with the intent createIntent
            // builds for the "actioncheckjob" action.
            new PlanWidgetClickReceiver().onReceive(app,
                    PlanWidgetClickReceiver.createIntent(app, widgetId, "actioncheckjob", filled.getPlanId(), jobId));
            return null;
        });
        // Read back from the repository, so the check sees the stored state rather than an object
        // held in memory.
        assertTrue(PlanToDoTesting.INSTANCE.background(() -> repository.getPlanGson(filled.getPlanId())).jobs.get(0).isDone());
    }

    @Test
    public void widgetDemoPage() {
        WidgetDemoActivity demo = start(WidgetDemoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WidgetDemoActivity.class));
        // Lets the work the page posts while building its widget previews run before their views
        // are looked up.
        idle();
        assertNotNull(demo.findViewById(R.id.hourmeterWidgetLayout));
        assertNotNull(demo.findViewById(R.id.stackPlanWidgetLayout));
        assertNotNull(demo.findViewById(R.id.close));
        // The stacked plan widget is drawn in place, with its stack view.
        assertNotNull(demo.findViewById(R.id.stackPlanWidgetLayout).findViewById(R.id.stackview));
    }

    @Test
    public void forecastPage() {
        // No data is filled first; the test only checks that the forecast page and its fragment
        // are bound.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanForecastActivity.class).putExtra("planId", 1L);
        PlanForecastActivity activity = start(PlanForecastActivity.class, intent);
        idle();
        assertNotNull(activity.activityContent);
        // The page fragment sits in the activity_content container, so it is looked up by that id
        // and cast.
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
        AppCompatActivity activity = host();

        LocalDate today = LocalDate.now();
        // The range runs from three days before today to four days after, 7 days in all, with
        // today inside it; the colour is an ARGB int with full alpha.
        PlanDateProgressDialog dates = PlanDateProgressDialog.newInstance(today.minusDays(3), 0xFF3F51B5, today.minusDays(3), today.plusDays(4));
        dates.show(activity.getSupportFragmentManager(), "dates");
        idle();
        assertTrue(dates.getDialog().isShowing());
        assertNotNull(dates.passDaysText);
        assertNotNull(dates.allRemainDaysText);

        // Typed as DialogFragment for show and cast back below to reach the dialog's bound fields.
        DialogFragment estimate = new NoEstimate();
        estimate.show(activity.getSupportFragmentManager(), "estimate");
        idle();
        PlanEstimateFragmentDialog shown = (PlanEstimateFragmentDialog) estimate;
        assertNotNull(shown.toolbar);
        assertNotNull(shown.estimateText);
        assertNotNull(shown.list);

        TenHours tenHours = new TenHours();
        tenHours.show(activity.getSupportFragmentManager(), "tenHours");
        idle();
        // The single 600-minute item is shown in hours: 600 / 60 = 10.
        assertEquals("10 h", tenHours.spendTimeText.getText().toString());
        assertEquals("10 h", tenHours.timePerValueText.getText().toString());
    }

    @Test
    public void homePageWithItsData() {
        // fillLists stores the categories, plans and tasks named in the expected rows below.
        PlanToDoTesting.INSTANCE.fillLists();
        AppCompatActivity activity = host(R.style.PlanEditorTheme);
        HomeFragment home = add(activity, new HomeFragment());
        assertNotNull(home.toolbar);
        assertNotNull(home.appbar);
        assertNotNull(home.addButton);
        assertEquals(2, home.tabLayout.getTabCount());
        // Both lists are child fragments of HomeFragment, so they are found through its child
        // fragment manager.
        RecyclerView next = child(home, HomeNextListFragment.class).recyclerView;
        RecyclerView later = child(home, HomeLaterListFragment.class).recyclerView;
        // Loading is asynchronous, so this polls until both lists have bound as many rows as the
        // assertions expect.
        PlanToDoTesting.INSTANCE.await(() -> rows(next).size() == 3 && rows(later).size() == 2);
        // Every plan and task of every category, each row with the time used on it (none recorded: none shown).
        assertEquals(new HashSet<>(Arrays.asList("Read a book -", "Buy milk -", "Call Ann 1.5 h")), new HashSet<>(rows(next)));
        // Compared as sets, so the home page's row order isn't checked; the category page test
        // checks order.
        assertEquals(new HashSet<>(Arrays.asList("Paint the fence 50 min", "Old plan -")), new HashSet<>(rows(later)));
        // The next list must not be hidden under the app bar.
        assertTrue(belowAppBar(next, home.appbar));
    }

    @Test
    public void categoryPageWithItsData() {
        PlanToDoTesting.INSTANCE.fillLists();
        AppCompatActivity activity = host(R.style.PlanEditorTheme);
        CategoryFragment page = add(activity, new CategoryFragment());
        assertNotNull(page.toolbar);
        assertNotNull(page.appbar);
        assertNotNull(page.addButton);
        assertNotNull(page.beginDateText);
        assertNotNull(page.endDateText);
        assertEquals(2, page.tabLayout.getTabCount());
        RecyclerView next = child(page, CategoryNextListFragment.class).recyclerView;
        RecyclerView later = child(page, CategoryLaterListFragment.class).recyclerView;
        // Three rows for now and two for later, the same counts as on the home page.
        PlanToDoTesting.INSTANCE.await(() -> rows(next).size() == 3 && rows(later).size() == 2);
        // The home category's rows in their stored order (newest first), each with the time used on it (none recorded: none shown).
        assertEquals(Arrays.asList("Call Ann 1.5 h", "Buy milk -", "Read a book -"), rows(next));
        // Lists are compared as lists here, so order counts.
        assertEquals(Arrays.asList("Old plan -", "Paint the fence 50 min"), rows(later));
        assertTrue(belowAppBar(next, page.appbar));
        // The category repeats weekly, so its cycle is shown.
        assertEquals(View.VISIBLE, page.cycleLayout.getVisibility());

        // By touch: expand (a plain icon) slides a task open over its later button, which defers it;
        // a ticked task shows its close button (a plain icon), which completes it.
        View expand = row(next, "Buy milk").findViewById(R.id.expand);
        // The expand icon is drawn as the view's foreground.
        assertNotNull(expand.getForeground());
        AppOptionTestKt.tap(expand);
        // Advances 1000 ms so the slide has finished and the later button is reachable before it
        // is tapped.
        AppOptionTestKt.advance(1000);
        AppOptionTestKt.tap(row(next, "Buy milk").findViewById(R.id.laterButton));
        // row waits for the task and throws when it is missing, so this line alone checks that the
        // task moved to the later list.
        row(later, "Buy milk");
        // A touch at (0, 0) at time 0 on the checkbox's enlarged touch area ticks the task.
        AppOptionTestKt.touch(row(next, "Call Ann").findViewById(R.id.checkboxTouchDelegate), 0L, 0f, 0f);
        View close = row(next, "Call Ann").findViewById(R.id.closeButton);
        assertNotNull(close.getForeground());
        AppOptionTestKt.tap(close);
        // Completion reaches the list asynchronously, so this polls until the Call Ann row leaves
        // the next list.
        PlanToDoTesting.INSTANCE.await(() -> !rows(next).contains("Call Ann 1.5 h"));
    }

    @Test
    public void planEditorActivity() {
        // Opens the editor for plan id 1 in the blue colour style and runs the shared checks.
        checkEditor(start(PlanEditorActivity.class,
                PlanEditorActivity.createIntent(RuntimeEnvironment.getApplication(), ColorStyle.BLUE, 1L), R.style.PlanEditorTheme));
    }

    /** The shown row of the list with this description; fails when there is none. */
    private static View row(android.view.ViewGroup list, String description) {
        // Waits for a row beginning with the description and a space; the space keeps "Chapter 1"
        // from matching "Chapter 10". The loop below matches only the description view exactly, so
        // rows titled by name are never returned, and AssertionError carries the description when
        // nothing matches.
        PlanToDoTesting.INSTANCE.await(() -> rows(list).stream().anyMatch(r -> r.startsWith(description + " ")));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.description);
            if (text != null && description.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(description);
    }

    /** The names of the jobs in this list of the editor's view model. */
    private static List<String> names(List<PlanViewModel.PlanItem> jobs) {
        List<String> names = new ArrayList<>();
        // Keeps the view model's order, so a compared list also checks order.
        for (PlanViewModel.PlanItem job : jobs) names.add(job.getName());
        return names;
    }

    /** The job editor shown last over the page. */
    private static TaskEditorFragmentBase jobEditor(AppCompatActivity activity) {
        // The loop keeps the last match, so with several editors present the one latest in the
        // manager's list wins; it is null when there is none.
        TaskEditorFragmentBase jobEditor = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskEditorFragmentBase) jobEditor = (TaskEditorFragmentBase) f;
        }
        return jobEditor;
    }

    /** A tap on the editor's tab; Robolectric draws no frame, so the pager's scroll is finished as the next frame would. */
    private static void page(PlanEditorFragment editor, int tab) {
        // Taps the tab's own view, as a finger would, rather than selecting the tab in code.
        AppOptionTestKt.tap(editor.tabLayout.getTabAt(tab).view);
        AppOptionTestKt.advance(1000);
        // computeScroll applies the scroller's finished offset, so the page that was tapped is in
        // place.
        editor.viewPager.computeScroll();
    }

    /** Each step by touch, at a phone's size: open, defer, bring back, tick and pin, add; then the pinned job opens from the done list. */
    @Test
    @Config(qualifiers = "w360dp-h733dp-xxhdpi")
    public void planEditorWithItsJobs() {
        // The filled plan is named "Read a book" and has the jobs Chapter 1 and Chapter 2, as the
        // assertions below expect.
        PlanToDoTesting.Filled filled = PlanToDoTesting.INSTANCE.fill();
        ActivityController<PlanEditorActivity> controller = controller(PlanEditorActivity.class, PlanEditorActivity.createIntent(
                RuntimeEnvironment.getApplication(), filled.getPlanId(), false, null, null, null), R.style.PlanEditorTheme);
        PlanEditorActivity activity = controller.get();
        PlanEditorFragment editor = (PlanEditorFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // The activity-scoped PlanViewModel, from which the test reads the plan's name and its job
        // lists.
        PlanViewModel model = ViewModelProviders.of(activity).get(PlanViewModel.class);
        RecyclerView jobs = child(editor, PlanNextListFragment.class).recyclerView;
        // Jobs load asynchronously; both must be bound before any row is touched.
        PlanToDoTesting.INSTANCE.await(() -> rows(jobs).size() == 2);
        assertEquals(Arrays.asList("Chapter 1 -", "Chapter 2 -"), rows(jobs));

        // Each change typed into the loaded name reaches the view model.
        editor.nameEditText.append("!");
        editor.nameEditText.append("?");
        assertEquals("Read a book!?", model.getPlan().getName());

        // A tap on a job opens it in the job editor; Back closes it.
        AppOptionTestKt.tap(row(jobs, "Chapter 1").findViewById(R.id.swipe));
        assertEquals("Chapter 1", jobEditor(activity).descriptionEditText.getText().toString());
        activity.onBackPressed();
        // Lets the Back pop finish so the list is in front again before the next tap.
        idle();

        // Expand slides the row open over its later button, which defers the job.
        AppOptionTestKt.tap(row(jobs, "Chapter 1").findViewById(R.id.expand));
        AppOptionTestKt.advance(1000);
        AppOptionTestKt.tap(row(jobs, "Chapter 1").findViewById(R.id.laterButton));
        // A deferred job moves into the optional jobs, and it is the only one there.
        assertEquals(Arrays.asList("Chapter 1"), names(model.getOptionalJobs()));

        // On the later page the same brings it back.
        page(editor, 1);
        RecyclerView later = child(editor, PlanLaterListFragment.class).recyclerView;
        AppOptionTestKt.tap(row(later, "Chapter 1").findViewById(R.id.expand));
        AppOptionTestKt.advance(1000);
        // prepareButton is the button revealed on the later page; it returns the job to the
        // regular jobs.
        AppOptionTestKt.tap(row(later, "Chapter 1").findViewById(R.id.prepareButton));
        assertTrue(names(model.getRegularJobs()).contains("Chapter 1"));
        page(editor, 0);

        // Ticked through its checkbox's touch area, a job shows its close button, which pins it.
        AppOptionTestKt.touch(row(jobs, "Chapter 2").findViewById(R.id.checkboxTouchDelegate), 0L, 0f, 0f);
        AppOptionTestKt.tap(row(jobs, "Chapter 2").findViewById(R.id.closeButton));
        // Closing a ticked job makes it the only pinned one.
        assertEquals(Arrays.asList("Chapter 2"), names(model.getPinnedJobs()));

        // + opens a new job's card; once it is done, the list and + are back.
        AppOptionTestKt.tap(editor.addButton);
        idle();
        jobEditor(activity).descriptionEditText.setText("Chapter 3");
        // Chooses the footer menu's done item as a tap on it would.
        jobEditor(activity).footer.getMenu().performIdentifierAction(R.id.action_done, 0);
        idle();
        assertTrue(editor.viewPager.isShown());
        assertTrue(editor.addButton.isShown());
        // Pausing and stopping the activity comes before the stored jobs are checked; await then
        // polls until the plan has three.
        controller.pause().stop();
        PlanToDoTesting.INSTANCE.await(() -> PlanToDoTesting.INSTANCE.background(
                () -> PlanToDoTesting.INSTANCE.getRepository().getPlanGson(filled.getPlanId())).jobs.size() == 3);
        List<String> stored = new ArrayList<>();
        for (PlanGson.PlanJob job : PlanToDoTesting.INSTANCE.background(
                () -> PlanToDoTesting.INSTANCE.getRepository().getPlanGson(filled.getPlanId())).jobs) {
            // Done jobs get " done" appended, for example "Chapter 2 done"; the others keep their
            // bare description.
            stored.add(job.getDescription() + (job.isDone() ? " done" : ""));
        }
        // Compared as a set, so the stored order of the jobs isn't checked.
        assertEquals(new HashSet<>(Arrays.asList("Chapter 1", "Chapter 2 done", "Chapter 3")), new HashSet<>(stored));

        // The pinned job is on the done list, and a tap on its card opens it.
        PlanAchieveActivity done = start(PlanAchieveActivity.class,
                PlanAchieveActivity.newIntent(RuntimeEnvironment.getApplication(), filled.getPlanId()), R.style.PlanEditorTheme);
        PlanAchieveListFragment list = (PlanAchieveListFragment) done.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // The tap goes on the row's card view; idle then lets the job editor open.
        AppOptionTestKt.tap(row(list.recyclerView, "Chapter 2").findViewById(R.id.card));
        idle();
        assertEquals("Chapter 2", jobEditor(done).descriptionEditText.getText().toString());
    }

    /** The editor page in its activity, with its tabs and both task lists. */
    private static void checkEditor(PlanEditorActivity activity) {
        // Lets the editor page and its child list fragments settle before they are looked up.
        idle();
        assertNotNull(activity.activityContent);
        PlanEditorFragment editor = (PlanEditorFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        assertNotNull(editor.nameEditText);
        assertNotNull(editor.toolbar);
        assertNotNull(editor.achieveValue);
        assertNotNull(editor.nextProgressLayout);
        assertNotNull(editor.tabLayout);
        assertNotNull(editor.viewPager);
        assertNotNull(editor.addButton);
        // The next tab uses a custom view, which must be set.
        assertNotNull(editor.nextTab.getCustomView());
        // Both task lists are child fragments of the editor page, found through its child fragment
        // manager.
        assertNotNull(child(editor, PlanNextListFragment.class).recyclerView);
        assertNotNull(child(editor, PlanLaterListFragment.class).recyclerView);
    }

    @Test
    public void planAchieveWithItsList() {
        // Plan id 1 with no data filled; only the bound views are checked.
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

    @Test
    public void taskEditorWithTimeAndCycleDialogs() {
        // Opens the editor for id 1 with the title "Task", passing false, false and null for the
        // other arguments.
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
        time.setArguments(TimeConsumptionDialog.createArguments(new Bundle(), null,
                new Consumption(0L, (13 * 60 + 5) * 60_000L, null), null));
        time.show(activity.getSupportFragmentManager(), "time");
        idle();
        assertTrue(time.getDialog().isShowing());
        // The dialog's content fragment is added under this tag, so it is looked up by the tag and
        // cast.
        TimeConsumptionDialog.MyFragment list = (TimeConsumptionDialog.MyFragment)
                activity.getSupportFragmentManager().findFragmentByTag("tasktimeconsumptiondialog$myfragment");
        assertNotNull(list.toolbar);
        assertEquals("13", list.hourText.getText().toString());
        assertEquals("05", list.minuteText.getText().toString());

        // A cycle of two weeks starting today.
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
        PlanToDoTesting.Filled filled = PlanToDoTesting.INSTANCE.fill();
        ActivityController<PlanForecastActivityV2> controller = controller(PlanForecastActivityV2.class,
                PlanForecastActivityV2.createIntent(RuntimeEnvironment.getApplication(), filled.getPlanId()),
                R.style.Legacy_Theme_AppCompat_Light_NoActionBar);
        idle();
        // The toolbar subtitle is read as the sign that the plan's progress has loaded.
        PlanToDoTesting.INSTANCE.await(() -> controller.get().toolbar.getSubtitle() != null);
        // rotated, the page shows the plan's progress again
        controller.recreate();
        PlanToDoTesting.INSTANCE.await(() -> controller.get().toolbar.getSubtitle() != null);
        PlanForecastActivityV2 activity = controller.get();
        assertNotNull(activity.toolbar);
        assertNotNull(activity.activityContent);

        PlanForecastActivityV2.SimpleChartFragment simple = new PlanForecastActivityV2.SimpleChartFragment();
        // Each replace swaps out the fragment before it, and commitNow binds the new one's views
        // at once, so they can be checked straight away.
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

    @Test
    public void mainActivity() {
        MainActivity activity = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), R.style.PlanEditorTheme);
        idle();
        // The main page is started with PlanEditorTheme and settled with idle before its views are
        // read.
        assertNotNull(activity.pageContent);
        assertNotNull(activity.drawerLayout);
        // The version name sits in the navigation header's first view.
        assertNotNull(activity.navigationView.getHeaderView(0).findViewById(R.id.version_name));
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.navigation_item_aboutapp));
        // No consent stored yet: the privacy policy dialog is up with its text and consent box.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.scrollview));
        assertNotNull(dialog.findViewById(android.R.id.text1));
        assertNotNull(dialog.findViewById(android.R.id.checkbox));
        // No plans or tasks yet: once the category is loaded the page frame holds the logo page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.pageContent)
                instanceof MainActivity.PlanLogoFragment);
    }

    @Test
    public void olderDialogs() {
        AppCompatActivity activity = host();
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();

        // The batch dialog is set up with the unit "km" and a null second value.
        BatchTaskDialogFragment batch = new BatchTaskDialogFragment().configure("km", null);
        batch.show(fm, "batch");
        idle();
        android.app.Dialog dialog = batch.getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.scrollview));
        assertNotNull(dialog.findViewById(R.id.name));
        assertNotNull(dialog.findViewById(R.id.valueText));
        assertNotNull(dialog.findViewById(R.id.begin_number));
        assertNotNull(dialog.findViewById(R.id.end_number));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.value_textinputlayout).getVisibility());
        // The range info stays hidden until both bounds are typed.
        assertEquals(View.GONE, dialog.findViewById(R.id.info).getVisibility());

        ColorPickerDialog colors = new ColorPickerDialog();
        colors.show(fm, "colors");
        idle();
        GridLayout grid = colors.getDialog().findViewById(R.id.grid_layout);
        // The grid holds one cell for each ColorStyle value.
        assertEquals(ColorStyle.values().length, grid.getChildCount());

        // Starts from the current date and time, with false, the label "Remove" and the blue
        // theme's resource id.
        DateTimePicker picker = DateTimePicker.newInstance(new Date(), false, "Remove",
                ThemeResolver.getThemeResId(ColorStyle.BLUE));
        picker.show(fm, "picker");
        idle();
        assertTrue(picker.getDialog().isShowing());

        PreferenceDialog prefs = new PreferenceDialog();
        prefs.show(fm, "prefs");
        idle();
        // The preference dialog is an AlertDialog list with exactly two entries.
        assertEquals(2, ((android.support.v7.app.AlertDialog) prefs.getDialog()).getListView().getCount());

        LoadingDialog loading = new ThemeUtils.LoadingDialog();
        loading.show(fm, "loading");
        idle();
        assertTrue(loading.getDialog().isShowing());
        // Marked not cancelable, so Back and outside touches leave it open.
        assertFalse(loading.isCancelable());

        ThemeUtils.LicenseDialog licenses = new ThemeUtils.LicenseDialog();
        Bundle args = new Bundle();
        // putArgs stores "license" in the dialog's arguments before it is shown.
        ThemeUtils.LicenseDialog.putArgs(args, "license");
        licenses.setArguments(args);
        licenses.show(fm, "licenses");
        idle();
        ListView list = ((android.support.v7.app.AlertDialog) licenses.getDialog()).getListView();
        // At least one license entry must be listed.
        assertTrue(list.getCount() > 0);
    }

    @Test
    public void planWidgetEditorActivity() {
        // The plan widget's editor goes through the same checks as the plan editor, for plan id 1.
        checkEditor(start(PlanWidgetEditorActivity.class,
                PlanWidgetEditorActivity.createIntent(RuntimeEnvironment.getApplication(), 1L), R.style.PlanEditorTheme));
    }
}
