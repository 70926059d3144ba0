/*
 * Handles taps on the plan widget. Broadcast intents carry the widget id, plan id and job id as
 * extras. "actionopenplan" opens the widget plan editor, and "actioncheckjob" marks a job of the
 * widget's plan as done. checkJob finds the widget's plan id in the stored widget settings, loads
 * the plan, and works out the last day of its category's cycle. It redraws the widget, stamps and
 * saves the job, then redraws once more a second later on the UI handler. The two Worker classes
 * run the same steps through WorkManager: ReloadWork broadcasts an update for one widget, and
 * CheckJobWork calls checkJob with ids taken from its input data.
 */
package app.it23.plantodo.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.store.DateFormats;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.ProgressWidgetSettingActivity;
import app.it23.progressapp.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import java.time.LocalDate;

public class PlanWidgetClickReceiver extends BroadcastReceiver {
  /**
   * The extra keys must match the ones onReceive reads, and the action string chooses the branch
   * there.
   */
  public static Intent createIntent(Context context, int appWidgetId, String action, long planId, long jobId) {
    Intent intent = new Intent(context, PlanWidgetClickReceiver.class);
    intent.setAction(action);
    intent.putExtra("appWidgetId", appWidgetId);
    intent.putExtra("planId", planId);
    intent.putExtra("jobId", jobId);
    return intent;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    // A missing extra reads as -1, and that -1 is passed on unchanged.
    int appWidgetId = intent.getIntExtra("appWidgetId", -1);
    long planId = intent.getLongExtra("planId", -1L);
    long jobId = intent.getLongExtra("jobId", -1L);

    // Any other action string is ignored.
    switch (action) {
      case "actionopenplan": {
        Intent newIntent = PlanWidgetEditorActivity.createIntent(context, planId);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-Activity
        // context.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);
        break;
      }

      case "actioncheckjob": {
        // Runs checkJob directly on the receiver's thread, not through the CheckJobWork worker.
        PlanWidgetClickReceiver.CheckJobWork.checkJob(context, appWidgetId, jobId);
        break;
      }
    }
  }

  public static class ReloadWork extends Worker {
    private int appWidgetId;

    public ReloadWork(Context context, WorkerParameters workerParams) {
      super(context.getApplicationContext(), workerParams);

      Data data = workerParams.getInputData();
      // With no input data or no key, this falls back to widget id 0.
      this.appWidgetId = (data == null ? 0 : data.getInt("appWidgetId", 0));
    }

    @Override
    public Result doWork() {
      Context context = this.getApplicationContext();

      Intent intent = PlanWidgetUpdateReceiver.buildUpdateIntent(this.getApplicationContext(), new int[]{appWidgetId});
      context.sendBroadcast(intent);

      return Result.success();
    }
  }

  public static class CheckJobWork extends Worker {
    private int appWidgetId;
    private long jobId;

    public CheckJobWork(Context context, WorkerParameters workerParams) {
      super(context.getApplicationContext(), workerParams);

      Data data = workerParams.getInputData();
      this.appWidgetId = (data == null ? 0 : data.getInt("appWidgetId", 0));
      this.jobId = (data == null ? 0L : data.getLong("jobId", 0L));
    }

    public static void checkJob(Context context, int appWidgetId, long jobId) {
      // The application context is the one checked for RepositoryProvider, and it is the one
      // captured by the delayed Runnable.
      context = context.getApplicationContext();
      DataRepository dataRepo = context instanceof RepositoryProvider ? ((RepositoryProvider) context).getRepository() : null;
      Handler uiThreadHandler = context instanceof RepositoryProvider ? ((RepositoryProvider) context).getHandler() : null;
      // Without both a repository and a UI handler, nothing is drawn or saved.
      if (dataRepo == null || uiThreadHandler == null) {
        return;
      }

      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

      List<ProgressWidgetSettingActivity.WidgetEntry> entries = ProgressWidgetSettingActivity.loadWidgetModels(context);
      Map<Integer, String> legacyWidgetMap = ProgressWidgetSettingActivity.loadLegacyWidgetMap(context);

      ProgressWidgetSettingActivity.WidgetEntry targetEntry = null;
      for (ProgressWidgetSettingActivity.WidgetEntry entry : entries) {
        if (appWidgetId == entry.widgetId) {
          targetEntry = entry;
          break;
        }
      }

      // A saved widget entry takes priority over the legacy map. If neither has the id, modelId is
      // null, parseLong throws, and planId stays null.
      String modelId = (targetEntry != null ? targetEntry.planId : legacyWidgetMap.get(appWidgetId));
      Long planId = null;
      try {
        planId = Long.parseLong(modelId);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      // When no plan can be resolved, the widget is reset to the bare plan_widget layout.
      if (planId == null) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_widget);
        widgetManager.updateAppWidget(appWidgetId, remoteViews);
        return;
      }

