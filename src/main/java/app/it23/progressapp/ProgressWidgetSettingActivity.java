/*
 * Configuration screen for plan progress widgets, plus the shared-preferences store that maps each
 * widget id to a plan id. onCreate sets up the toolbar and, on a fresh start, runs the same
 * billing check as the hourmeter screen; owning "advance_edition" opens a plan picker fed by
 * CategoryViewModel. Picking a plan starts PlanLoadTask, which loads the plan off the main thread
 * and appends a WidgetEntry to the stored list. It then draws the widget and returns RESULT_OK.
 * ProgressWidgetProvider reads and prunes the same stored list.
 */
package app.it23.progressapp;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeUtils;
import app.it23.plantodo.android.widget.PlanWidgetUpdateReceiver;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;
import app.it23.progressapp.billing.BillingHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressWidgetSettingActivity extends AppCompatActivity {

    @Deprecated
    public static Map<Integer, String> loadLegacyWidgetMap(Context context) {
        final SharedPreferences p = context.getSharedPreferences("progresswidgetsettingactivity", Context.MODE_PRIVATE);
        final String map = p.getString("map", null);
        try {
            Type typeOfMap = new TypeToken<Map<Integer, String>>() {
            }.getType();

            Map<Integer, String> result = new Gson().fromJson(map, typeOfMap);
            return result != null ? result : new HashMap<>();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Replaces the whole stored list under key "widgetmodel". commit writes synchronously and
     * returns whether the write succeeded, which PlanLoadTask uses to decide whether to go on.
     */
    public static boolean saveWidgetModels(Context context, List<WidgetEntry> map) {
        final SharedPreferences p = context.getSharedPreferences("progresswidgetsettingactivity", Context.MODE_PRIVATE);
        String preferenceData = AppUtils.JsonHelper.toJson(map);
        boolean result = p.edit().putString("widgetmodel", preferenceData).commit();
        return result;
    }

    /**
     * Never returns null: a missing key, a null parse result or any exception yields a new empty
     * ArrayList, which callers then add to or remove from.
     */
    public static List<WidgetEntry> loadWidgetModels(Context context) {
        final SharedPreferences p = context.getSharedPreferences("progresswidgetsettingactivity", Context.MODE_PRIVATE);
        final String map = p.getString("widgetmodel", null);
        try {
            Type typeOfMap = new TypeToken<List<WidgetEntry>>() {
            }.getType();

            List<WidgetEntry> result = (List<WidgetEntry>) AppUtils.JsonHelper.fromJson(map, typeOfMap);
            return result != null ? result : new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    @BindView(R.id.appBarLayout)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.main_content)
    ViewGroup main_content;

    /**
     * Set in onCreate and read later by PlanLoadTask when it writes the entry and updates the
     * widget.
     */
    private int widgetId;
    CategoryViewModel viewModel;

    /**
     * Created only on a fresh start, so it can be null; onDestroy guards for that.
     */
    private BillingHelper billing;

    Unbinder unbinder;

    /**
     * Loads one plan by id on a background thread while a loading dialog is shown. The activity is
     * held weakly, so a task outliving the screen does not keep it in memory. Each step checks
     * whether the activity still exists before touching it.
     */
    private static class PlanLoadTask extends android.os.AsyncTask {
        private WeakReference<ProgressWidgetSettingActivity> activityRef;

        private DataRepository repository;

        private long planId;

        public PlanLoadTask(ProgressWidgetSettingActivity activity, DataRepository repository, long planId) {
            this.activityRef = new WeakReference<>(activity);
            this.repository = repository;
            this.planId = planId;
        }

        private ThemeUtils.LoadingDialog progressDialog;

        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the result may be null, and then onPostExecute does
            // nothing beyond dismissing the dialog.
            final PlanGson plan = this.repository.getPlanGson(planId);
            return plan;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ProgressWidgetSettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Shown through the activity's fragment manager; when the activity is already gone, no
            // dialog is created and dismissProgress has nothing to close.
            progressDialog = new ThemeUtils.LoadingDialog();
            progressDialog.show(activity.getSupportFragmentManager(), null);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            final ProgressWidgetSettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Cleared after the first use because the task needs no later access to the activity.
            activityRef.clear();

            dismissProgress();

            if (result instanceof PlanGson) {
                final PlanGson plan = (PlanGson) result;
                // A plan that arrives after the activity is destroyed is dropped without storing
                // an entry.
                if (activity.isDestroyed()) {
                    return;
                }

                final int widgetId = activity.widgetId;
                ProgressWidgetSettingActivity.WidgetEntry entry = new ProgressWidgetSettingActivity.WidgetEntry(widgetId, String.valueOf(plan.getId()));

                // The new entry is appended without removing an earlier entry for the same widget
                // id.
                List<ProgressWidgetSettingActivity.WidgetEntry> widgetMap = ProgressWidgetSettingActivity.loadWidgetModels(activity);
                widgetMap.add(entry);
                boolean done = ProgressWidgetSettingActivity.saveWidgetModels(activity, widgetMap);
                // On a failed save, the activity stays open and the widget is left untouched.
                if (!done) {
                    return;
                }

                RemoteViews rv = PlanWidgetUpdateReceiver.buildWidgetViews(activity.getApplicationContext(), widgetId, plan, false, null);
                if (rv == null) {
                    return;
                }

                AppWidgetManager manager = AppWidgetManager.getInstance(activity.getApplicationContext());
                manager.updateAppWidget(widgetId, rv);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // RESULT_OK with the widget id tells the host that configuration succeeded; every
                // earlier return leaves the result unset.
                activity.setResult(RESULT_OK, resultValue);

                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            dismissProgress();
        }
    }


    /**
     * Subscribes to the category data and, on each emission, builds and shows a new dialog listing
     * every plan entry from the open items followed by the closed items. Each row shows the plan
     * name, or a default name derived from its id, beside a circle tinted with the accent colour
     * of the plan's priority theme. Choosing a row starts PlanLoadTask, and cancelling the dialog
     * finishes the activity.
     */
    private void observeCategories() {
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);

        viewModel.getCategoryLiveData().observe(this, new Observer<CategoryViewModel>() {
            @Override
            public void onChanged(CategoryViewModel model) {
                final List<CategoryViewModel.PlanEntry> plans = new ArrayList<>();
                final List<CategoryViewModel.CategoryItem> items = new ArrayList<>();
                items.addAll(model.getOpenItems());
                items.addAll(model.getClosedItems());
                for (CategoryViewModel.CategoryItem item : items) {
                    if (item instanceof CategoryViewModel.PlanEntry) {
                        CategoryViewModel.PlanEntry planModel = (CategoryViewModel.PlanEntry) item;
                        plans.add(planModel);
                    }
                }

                final ProgressWidgetSettingActivity activity = ProgressWidgetSettingActivity.this;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                final List<Map<String, Object>> listItems = new ArrayList<>();
                // listItems is built in the same order as plans, so a dialog index maps directly
                // to plans.get(index).
                for (CategoryViewModel.PlanEntry plan : plans) {
                    String title = plan.getName();
                    if (title == null) {
                        title = AppUtils.getDefaultName(activity, String.valueOf(plan.getId()));
                    }

                    // resolve the accent colour of the plan's priority theme
                    int themeId = ThemeUtils.ThemeResolver.getThemeResId(plan.getPriority());
                    Context ctx = new ContextThemeWrapper(activity, themeId);
                    TypedValue typedvalueattr = new TypedValue();
                    ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedvalueattr, true);
                    // With resolve set to true, references are followed, so data holds the final
                    // colour value rather than a reference to it.
                    int colorAccent = typedvalueattr.data;

                    Map<String, Object> curLine = new HashMap<>();
                    curLine.put("name", title);
                    curLine.put("color", colorAccent);

                    listItems.add(curLine);
                }
                SimpleAdapter adapter = new SimpleAdapter(activity, listItems, R.layout.simple_icon_text_list_item,
                        new String[]{"name", "color"},
                        new int[]{android.R.id.text1, android.R.id.icon});
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data, String textRepresentation) {
                        if (view instanceof ImageView) {
                            if (data instanceof Integer) {
                                // mutate gives this row its own drawable state, so tinting one
                                // circle does not change the colour of the others.
                                Drawable drawable = getDrawable(R.drawable.circle_icon_24dp).mutate();
                                if (drawable instanceof GradientDrawable) {
                                    ((GradientDrawable) drawable).setColor(((Integer) data).intValue());
                                }
                                ((ImageView) view).setImageDrawable(drawable);
                            } else {
                                ((ImageView) view).setImageDrawable(null);
                            }
                            // Returning true tells SimpleAdapter the image is already bound;
                            // returning false for the TextView still lets the adapter set the name
                            // text after the colour is changed to white.
                            return true;
                        } else if (view instanceof TextView) {
                            ((TextView) view).setTextColor(Color.WHITE);
                        }
                        return false;
                    }
                });

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        final CategoryViewModel.PlanEntry plan;
                        // An index outside 0 to plans.size()-1 is treated as no selection.
                        if ((selectedIndex >= 0) && (selectedIndex < plans.size())) {
                            plan = plans.get(selectedIndex);
                        } else {
                            plan = null;
                        }
                        if (plan == null || plan.getId() == null) {
                            // cancel triggers the OnCancelListener below, so a plan without an id
                            // closes the whole activity.
                            dialog.cancel();
                            return;
                        }
                        final Application app = getApplication();
                        DataRepository repository = null;
                        // The repository is available only when the Application implements
                        // RepositoryProvider; otherwise the dialog is cancelled and the activity
                        // finishes.
                        if (app instanceof RepositoryProvider) {
                            repository = ((RepositoryProvider) app).getRepository();
                        }
                        if (repository == null) {
                            dialog.cancel();
                            return;
                        }
                        // dismiss does not fire the cancel listener, so the activity stays open
                        // while PlanLoadTask runs.
                        dialog.dismiss();
                        PlanLoadTask task = new PlanLoadTask(ProgressWidgetSettingActivity.this, repository, plan.getId());
                        task.execute();
                    }
                });
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // The cast selects the Long overload of load for a null argument; the resulting data
        // arrives through the observer above.
        viewModel.load((Long) null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.abc_widget_setting_activity);
        unbinder = ButterKnife.bind(this);

        DrawerArrowDrawable drawer = new DrawerArrowDrawable(this);
        // Progress 1.0 draws the navigation icon as an arrow, which finishes the activity when
        // tapped.
        drawer.setProgress(1.0f);
        toolbar.setNavigationIcon(drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a saved state check followed by a return, a recreated activity simply skips
        // billing and shows no plan picker.
        if (savedInstanceState == null) {
            billing = new BillingHelper(this, new BillingHelper.BillingListener() {
                @Override
                public void onSetupFinished() {
                    billing.queryPurchases();
                }

                @Override
                public void onPurchasesUpdated(int responseCode, final List<Purchase> availablePurchases) {
                    switch (responseCode) {
                        // Same ownership check as the hourmeter screen; here ownership opens the
                        // plan picker on the main thread instead of updating a widget.
                        case 0: {
                            boolean isAdvanced_Edition = false;
                            if (availablePurchases != null && availablePurchases.size() != 0) {
                                for (Purchase purchase : availablePurchases) {
                                    if (purchase == null) {
                                        continue;
                                    }
                                    if ("advance_edition".equalsIgnoreCase(purchase.getSku())) {
                                        isAdvanced_Edition = true;
                                        break;
                                    }
                                }
                            }
                            if (isAdvanced_Edition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        observeCategories();
                                    }
                                });
                            } else {
                                billing.startPurchase("advance_edition", "inapp");
                            }
                        }
                        break;
                        // Code 1 closes the screen; codes other than 0 and 1 leave it open with no
                        // further action.
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            break;
                    }
                }
            });
            // base64 public licence key of the app from the Play Console
            billing.startSetup("YOUR_BASE64_PUBLIC_KEY");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The unbinder is nulled so unbind runs at most once; the binding throws on a second call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (billing != null) {
            billing.destroy();
        }

        super.onDestroy();
    }

    /**
     * One stored mapping from an app widget id to the plan it shows. The plan id is kept as a
     * string, the form PlanLoadTask writes with String.valueOf.
     */
    public static class WidgetEntry {
        public int widgetId;
        public String planId;

        public WidgetEntry(int widgetId, String planId) {
            this.widgetId = widgetId;
            this.planId = planId;
        }
    }
}
