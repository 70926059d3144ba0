/*
 * Handles taps from the stack plan widget. A check-job tap marks a job done after a short delay,
 * and an open-plan tap starts PlanWidgetEditorActivity. Checking first stores the job id in
 * StackPlanWidgetService.PlanRemoteViewsFactory and reloads the stack view at once. One second
 * later, on the provider's handler, it clears that value, stamps the job's done time, saves the
 * plan under its category and reloads again. CheckJobWork runs the same check from WorkManager
 * input data.
 */
package app.it23.plantodo.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.R;

import java.util.Calendar;

public class StackPlanWidgetClickReciever extends BroadcastReceiver {

    /**
     * The action string picks the branch in onReceive, and the widget, plan and job ids travel as
     * extras.
     */
    public static Intent buildClickIntent(Context context, int appWidgetId, String action, long planId, long jobId){
        Intent clickIntent = new Intent(context, StackPlanWidgetClickReciever.class);
        clickIntent.setAction(action);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        clickIntent.putExtra("planId", planId);
        clickIntent.putExtra("jobId", jobId);

        return clickIntent;
    }

    @Override
    public void onReceive(Context context, Intent receiver) {
        String action = receiver.getAction();
        // Intents without an action are ignored. Missing extras default to -1 here, while
        // CheckJobWork defaults to 0.
        if(action==null){
            return;
        }

        int appWidgetId = receiver.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        long planId = receiver.getLongExtra("planId", -1);
        long jobId = receiver.getLongExtra("jobId", -1);

        switch (action){
            case "actioncheckjob":
                CheckJobWork.checkJob(context, appWidgetId, planId, jobId);
                break;
            case "actionopenplan":
                Intent startIntent = PlanWidgetEditorActivity.createIntent(context, planId);
                context.startActivity(startIntent);
                break;
            default:
                break;
        }
    }

    public static class CheckJobWork extends Worker {

        private int appWidgetId;
        private long planId;
        private long jobId;

        /**
         * Reads the ids once from input data. A null input or missing keys give 0 for each id.
         */
        public CheckJobWork(Context context, WorkerParameters workerParams) {
            super(context.getApplicationContext(), workerParams);

            Data data = workerParams.getInputData();
            appWidgetId = data==null ? 0 : data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            planId = data==null ? 0 : data.getLong("planId", 0L);
            jobId = data==null ? 0 : data.getLong("jobId", 0L);
        }

        /**
         * Always reports success. Exceptions are printed and never retried.
         */
        @Override
        public ListenableWorker.Result doWork() {
            try{
                Context context = getApplicationContext();
                checkJob(context, appWidgetId, planId, jobId);
            }
            catch (Exception ex){
                ex.printStackTrace();
                return ListenableWorker.Result.success();
            }

            return ListenableWorker.Result.success();
        }

        public static void checkJob(Context context, int appWidgetId, long planId, long jobId){
            Context applicationContext = context.getApplicationContext();
            DataRepository repository = applicationContext instanceof RepositoryProvider ? ((RepositoryProvider)applicationContext).getRepository() : null;
            Handler handler = applicationContext instanceof RepositoryProvider ? ((RepositoryProvider)applicationContext).getHandler() : null;
            // Both the repository and the handler come from RepositoryProvider. Without either
            // one, nothing happens, not even a view refresh.
            if(repository==null || handler==null){
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);

            // Stores the job id through setCachedWidgetId before any loading, then reloads the
            // stack view so it is redrawn straight away.
            StackPlanWidgetService.PlanRemoteViewsFactory.setCachedWidgetId(jobId);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stackview);

            PlanGson plan = repository.getPlan(planId);
            ContentRecord contentRecord = plan==null ? null : repository.getContentRecord("plan", planId);
            // With no plan or no content record, the stored value is cleared and the view
            // reloaded, so the stack does not keep the earlier state.
            if(contentRecord==null){
                StackPlanWidgetService.PlanRemoteViewsFactory.setCachedWidgetId(null);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stackview);
                return;
            }

            // Runs 1000 ms later on the provider's handler and changes the plan object loaded
            // above. Only the first job with a matching id gets the current time as its done time.
            // If none matches, the plan is still saved unchanged. The finally block reloads the
            // stack view even when saving throws.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        StackPlanWidgetService.PlanRemoteViewsFactory.setCachedWidgetId(null);
                        for (PlanGson.PlanJob job : plan.getJobs()) {
                            if (jobId == job.getId()) {
                                job.setDoneTime(Calendar.getInstance().getTime());
                                break;
                            }
                        }
                        repository.savePlan(contentRecord.getCategoryId(), plan);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    finally {
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stackview);
                    }
                }
            }, 1000);

        }
    }



}
