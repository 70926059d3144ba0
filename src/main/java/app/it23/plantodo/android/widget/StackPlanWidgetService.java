/*
 * Supplies the rows of a stacked plan widget. The service builds one factory per widget id,
 * carried in the intent from createIntent. Each factory must have onCreate run first, which starts
 * observing the repository's plan list and derives the default category's cycle end date. Every
 * change replaces a priority-sorted copy of the list, and the widget is asked to reload. getViewAt
 * then renders one plan's name, amount-based progress, one or two tinted progress bars, the
 * in-progress job with its checkbox, and click fill-in intents. The plan list is guarded by its
 * own lock, and a static job id is shared by every factory in the process.
 */
package app.it23.plantodo.android.widget;

import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.it23.plantodo.android.ThemeUtils.ProgressTinter;
import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.Constants;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.plantodo.system.repository.JobRecord;
import app.it23.plantodo.system.repository.Plan;
import app.it23.plantodo.system.repository.PlanRecord;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class StackPlanWidgetService extends RemoteViewsService {

    /**
     * The widget id travels as an extra so onGetViewFactory can give each widget its own factory.
     */
    public static Intent createIntent(Context context, int appWidgetId) {
        Intent i = new Intent(context, StackPlanWidgetService.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return i;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing extra yields INVALID_APPWIDGET_ID, which is then used as the id to notify on
        // data changes.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new PlanRemoteViewsFactory(this.getApplicationContext(), appWidgetId);
    }


    /**
     * It is both the LiveData observer that refreshes the row list and the adapter the widget host
     * queries for count, ids and views.
     */
    public static class PlanRemoteViewsFactory implements Observer<List<PlanRecord>>, RemoteViewsFactory {
        /**
         * Id of the job that is shown as already checked.
         */
        private static Long cachedWidgetId;
        private Context context;
        private DataRepository repository;
        /**
         * The list is replaced wholesale in onChanged and read by the count, id and view methods,
         * all while holding this list's own monitor.
         */
        private final List<PlanRecord> plans = new ArrayList<>();
        private LiveData<List<PlanRecord>> plansLiveData;
        private int widgetId;

        private CategoryGson category;
        /**
         * This is the last day of the default category's current cycle, or null if there is no
         * category, no cycle, an unparsable begin date or an unhandled unit. It marks the
         * secondary progress of the date bar.
         */
        private LocalDate nextDate;


        public PlanRemoteViewsFactory(Context context, int widgetId) {
            this.context = context.getApplicationContext();
            if(this.context instanceof  RepositoryProvider) {
                this.repository = ((RepositoryProvider) this.context).getRepository();
            }
            this.widgetId = widgetId;
        }

        @Override
        public void onCreate() {
            // plansLiveData is only assigned here, so onDestroy relies on onCreate having run.
            // observeForever keeps delivering changes until the observer is removed.
            plansLiveData = repository.getPlans();
            plansLiveData.observeForever(this);

            setCategory(repository.getDefaultCategory());
        }

        /**
         * The cycle end is derived from the begin date and cycle length, then pulled back one day
         * so it names the cycle's last day rather than the next cycle's first.
         */
        private void setCategory(CategoryGson category) {
            this.category = category;
            if (this.category == null) {
                nextDate = null;
                return;
            }
            CategoryGson.CycleConfig cycle = category.getCycle();
            // It is reset first so a category without a usable cycle never keeps the previous
            // category's date.
            nextDate = null;
            if (cycle != null) {
                LocalDate beginDate = null;
                try {
                    // A parse failure only prints the trace; beginDate stays null and nextDate
                    // remains null.
                    beginDate = LocalDate.parse(cycle.getBeginDate(), Constants.DATE_FORMAT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (beginDate != null) {
                   
                    // Any unit other than the three handled returns with nextDate still null.
                    switch (cycle.getCycleUnit()) {
                        case DAYS:
                            // For example, a begin on the 1st with a cycle value of 7 gives the
                            // 8th, then the 7th after the subtraction.
                            nextDate = beginDate.plusDays(cycle.getCycleValue());
                            // 循环的日距离是下一个日期减去1天
                            nextDate = nextDate.minusDays(1L);
                            break;

                        case WEEKS:

                            // A cycle value of 2 weeks from the 1st gives the 15th, then the 14th.
                            nextDate = beginDate.plusWeeks((long) cycle.getCycleValue());
                            // 循环的日距离是下一个日期减去1天
                            nextDate = nextDate.minusDays(1L);
                            break;

                        case MONTHS:

                            // The day is only pulled back when the day of month survived the
                            // addition. The 15th plus one month stays on the 15th and becomes the
                            // 14th. A begin on the 31st that lands on a shorter month's last day
                            // keeps that day.
                            nextDate = beginDate.plusMonths((long) cycle.getCycleValue());
                            if (nextDate.getDayOfMonth() == beginDate.getDayOfMonth()) {
                                nextDate = nextDate.minusDays(1L);
                            }

                            break;
                        default:
                            return;
                    }

                }
            }


        }

        /**
         * The value is static, so it is shared by all factories, and the two accessors synchronize
         * on the class.
         */
        public static synchronized void setCachedWidgetId(Long widgetId) {
            PlanRemoteViewsFactory.cachedWidgetId = widgetId;
        }

        public static synchronized Long getCachedWidgetId() {
            return PlanRemoteViewsFactory.cachedWidgetId;
        }

        /**
         * Nothing is reloaded here, because onChanged already filled the list before notifying the
         * widget.
         */
        @Override
        public void onDataSetChanged() {
        }


        /**
         * Bubble sort into descending priority. Only strictly smaller-before-larger pairs swap, so
         * plans of equal priority keep their input order. The input list is not modified.
         */
        private List<PlanRecord> sortPlansByPriority(List<PlanRecord> plans) {
            List<PlanRecord> sortedPlans = new ArrayList<>(plans);
            boolean swapped = true;
            int j = 0;
            while (swapped) {
                swapped = false;
                j++;
                // After pass j, the last j entries are settled, so the bound shrinks each pass.
                // For a list of 4, pass one compares indices up to 3 and pass two up to 2.
                for (int i = 1; i < sortedPlans.size() + 1 - j; i++) {
                    //从大到小
                    if (sortedPlans.get(i - 1).plan.getPriority() < sortedPlans.get(i).plan.getPriority()) {
                        Collections.swap(sortedPlans, i - 1, i);
                        swapped = true;
                    }
                }
            }
            return sortedPlans;
        }

        // Planlist 变化了更新widget
        @Override
        public void onChanged(List<PlanRecord> planList) {
            // The sort runs outside the lock, so readers only wait for the clear and addAll.
            planList = sortPlansByPriority(new ArrayList<>(planList));
            synchronized (plans) {
                plans.clear();
                plans.addAll(planList);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // This makes the host query getCount and getViewAt again for the stack view.
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.stackview);
        }

        @Override
        public void onDestroy() {
            // 在主线程上移除观察者
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    plansLiveData.removeObserver(PlanRemoteViewsFactory.this);
                }
            });
        }

        @Override
        public int getCount() {
            synchronized (plans) {
                return this.plans.size();
            }
        }

        @Override
        public RemoteViews getViewAt(int i) {
            PlanRecord planRecord = null;
            synchronized (plans) {
                // With exactly one plan, every index maps to it. Otherwise an out-of-range index
                // yields the blank item.
                if (this.plans.size() == 1) {
                    planRecord = this.plans.get(0);
                } else if (i >= 0 && i < this.plans.size()) {
                    planRecord = this.plans.get(i);
                }
            }
            if (planRecord == null) {
                return buildRemoteViews(null);
            } else {
                return buildRemoteViews(planRecord);
            }


        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // Out-of-range indexes report -1 instead of throwing. A plan id is unboxed, so a null
            // id also comes out as -1.
            Long id = null;
            synchronized (plans) {
                if (i >= 0 && i < this.plans.size()) {
                    id = plans.get(i).plan.getId();
                }
            }
            return id == null ? -1 : id;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plan ids, which remain the same across reorders of the list.
            return true;
        }

        private RemoteViews buildRemoteViews(PlanRecord planRecord) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.plan_widget);
            // This is the blank layout, with text cleared and bars, checkbox and description
            // hidden.
            if (planRecord == null) {
                // 没任何计划时
                rv.setTextViewText(R.id.name, null);
                rv.setTextViewText(R.id.percentageText, null);
                rv.setTextViewText(R.id.progressText, null);
                rv.setViewVisibility(R.id.progress1, View.INVISIBLE);
                rv.setViewVisibility(R.id.progress2, View.INVISIBLE);

                rv.setViewVisibility(R.id.checkboxIcon, View.INVISIBLE);
                rv.setViewVisibility(R.id.description, View.INVISIBLE);
                rv.setTextViewText(R.id.description, null);

                return rv;
            }
            Plan plan = planRecord.plan;

            // ***************名称****************
            String name = plan.getName();

            // A null or whitespace-only name falls back to a name built from the plan id.
            if (name == null || name.trim().equalsIgnoreCase("")) {
                name = AppUtils.getDefaultName(context, String.valueOf(plan.getId()));
            }

            rv.setTextViewText(R.id.name, name);

            //************进度计算*****************
            List<JobRecord> jobs = planRecord.jobs;
            JobRecord lastJob = null;
            //最后一条没有完成的记录，最为“进行中”的那条
            for (JobRecord job : jobs) {
                // The in-progress job is the one with the highest order among non-null jobs that
                // are neither done nor later. On equal order, the first one met is kept.
                if (job != null && !job.isDone() && !job.isLater()) {
                    if (lastJob == null) {
                        lastJob = job;
                    } else {
                        if (job.getOrder() > lastJob.getOrder()) {
                            lastJob = job;
                        }
                    }
                }
            }
            //申明进度相关的值
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal checked = BigDecimal.ZERO;
            BigDecimal uncheck = BigDecimal.ZERO;

            // A non-null description switches counting from one per job to each job's amount, and
            // it is also used as the unit in the progress text.
            boolean isCustomize = plan.getDescription() != null;

            for (JobRecord job : jobs) {
                String valueString;
                if (isCustomize) {
                    valueString = job.getAmount();
                } else {
                    valueString = BigDecimal.ONE.toPlainString();
                }
                // A null amount counts as zero, and an unparsable one also ends up as zero after
                // the catch.
                if (valueString == null) {
                    valueString = BigDecimal.ZERO.toPlainString();
                }

                BigDecimal value = BigDecimal.ZERO;
                try {
                    value = new BigDecimal(valueString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Later jobs add to total but to neither checked nor uncheck. For example, amounts
                // 2 done, 3 pending and 5 later give total 10, checked 2 and uncheck 3.
                total = total.add(value);
                if (job.isDone()) {
                    checked = checked.add(value);
                } else if (!job.isLater()) {

                    uncheck = uncheck.add(value);
                }
            }
            //获取当前已经check了的记录
            boolean isFromChecked = lastJob != null && lastJob.getId().equals(getCachedWidgetId());
            if (isFromChecked) {
                String valueString;
                if (isCustomize) {
                    valueString = lastJob.getAmount();
                } else {
                    valueString = BigDecimal.ONE.toPlainString();
                }
                if (valueString == null) {
                    valueString = BigDecimal.ZERO.toPlainString();
                }
                BigDecimal value = BigDecimal.ZERO;
                try {
                    value = new BigDecimal(valueString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The job's value moves from uncheck to checked. In the example above, checked
                // goes from 2 to 5 and uncheck from 3 to 0.
                checked = checked.add(value);
                uncheck = uncheck.subtract(value);
            }

            //--------设置进度文本--------
            String percentageText = total.compareTo(BigDecimal.ZERO) > 0 ?
                    ((int) ((float) checked.floatValue() * 100 / total.floatValue())) + "%" :
                    null;
            rv.setTextViewText(R.id.percentageText, percentageText);

            // Both the numbers and the description unit are omitted when the total is zero.
            String jobProgress = total.compareTo(BigDecimal.ZERO) > 0 ?
                    isCustomize ?
                            context.getString(R.string.taskProgress_customizeExpression,
                                    checked.toPlainString(),
                                    total.toPlainString(),
                                    plan.getDescription())
                            :
                            context.getString(R.string.taskProgress_itemExpressionShort,
                                    checked.toPlainString(),
                                    total.toPlainString())


                    : null;
            rv.setTextViewText(R.id.progressText, jobProgress);


            //----------设置进度条---------
            String colorString = plan.getStyle();
            ColorStyle style = null;
            if (colorString != null) {
                try {
                    // An unknown style name leaves style null, which is then passed to the theme
                    // resolver as is.
                    style = ColorStyle.valueOf(colorString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int styleRef = ThemeResolver.getThemeResId(style);
            Context contextThemeWrapper = new ContextThemeWrapper(context, styleRef);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = contextThemeWrapper.getTheme();
            // The same TypedValue is reused, so each colour is copied out before the next resolve
            // overwrites it.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;

            theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
            int colorPrimaryLight = typedValue.data;

            LocalDate startDate = null;
            LocalDate endDate = null;
            String startDateS = plan.getStartDate();
            String endDateS = plan.getEndDate();
            if (startDateS != null) {
                try {
                    // Either date failing to parse leaves it null, which drops the widget to the
                    // single-bar layout.
                    startDate = LocalDate.from(Constants.DATE_FORMAT.parse(startDateS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (endDateS != null) {
                try {
                    endDate = LocalDate.from(Constants.DATE_FORMAT.parse(endDateS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //如果该计划有设置开始日期及结束日期的话，则差不多该进度条
            if (startDate != null && endDate != null) {
                rv.setViewVisibility(R.id.progress1, View.VISIBLE);
                rv.setViewVisibility(R.id.progress2, View.VISIBLE);

                // If tinting is not applied, the bar is hidden rather than shown in the default
                // colour.
                if (!ProgressTinter.applyTint(rv, R.id.progress1, colorPrimaryLight)) {
                    rv.setViewVisibility(R.id.progress1, View.INVISIBLE);
                }
                if (!ProgressTinter.applyTint(rv, R.id.progress2, colorPrimary)) {
                    rv.setViewVisibility(R.id.progress2, View.INVISIBLE);
                }

                LocalDate today = LocalDate.now();
                long totalandToday = ChronoUnit.DAYS.between(startDate, today) + 1;

                long totalandEndDate = ChronoUnit.DAYS.between(startDate, endDate);
                totalandEndDate = totalandEndDate + 1;

                long totalandNextCycleDay = 0;
                if (nextDate != null) {
                    // Without a cycle end date, the secondary progress of the date bar is 0.
                    totalandNextCycleDay = ChronoUnit.DAYS.between(startDate, nextDate) + 1;
                }


                // The max counts the days from start to end, both included. For example, start on the 1st
                // and end on the 11th gives max 11. On the 4th the progress is 4, and a next cycle
                // date on the 7th gives secondary 7.
                rv.setProgressBar(R.id.progress1, (int) totalandEndDate, (int) totalandToday, false);
                rv.setInt(R.id.progress1, "setSecondaryProgress", (int) totalandNextCycleDay);

                // intValue truncates fractions, so amounts of 0.5 and 0.5 with one done give max 1
                // and progress 0. The secondary value adds pending, not-later amounts on top of
                // checked ones.
                rv.setProgressBar(R.id.progress2, total.intValue(), checked.intValue(), false);
                rv.setInt(R.id.progress2, "setSecondaryProgress", checked.add(uncheck).intValue());
            } else {
                //否则显示一个进度条
                rv.setViewVisibility(R.id.progress2, View.GONE);
                rv.setViewVisibility(R.id.progress1, View.VISIBLE);
                if (!ProgressTinter.applyTint(rv, R.id.progress1, colorPrimary)) {
                    rv.setViewVisibility(R.id.progress1, View.INVISIBLE);
                }
                rv.setProgressBar(R.id.progress1, total.intValue(), checked.intValue(), false);
                rv.setInt(R.id.progress1, "setSecondaryProgress", checked.add(uncheck).intValue());

            }


            // ------------设置选框和进行中的record-----------
            Intent trampolineIntent;
            // The checkbox and description appear only when there is an in-progress job.
            if (lastJob != null) {
                // 显示check box
                rv.setViewVisibility(R.id.checkboxIcon, View.VISIBLE);
                //显示进行中的Job文本
                rv.setViewVisibility(R.id.description, View.VISIBLE);
                rv.setTextViewText(R.id.description, lastJob.getName());

                // An already-checked job is drawn tinted and greyed, and its click carries no
                // action and job id -1.
                if (isFromChecked) {
                    rv.setImageViewResource(R.id.checkboxIcon, R.drawable.baseline_check_box_white_24dp);
                    rv.setInt(R.id.checkboxIcon, "setColorFilter", colorPrimary);
                    //将job文本置灰
                    rv.setTextColor(R.id.description, Color.GRAY);

                    trampolineIntent = StackPlanWidgetClickReciever.buildClickIntent(context,
                            widgetId,
                            null,
                            plan.getId(),
                            -1L);
                } else {
                    rv.setImageViewResource(R.id.checkboxIcon, R.drawable.baseline_check_box_outline_blank_white_24dp);
                    rv.setInt(R.id.checkboxIcon, "setColorFilter", Color.WHITE);
                    //将job文本置为显示
                    rv.setTextColor(R.id.description, Color.WHITE);
                    // 打钩Check
                    trampolineIntent = StackPlanWidgetClickReciever.buildClickIntent(context,
                            widgetId,
                            "actioncheckjob",
                            plan.getId(),
                            lastJob.getId());
                    // The data is set from the current time, so intents built at different moments
                    // differ in their data even for the same plan and job.
                    trampolineIntent.setData(Uri.fromParts("job:", String.valueOf(System.currentTimeMillis()), null));

                }
            } else {
                //隐藏check box
                rv.setViewVisibility(R.id.checkboxIcon, View.GONE);
                // With no in-progress job, the description shows a fixed empty-job text and the
                // click carries no action.
                rv.setTextViewText(R.id.description, context.getString(R.string.plan_widget_empty_nextjob));
                rv.setTextColor(R.id.description, Color.GRAY);

                // 用户没有进行中的Job,空闲
                trampolineIntent = StackPlanWidgetClickReciever.buildClickIntent(context,
                        widgetId,
                        null,
                        plan.getId(),
                        -1L);
            }
            // The fill-in is merged into the click template that the widget provider sets on the
            // stack view.
            rv.setOnClickFillInIntent(R.id.itemClick, trampolineIntent);

            //设置点击，打开计划的操作
            Intent planClickIntent;
            planClickIntent = StackPlanWidgetClickReciever.buildClickIntent(context,
                    widgetId,
                    "actionopenplan",
                    plan.getId(),
                    -1L);
            // The plan-open intent gets time-based data just as the check intent does.
            planClickIntent.setData(Uri.fromParts("plan:", String.valueOf(System.currentTimeMillis()), null));

            rv.setOnClickFillInIntent(R.id.click, planClickIntent);

            return rv;
        }

    }
}
