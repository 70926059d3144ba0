/*
 * Keeps one category's plans and tasks for a screen, sorts them into an open list and a closed
 * list, and holds the user's edits in memory until saveCategory writes them back. load starts a
 * CategoryLoader on a background thread, which fetches the category and three LiveData sources
 * (plans, tasks, content order). Its callback passes them to observeSources, which attaches them
 * to liveCategory. Each emission rebuilds the entries through updatePlans or updateTasks, which
 * carry pending edits forward, then rebuildLists and publish, which emits the view model itself.
 * Edit methods record Change objects on entries and republish. saveCategory hands copies to a
 * CategorySaver, and the source observers ignore updates until that save finishes.
 */
package app.it23.plantodo.system.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Constants;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.plantodo.system.repository.JobRecord;
import app.it23.plantodo.system.repository.PlanRecord;
import app.it23.plantodo.system.repository.TaskRecord;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.progressapp.v600data.CategoryGson.CycleConfig;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.v600data.PlanGson.PlanJob;
import app.it23.progressapp.v600data.TaskGson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class CategoryViewModel extends AndroidViewModel {

    /**
     * Common base of the entries shown in the open and closed lists. Equality compares getKey()
     * ignoring case, and the keys carry a "plan." or "task." prefix, so a plan and a task with the
     * same numeric id never match. List indexOf, remove and contains on openItems, closedItems and
     * removed all rely on this equality.
     */
    public static abstract class CategoryItem {
        public abstract String getKey();

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // The exact-class check means a PlanEntry never equals a TaskEntry, even before keys
            // are compared.
            if (obj == null || getClass() != obj.getClass())
                return false;
            CategoryItem item = (CategoryItem) obj;
            // A null key makes two distinct instances unequal; only the same instance matches
            // through the identity check above.
            return getKey() != null
                    ? getKey().equalsIgnoreCase(item.getKey())
                    : false;
        }
    }

    /**
     * Wraps one plan record and builds one PlanJobItem per job in the record's job order, each
     * holding a back-reference to this entry.
     */
    public static class PlanEntry extends CategoryItem {

        /**
         * One job of a plan, combining the stored job record with optional pending edits. Each
         * getter for done, date and later state returns the pending value when one exists, and the
         * record's value otherwise.
         */
        public static class PlanJobItem {

            private final PlanEntry plan;
            private final JobRecord job;
            /**
             * Null until the user edits this job. updatePlans moves the same object onto the fresh
             * item after a reload, so edits survive repository emissions until they are saved.
             */
            private JobChanges changes;

            /**
             * A null field means that property is untouched; a non-null Change means its newValue
             * overrides the record. CategorySaver applies only the non-null ones.
             */
            private static class JobChanges {
                private Change<Date> doneChange;
                private Change<Boolean> closeChange;
                private Change<Boolean> laterChange;
            }

            private PlanJobItem(PlanEntry plan, JobRecord jobRecord) {
                this.job = jobRecord;
                this.plan = plan;
            }

            private void setChanges(JobChanges changes) {
                this.changes = changes;
            }

            private JobChanges getChanges() {
                return this.changes;
            }

            private PlanEntry getPlan() {
                return this.plan;
            }

            public Long getId() {
                return this.job.getId();
            }

            public String getName() {
                return this.job.getName();
            }

            public int getOrder() {
                return this.job.getOrder();
            }

            /**
             * The amount is stored as text. Any parse failure, including null or non-numeric text,
             * yields zero. For example, "1.50" gives 1.50 and "abc" gives 0.
             */
            public BigDecimal getAmount() {
                try {
                    String amountText = this.job.getAmount();
                    return new BigDecimal(amountText);
                } catch (Exception e) {
                    return BigDecimal.ZERO;
                }
            }

            /**
             * When a done-date edit exists, the job counts as done only if the new date is
             * non-null, so setting the date to null marks it undone.
             */
            public boolean isDone() {
                if (this.changes != null && this.changes.doneChange != null)
                    return this.changes.doneChange.newValue != null;

                return this.job.isDone();
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj)
                    return true;
                if (obj == null || getClass() != obj.getClass())
                    return false;
                // Jobs match by id alone; a null id never equals another instance.
                PlanJobItem item = (PlanJobItem) obj;
                return getId() != null
                        ? Objects.equals(getId(), item.getId())
                        : false;
            }

            public Date getDate() {

                // A pending edit wins even when its new date is null; the stored timestamp is not
                // consulted then.
                if (this.changes != null && this.changes.doneChange != null)
                    return this.changes.doneChange.newValue;

                // Any exception while parsing the stored timestamp, including on a missing value,
                // yields null.
                try {
                    return Constants.TIMESTAMP_FORMAT.parse(this.job.getDate());
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * A pending later edit overrides the record's later flag.
             */
            public boolean isLater() {
                if (this.changes != null && this.changes.laterChange != null)
                    return this.changes.laterChange.newValue;

                return this.job.isLater();
            }

            public long getRank() {
                return this.job.getRank();
            }
        }

        private PlanRecord plan;
        /**
         * Every job of the plan in record order. findNextOpenJob and setJobDate search this list,
         * and updatePlans matches jobs in it by id when carrying edits across reloads.
         */
        private final List<PlanJobItem> jobItems;
        /**
         * Filled only from the record's own done and later flags at construction; pending edits
         * made afterwards do not change it.
         */
        private final List<PlanJobItem> activeJobItems;

        private PlanEntry(PlanRecord planRecord) {
            this.jobItems = new ArrayList<>();
            this.activeJobItems = new ArrayList<>();
            this.plan = planRecord;
            List<JobRecord> jobList = planRecord.jobs;
            // A record with a null job list leaves both lists empty, so findNextOpenJob returns
            // null and the plan lands in the closed list.
            if (jobList != null)
                for (JobRecord job : jobList) {
                    PlanJobItem item = new PlanJobItem(this, job);
                    this.jobItems.add(item);
                    if (!job.isDone() && !job.isLater())
                        this.activeJobItems.add(item);
                }
        }

        /**
         * For example, id 42 gives "plan.42". The removal and undo logic compares entries by this
         * key.
         */
        public static String planKey(long planId) {
            return "plan." + planId;
        }

        @Override
        public String getKey() {
            return planKey(this.getId());
        }

        public Long getId() {
            return this.plan.plan.getId();
        }

        public String getName() {
            return this.plan.plan.getName();
        }

        public String getDescription() {
            return this.plan.plan.getDescription();
        }

        /**
         * Maps the stored style name to a ColorStyle constant. Any failure, for example an unknown
         * or missing name, gives null.
         */
        public ColorStyle getPriority() {
            try {
                return ColorStyle.valueOf(this.plan.plan.getStyle());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Parses the stored date with DATE_FORMAT into a LocalDate. A missing string returns null
         * at once, and a parse failure prints the stack trace and returns null.
         */
        public LocalDate getStartDate() {
            String dateString = this.plan.plan.getStartDate();
            if (dateString == null)
                return null;

            try {
                return LocalDate.from(Constants.DATE_FORMAT.parse((CharSequence) dateString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Follows the same rules as getStartDate, applied to the end date.
         */
        public LocalDate getEndDate() {
            String dateString = this.plan.plan.getEndDate();
            if (dateString == null)
                return null;

            try {
                return LocalDate.from(Constants.DATE_FORMAT.parse((CharSequence) dateString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public List<PlanJobItem> getJobItems() {
            return this.jobItems;
        }

        /**
         * Skips jobs that are done or later (pending edits included) and keeps the remaining job
         * with the largest order value; on equal orders the earlier job stays. For example, open
         * jobs with orders 1, 3 and 2 give the job with order 3. A null result means the plan has
         * no open job, which rebuildLists, hasPendingJob and setJobDate treat as finished.
         */
        public PlanJobItem findNextOpenJob() {
            PlanJobItem current = null;

            for (PlanJobItem job : this.jobItems) {
                if (job.isDone() || job.isLater())
                    continue;
                if (current == null || current.getOrder() < job.getOrder())
                    current = job;
            }

            return current;
        }

    }

    /**
     * Wraps one task record plus optional pending edits. Its getters prefer the pending values the
     * same way PlanJobItem does.
     */
    public static class TaskEntry extends CategoryItem {
        private TaskRecord task;

        /**
         * Pending task edits, with the same meaning as the plan job's JobChanges: a null field
         * means untouched.
         */
        private static class TaskChanges {
            private Change<Date> doneChange;
            private Change<Boolean> closeChange;
            private Change<Boolean> laterChange;
        }

        /**
         * Null until the user edits the task. updateTasks moves the same object onto the reloaded
         * entry by id.
         */
        private TaskChanges changes;

        private TaskEntry(TaskRecord taskRecord) {
            this.task = taskRecord;
        }

        public static String taskKey(long taskId) {
            return "task." + taskId;
        }

        private void setChanges(TaskChanges changes) {
            this.changes = changes;
        }

        private TaskChanges getChanges() {
            return this.changes;
        }

        @Override
        public String getKey() {
            return taskKey(this.getId());
        }

        public Long getId() {
            return this.task.getId();
        }

        public String getName() {
            return this.task.getName();
        }

        /**
         * With a done-date edit present, the task is done only if the new date is non-null.
         */
        public boolean isDone() {
            if (this.changes != null && this.changes.doneChange != null)
                return this.changes.doneChange.newValue != null;
            return this.task.isDone();
        }

        /**
         * A pending date is returned as is, even null. A missing stored time gives null before
         * parsing, and a parse failure also gives null.
         */
        public Date getDate() {
            if (this.changes != null && this.changes.doneChange != null)
                return this.changes.doneChange.newValue;

            String timeString = this.task.getDate();
            if (timeString == null)
                return null;

            try {
                return Constants.TIMESTAMP_FORMAT.parse(timeString);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A pending close edit, as set by completeTask, overrides the record's closed flag.
         */
        public boolean isClosed() {
            if (this.changes != null && this.changes.closeChange != null)
                return this.changes.closeChange.newValue;

            return this.task.isClosed();
        }

        public boolean isLater() {
            if (this.changes != null && this.changes.laterChange != null)
                return this.changes.laterChange.newValue;

            return this.task.isLater();
        }

        /**
         * Any failure mapping the style name, such as an unknown or missing value, gives null.
         */
        public ColorStyle getPriority() {
            try {
                return ColorStyle.valueOf(this.task.getStyle());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A missing URI string stays null instead of being parsed.
         */
        public Uri getUri() {
            return this.task.getUri() == null ? null : Uri.parse(this.task.getUri());
        }

        public long getRank() {
            return this.task.getRank();
        }

        // The older later list's time used on the task.
        public long getConsumedMillis() { return this.task.consumeTime; }

    }

    /**
     * Result of nextCycleOccurrence: start is the beginning of the cycle period that contains
     * today, unit is the step unit, and count is the configured cycle length, not the number of
     * steps taken. equals compares all three fields.
     */
    public static class Recurrence {
        public final LocalDate start;
        public final ChronoUnit unit;
        public final int count;

        private Recurrence(LocalDate start, ChronoUnit unit, int count) {
            super();
            this.start = start;
            this.unit = unit;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Recurrence that = (Recurrence) o;
            return count == that.count && Objects.equals(start, that.start)
                    && unit == that.unit;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Background loader for the category and its three LiveData sources. Its result is either a
     * LoadResult or null, and the onPostExecute override in loadCategory ignores anything that is
     * not a LoadResult.
     */
    private static class CategoryLoader extends AsyncTask {

        /**
         * Carries the loaded category together with its plan, task and content sources from the
         * background thread back to the main thread.
         */
        static class LoadResult {
            CategoryGson category;
            LiveData<List<PlanRecord>> plans;
            LiveData<List<TaskRecord>> tasks;
            LiveData<List<ContentRecord>> items;

            public LoadResult(CategoryGson category, LiveData<List<PlanRecord>> plans,
                    LiveData<List<TaskRecord>> tasks, LiveData<List<ContentRecord>> items) {
                this.category = category;
                this.plans = plans;
                this.tasks = tasks;
                this.items = items;
            }
        }

        private Long categoryId;
        private DataRepository repository;

        public CategoryLoader(DataRepository repository, Long categoryId) {
            super();
            this.repository = repository;
            this.categoryId = categoryId;
        }

        /**
         * With no id, the repository's default category is used. categoryId is then replaced with
         * the found category's id so that the three source queries use a real id. A missing
         * category, or any missing source, returns null.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            CategoryGson category = null;
            if (this.categoryId == null)
                category = this.repository.getDefaultCategory();
            else
                category = this.repository.getCategory(this.categoryId);
            if (category == null)
                return null;

            this.categoryId = category.getCategoryId();
            LiveData<List<PlanRecord>> plans = this.repository
                    .getLivePlans(this.categoryId);
            LiveData<List<TaskRecord>> tasks = this.repository
                    .getLiveTasks(this.categoryId);
            LiveData<List<ContentRecord>> items = this.repository
                    .getLiveContents(this.categoryId);

            if (category == null || plans == null || tasks == null
                    || items == null)
                return null;

            return new LoadResult(category, plans, tasks, items);
        }

    }

    /**
     * Applies a snapshot of the view model's edits to the repository on a background thread.
     * saveCategory passes copies of the entry lists, so changes made on screen during the save do
     * not alter what is written.
     */
    private static class CategorySaver extends AsyncTask {
        private final DataRepository repository;
        private Long categoryId;
        private Change<CycleConfig> cycleEdit;
        private List<PlanEntry> planEntries;
        private List<TaskEntry> taskEntries;
        private List<CategoryItem> openItems;
        private List<CategoryItem> closedItems;
        private List<CategoryItem> removedItems;
        private Context context;

        public CategorySaver(Context context, DataRepository repository, Long categoryId, Change<CycleConfig> cycleEdit,
                List<PlanEntry> planEntries, List<TaskEntry> taskEntries, List<CategoryItem> openItems,
                List<CategoryItem> closedItems, List<CategoryItem> removedItems) {
            super();

            this.context = context;
            this.repository = repository;
            this.categoryId = categoryId;
            this.cycleEdit = cycleEdit;
            this.planEntries = planEntries;
            this.taskEntries = taskEntries;
            this.openItems = openItems;
            this.closedItems = closedItems;
            this.removedItems = removedItems;
        }

        /**
         * Works in a fixed order: plan job edits, task edits, deletions, then the category's
         * content order and cycle. The content list is built last so it reflects the final set of
         * shown entries.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Holds the repository's monitor for the whole save, so any other code synchronizing
            // on the same repository object waits until all writes are done.
            synchronized (repository) {
                if (planEntries != null)
                    for (PlanEntry planEntry : planEntries) {

                        List<PlanEntry.PlanJobItem> jobItems = planEntry
                                .getJobItems();
                        if (jobItems == null)
                            continue;

                        // Collects only jobs that carry edits. A plan with none is skipped without
                        // reading or rewriting it.
                        List<PlanEntry.PlanJobItem> changes = new ArrayList<>();
                        for (PlanEntry.PlanJobItem jobItem : jobItems) {
                            if (jobItem.getChanges() == null)
                                continue;

                            changes.add(jobItem);
                        }

                        if (changes.size() == 0)
                            continue;

                        long planId = planEntry.getId();
                        // Edits are applied to a fresh copy read from the repository. A plan that
                        // no longer exists is skipped.
                        PlanGson planGson = repository.getPlan(planId);
                        if (planGson == null)
                            continue;

                        for (PlanEntry.PlanJobItem change : changes) {
                            PlanEntry.PlanJobItem.JobChanges jobChanges = change.getChanges();

                            // Matches stored jobs to edited items by id and applies only the
                            // properties that were changed.
                            for (PlanJob job : planGson.jobs) {
                                if (!job.getId().equals(change.getId()))
                                    continue;

                                if (jobChanges.doneChange != null)
                                    job.setDoneTime(jobChanges.doneChange.newValue);
                                if (jobChanges.closeChange != null)
                                    job.setClose(jobChanges.closeChange.newValue);
                                if (jobChanges.laterChange != null)
                                    job.setLater(jobChanges.laterChange.newValue);
                            }
                        }

                        // A failed plan save is printed and the loop moves on to the next plan, so
                        // one failure does not stop the rest.
                        try {
                            repository.savePlan(this.categoryId, planGson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                if (taskEntries != null)
                    for (TaskEntry taskEntry : taskEntries) {

                        // An entry without pending edits is not read or written.
                        TaskEntry.TaskChanges taskChanges = taskEntry.getChanges();
                        if (taskChanges == null)
                            continue;

                        long taskId = taskEntry.getId();
                        // Task edits are likewise applied to a fresh stored copy; a task missing
                        // from the repository is skipped.
                        TaskGson taskGson = this.repository.getTask(taskId);
                        if (taskGson == null)
                            continue;

                        if (taskChanges.doneChange != null)
                            taskGson.setDone(taskChanges.doneChange.newValue);
                        if (taskChanges.closeChange != null)
                            taskGson.setClose(taskChanges.closeChange.newValue);
                        if (taskChanges.laterChange != null)
                            taskGson.setLater(taskChanges.laterChange.newValue);

                        // A failed task save is printed and the remaining tasks are still
                        // processed.
                        try {
                            repository.saveTask(this.categoryId, taskGson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                // 削除を反映。
                if (removedItems != null)
                    for (CategoryItem item : removedItems) {

                        // Each removed entry is deleted by id through the call matching its type;
                        // entries of any other type are ignored.
                        if (item instanceof TaskEntry) {
                            TaskEntry entry = (TaskEntry) item;
                            this.repository.deleteTask(entry.getId());
                            continue;
                        }

                        if (item instanceof PlanEntry) {
                            PlanEntry entry = (PlanEntry) item;
                            this.repository.deletePlan(entry.getId());
                            continue;
                        }
                    }

                // Starts the new display order with the open list, followed by the closed list,
                // exactly as the user last arranged them.
                List<CategoryItem> showItems = new ArrayList<>();
                if (openItems != null)
                    showItems.addAll(openItems);
                if (closedItems != null)
                    showItems.addAll(closedItems);

                if (planEntries != null) {
                    for (PlanEntry item : planEntries) {
                        // 表示されていない項目で、削除もされていない項目は
                        // 新しく追加された順に続きに追加する。

                        if (removedItems.contains(item))
                            continue;
                        // contains uses the key-based equality, so an entry is appended only if no
                        // entry with the same type and id is already shown.
                        if (showItems.contains(item))
                            continue;

                        showItems.add(item);
                    }
                }

                if (taskEntries != null) {
                    for (TaskEntry item : taskEntries) {
                        // 表示されていない項目で、削除もされていない項目は
                        // 新しく追加された順に続きに追加する。

                        if (removedItems.contains(item))
                            continue;
                        if (showItems.contains(item))
                            continue;

                        showItems.add(item);
                    }
                }

                // Converts the ordered entries into content items of type and id. This sequence
                // becomes the category's stored content order, which rebuildLists later reads back
                // through the content source.
                List<CategoryGson.ContentItem> items = new ArrayList<>();
                for (CategoryItem item : showItems) {
                    CategoryGson.ContentItem citem = null;
                    if (item instanceof PlanEntry) {
                        PlanEntry planItem = (PlanEntry) item;
                        citem = new CategoryGson.ContentItem(CategoryGson.ContentType.PLAN, planItem.plan.plan.getId());
                        items.add(citem);
                        continue;
                    }

                    if (item instanceof TaskEntry) {
                        TaskEntry taskItem = (TaskEntry) item;
                        citem = new CategoryGson.ContentItem(CategoryGson.ContentType.TASK, taskItem.task.getId());
                        items.add(citem);
                        continue;
                    }
                }

                // When a cycle edit exists, its new value is written even if null, which clears
                // the category's cycle.
                CategoryGson categoryGson = repository.getCategory(categoryId);
                if (this.cycleEdit != null)
                    categoryGson.setCycle(this.cycleEdit.newValue);

                // Replaces the content list wholesale. Anything not included in showItems, such as
                // removed entries, is dropped from the category's contents.
                categoryGson.contentItems.clear();
                categoryGson.contentItems.addAll(items);

                // A failure here is printed and logged under TAG, and the save still ends
                // normally.
                try {
                    repository.saveCategory(categoryGson);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "saveCategory failed:" + e.getMessage());
                }

                return null;
            }
        }

    }

    private static final String TAG = "CategoryViewModel";
    /**
     * Set only when the Application implements RepositoryProvider; otherwise it stays null.
     */
    private DataRepository repository;
    /**
     * Emits this view model itself. Observers read the current lists through the getters after
     * each publish.
     */
    private final MediatorLiveData<CategoryViewModel> liveCategory;
    private CategoryLoader categoryLoader;
    private CategorySaver saver;
    /**
     * Set by the loader callback. Once non-null, load() ignores further calls.
     */
    private CategoryGson category;
    /**
     * Null means the plan source has not delivered since the last source swap. isLoaded requires
     * it to be non-null.
     */
    private List<PlanEntry> plans;
    private List<TaskEntry> tasks;
    /**
     * Rebuilt by rebuildLists from the content order and edited in place by the remove, reorder
     * and edit methods. Null until the first rebuild after a source swap.
     */
    private List<CategoryItem> openItems;
    private List<CategoryItem> closedItems;
    /**
     * Entries removed on screen but not yet saved. updatePlans and updateTasks skip them on
     * reload, and undo Runnables only act while their entry is still here. saveCategory clears it
     * when a save starts.
     */
    private final List<CategoryItem> removed;
    private LiveDataSources sources;
    /**
     * Pending cycle edit. Its old value is the category's cycle at the time of the first edit, and
     * its newValue is what nextCycleOccurrence and the saver use.
     */
    private Change<CycleConfig> cycleEdit;
    /**
     * Set by the first load() call and never reset. Edits and saves are refused until it is true.
     */
    private boolean loadRequested;
    /**
     * Lists kept from before a source swap, so pending edits carry over into the first emission of
     * the new sources.
     */
    private List<PlanEntry> previousPlans;
    private List<TaskEntry> previousTasks;

    public CategoryViewModel(Application application) {
        super(application);
        this.loadRequested = false;
        this.liveCategory = new MediatorLiveData<>();
        this.removed = new ArrayList<>();

        if (application instanceof RepositoryProvider)
            this.repository = ((RepositoryProvider) application).getRepository();
    }

    private class LiveDataSources {
        private LiveData<List<ContentRecord>> contentSource;
        private LiveData<List<PlanRecord>> planSource;
        private LiveData<List<TaskRecord>> taskSource;

        public LiveDataSources(LiveData<List<ContentRecord>> contentSource, LiveData<List<PlanRecord>> planSource,
                LiveData<List<TaskRecord>> taskSource) {
            this.contentSource = contentSource;
            this.planSource = planSource;
            this.taskSource = taskSource;
        }
    }

    /**
     * Swaps the LiveData sources feeding liveCategory and attaches one observer per source. Every
     * observer drops emissions while a save is running. The plan and task observers rebuild their
     * entries on each emission, but rebuild the lists and publish only once all state is loaded.
     */
    private void observeSources(LiveData<List<ContentRecord>> contentSource, LiveData<List<PlanRecord>> planSource,
            LiveData<List<TaskRecord>> taskSource) {

        // Resetting the lists makes isLoaded false until each new source has delivered, so nothing
        // partial is published after a swap.
        if (this.sources != null) {
            this.liveCategory.removeSource(this.sources.contentSource);
            this.liveCategory.removeSource(this.sources.planSource);
            this.liveCategory.removeSource(this.sources.taskSource);

            this.sources = null;
            this.previousPlans = this.plans;
            this.previousTasks = this.tasks;
            this.plans = null;
            this.tasks = null;
            this.openItems = null;
            this.closedItems = null;
        }

        this.sources = new LiveDataSources(contentSource, planSource, taskSource);
        // The plan list is refreshed on every emission, but it is shown only when the category,
        // tasks and content are also present.
        this.liveCategory.addSource(this.sources.planSource, new Observer<List<PlanRecord>>() {

            @Override
            public void onChanged(List<PlanRecord> planRecords) {
                if (CategoryViewModel.this.isSaving())
                    return;

                CategoryViewModel.this.updatePlans(planRecords);
                if (CategoryViewModel.this.isLoaded()) {
                    CategoryViewModel.this.rebuildLists();
                    CategoryViewModel.this.publish();
                }
            }
        });

        // Mirrors the plan observer for the task source.
        this.liveCategory.addSource(this.sources.taskSource, new Observer<List<TaskRecord>>() {

            @Override
            public void onChanged(List<TaskRecord> taskRecords) {
                if (CategoryViewModel.this.isSaving())
                    return;

                CategoryViewModel.this.updateTasks(taskRecords);
                if (CategoryViewModel.this.isLoaded()) {
                    CategoryViewModel.this.rebuildLists();
                    CategoryViewModel.this.publish();
                }
            }
        });

        // Detects items being added to or removed from the category by comparing the content
        // records with a snapshot. A change in membership reloads the whole category; a change
        // only in order just rebuilds and republishes.
        this.liveCategory.addSource(this.sources.contentSource, new Observer<List<ContentRecord>>() {
            // Membership snapshot owned by this observer. Each new set of sources gets a new
            // observer, which starts again from null.
            private List<ContentRecord> previous;

            @Override
            public void onChanged(List<ContentRecord> contentRecords) {
                if (CategoryViewModel.this.isSaving())
                    return;

                // 要素が追加または削除されたかをContent内容から判断する。
                boolean canceled = false;
                // Items match by item id and type. Any snapshot item missing from the new records,
                // or any new record missing from the snapshot, sets canceled. For example, a
                // snapshot of plan 3 and task 5 compared with records plan 3, task 5 and task 6
                // finds task 6 new and reloads.
                if (contentRecords != null && this.previous != null) {
                    for (ContentRecord rec : previous) {
                        boolean exists = false;
                        if (contentRecords != null)
                            for (ContentRecord newRec : contentRecords) {
                                if (rec.getItemId() != newRec.getItemId())
                                    continue;
                                if (!rec.getType().equals(newRec.getType()))
                                    continue;

                                exists = true;
                                break;
                            }

                        if (!exists) {
                            canceled = true;
                            break;
                        }
                    }

                    for (ContentRecord rec : contentRecords) {
                        boolean exists = false;
                        for (ContentRecord oldRec : previous) {
                            if (oldRec.getItemId() != rec.getItemId())
                                continue;
                            if (!oldRec.getType().equals(rec.getType()))
                                continue;

                            exists = true;
                            break;
                        }

                        if (!exists) {
                            canceled = true;
                            break;
                        }
                    }
                } else if (contentRecords != null) {
                    previous = new ArrayList<>(contentRecords);
                }

                // The snapshot is updated before reloading, and loadCategory then replaces these
                // sources through observeSources. If a loader is already running, the reload
                // request is ignored.
                if (canceled) {
                    previous = new ArrayList<>(contentRecords);
                    CategoryViewModel.this.loadCategory(category.getCategoryId());
                    return;
                }

                // Content order changes alone lead here, so the open and closed lists are
                // re-sorted from the new order.
                if (CategoryViewModel.this.isLoaded()) {
                    CategoryViewModel.this.rebuildLists();
                    CategoryViewModel.this.publish();
                }
            }
        });
    }

    /**
     * Builds fresh entries from the task records, skipping null records and tasks present in
     * removed. Each new entry receives the pending edits of the entry with the same id in the
     * current list. For example, if task 7 was marked done on screen and the repository emits
     * again, the new entry for 7 shares the old TaskChanges and still reads as done.
     */
    private void updateTasks(List<TaskRecord> tasks) {
        // A null emission counts as an empty task list, which still satisfies isLoaded.
        if (tasks == null) {
            this.tasks = new ArrayList<>();
            return;
        }

        // Right after a source swap this.tasks is null, so edits are taken from the list kept by
        // observeSources.
        List<TaskEntry> current = this.tasks != null ? this.tasks : this.previousTasks;
        List<TaskEntry> reloaded = new ArrayList<>();

        for (TaskRecord task : tasks) {
            if (task == null)
                continue;

            TaskEntry newEntry = new TaskEntry(task);
            if (this.removed.contains(newEntry))
                continue;
            reloaded.add(newEntry);

            TaskEntry oldEntry = null;
            if (current != null)
                for (TaskEntry item : current) {
                    if (!newEntry.getId().equals(item.getId()))
                        continue;
                    oldEntry = item;
                    break;
                }
            if (oldEntry == null)
                continue;

            TaskEntry.TaskChanges changes = oldEntry.getChanges();
            if (changes == null)
                continue;

            newEntry.setChanges(changes);
        }

        this.tasks = reloaded;
    }

    /**
     * Allows only one loader at a time; a call while one is running is ignored. A cancelled loader
     * counts as not running.
     */
    private void loadCategory(Long categoryId) {
        if (this.categoryLoader != null && !this.categoryLoader.isCancelled())
            return;

        this.categoryLoader = new CategoryLoader(this.repository, categoryId) {

            // Runs on the main thread. It clears the loader reference first so later reloads can
            // start; a null result leaves category and sources untouched.
            @Override
            protected void onPostExecute(Object result) {
                categoryLoader = null;

                if (!(result instanceof CategoryLoader.LoadResult))
                    return;
                CategoryLoader.LoadResult loadResult = (CategoryLoader.LoadResult) result;
                category = loadResult.category;

                observeSources(loadResult.items, loadResult.plans, loadResult.tasks);
            }
        };

        this.categoryLoader.execute();
    }

    /**
     * Rebuilds plan entries like updateTasks, but pending edits belong to jobs. Each edited old
     * job passes its JobChanges to the new job with the same id, so edits on jobs that no longer
     * exist in the plan are dropped.
     */
    private void updatePlans(List<PlanRecord> plans) {
        if (plans == null) {
            this.plans = new ArrayList<>();
            return;
        }

        List<PlanEntry> current = this.plans != null ? this.plans : this.previousPlans;
        List<PlanEntry> reloaded = new ArrayList<>();

        for (PlanRecord plan : plans) {
            if (plan == null)
                continue;

            PlanEntry newEntry = new PlanEntry(plan);
            if (this.removed.contains(newEntry))
                continue;
            reloaded.add(newEntry);

            PlanEntry oldEntry = null;
            if (current != null)
                for (PlanEntry item : current) {
                    if (!newEntry.getId().equals(item.getId()))
                        continue;
                    oldEntry = item;
                    break;
                }
            if (oldEntry == null)
                continue;

            // Both lists come from entries built by the PlanEntry constructor, so they are never
            // null here.
            List<PlanEntry.PlanJobItem> newItems = newEntry.getJobItems();
            List<PlanEntry.PlanJobItem> oldItems = oldEntry.getJobItems();

            for (PlanEntry.PlanJobItem oldItem : oldItems) {
                PlanEntry.PlanJobItem.JobChanges changes = oldItem.getChanges();
                if (changes == null)
                    continue;

                for (PlanEntry.PlanJobItem newItem : newItems) {
                    if (!oldItem.getId().equals(newItem.getId()))
                        continue;
                    newItem.setChanges(changes);
                    break;
                }
            }
        }

        this.plans = reloaded;
    }

    private static boolean hasPendingJob(PlanEntry plan) {
        return plan.findNextOpenJob() != null;
    }

    /**
     * Returns true for every plan. As a result, rebuildLists and the removePlan undo place every
     * plan without an open job in the closed list.
     */
    private static boolean isPlanOpen(PlanEntry plan) {

        return true;
    }

    /**
     * A task is open only when it is neither later nor closed. A done task that has not been
     * closed therefore stays in the open list.
     */
    private static boolean isTaskOpen(TaskEntry task) {
        return !task.isLater() && !task.isClosed();
    }

    private static boolean isTaskLater(TaskEntry task) {
        return task.isLater();
    }

    /**
     * Edit and remove operations require that load() was called, no save is running, and all state
     * is loaded.
     */
    private boolean isReady() {
        return this.loadRequested && !this.isSaving() && this.isLoaded();
    }

    /**
     * setValue delivers synchronously and must run on the main thread, per LiveData's rule.
     * publishLater posts the value instead, so it can be called from any thread and is delivered
     * later on the main thread.
     */
    private void publish() {
        this.liveCategory.setValue(this);
    }

    private void publishLater() {
        this.liveCategory.postValue(this);
    }

    private boolean isLoaderRunning() {
        return this.categoryLoader != null && !this.categoryLoader.isCancelled();
    }

    private boolean isSaving() {
        return this.saver != null && !this.saver.isCancelled();
    }

    /**
     * Requires the category, both entry lists, active sources and a delivered content list.
     * Callers of rebuildLists check this first, so the content value read there is non-null.
     */
    private boolean isLoaded() {
        return category != null && plans != null && tasks != null && this.sources != null
                && this.sources.contentSource.getValue() != null;
    }

    /**
     * Rebuilds the open and closed lists from the content records in ascending order. Plans with
     * an open job go to open and the rest to closed. Open tasks go to open and later tasks to
     * closed; a task that is closed but not later goes to neither. Records with no matching entry,
     * such as removed items, are skipped.
     */
    private void rebuildLists() {
        if (category == null || this.sources == null)
            return;

        List<CategoryItem> open = new ArrayList<>();
        List<CategoryItem> close = new ArrayList<>();

        List<ContentRecord> contents = this.sources.contentSource.getValue();

        // 表示順でバブルソートする。
        List<ContentRecord> list = new ArrayList<>(contents);
        // After each pass the largest remaining order has moved to the end, so the scanned range
        // shrinks by one. For example, orders [3,1,2] become [1,2,3] in the first pass, and a
        // second pass with no swap ends the loop. Equal orders are never swapped, so they keep
        // their record order.
        int n = list.size();
        boolean swapped = true;
        while (swapped) {
            swapped = false;

            for (int i = 1; i < n; i++) {
                if (list.get(i).getOrder() < (list.get(i - 1)).getOrder()) {
                    Collections.swap(list, i, i - 1);
                    swapped = true;
                }
            }

            n--;
        }

        for (ContentRecord content : list) {
            CategoryItem item = null;

            String kind = content.getType();
            Long id = content.getItemId();

            // Only the types "plan" and "task" are placed; any other type is skipped.
            switch (kind) {
                case "plan":
                    if (this.plans != null)
                        for (PlanEntry plan : this.plans) {
                            if (!id.equals(plan.getId()))
                                continue;

                            item = plan;
                            if (hasPendingJob(plan)) {
                                open.add(item);
                                break;
                            }
                            if (isPlanOpen(plan)) {
                                close.add(item);
                                break;
                            }

                            break;
                        }
                    break;

                case "task":
                    if (this.tasks != null)
                        for (TaskEntry task : this.tasks) {
                            if (!id.equals(task.getId()))
                                continue;

                            item = task;
                            // Open is checked before later, so a task that is neither open nor
                            // later is left out of both lists.
                            if (isTaskOpen(task)) {
                                open.add(item);
                                break;
                            }
                            if (isTaskLater(task)) {
                                close.add(item);
                                break;
                            }

                            break;
                        }
                    break;

                default:
                    break;
            }
        }
        this.openItems = open;
        this.closedItems = close;

    }

    /**
     * Removes the plan from the open list, the closed list and the plans list. If it was found
     * anywhere, it is marked removed and the view model republishes. Returns an undo Runnable, or
     * null when the view model is not ready or the plan was not found.
     */
    public Runnable removePlan(final PlanEntry plan) {
        if (!this.isReady())
            return null;

        int openIndex = this.openItems == null ? -1 : this.openItems.indexOf(plan);
        if (openIndex >= 0)
            this.openItems.remove(plan);

        int closedIndex = this.closedItems == null ? -1 : this.closedItems.indexOf(plan);
        if (closedIndex >= 0)
            this.closedItems.remove(plan);

        int planIndex = this.plans == null ? -1 : this.plans.indexOf(plan);
        if (planIndex >= 0)
            this.plans.remove(plan);

        if (openIndex < 0 && closedIndex < 0 && planIndex < 0)
            return null;
        // Being in removed keeps the plan out of the lists built from later repository emissions,
        // and causes the saver to delete it.
        this.removed.add(plan);
        this.publish();

        final int openPosition = openIndex;
        final int closedPosition = closedIndex;

        return new Runnable() {
            CategoryItem openItem;
            CategoryItem closedItem;

            {
                this.openItem = null;
                this.closedItem = null;

                if (openPosition >= 0)
                    this.openItem = openPosition >= 0 && openPosition < CategoryViewModel.this.openItems.size()
                            ? CategoryViewModel.this.openItems.get(openPosition)
                            : null;
                if (closedPosition >= 0)
                    this.closedItem = closedPosition >= 0 && closedPosition < CategoryViewModel.this.closedItems.size()
                            ? CategoryViewModel.this.closedItems.get(closedPosition)
                            : null;
            }

            // Undo only works while the plan is still in removed. After saveCategory clears
            // removed, run() does nothing. The plan is appended to the end of plans regardless of
            // its old position.
            public void run() {
                if (!CategoryViewModel.this.removed.contains(plan))
                    return;
                CategoryViewModel.this.removed.remove(plan);

                CategoryViewModel.this.plans.add(plan);

                // The target list is chosen by the plan's state at undo time. If the same
                // neighbour still sits at the old index, the plan goes back there. Otherwise it
                // goes to the front, unless it was last and the list is unchanged, in which case
                // it is appended. For example, open [A,P,B] with P removed records B; if the list
                // is later reordered to [B,A], P is inserted at the front.
                if (hasPendingJob(plan)) {
                    CategoryItem currentOpen = openPosition >= 0 && openPosition < CategoryViewModel.this.openItems.size()
                            ? CategoryViewModel.this.openItems.get(openPosition)
                            : null;

                    if (openItem != null && openItem == currentOpen)
                        CategoryViewModel.this.openItems.add(openPosition, plan);
                    else if (openPosition != CategoryViewModel.this.openItems.size() || openItem != null)
                        CategoryViewModel.this.openItems.add(0, plan);
                    else
                        CategoryViewModel.this.openItems.add(plan);
                } else if (isPlanOpen(plan)) {
                    CategoryItem currentClosed = closedPosition >= 0 && closedPosition < CategoryViewModel.this.closedItems.size()
                            ? CategoryViewModel.this.closedItems.get(closedPosition)
                            : null;
                    if (closedItem != null && closedItem == currentClosed)
                        CategoryViewModel.this.closedItems.add(closedPosition, plan);
                    else if (closedPosition != CategoryViewModel.this.closedItems.size() || closedItem != null)
                        CategoryViewModel.this.closedItems.add(0, plan);
                    else
                        CategoryViewModel.this.closedItems.add(plan);
                }

                CategoryViewModel.this.publish();
            }
        };
    }

    /**
     * Behaves like removePlan for tasks. A Runnable is returned even when the task was not found,
     * but its run() does nothing because the task was never added to removed.
     */
    public Runnable removeTask(final TaskEntry task) {
        if (!this.isReady())
            return null;

        int openIndex = this.openItems.indexOf(task);
        if (openIndex >= 0)
            this.openItems.remove(task);

        int closeIndex = this.closedItems.indexOf(task);
        if (closeIndex >= 0)
            this.closedItems.remove(task);

        int taskIndex = this.tasks.indexOf(task);
        if (taskIndex >= 0)
            this.tasks.remove(task);

        if (openIndex >= 0 || closeIndex >= 0 || taskIndex >= 0) {
            this.removed.add(task);
            this.publish();
        }

        final int openPosition = openIndex;
        final int closedPosition = closeIndex;
        return new Runnable() {
            CategoryItem openItem;
            CategoryItem closedItem;

            {
                this.openItem = null;
                this.closedItem = null;
                if (openPosition >= 0)
                    this.openItem = openPosition >= 0 && openPosition < CategoryViewModel.this.openItems.size()
                            ? CategoryViewModel.this.openItems.get(openPosition)
                            : null;
                if (closedPosition >= 0)
                    this.closedItem = closedPosition >= 0 && closedPosition < CategoryViewModel.this.closedItems.size()
                            ? CategoryViewModel.this.closedItems.get(closedPosition)
                            : null;
            }

            // Requires the task to still be in removed; afterwards it is appended to tasks and
            // placed by the same neighbour rule as in removePlan.
            public void run() {

                if (!CategoryViewModel.this.removed.contains(task))
                    return;
                CategoryViewModel.this.removed.remove(task);

                CategoryViewModel.this.tasks.add(task);

                // Placement uses the task's state at undo time, pending edits included; a closed
                // task that is not later is put back in neither list.
                if (isTaskOpen(task)) {
                    CategoryItem currentOpen = openPosition >= 0 && openPosition < CategoryViewModel.this.openItems.size()
                            ? CategoryViewModel.this.openItems.get(openPosition)
                            : null;

                    if (openItem != null && openItem == currentOpen)
                        CategoryViewModel.this.openItems.add(openPosition, task);
                    else if (openPosition != CategoryViewModel.this.openItems.size() || openItem != null)
                        CategoryViewModel.this.openItems.add(0, task);
                    else
                        CategoryViewModel.this.openItems.add(task);
                } else if (isTaskLater(task)) {
                    CategoryItem currentClosed = closedPosition >= 0 && closedPosition < CategoryViewModel.this.closedItems.size()
                            ? CategoryViewModel.this.closedItems.get(closedPosition)
                            : null;
                    if (closedItem != null && closedItem == currentClosed)
                        CategoryViewModel.this.closedItems.add(closedPosition, task);
                    else if (closedPosition != CategoryViewModel.this.closedItems.size() || closedItem != null)
                        CategoryViewModel.this.closedItems.add(0, task);
                    else
                        CategoryViewModel.this.closedItems.add(task);
                }

                CategoryViewModel.this.publish();
            }
        };
    }

    /**
     * Moves an entry within the open list. The position indexes the list after the entry was taken
     * out: [A,B,C] with A moved to 2 gives [B,C,A]. Entries not in the list are ignored. The new
     * order is stored only when a save writes the content order.
     */
    public void reorderOpenItem(CategoryItem item, int position) {
        if (this.openItems == null)
            return;

        if (!this.openItems.remove(item))
            return;
        this.openItems.add(position, item);
        this.publish();
    }

    /**
     * Ignored unless ready, or when the job is marked later. It finds the matching plan by key and
     * the job by id, then records the done date. The first edit keeps the job's current date as
     * the old value, and later edits only replace newValue. A null date marks the job undone.
     */
    public void setJobDate(PlanEntry.PlanJobItem job, Date date) {
        if (!this.isReady())
            return;
        if (job.isLater())
            return;

        PlanEntry requestPlan = job.getPlan();
        for (PlanEntry plan : this.plans) {
            if (!plan.equals(requestPlan))
                continue;

            List<PlanEntry.PlanJobItem> list = plan.getJobItems();
            for (PlanEntry.PlanJobItem other : list) {
                if (!other.equals(job))
                    continue;

                PlanEntry.PlanJobItem.JobChanges changes = other.getChanges();
                if (changes == null) {
                    changes = new PlanEntry.PlanJobItem.JobChanges();
                    other.setChanges(changes);
                }

                if (changes.doneChange == null) {
                    changes.doneChange = new Change<>(other.getDate(), date);
                    continue;
                }

                changes.doneChange.newValue = date;
            }
        }

        // When this date leaves the plan with no open job, the plan moves to the front of the
        // closed list. For example, if job 1 is already done and job 2 now gets a date, the plan
        // is closed. Clearing a date does not move the plan back to the open list here.
        PlanEntry endPlan = requestPlan.findNextOpenJob() != null ? null : requestPlan;

        // 完了日を設定したことで、この計画に未消化の実行計画がない場合は動作済みリストに移動する。
        if (endPlan != null) {
            this.openItems.remove(endPlan);
            this.closedItems.remove(endPlan);
            this.closedItems.add(0, endPlan);
        }

        // This is the only edit method that publishes through postValue instead of setValue.
        this.publishLater();
    }

    /**
     * Ignored unless ready, or for a task marked later. It records the done date the same way
     * setJobDate does, but does not move the task between lists; placement changes only on the
     * next rebuild or on completeTask.
     */
    public void setTaskDate(TaskEntry task, Date date) {
        if (!this.isReady())
            return;
        if (task.isLater())
            return;

        for (TaskEntry other : this.tasks) {
            if (!other.equals(task))
                continue;

            TaskEntry.TaskChanges changes = other.getChanges();
            if (changes == null) {
                changes = new TaskEntry.TaskChanges();
                other.setChanges(changes);
            }

            if (changes.doneChange == null) {
                changes.doneChange = new Change<>(task.getDate(), date);
                continue;
            }

            changes.doneChange.newValue = date;
        }

        this.publish();
    }

    /**
     * Ignored unless ready, or for a done task. It records the later flag, keeping the original
     * flag as the old value, and moves the task to the front of the closed list when later, or of
     * the open list otherwise.
     */
    public void setTaskLater(TaskEntry task, boolean isLater) {
        if (!this.isReady())
            return;
        if (task.isDone())
            return;

        for (TaskEntry other : this.tasks) {
            if (!other.equals(task))
                continue;

            TaskEntry.TaskChanges changes = other.getChanges();
            if (changes == null) {
                changes = new TaskEntry.TaskChanges();
                other.setChanges(changes);
            }

            if (changes.laterChange == null) {
                changes.laterChange = new Change<>(task.isLater(), isLater);
                continue;
            }

            changes.laterChange.newValue = isLater;
        }

        // Removing from both lists first means the task is never in either list twice, whatever
        // list it was in before.
        this.openItems.remove(task);
        this.closedItems.remove(task);

        List<CategoryItem> list = isLater ? this.closedItems : this.openItems;
        list.add(0, task);

        this.publish();
    }

    /**
     * One-shot: ignored once a category is held, a load was requested, or a loader is running.
     * loadRequested stays true even if the loader finds nothing, so later calls are ignored too.
     */
    public void load(Long categoryId) {
        if (this.category != null)
            return;
        if (this.loadRequested || this.categoryLoader != null && !this.categoryLoader.isCancelled())
            return;

        this.loadRequested = true;
        this.loadCategory(categoryId);
    }

    /**
     * Builds a cycle only when the date, unit and a positive value are all given; otherwise the
     * pending cycle becomes null, which clears it on save. The threeten unit is converted to the
     * java.time unit of the same name. The first call reads the loaded category's current cycle as
     * the old value, so the category must already be loaded.
     */
    public void setCycle(LocalDate beginDate, ChronoUnit cycleUnit, int cycleValue) {

        CycleConfig cycle = null;
        if (beginDate != null && cycleUnit != null && cycleValue > 0)
            cycle = new CycleConfig(Constants.DATE_FORMAT.format(beginDate), java.time.temporal.ChronoUnit.valueOf(cycleUnit.name()), cycleValue);

        if (this.cycleEdit != null)
            this.cycleEdit.newValue = cycle;
        else
            this.cycleEdit = new Change<>(this.category.getCycle(), cycle);

        this.publish();
    }

    /**
     * Cancels any running loader or saver with interruption. A cancelled AsyncTask does not call
     * onPostExecute, so the loader's callback and the saver's callback are both skipped.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        if (this.categoryLoader != null && !this.categoryLoader.isCancelled())
            this.categoryLoader.cancel(true);

        if (this.saver != null && !this.saver.isCancelled())
            this.saver.cancel(true);

    }

    /**
     * Moves an entry within the closed list by the same rule as reorderOpenItem; absent entries
     * are ignored.
     */
    public void reorderClosedItem(CategoryItem item, int position) {
        if (this.closedItems == null)
            return;

        if (!this.closedItems.remove(item))
            return;
        this.closedItems.add(position, item);
        this.publish();
    }

    /**
     * Acts only on a task that is already done, pending edits included. It records a close edit
     * set to true on the first matching entry and removes the task from both lists. Later rebuilds
     * also leave it out, because a closed task that is not later is in neither list.
     */
    public void completeTask(TaskEntry task) {
        if (!this.isReady())
            return;
        if (!task.isDone())
            return;

        for (TaskEntry other : this.tasks) {
            if (!other.equals(task))
                continue;

            TaskEntry.TaskChanges changes = other.getChanges();
            if (changes == null) {
                changes = new TaskEntry.TaskChanges();
                other.setChanges(changes);
            }

            if (changes.closeChange == null) {
                changes.closeChange = new Change<>(task.isClosed(), true);
                break;
            }

            changes.closeChange.newValue = true;
            break;
        }

        this.openItems.remove(task);
        this.closedItems.remove(task);

        this.publish();
    }

    public Long getCategoryId() {
        // Null until the loader has delivered a category.
        return this.category != null ? this.category.getCategoryId() : null;
    }

    public LiveData<CategoryViewModel> getCategoryLiveData() {
        return this.liveCategory;
    }

    /**
     * Uses the pending cycle edit when there is one, even a null one, otherwise the category's
     * stored cycle. It steps forward from the begin date by multiples of the cycle length until a
     * step passes today, and returns the step before it. For example, begin ten days ago with a
     * 3-day cycle steps to 7, 4 and 1 days ago, then to 2 days ahead, and returns the period
     * starting 1 day ago. A future begin date returns the begin date itself.
     */
    public Recurrence nextCycleOccurrence() {
        if (!this.isLoaded())
            return null;

        CycleConfig cycle = this.cycleEdit != null
                ? this.cycleEdit.newValue
                : this.category.getCycle();
        if (cycle == null)
            return null;

        LocalDate begin = null;
        try {
            begin = LocalDate.parse(cycle.getBeginDate(), Constants.DATE_FORMAT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (begin == null)
            return null;

        // A non-positive length would never pass today, so it returns null before stepping.
        int cycleValue = cycle.getCycleValue();
        if (cycleValue <= 0)
            return null;

        // The stored java.time unit is converted back to threeten by name. Only days, weeks,
        // months and years are handled; any other unit returns null from the loop.
        ChronoUnit unit = ChronoUnit.valueOf(cycle.getCycleUnit().name());
        LocalDate today = LocalDate.now();

        LocalDate last = null;
        LocalDate current = null;

        int count = 0;
        while (true) {
            ++count;
            int amount = count * cycleValue;

            switch (unit) {
                case DAYS:
                    current = begin.plusDays(amount);
                    if (current.compareTo(today) > 0)
                        last = begin.plusDays(amount - cycleValue);
                    break;
                case WEEKS:
                    current = begin.plusWeeks(amount);
                    if (current.compareTo(today) > 0)
                        last = begin.plusWeeks(amount - cycleValue);
                    break;
                case MONTHS:
                    current = begin.plusMonths(amount);
                    if (current.compareTo(today) > 0)
                        last = begin.plusMonths(amount - cycleValue);
                    break;
                case YEARS:
                    current = begin.plusYears(amount);
                    if (current.compareTo(today) > 0)
                        last = begin.plusYears(amount - cycleValue);
                    break;
                default:
                    return null;
            }

            if (current.compareTo(today) > 0)
                return new Recurrence(last, unit, cycle.getCycleValue());
        }
    }

    /**
     * Each getter returns a copy, so callers can change the returned list without affecting the
     * view model. A null list is returned as an empty one.
     */
    public List<CategoryItem> getOpenItems() {
        return this.openItems != null ? new ArrayList<>(this.openItems) : new ArrayList<>();
    }

    public List<CategoryItem> getClosedItems() {
        return this.closedItems != null ? new ArrayList<>(this.closedItems) : new ArrayList<>();
    }

    public List<PlanEntry> getPlans() {
        return this.plans != null ? new ArrayList<>(this.plans) : new ArrayList<>();
    }

    public List<TaskEntry> getTasks() {
        return this.tasks != null ? new ArrayList<>(this.tasks) : new ArrayList<>();
    }

    /**
     * Refused until load was requested, all state is loaded, no loader is running, and no save is
     * in progress. The saver receives copies of the lists, except the cycle edit, which is passed
     * as the view model's own object.
     */
    public void saveCategory() {
        if (!this.loadRequested)
            return;
        if (!this.isLoaded() || this.isLoaderRunning())
            return;

        if (this.isSaving())
            return;

        this.saver = new CategorySaver(getApplication(), repository,
                category.getCategoryId(), this.cycleEdit,
                this.plans == null ? new ArrayList<>() : new ArrayList<>(this.plans),
                this.tasks == null ? new ArrayList<>() : new ArrayList<>(this.tasks),
                this.openItems == null ? new ArrayList<>() : new ArrayList<>(this.openItems),
                this.closedItems == null ? new ArrayList<>() : new ArrayList<>(this.closedItems),
                this.removed == null ? new ArrayList<>() : new ArrayList<>(this.removed)) {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Clearing the saver lets the source observers act on emissions again and allows
                // the next save.
                CategoryViewModel.this.saver = null;
            }
        };

        // Cleared after the copy for the saver is taken, so the deletions still happen, while any
        // pending undo Runnables become no-ops.
        if (this.removed != null)
            this.removed.clear();

        this.saver.execute();
    }
}