      PlanGson model = dataRepo.getPlanGson(planId);
      if (model == null) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_widget);
        widgetManager.updateAppWidget(appWidgetId, remoteViews);
        return;
      }

      final ContentRecord record = (model == null ? null : dataRepo.getContentRecord("plan", planId));
      final CategoryGson category = (record == null ? null : dataRepo.getCategory(record.getCategoryId()));
      CategoryGson.CycleConfig cycle = (category == null ? null : category.getCycle());
      // endDay stays null if there is no record, category or cycle, or if the begin date fails to
      // parse.
      LocalDate endDay = null;
      if (cycle != null) {
        LocalDate beginDay = null;

        try {
          beginDay = LocalDate.parse(cycle.getBeginDate(), DateFormats.dateFormatter);
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (beginDay != null) {
          // endDay is the inclusive last day of one cycle. For example, WEEKS with value 1
          // starting on day 10 gives day 17, minus one, so day 16.
          switch (cycle.getCycleUnit()) {
            case MONTHS:
              endDay = beginDay.plusMonths(cycle.getCycleValue());
              // plusMonths clamps to the end of a shorter month. Begin day 15 plus one month lands
              // on day 15 and is stepped back to 14. Begin day 31 into a 30-day month lands on day
              // 30, differs from 31, and is kept as is.
              if (endDay.getDayOfMonth() == beginDay.getDayOfMonth()) {
                endDay = endDay.minusDays(1);
              }
              break;
            case WEEKS:
              endDay = beginDay.plusWeeks(cycle.getCycleValue());
              endDay = endDay.minusDays(1);
              break;
            case DAYS:
              endDay = beginDay.plusDays(cycle.getCycleValue());
              endDay = endDay.minusDays(1);
              break;
          }
        }
      }

      // This first redraw passes true and happens before the job is saved; the delayed redraw
      // passes false.
      RemoteViews remoteViews = PlanWidgetUpdateReceiver.buildWidgetViews(context, appWidgetId, model, true, endDay);
      widgetManager.updateAppWidget(appWidgetId, remoteViews);

      final LocalDate day = endDay;
      final Context appContext = context;
      PlanGson updatedModel = model;
      try {
        // Only the first job whose id3 equals jobId gets a done time. If none matches, the plan is
        // saved unchanged.
        for (PlanGson.PlanJob job : model.getJobs()) {
          if (jobId != job.getId3()) {
            continue;
          }

          job.setDoneTime(Calendar.getInstance().getTime());
          break;
        }

        // The category id is null when the plan has no record or category.
        updatedModel = dataRepo.savePlan(category == null ? null : category.getCategoryId(), model);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Redraw with the saved plan, or with the original one if saving failed
        final PlanGson shownModel = updatedModel;
        // Because this runs in finally, the second redraw is always scheduled, one second after
        // the first.
        uiThreadHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            RemoteViews remoteViews = PlanWidgetUpdateReceiver.buildWidgetViews(appContext, appWidgetId, shownModel, false, day);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
          }
        }, 1000L);
      }
    }

    @Override
    public Result doWork() {
      try {
        CheckJobWork.checkJob(this.getApplicationContext(), appWidgetId, jobId);
      }
      catch (Exception e) {
        e.printStackTrace();
        // Success is reported even when checkJob throws, so WorkManager will not retry this work.
        return Result.success();
      }

      return Result.success();
    }
  }
}
