/*
 * Refreshes plan home-screen widgets. A broadcast carrying widget ids becomes a one-time
 * WorkManager request. The worker resolves each widget's plan id, loads the plan and its category
 * cycle from the app repository, and pushes newly built RemoteViews to the widget manager.
 * buildWidgetViews renders one plan: its name, percentage and count text, one or two tinted
 * progress bars, the highest-priority pending job, and click intents that go to
 * PlanWidgetClickReceiver. A widget whose plan cannot be resolved gets a blank layout. Nothing is
 * updated unless the application context implements RepositoryProvider.
 */
package app.it23.plantodo.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.store.DateFormats;
import app.it23.plantodo.android.ThemeUtils;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.ProgressWidgetSettingActivity;
import app.it23.progressapp.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class PlanWidgetUpdateReceiver extends BroadcastReceiver {

    /**
     * Stores the ids under EXTRA_APPWIDGET_IDS in an explicit intent to this receiver, the same
     * key onReceive reads back.
     */
    public static Intent buildUpdateIntent(Context context, int[] appWidgetId) {
        Intent i = new Intent(context, PlanWidgetUpdateReceiver.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        return i;
    }

    /**
     * Only reads the plan and returns views; it never touches the repository. jobIsMarkingChecked
     * draws the next job as checked and already counts it as done in the progress. lastJobEndDate
     * sets the secondary progress of the date bar. A null plan returns views with all text
     * cleared, the bars, checkbox and description hidden, and no click intents attached.
     */
    public static RemoteViews buildWidgetViews(Context context, int widgetId, PlanGson plan, boolean jobIsMarkingChecked, LocalDate lastJobEndDate){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.plan_widget);

        if(plan == null){
            views.setTextViewText(R.id.name, null);
            views.setTextViewText(R.id.percentageText, null);
            views.setTextViewText(R.id.progressText, null);

            views.setViewVisibility(R.id.progress1, View.INVISIBLE);
            views.setViewVisibility(R.id.progress2, View.INVISIBLE);
            views.setViewVisibility(R.id.checkboxIcon, View.INVISIBLE);
            views.setViewVisibility(R.id.description, View.INVISIBLE);

            views.setTextViewText(R.id.description, null);
            return views;
        }

        String planName = plan.getName();
        // A name that is empty or only whitespace is treated as missing, and the default name is
        // then built from the plan id.
        String nameText = planName==null || planName.trim().equalsIgnoreCase("") ? null : planName;
        if(nameText==null){
            nameText = AppUtils.getDefaultName(context, String.valueOf(plan.getId()));
        }
        views.setTextViewText(R.id.name, nameText);

        //Find next job
        PlanGson.PlanJob nextJob = null;
        List<PlanGson.PlanJob> planJobs = plan.getJobs();
        // The job list itself must not be null, or the loop throws a NullPointerException. Null
        // entries are skipped here and in the totals loop below.
        for(PlanGson.PlanJob job : planJobs){
            if(job==null || job.isDone() || job.isLater())
                continue;

            if(nextJob==null){
                nextJob = job;
                continue;
            }

            // Only a strictly greater priority replaces the current pick, so ties keep the earlier
            // job in list order. For pending priorities 1, 3, 3 the first job with priority 3 is
            // chosen.
            int nextPriority = nextJob.getPriority();
            if(job.getPriority() > nextPriority){
                nextJob = job;
            }
        }

        //Compute current progress
        BigDecimal totalCount = BigDecimal.ZERO;
        BigDecimal computedCount = BigDecimal.ZERO;
        BigDecimal remainCount = BigDecimal.ZERO;

        // When the plan has a unit, each job weighs its value, and a null value counts as zero.
        // Otherwise each job counts as one. Done jobs add to computed and pending jobs add to
        // remain. Every job, including those marked later, adds to total.
        boolean hasUnit = plan.getUnitName()!=null;
        for(PlanGson.PlanJob job : planJobs){
            if(job==null)
                continue;

            BigDecimal jobCount = hasUnit ? job.getValue() : BigDecimal.ONE;
            if(jobCount==null) jobCount = BigDecimal.ZERO;

            totalCount = totalCount.add(jobCount);
            if(job.isDone()){
                computedCount = computedCount.add(jobCount);
            }
            else if(!job.isLater()){
                remainCount = remainCount.add(jobCount);
            }
        }

        // Moves the next job's weight from remain to computed, so the rendered text and bars
        // already show it as checked.
        if(nextJob!=null && jobIsMarkingChecked ){
            BigDecimal jobCount = hasUnit ? nextJob.getValue() : BigDecimal.ONE;
            if(jobCount==null) jobCount = BigDecimal.ZERO;

            computedCount = computedCount.add(jobCount);
            remainCount = remainCount.subtract(jobCount);
        }

        // The int cast truncates. For computed 1 and total 3, 33.33 becomes "33%". A zero total
        // (no jobs, or all values zero or null) leaves both texts null instead of dividing by
        // zero.
        final String statCountText = totalCount.compareTo(BigDecimal.ZERO)>0 ? ((int)(computedCount.floatValue() * 100f / totalCount.floatValue())) + "%" : null;

        views.setTextViewText(R.id.percentageText, statCountText);

        final String progressText = totalCount.compareTo(BigDecimal.ZERO)>0
                ? ( hasUnit ? context.getString(R.string.taskProgress_customizeExpression, computedCount.toPlainString(), totalCount.toPlainString(), plan.getUnitName())
                            : context.getString(R.string.taskProgress_itemExpressionShort, computedCount.toPlainString(), totalCount.toPlainString()) )
                : null
                ;

        views.setTextViewText(R.id.progressText, progressText);

        //Progressbar
        int colorTheme = ThemeUtils.ThemeResolver.getThemeResId(plan.getColorStyle());
        ContextThemeWrapper planContextWrapper  = new ContextThemeWrapper(context, colorTheme);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = planContextWrapper.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int colorPrimary = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
        int colorPrimaryLight = typedValue.data;

        LocalDate beginDate = plan.getBeginDate();
        LocalDate endDate = plan.getEndDate();
        // With both dates set, progress1 (light colour) shows elapsed days and progress2 (primary)
        // shows job progress. Without them, progress2 is removed and progress1 shows job progress
        // in the primary colour. Any bar whose tint cannot be applied is made invisible.
        if(beginDate!=null && endDate!=null) {
            views.setViewVisibility(R.id.progress1, View.VISIBLE);
            views.setViewVisibility(R.id.progress2, View.VISIBLE);

            if(!ThemeUtils.ProgressTinter.applyTint(views, R.id.progress1, colorPrimaryLight))
                views.setViewVisibility(R.id.progress1, View.INVISIBLE);

            if(!ThemeUtils.ProgressTinter.applyTint(views, R.id.progress2, colorPrimary))
                views.setViewVisibility(R.id.progress2, View.INVISIBLE);

            LocalDate nowDate = LocalDate.now();
            // Both counts include the first and last day. With begin day D and end day D+9, the
            // total is 10; on day D+2 the progress is 3. Dates before the begin date give zero or
            // negative values.
            long nowProgress = ChronoUnit.DAYS.between(beginDate, nowDate);
            nowProgress += 1; //present now date

            long totalProgress = ChronoUnit.DAYS.between(beginDate, endDate);
            totalProgress += 1; //for counting the last day

            //count one day for marking last day of range is done
            long lastRangeProgress = lastJobEndDate==null ? 0 : ChronoUnit.DAYS.between(beginDate, lastJobEndDate) + 1;

            views.setProgressBar(R.id.progress1, (int)totalProgress, (int)nowProgress, false);
            views.setInt(R.id.progress1, "setSecondaryProgress", (int)lastRangeProgress);

            // The secondary progress is computed plus remain, so it covers done and pending work,
            // while jobs marked later stay outside the band. intValue drops any fractional part of
            // unit values.
            views.setProgressBar(R.id.progress2, totalCount.intValue(), computedCount.intValue(), false);
            views.setInt(R.id.progress2, "setSecondaryProgress", computedCount.add(remainCount).intValue());
        }
        else{
            views.setViewVisibility(R.id.progress2, View.GONE);
            views.setViewVisibility(R.id.progress1, View.VISIBLE);

            if(!ThemeUtils.ProgressTinter.applyTint(views, R.id.progress1, colorPrimary))
                views.setViewVisibility(R.id.progress1, View.INVISIBLE);

            views.setProgressBar(R.id.progress1, totalCount.intValue(), computedCount.intValue(), false);
            views.setInt(R.id.progress1, "setSecondaryProgress", computedCount.add(remainCount).intValue());
        }

        //Next job
        Intent clickIntent;
        if(nextJob!=null){
            views.setViewVisibility(R.id.checkboxIcon, View.VISIBLE);
            views.setViewVisibility(R.id.description, View.VISIBLE);

            views.setTextViewText(R.id.description, nextJob.getDescription());

            // Unchecked state: white blank box and white text. Tapping the row sends
            // "actioncheckjob" with the plan and job ids. The current-time URI makes the intent
            // data differ from earlier ones, so getBroadcast does not match and reuse an existing
            // PendingIntent with the same request code.
            if(!jobIsMarkingChecked) {
                views.setImageViewResource(R.id.checkboxIcon, R.drawable.baseline_check_box_outline_blank_white_24dp);
                views.setInt(R.id.checkboxIcon, "setColorFilter", Color.WHITE);
                views.setTextColor(R.id.description, Color.WHITE);


                clickIntent = PlanWidgetClickReceiver.createIntent(context, widgetId, "actioncheckjob", plan.getId(), nextJob.getId());

                Uri nextJobUri = Uri.fromParts("job:", String.valueOf(System.currentTimeMillis()), null);
                clickIntent.setData(nextJobUri);
            }
            else
            {
                views.setOnClickPendingIntent(R.id.itemClick, null);

                // Checked state: filled box tinted with the plan's primary colour and grey
                // description. The row gets an intent with no action and job id -1.
                views.setImageViewResource(R.id.checkboxIcon, R.drawable.baseline_check_box_white_24dp);
                views.setInt(R.id.checkboxIcon, "setColorFilter", colorPrimary);
                views.setTextColor(R.id.description, Color.GRAY);

                clickIntent = PlanWidgetClickReceiver.createIntent(context, widgetId, null, plan.getId(), -1);
            }
        }
        else {
            views.setViewVisibility(R.id.checkboxIcon, View.GONE);

            // No pending job: the checkbox is removed and a grey placeholder text replaces the
            // description.
            views.setTextViewText(R.id.description, context.getString(R.string.plan_widget_empty_nextjob));
            views.setTextColor(R.id.description, Color.GRAY);

            clickIntent = PlanWidgetClickReceiver.createIntent(context, widgetId, null, plan.getId(), -1);
        }
        // Request code 0 with FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
        views.setOnClickPendingIntent(R.id.itemClick, clickPendingIntent);

        Intent openIntent = PlanWidgetClickReceiver.createIntent(context, widgetId, "actionopenplan", plan.getId(), -1);

        // The time-based URI keeps this open-plan intent distinct from the row intent, which also
        // uses request code 0. FLAG_UPDATE_CURRENT replaces the extras if a matching PendingIntent
        // already exists.
        Uri uri = Uri.fromParts("plan:", String.valueOf(System.currentTimeMillis()), null);
        openIntent.setData(uri);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.click, pendingIntent);

        return views;
    }

    @Override
    public void onReceive(Context conext, Intent t) {
        // The ids may be null. The worker then returns immediately, and the update itself always
        // runs off the receiver through WorkManager's default instance.
        int[] appWidgetId = t.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        Data inputData = UpdateWork.createInputData(appWidgetId);
        OneTimeWorkRequest updateWorkRequest =
                new OneTimeWorkRequest.Builder(UpdateWork.class).setInputData(inputData).build();

        WorkManager.getInstance().enqueue(updateWorkRequest);
    }

    /**
     * Reads the widget ids from its input data in the constructor. A null input or a missing key
     * leaves them null, and doWork then skips all work.
     */
    public static class UpdateWork extends Worker {
        private int[] appWidgetIds;

        public UpdateWork(Context context, WorkerParameters workerParams) {
            super(context.getApplicationContext(), workerParams);

            Data data = workerParams.getInputData();
            appWidgetIds = data==null ? null : data.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        }

        /**
         * Uses the same EXTRA_APPWIDGET_IDS key that the constructor reads, so the two must stay
         * in step.
         */
        public static Data createInputData(int[] appWidgetId){
            return new Data.Builder()
                    .putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId)
                    .build();
        }

        /**
         * Every path returns success, including failures, whose stack trace is printed.
         * WorkManager therefore never retries a failed update.
         */
        @Override
        public ListenableWorker.Result doWork() {
            if(appWidgetIds==null){
                return ListenableWorker.Result.success();
            }

            try{
                Context context = getApplicationContext();
                updateWidgets(context, appWidgetIds);
            }
            catch (Exception ex){
                ex.printStackTrace();
                return ListenableWorker.Result.success();
            }

            return ListenableWorker.Result.success();
        }

        /**
         * Static, so it can be called directly with any context; it switches to the application
         * context. Each widget first looks in the settings entries, and only an id found in none
         * of them falls back to the legacy map.
         */
        public static void updateWidgets(Context context, int[] appWidgetIds){
            Context applicationContext = context.getApplicationContext();
            DataRepository repository = applicationContext instanceof RepositoryProvider ? ((RepositoryProvider)applicationContext).getRepository() : null;
            if(repository==null){
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);
            List<ProgressWidgetSettingActivity.WidgetEntry> widgetEntries = ProgressWidgetSettingActivity.loadWidgetModels(applicationContext);
            Map<Integer, String> legacyTaskIds = ProgressWidgetSettingActivity.loadLegacyWidgetMap(applicationContext);

            for(int i=0; i<appWidgetIds.length; i++){
                int widgetId = appWidgetIds[i];

                String planIdText = null;
                //Find if it is new widget

                ProgressWidgetSettingActivity.WidgetEntry targetWidget = null;
                for(ProgressWidgetSettingActivity.WidgetEntry widgetEntry : widgetEntries){
                    if(widgetId==widgetEntry.widgetId){
                        targetWidget = widgetEntry;
                        break;
                    }
                }

                if(targetWidget!=null){
                    planIdText = targetWidget.planId;
                }
                else{
                    planIdText = legacyTaskIds.get(widgetId);
                }

                // A missing plan id makes parseLong(null) throw, just like unparseable text. The
                // exception is caught, planId stays null, and the widget is blanked.
                Long planId = null;
                try{
                    planId = Long.parseLong(planIdText);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                RemoteViews views;
                if(planId!=null){
                    PlanGson plan = repository.getPlan(planId);
                    // The content record is fetched only for an existing plan, and its category
                    // supplies the optional cycle that ends the secondary band.
                    ContentRecord contentRecord = plan==null ? null : repository.getContentRecord("plan", planId);

                    CategoryGson category = contentRecord==null ? null : repository.getCategory(contentRecord.getCategoryId());
                    CategoryGson.CycleConfig cycle = category==null ? null : category.getCycle();
                    LocalDate cycleEndDate = null;
                    if(cycle!=null){
                        LocalDate cycleBeginDate = null;
                        try{
                            // If the cycle's begin text fails to parse with
                            // DateFormats.dateFormatter, the end date stays null and no cycle band
                            // is drawn.
                            cycleBeginDate = LocalDate.parse(cycle.getBeginDate(), DateFormats.dateFormatter);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        if(cycleBeginDate!=null){
                            // Gives the last day inside the first cycle. DAYS with value 7 from
                            // day D gives D+6. MONTHS from the 15th gives the 14th of the next
                            // month. If plusMonths clamps, for example the 31st into a 30-day
                            // month, the days differ and the clamped last day is kept. There is no
                            // default branch, so any other unit leaves the end null.
                            switch (cycle.getCycleUnit()){
                                case DAYS:
                                    cycleEndDate = cycleBeginDate.plusDays(cycle.getCycleValue()).minusDays(1);
                                break;
                                case WEEKS:
                                     cycleEndDate = cycleBeginDate.plusWeeks((long)cycle.getCycleValue()).minusDays(1);
                                break;
                                case MONTHS:
                                    cycleEndDate = cycleBeginDate.plusMonths((long)cycle.getCycleValue());
                                    if(cycleEndDate.getDayOfMonth()==cycleBeginDate.getDayOfMonth())
                                        cycleEndDate = cycleEndDate.minusDays(1);
                                     break;
                            }
                        }
                    }

                    if(plan!=null) {
                        // The cycle end is passed as lastJobEndDate. Widgets are always built
                        // unchecked here; the checked look comes only from callers that pass true.
                        views = buildWidgetViews(applicationContext, widgetId, plan, false, cycleEndDate);
                    }
                    else{
                        views = buildWidgetViews(applicationContext, widgetId, null, false, null);
                    }
                }
                else{
                    views = buildWidgetViews(applicationContext, widgetId, null, false, null);
                }
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(widgetId, views);
            }

        }

    }
}
