/*
 * Shows one timer screen for logging spans of time against a single task or a single job inside a
 * plan. The activity hosts a TimeConsumptionFragment subclass in the content container and seeds
 * it from the "begin"/"end" intent extras. The user picks the item to log against through two
 * dialogs fed by HomeViewModel: first plans and tasks, then, for a plan, its open jobs. LoadTask
 * then reads the chosen record from the DataRepository into a PlanEntry or TaskEntry, and showItem
 * renders it. The toolbar's done action, or the save dialog on exit, runs SaveTask, which writes
 * the fragment's time spans back to the repository and then finishes the activity.
 */
package app.it23.progressapp;

import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.it23.plantodo.android.ThemeUtils;
import app.it23.plantodo.android.TimeConsumptionFragment;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.v600data.TaskGson;
import app.it23.plantodo.system.viewmodel.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HourmeterActivity extends AppCompatActivity
{
    /**
     * Builds the launch intent. handleIntent reads both extras back with a default of -1, so a
     * caller passing a negative begin or end gets the same result as passing neither: a
     * zero-length span at the current minute.
     */
    public static final Intent newIntent(Context context, long begin, long end)
    {
        final Intent intent = new Intent(context, HourmeterActivity.class);
        intent.putExtra("begin", begin);
        intent.putExtra("end", end);
        return intent;
    }
    
    /**
     * These views are bound by ButterKnife.bind in onCreate, so they are null until setContentView
     * and binding have run; showItem and applyTheme assume both have happened.
     */
    @BindView(R.id.activityToolbar) Toolbar activityToolbar;
    @BindView(R.id.activityAppBarLayout) AppBarLayout activityAppBarLayout;
    @BindView(R.id.content) View content;
    @BindView(android.R.id.checkbox) CheckBox checkbox;
    @BindView(android.R.id.text1) TextView descriptionText;
    @BindView(R.id.doneTimeText) TextView doneTimeText;
    @BindView(R.id.valueText) TextView valueText;
    @BindView(R.id.consumptionsText) TextView consumptionsText;
    @BindView(R.id.statusLayout) ViewGroup statusLayout;
    @BindView(R.id.todoLayout) ViewGroup todoLayout;

    /**
     * Kept so onDestroy can release the ButterKnife bindings.
     */
    Unbinder unbinder;
    /**
     * The item time is being logged against: null until a pick finishes loading, then a PlanEntry
     * or TaskEntry set only through showItem. The options menu, exit dialog, checkbox and save all
     * branch on it.
     */
    private Item item;
    /**
     * Scoped to this activity by ViewModelProviders.of(this); it supplies the next and later lists
     * that the plan picker reads.
     */
    private HomeViewModel homeViewModel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The view model is created before super.onCreate and before any view exists, so only the
        // empty observer is attached here.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        homeViewModel.getSignal().observe(this, model -> {
        });
        
        {
            // The repository is taken from the Application only when it implements
            // RepositoryProvider; otherwise the field stays null and LoadTask and SaveTask are
            // handed null.
            final Application application = getApplication();
            if (application instanceof RepositoryProvider)
            {
                repository = ((RepositoryProvider)application).getRepository();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hourmeter_activity);
        unbinder = ButterKnife.bind(this);

        {
            // A DrawerArrowDrawable at progress 1.0 is drawn fully as the back arrow. Pressing it
            // arrives as android.R.id.home in onOptionsItemSelected, which routes to confirmExit.
            final DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(this);
            arrowDrawable.setProgress(1.0f);
            activityToolbar.setNavigationIcon(arrowDrawable);
        }

        // The default title set here is replaced only when a PlanEntry is shown; showItem puts it
        // back for tasks and for no item.
        activityToolbar.setTitle(R.string.hourmeter_activity_title_default);
        setSupportActionBar(activityToolbar);

        // Toggling the checkbox changes only the in-memory item: it stamps or clears doneTime.
        // Nothing reaches the repository until SaveTask runs.
        checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clicked view has already flipped its checked state by the time onClick runs,
                // so this value is the new state.
                final boolean checked = ((CompoundButton)v).isChecked();
                // With no item loaded the click does nothing to the data, although the box itself
                // still toggles on screen.
                if (item instanceof BaseItem)
                {
                    if (item instanceof  TaskEntry)
                    {
                        ((TaskEntry)item).doneTime = (checked)? Calendar.getInstance().getTime(): null;
                    }
                    else if (item instanceof PlanEntry)
                    {
                        ((PlanEntry)item).doneTime = (checked)? Calendar.getInstance().getTime(): null;
                    }
                    // Re-rendering shows or hides the formatted done date and the status bar to
                    // match. Because the same item is passed back in, showItem also pushes its
                    // stored consumptions into the fragment again.
                    showItem(item);
                }
            }
        });

        // The launch intent is handled here; later intents reach the same code through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent replaces the fragment and clears the item, so anything not yet saved is
        // dropped.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // Both extras are read as epoch milliseconds. A missing extra gives -1, which sends the
        // method into the fallback branch.
        long begin = intent.getLongExtra("begin", -1);
        long end = intent.getLongExtra("end", -1);
        // If either bound is missing, both collapse to now, truncated to the whole minute. For
        // example, 10:42:37.512 becomes 10:42:00.000 for both begin and end.
        if (begin < 0 || end < 0)
        {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            begin = end = calendar.getTimeInMillis();
        }
        
        // Clears any loaded item, resets the header and applies the default theme. It runs before
        // the new fragment is committed, so applyTheme still sees the old fragment, or none.
        showItem(null);
        
        final HourmeterFragment fragment = new HourmeterFragment();
        // The only consumption in the new fragment's arguments is the begin/end span. The other
        // arguments are passed as null.
        fragment.setArguments(TimeConsumptionFragment.createArguments(new Bundle(), null, new Consumption(begin, end, null), null));
        // replace() swaps out whatever fragment was in the content container. Transition 0 means
        // no animation. commit() is asynchronous, so currentFragment() can still return the
        // previous fragment until the transaction runs.
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).setTransition(0).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.hourmeter_page_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The done action exists only once an item is loaded. showItem calls
        // invalidateOptionsMenu, so this re-runs every time the item changes.
        menu.findItem(R.id.action_done).setVisible(item != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The parameter shadows the item field; in this method item means the clicked menu entry.
        switch (item.getItemId())
        {
            case android.R.id.home:
                confirmExit();
                return true;

            case R.id.action_done:
                saveItem();
                return true;

            case R.id.action_edit:
                // The edit action starts the pick flow: plan/task list, then a job list for plans,
                // then LoadTask.
                showPlanPicker();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After onSaveInstanceState, fragment transactions throw IllegalStateException, so the
        // back press is dropped entirely rather than popping the back stack.
        final boolean isStateSaved = fragmentManager.isStateSaved();
        if (isStateSaved)
        {
            return;
        }
        
        // Back pops a fragment back-stack entry first; only an empty back stack leads to the exit
        // confirmation.
        final int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount > 0)
        {
            super.onBackPressed();
        }
        else
        {
            confirmExit();
        }
    }

    /**
     * Asks before leaving. Which dialog appears depends on whether an item is loaded: with one it
     * offers save or exit, without one it offers continue or exit.
     */
    private void confirmExit()
    {
        // When the content container holds no HourmeterFragment there are no time spans to lose,
        // so the activity closes with no dialog.
        if (!(currentFragment() instanceof HourmeterFragment))
        {
            finish();
            return;
        }
        
        if (item != null)
        {
            // Repeated back presses reuse the dialog already showing instead of stacking another
            // one; the dismiss listener clears the field so the next call can build a fresh one.
            if (dialog != null && dialog.isShowing())
            {
                return;
            }

            // The positive button saves. The negative button discards and closes. Cancelling
            // through touch-outside only dismisses and leaves the user on the screen.
            dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.app_saving_dialog_message_asksave)
            .setPositiveButton(R.string.app_saving_dialog_button_save, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // SaveTask closes the activity once the save has finished.
                    saveItem();
                }
            })
            .setNegativeButton(R.string.app_saving_dialog_button_exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Clears the shared dialog field so the next confirmExit call can build a new
                    // dialog.
                    HourmeterActivity.this.dialog = null;
                }
            })
            .setCancelable(true)
            .create();
            
            // The key listener runs before the dialog's own cancel handling. Back therefore closes
            // the whole activity instead of just cancelling the dialog.
            dialog.setOnKeyListener(new Dialog.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Both the down and up events of Back are consumed, so the dialog never sees a
                    // Back press and never takes its default cancel path. Finishing happens on the
                    // up event alone, so each press acts once.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            // Close every kind of extra views for this activity:
                            dialog.dismiss();
                            finish();
                        }

                        return true;  // Consumes the event
                    }
                    return false;  // Lets the event
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        else
        {
            // Same single-dialog guard as the save branch, sharing the same field.
            if (dialog != null && dialog.isShowing())
            {
                return;
            }

            // With no item loaded there is nothing to save, so the choice is to keep editing,
            // where the empty positive handler just lets the dialog close, or to exit.
            dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.app_saving_dialog_message_keepediting)
            .setPositiveButton(R.string.app_saving_dialog_button_continue, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .setNegativeButton(R.string.app_saving_dialog_button_exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    HourmeterActivity.this.dialog = null;
                }
            })
            .setCancelable(true)
            .create();

            // Same Back handling as the save dialog: any Back press while it is shown leaves the
            // activity.
            dialog.setOnKeyListener(new Dialog.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            // Close every kind of extra views for this activity:
                            dialog.dismiss();
                            finish();
                        }

                        return true;  // Consumes the event
                    }
                    return false;  // Lets the event
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * A distinct subclass lets currentFragment() and confirmExit tell this screen's timer fragment
     * apart from any other fragment in the container by its type.
     */
    public static class HourmeterFragment extends TimeConsumptionFragment
    {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
        {
            // The inherited toolbar field is only set inside super.onCreateView, so hiding it must
            // come after that call.
            final View view = super.onCreateView(inflater, container, savedInstanceState);
            
            // Hide the toolbar inside the fragment:
            toolbar.setVisibility(View.GONE);
            
            return view;
        }
    }

    /**
     * Set once in onCreate from the Application; passed by reference to every LoadTask and
     * SaveTask.
     */
    private DataRepository repository;
    /**
     * Gathers the fragment's finished spans, plus the span still being edited, and hands them with
     * the current item to SaveTask. Nothing happens when the content is not an HourmeterFragment
     * or no item is loaded.
     */
    private void saveItem()
    {
        final HourmeterFragment fragment = currentFragment();
        if (fragment != null)
        {
            final List<Consumption> consumptions = fragment.getTimeConsumptions();
            
            // Добавить незавершенное время потребления, которое еще окно редактирования не закрыло записью в основной лист
            final Consumption editConsumption = fragment.getEditTimeConsumption();
            if (editConsumption != null)
            {
                // Inserting at index 0 puts the in-progress span first in the list that SaveTask
                // writes out in order.
                consumptions.add(0, editConsumption);
            }

            // SaveTask is started only for a loaded item; the list is passed as is, and SaveTask
            // replaces the stored spans with it.
            if (item instanceof BaseItem)
            {
                final BaseItem baseItem = (BaseItem)item;
                new SaveTask(repository, this, baseItem, consumptions).execute();
            }
        }
    }
    
    /**
     * Lists the jobs of the chosen plan that are neither done nor closed. Picking one starts
     * LoadTask with a PlanEntry key made of this plan's id and the job's id.
     */
    private void showJobPicker(HomeViewModel.PlanItem planItem)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hourmeter_activity_pick_item_title);

        final List<HomeViewModel.PlanItem.PlanJob> jobs = new ArrayList<>();  // Make modifiable
        {
            final List<HomeViewModel.PlanItem.PlanJob> doneJobs = planItem.getJobs();
            // Null, done and closed jobs are removed with Iterator.remove on the list returned by
            // getJobs, and the remaining jobs are copied into the local list the adapter shows.
            for (final Iterator<HomeViewModel.PlanItem.PlanJob> it = doneJobs.iterator(); it.hasNext(); )
            {
                final HomeViewModel.PlanItem.PlanJob planJob = it.next();
                if (planJob == null || planJob.isDone() || planJob.isClosed())
                {
                    it.remove();
                }
            }
            jobs.addAll(doneJobs);
        }

        // The plan id is captured before the dialog opens, so the click handler builds its key
        // from the planItem that opened this picker.
        final Long planId = planItem.getId();
        final JobAdapter adapter = new JobAdapter(this, jobs);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // The bounds check guards against any "which" value that does not index into the
                // adapter, for example a negative button constant.
                if (which >= 0 && which < adapter.getCount())
                {
                    final HomeViewModel.PlanItem.PlanJob planJob = adapter.getItemAt(which);
                    if (planJob instanceof HomeViewModel.PlanItem.PlanJob)
                    {
                        loadItem(new PlanEntry(planId, planJob.getId()));
                    }
                }
            }
        });
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Builds one pickable list from the view model's next items followed by its later items,
     * keeping that order. Null entries are dropped from both, as are tasks already done; plans are
     * kept whatever their state.
     */
    private void showPlanPicker()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hourmeter_activity_pick_item_title);

        final List<HomeViewModel.ListItem> items = new ArrayList<>();  // Make modifiable
        {
            // Filtering happens through Iterator.remove on the list returned by getNextItems, and
            // the survivors are then copied into the local list.
            final List<HomeViewModel.ListItem> doneItems = homeViewModel.getNextItems();
            for (final Iterator<HomeViewModel.ListItem> it = doneItems.iterator(); it.hasNext(); )
            {
                final HomeViewModel.ListItem listItem = it.next();
                if (listItem == null || ((listItem instanceof HomeViewModel.TaskItem) && ((HomeViewModel.TaskItem)listItem).isDone()))
                {
                    it.remove();
                }
            }
            items.addAll(doneItems);
        }

        {
            // Same filter for the later list; its items follow the next items in the dialog.
            final List<HomeViewModel.ListItem> doneItems = homeViewModel.getLaterItems();
            for (final Iterator<HomeViewModel.ListItem> it = doneItems.iterator(); it.hasNext(); )
            {
                final HomeViewModel.ListItem listItem = it.next();
                if (listItem == null || ((listItem instanceof HomeViewModel.TaskItem) && ((HomeViewModel.TaskItem)listItem).isDone()))
                {
                    it.remove();
                }
            }
            items.addAll(doneItems);
        }

        final ItemAdapter adapter = new ItemAdapter(this, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                if (which >= 0 && which < adapter.getCount())
                {
                    HomeViewModel.ListItem listItem = adapter.getItemAt(which);
                    // A plan needs a second choice of job, so it opens the job picker. A task is
                    // fully identified by its id and goes straight to loading. Any other ListItem
                    // type is ignored.
                    if (listItem instanceof HomeViewModel.PlanItem)
                    {
                        showJobPicker((HomeViewModel.PlanItem)listItem);
                    }
                    else if (listItem instanceof HomeViewModel.TaskItem)
                    {
                        HomeViewModel.TaskItem taskItem = (HomeViewModel.TaskItem) listItem;
                        loadItem(new TaskEntry(taskItem.getId()));
                    }
                }
            }
        });
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Returns the fragment in the content container only when it is an HourmeterFragment,
     * otherwise null. Callers such as saveItem and applyTheme rely on that null to skip their
     * fragment work.
     */
    private HourmeterFragment currentFragment()
    {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(content.getId());
        return (fragment instanceof HourmeterFragment)? (HourmeterFragment)fragment: null;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Reports this screen to Firebase Analytics on each resume under the name held in the
        // string resource.
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.firebaseScreenName_hourmeterWidget), null);
    }

    @Override
    protected void onDestroy()
    {
        // The null check and reset keep unbinding to at most once.
        if (unbinder != null)
        {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDestroy();
    }

    /**
     * The exit confirmation currently on screen, or null; shared by both confirmExit branches so
     * at most one is built at a time.
     */
    private Dialog dialog;

    /**
     * Makes data the current item and redraws everything that depends on it: the menu, title,
     * checkbox, description, status row, theme and the fragment's spans. A null item resets the
     * screen to its empty state.
     */
    private void showItem(final Item data)
    {
        this.item = data;
        
        // The done action's visibility is computed in onPrepareOptionsMenu, so the menu must be
        // rebuilt whenever the item changes.
        invalidateOptionsMenu();

        if (this.item == null)
        {
            activityToolbar.setTitle(R.string.hourmeter_activity_title_default);
            todoLayout.setVisibility(View.GONE);

            checkbox.setChecked(false);
            descriptionText.setText(null);
            doneTimeText.setText(null);
            valueText.setText(null);
            // Passing null picks the default colour style in applyTheme, so the bars return to the
            // default colours.
            applyTheme(null);
        }
        else if (this.item instanceof BaseItem)
        {
            final BaseItem item = (BaseItem) this.item;
            // Replaces the fragment's spans with the ones loaded for this item. The call assumes
            // an HourmeterFragment is present, because it is made on currentFragment() with no
            // null check.
            currentFragment().setTimeConsumptions(item.getConsumptions());
            todoLayout.setVisibility(View.VISIBLE);

            // MEDIUM date format uses the device locale; only the date part of doneTime is shown,
            // not the time of day.
            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

            final Date doneTime = item.getDoneTime();
            checkbox.setChecked(doneTime != null);
            descriptionText.setText(item.getDescription());
            doneTimeText.setText((doneTime != null)? dateFormat.format(doneTime): null);
            doneTimeText.setVisibility((doneTime != null)? View.VISIBLE: View.GONE);

            // Sums end minus begin over all non-null spans, in milliseconds. A span with end
            // before begin gives a negative delta and is skipped rather than subtracted.
            long totalConsuptionTime = 0;
            {
                final List<Consumption> consumptions = item.getConsumptions();
                if (consumptions != null)
                {
                    for (final Consumption consumption: consumptions)
                    {
                        if (consumption == null)
                        {
                            continue;
                        }

                        final long delta = consumption.getEnd() - consumption.getBegin();
                        if (delta >= 0)
                        {
                            totalConsuptionTime += delta;
                        }
                    }
                }
            }

            // The total is truncated to whole minutes. Under 60 minutes it is shown as a minute
            // count: 45 min 50 s shows 45, and 30 s still counts as positive and shows 0. From 60
            // minutes on it becomes hours with one decimal, rounded up: 150 min gives 2.5, 61 min
            // gives 1.1.
            if (totalConsuptionTime > 0)
            {
                // The int cast holds totals up to about two billion minutes; the long millisecond
                // sum is divided down before the cast.
                final int totalMinutes = (int)(totalConsuptionTime / 1000L / 60L);
                if (totalMinutes / 60 == 0)
                {
                    final int minutes = totalMinutes % 60;
                    consumptionsText.setText(getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minutes)));
                }
                else
                {
                    // CEILING at scale 1 rounds any remainder upward, so the hour figure never
                    // understates the logged time.
                    final BigDecimal totalHours = new BigDecimal(totalMinutes).divide(new BigDecimal(60), 1, RoundingMode.CEILING);
                    consumptionsText.setText(getString(R.string.deltaTime_totalHourFormat, totalHours.toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            }
            else
            {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            // The value row is hidden by default here and turned back on only for a plan entry
            // that has a unit name.
            valueText.setText(null);
            valueText.setVisibility(View.GONE);
            applyTheme(item.getColorStyle());

            // Заполнить текст заголовком:
            if (item instanceof TaskEntry)
            {
                activityToolbar.setTitle(R.string.hourmeter_activity_title_default);
            }
            else if (item instanceof PlanEntry)
            {
                final PlanEntry planEntry = (PlanEntry)item;
                // A plan entry shows the plan's name as the title; task entries keep the default
                // title.
                activityToolbar.setTitle(planEntry.getName());

                final String unitName = planEntry.getUnitName();
                // Without a unit name the value is not shown at all. With one, a missing value is
                // shown as 0 followed by a space and the unit name.
                if (unitName == null)
                {
                    valueText.setText(null);
                    valueText.setVisibility(View.GONE);
                }
                else
                {
                    BigDecimal value = planEntry.getValue();
                    if (value == null)
                    {
                        value = BigDecimal.ZERO;
                    }
                    valueText.setText(value.toPlainString() + ' ' + unitName);
                    valueText.setVisibility(View.VISIBLE);
                }
            }

            // Показать полосу статуса, если в одном из компонентов есть данные
            if (doneTimeText.getVisibility() == View.VISIBLE || consumptionsText.getVisibility() == View.VISIBLE || valueText.getVisibility() == View.VISIBLE)
            {
                statusLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadItem(BaseItem item)
    {
        new LoadTask(repository, item, this).execute();
    }

    /**
     * Applies a colour style to the fragment and to the activity chrome. It resolves colorPrimary
     * and colorPrimaryDark from the theme resource that ThemeUtils picks for the style, which may
     * be null, then paints the toolbar, app bar and status bar.
     */
    private void applyTheme(ColorStyle colorStyle)
    {
        // The fragment gets the style only when one is present; the activity bars are recoloured
        // either way.
        final HourmeterFragment fragment = currentFragment();
        if (fragment instanceof HourmeterFragment)
        {
            fragment.setColorStyle(colorStyle);
        }

        final int latestThemeId = ThemeUtils.ThemeResolver.getThemeResId(colorStyle);
        // Wrapping the activity in a ContextThemeWrapper reads the attributes from the chosen
        // theme without changing the activity's own theme.
        final Context resolveContext = new ContextThemeWrapper(this, latestThemeId);
        final TypedValue typedValue = new TypedValue();
        final Resources.Theme leatestTheme = resolveContext.getTheme();

        // resolveAttribute with resolveRefs true follows references down to the final value, and
        // data is then used directly as an ARGB colour. The same TypedValue is overwritten by the
        // second lookup.
        leatestTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        {
            final int color = typedValue.data;
            activityToolbar.setBackgroundColor(color);
            activityAppBarLayout.setBackgroundColor(color);
        }

        leatestTheme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        {
            final int color = typedValue.data;
            // Window.setStatusBarColor is an API 21+ call.
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Empty marker type for the current item field. All concrete items extend BaseItem, and
     * showItem's null branch stands for "no item".
     */
    private static interface Item
    {
    }

    /**
     * The values showItem needs from either kind of item: colours, done state, description and the
     * logged spans.
     */
    private static abstract class BaseItem implements Item
    {
        public abstract ColorStyle getColorStyle();
        public abstract Date getDoneTime();
        public abstract String getDescription();
        public abstract List<Consumption> getConsumptions();
    }

    /**
     * A job inside a plan, keyed by planId plus jobId. The two-argument constructor makes a bare
     * key for LoadTask. The full constructor is filled from the stored plan, and its consumptions
     * list is then filled by LoadTask through direct field access.
     */
    private static class PlanEntry extends BaseItem
    {
        /**
         * The list is created once and then mutated in place: LoadTask adds the stored spans, and
         * showItem reads it back through getConsumptions.
         */
        private final List<Consumption> consumptions = new ArrayList<>();
        
        private final Long planId;
        private final Long jobId;
        private String name;
        /**
         * Not final: the checkbox listener in the activity overwrites it directly, and SaveTask
         * later copies it into the stored job.
         */
        private Date doneTime;
        private String description;
        private BigDecimal value;
        private String unitName;
        private ColorStyle colorStyle;

        public PlanEntry(Long planId, Long jobId)
        {
            this.planId = planId;
            this.jobId = jobId;
        }

        /**
         * The parameter order differs from the assignment order; callers must pass the name third
         * and the value and unit name last.
         */
        public PlanEntry(Long planId, Long jobId, String name, Date doneTime, String description, ColorStyle colorStyle, BigDecimal value, String unitName)
        {
            this(planId, jobId);
            this.doneTime = doneTime;
            this.name = name;
            this.description = description;
            this.unitName = unitName;
            this.value = value;
            this.colorStyle = colorStyle;
        }

        @Override  // BaseItem
        public List<Consumption> getConsumptions()
        {
            return consumptions;
        }

        public Long getJobId()
        {
            return jobId;
        }
        
        public Long getPlanId()
        {
            return planId;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public ColorStyle getColorStyle()
        {
            return colorStyle;
        }

        @Override
        public Date getDoneTime()
        {
            return doneTime;
        }

        @Override
        public String getDescription()
        {
            return description;
        }

        public BigDecimal getValue()
        {
            return value;
        }

        public String getUnitName()
        {
            return unitName;
        }
    }

    /**
     * A standalone task keyed by taskId. It follows the same key-then-filled pattern as PlanEntry
     * but has no name, value or unit.
     */
    private static class TaskEntry extends BaseItem
    {
        /**
         * Filled in place by LoadTask from the stored task's spans and read back by showItem.
         */
        private final List<Consumption> consumptions = new ArrayList<>();

        private final Long taskId;
        /**
         * Not final, so the activity's checkbox listener can set or clear it before saving.
         */
        private Date doneTime;
        private String description;
        private ColorStyle colorStyle;

        public TaskEntry(final Long taskId)
        {
            this.taskId = taskId;
        }

        /**
         * This constructor does not chain to the one-argument form, so each field, including
         * taskId, is assigned here.
         */
        public TaskEntry(Long taskId, Date doneTime, String description, ColorStyle colorStyle)
        {
            this.taskId = taskId;
            this.doneTime = doneTime;
            this.description = description;
            this.colorStyle = colorStyle;
        }

        @Override  // BaseItem
        public List<Consumption> getConsumptions()
        {
            return consumptions;
        }

        public Long getTaskId()
        {
            return taskId;
        }

        @Override
        public ColorStyle getColorStyle()
        {
            return colorStyle;
        }

        @Override
        public Date getDoneTime()
        {
            return doneTime;
        }

        @Override
        public String getDescription()
        {
            return description;
        }
    }
    
    /**
     * List adapter for the job picker. Every row uses the same icon and shows the job name.
     */
    private static class JobAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<HomeViewModel.PlanItem.PlanJob> items;
        private int iconRes;

        public JobAdapter(Context context, List<HomeViewModel.PlanItem.PlanJob> items)
        {
            inflater = LayoutInflater.from(context);
            this.items = items;

            // The icon is resolved once per adapter from the theme attribute; -1 stands for an
            // attribute that resolved to no resource.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { R.attr.checkbox_24dp_abc });
            final int undoneIconRes = typedArray.getResourceId(0, -1);
            typedArray.recycle();
            this.iconRes = undoneIconRes;
        }

        public HomeViewModel.PlanItem.PlanJob getItemAt(int pos)
        {
            return this.items.get(pos);
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Row ids are simply positions; click handling in showJobPicker uses the position and
            // looks the job up through getItemAt.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused, and its icon and text are overwritten below, so no state
            // carries over from its previous job.
            View view = convertView;
            if (view == null)
            {
                view = inflater.inflate(R.layout.simple_icon_text_list_item, parent, false);
            }
            
            final ImageView imageView = (ImageView)view.findViewById(android.R.id.icon);
            final TextView textView = (TextView)view.findViewById(android.R.id.text1);
            
            final HomeViewModel.PlanItem.PlanJob item = getItemAt(position);
            
            imageView.setImageResource(iconRes);
            textView.setText(item.getName());
            
            return view;
        }    
    }
    
    /**
     * List adapter for the plan/task picker; it chooses the icon and title by the item's runtime
     * type.
     */
    private static class ItemAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<HomeViewModel.ListItem> items;
        private int planIconRes;
        private int checkboxIconRes;

        public ItemAdapter(Context context, List<HomeViewModel.ListItem> items)
        {
            inflater = LayoutInflater.from(context);
            this.items = items;

            // Both icons are resolved in one obtainStyledAttributes call; index 0 is the plan icon
            // and index 1 the checkbox icon, matching the order of the attribute array.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { R.attr.plan_icon_24dp_abc, R.attr.checkbox_24dp_abc });
            this.planIconRes = typedArray.getResourceId(0, -1);
            this.checkboxIconRes = typedArray.getResourceId(1, -1);
            typedArray.recycle();
        }

        public HomeViewModel.ListItem getItemAt(int pos)
        {
            return this.items.get(pos);
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                view = inflater.inflate(R.layout.simple_icon_text_list_item, parent, false);
            }

            final ImageView imageView = (ImageView)view.findViewById(android.R.id.icon);
            final TextView textView = (TextView)view.findViewById(android.R.id.text1);

            // Only PlanItem and TaskItem rows are filled in; for any other type the row is
            // returned with whatever a recycled view already showed.
            final HomeViewModel.ListItem item = getItemAt(position);
            int iconRes = -1;
            String name = null;
            if (item instanceof HomeViewModel.PlanItem)
            {
                final HomeViewModel.PlanItem planItem = (HomeViewModel.PlanItem)item;
                iconRes = planIconRes;
                name = planItem.getTitle();
            }
            else if (item instanceof HomeViewModel.TaskItem)
            {
                final HomeViewModel.TaskItem taskItem = (HomeViewModel.TaskItem)item;
                iconRes = checkboxIconRes;
                name = taskItem.getTitle();
            }
            else
            {
                return view;
            }

            imageView.setImageResource(iconRes);
            textView.setText(name);

            return view;
        }
    }
    
    /**
     * Reads the chosen plan job or task from the repository off the main thread and builds a full
     * PlanEntry or TaskEntry from it. The result is delivered to showItem. The activity is held
     * only through a WeakReference, so each callback first checks it is still there.
     */
    private static class LoadTask extends android.os.AsyncTask
    {
        DataRepository repository;
        BaseItem item;
        WeakReference<HourmeterActivity> activityRef;
        /**
         * Created in onPreExecute, so it stays null if the activity was already gone; hideProgress
         * then has nothing to dismiss.
         */
        private ThemeUtils.LoadingDialog loader;

        public LoadTask(final DataRepository repository, final BaseItem item, final HourmeterActivity activity)
        {
            this.repository = repository;
            this.item = item;
            this.activityRef = new WeakReference<>(activity);
        }

        private void hideProgress()
        {
            if (loader != null)
            {
                loader.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // If the activity has been collected there is nobody to show the result to, so no
            // repository read is made.
            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return null;
            }

            BaseItem result = null;
            if (item instanceof TaskEntry)
            {
                final TaskEntry taskItem = (TaskEntry)item;
                final Long taskId = taskItem.getTaskId();
                // An unknown task id yields null, and no item is shown.
                final TaskGson taskGson = repository.getTask(taskId);
                if (taskGson == null)
                {
                    return null;
                }

                final TaskEntry taskResult = new TaskEntry(taskItem.getTaskId(), taskGson.getDoneTime(), taskGson.getDescription(), taskGson.getColorStyle());
                // Spans are copied one by one. Null entries are skipped, and a span whose
                // Consumption constructor throws is logged and left out, so one bad span does not
                // stop the load.
                for (final TaskGson.TaskConsumption taskConsumption: taskGson.getConsumptions())
                {
                    if (taskConsumption == null)
                    {
                        continue;
                    }

                    try
                    {
                        final Consumption consumption = new Consumption(taskConsumption.begin, taskConsumption.end, taskConsumption.info);
                        taskResult.consumptions.add(consumption);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                result = taskResult;
            }
            else if (item instanceof PlanEntry)
            {
                final PlanEntry planItem = (PlanEntry)item;
                final PlanGson planGson = repository.getPlan(planItem.getPlanId());
                if (planGson == null)
                {
                    return null;
                }

                // Jobs are matched by getId3 against the requested job id; the first match wins
                // and ends the loop. If no job matches, result stays null and onPostExecute shows
                // nothing.
                for (final PlanGson.PlanJob planJob: planGson.jobs)
                {
                    if (planJob == null)
                    {
                        continue;
                    }

                    if (planJob.getId3() == null || !planJob.getId3().equals(planItem.getJobId()))
                    {
                        continue;
                    }

                    // The name, colour style and unit name come from the plan; the done time,
                    // description and value come from the matched job.
                    final PlanEntry planResult = new PlanEntry(planItem.getPlanId(), planItem.getJobId(), planGson.getName(), planJob.getDoneTime(), planJob.getDescription(), planGson.getColorStyle(), planJob.getValue(), planGson.getUnitName());
                    for (final PlanGson.PlanJob.JobConsumption jobConsumption: planJob.getConsumptions())
                    {
                        if (jobConsumption == null)
                        {
                            continue;
                        }

                        try
                        {
                            final Consumption consumption = new Consumption(jobConsumption.begin, jobConsumption.end, jobConsumption.info);
                            planResult.consumptions.add(consumption);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    result = planResult;
                    break;
                }
            }

            return result;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }

            loader = new ThemeUtils.LoadingDialog();
            loader.show(activity.getSupportFragmentManager(), null);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // The loading dialog is dismissed before the activity check, so it is dismissed even
            // when the activity has gone.
            hideProgress();

            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            // Clearing the reference after use means later callbacks on this task find no
            // activity.
            activityRef.clear();

            // A null result, from a missing record or an unmatched job, leaves the current item
            // and screen as they were.
            if (result instanceof BaseItem)
            {
                final BaseItem resultItem = (BaseItem)result;
                activity.showItem(resultItem);
            }
        }
    }
    
    /**
     * Writes the item's done time and the given spans back into the stored task or plan job, then
     * finishes the activity. A failed save adds a short toast first.
     */
    private static class SaveTask extends android.os.AsyncTask
    {
        DataRepository repository;
        BaseItem item;
        /**
         * The list from saveItem, with any in-progress span already at index 0. It replaces the
         * stored spans rather than adding to them.
         */
        List<Consumption> consumptions;
        WeakReference<HourmeterActivity> activityRef;
        private ThemeUtils.LoadingDialog loader;

        public SaveTask(final DataRepository repository, final HourmeterActivity activity, final BaseItem item, List<Consumption> consumptions)
        {
            this.repository = repository;
            this.item = item;
            this.consumptions = consumptions;
            this.activityRef = new WeakReference<>(activity);
        }

        private void hideProgress()
        {
            if (loader != null)
            {
                loader.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return null;
            }

            Object result = null;
            if (item instanceof TaskEntry)
            {
                final TaskEntry taskItem = (TaskEntry)item;
                final Long taskId = taskItem.getTaskId();
                final TaskGson taskGson = repository.getTask(taskId);
                if (taskGson == null)
                {
                    return null;
                }

                // The done time is copied even when it is null, so clearing the checkbox before
                // saving clears the stored done state. Once the task is done, its later flag is
                // turned off.
                taskGson.setDone(taskItem.getDoneTime());
                if (taskGson.isDone())
                {
                    taskGson.setLater(false);
                }

                // The stored spans are cleared before the new ones are copied in, so spans removed
                // in the fragment are removed from storage too.
                taskGson.consumptions.clear();
                if (consumptions != null)
                {
                    for (final Consumption consumption: consumptions)
                    {
                        taskGson.consumptions.add(new TaskGson.TaskConsumption(consumption.getBegin(), consumption.getEnd(), consumption.getInfo()));
                    }
                }

                try
                {
                    // Only a successful save sets a non-null result; an exception is logged,
                    // leaving result null, and onPostExecute then reports the failure.
                    final TaskGson resultGson = repository.saveTask(taskGson);
                    result = resultGson;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if (item instanceof PlanEntry)
            {
                final PlanEntry itemEntry = (PlanEntry)item;
                final PlanGson planGson = repository.getPlan(itemEntry.getPlanId());
                if (planGson == null)
                {
                    return null;
                }

                // As in LoadTask, the job is found by matching getId3 to the entry's job id. Only
                // the matched job is changed, but the whole plan is saved.
                for (final PlanGson.PlanJob planJob: planGson.jobs)
                {
                    if (planJob == null)
                    {
                        continue;
                    }

                    if (planJob.getId3() == null || !planJob.getId3().equals(itemEntry.getJobId()))
                    {
                        continue;
                    }

                    // The same rule as for tasks: the done time, null included, is copied, and a
                    // done job loses its later flag.
                    planJob.setDoneTime(itemEntry.getDoneTime());
                    if (planJob.isDone())
                    {
                        planJob.setLater(false);
                    }

                    planJob.consumptions.clear();
                    if (consumptions != null)
                    {
                        for (final Consumption consumption: consumptions)
                        {
                            planJob.consumptions.add(new PlanGson.PlanJob.JobConsumption(consumption.getBegin(), consumption.getEnd(), consumption.getInfo()));
                        }
                    }

                    // On a failed save the remaining jobs are still checked
                    try
                    {
                        final PlanGson resultGson = repository.savePlan(planGson);
                        result = resultGson;
                        // Breaking right after a successful save keeps a plan from being saved
                        // more than once.
                        break;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }

            loader = new ThemeUtils.LoadingDialog();
            loader.show(activity.getSupportFragmentManager(), null);
        }

        @Override
        protected void onPostExecute(Object object)
        {
            super.onPostExecute(object);
            // The loader is dismissed first so it does not outlive the finishing activity.
            hideProgress();

            final HourmeterActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            activityRef.clear();

            // Any result other than the saved PlanGson or TaskGson counts as a failure. That
            // covers a missing record, an unmatched job and an exception while saving.
            if (!(object instanceof PlanGson) && !(object instanceof TaskGson))
            {
                Toast.makeText(activity, activity.getString(R.string.toastSaveFailed, ""), Toast.LENGTH_SHORT).show();
            }

            // The activity finishes whether or not the save worked; on failure the toast is the
            // only sign.
            activity.finishAfterTransition();
        }
    }
}
