/*
 * Keeps the home screen's two ordered lists, "next" and "later", built from the repository's plans
 * and tasks, and holds unsaved edits on top of them until a save writes them back. LoadTask gets
 * the plan and task LiveData off the main thread; their observers rebuild the PlanItem and
 * TaskItem wrappers, carry pending edit state across refreshes, and then rebuildLists sorts the
 * items into the two lists using key orders stored in SharedPreferences. Edit methods record each
 * change as pending state on an item, or add the item to the removed list, and then publish this
 * view model through the signal LiveData. startSave copies the lists and pending state into a
 * SaveTask, which writes the orders, edits and deletions in the background. When it finishes, all
 * pending state is dropped and the lists are rebuilt from the latest repository data.
 */
package app.it23.plantodo.system.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Constants;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.plantodo.system.repository.JobRecord;
import app.it23.plantodo.system.repository.PlanRecord;
import app.it23.plantodo.system.repository.TaskRecord;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.v600data.TaskGson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDate;

@Deprecated
public class HomeViewModel extends AndroidViewModel
{
    /**
     * Set only when the application implements RepositoryProvider; otherwise it stays null, and
     * both background tasks call through it.
     */
    private DataRepository repository;

    /**
     * Null until the load finishes, then the task LiveData whose observer feeds updateTasks;
     * startSave's completion reads its current value.
     */
    public LiveData<List<TaskRecord>> tasks;

    private LiveData<List<PlanRecord>> planData;
    /**
     * Null until the first repository update arrives; isLoaded needs both this and taskItems to be
     * non-null. Both are reset to null and rebuilt after each save.
     */
    private List<PlanItem> planItems;
    private List<TaskItem> taskItems;

    /**
     * Replaced as a whole by rebuildLists; the public getters hand out copies, so callers never
     * hold these lists themselves.
     */
    private List<ListItem> nextItems;
    private List<ListItem> laterItems;

    /**
     * Non-null from startSave until the task's onPostExecute; while set, edits are refused and
     * repository updates are ignored.
     */
    private SaveTask saveTask;

    /**
     * Set by startLoad and not reset anywhere in this class; canEdit and startSave both need it.
     */
    private boolean loading = false;
    private LoadTask loadTask;

    /**
     * Emits this view model itself whenever the lists change; observers then read the getters
     * again.
     */
    private final MediatorLiveData<HomeViewModel> signal = new MediatorLiveData<>();
    /**
     * Items deleted by the user but not yet saved; rebuildLists leaves them out, SaveTask deletes
     * them, and the list is cleared after a save.
     */
    private final List<ListItem> removed = new ArrayList<>();
    
    public HomeViewModel(Application app)
    {
        super(app);

        // Without a RepositoryProvider the repository stays null, yet startLoad still runs.
        if(app instanceof RepositoryProvider)
            repository = ((RepositoryProvider) app).getRepository();


        startLoad();
    }

    /**
     * Entries are identified by their key, compared ignoring case and only between objects of the
     * same class, so a fresh wrapper built from a refreshed record equals the old one. The List
     * remove, contains and indexOf calls in this class rely on this.
     */
    public static abstract class ListItem
    {
        public abstract String key();

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListItem listItem = (ListItem)o;
            // A null key never matches, not even another item with a null key.
            return key() != null && key().equalsIgnoreCase(listItem.key());
        }
    }

    public LiveData<HomeViewModel> getSignal()
    {
        return this.signal;
    }

    public List<ListItem> getNextItems()
    {
        return this.nextItems != null ? new ArrayList<>(this.nextItems) : new ArrayList<ListItem>();
    }

    public List<ListItem> getLaterItems()
    {
        return this.laterItems != null ? new ArrayList<>(this.laterItems) : new ArrayList<ListItem>();
    }

    /**
     * Items that left the next list through an edit not yet saved: removed items and tasks set
     * to later.
     */
    public List<ListItem> getDismissedItems()
    {
        List<ListItem> result = new ArrayList<>(this.removed);
        if (this.taskItems != null)
            for (TaskItem task : this.taskItems)
                if (task.getState() != null && task.getState().later != null && task.getState().later.newValue)
                    result.add(task);
        return result;
    }

    /**
     * The index is applied after removal: moving A to 2 in [A, B, C, D] removes it to give [B, C,
     * D] and then [B, C, A, D]. Items not in the list are ignored, and a position past the end
     * throws IndexOutOfBoundsException. The new order is only kept once a save stores it, because
     * rebuildLists sorts by the stored keys.
     */
    public void moveNext(ListItem item, int position)
    {
        if (this.nextItems != null)
            if (this.nextItems.remove(item))
            {
                this.nextItems.add(position, item);

                publish();
            }
    }

    /**
     * Same rules as moveNext, applied to the later list.
     */
    public void moveLater(ListItem item, int position)
    {
        if (this.laterItems != null)
            if (this.laterItems.remove(item))
            {
                this.laterItems.add(position, item);

                publish();
            }
    }

    /**
     * Records a pending done date for one job; isDone treats a non-null new date as done. The call
     * is ignored when editing is not allowed or the job is pending later.
     */
    public void setJobDate(PlanItem.PlanJob job, Date date)
    {
        if (!this.canEdit())
            return;

        if (job.isLater())
            return;

        PlanItem plan = job.getPlan();

        // Jobs are matched by equality, not identity, so a job object from any wrapper with the
        // same plan key and job id finds its counterpart in planItems.
        for (PlanItem item : this.planItems)
        {
            if (item.equals(plan))
                for (PlanItem.PlanJob j : item.getJobs())
                    if (j.equals(job))
                    {
                        PlanItem.PlanJob.JobState state = j.getState();

                        if (state == null)
                            j.setState(state = new PlanItem.PlanJob.JobState());

                        // The first edit keeps the job's current done date together with the new
                        // one; later edits only replace newValue.
                        if (state.doneDate == null)
                            state.doneDate = new Change<>(j.getDoneDate(), date);
                        else
                            state.doneDate.newValue = date;
                    }
        }

        // Once the plan has no job left that is neither done nor later, it moves to the head of
        // the later list.
        if (plan.getNextJob() == null)
        {
            this.nextItems.remove(plan);
            this.laterItems.remove(plan);

            this.laterItems.add(0, plan);
        }

        // postValue hands the value to the main thread, unlike publish, which sets it at once.
        this.publishLater();
    }

    /**
     * Takes the plan out of whichever list holds it and queues it for deletion on the next save;
     * if it is in neither list, nothing is queued.
     */
    public void removePlan(PlanItem item)
    {
        if (!this.canEdit())
            return;

        boolean removed = this.nextItems.remove(item);
        // The remove call is evaluated before the ||, so it always runs and clears the plan from
        // the later list even when it was already found in the next list.
        removed = this.laterItems.remove(item) || removed;

        if (removed)
        {
            this.removed.add(item);

            this.publish();
        }
    }

    /**
     * Same as removePlan, for tasks.
     */
    public void removeTask(TaskItem item)
    {
        if (!this.canEdit())
            return;

        boolean removed = this.nextItems.remove(item);
        removed = this.laterItems.remove(item) || removed;

        if (removed)
        {
            this.removed.add(item);

            this.publish();
        }
    }

    /**
     * Records a pending done date without rebuilding, because list membership depends only on the
     * later and closed flags. A non-null date makes isDone true, which allows setTaskClosed and
     * blocks setTaskLater.
     */
    public void setTaskDate(TaskItem task, Date date)
    {
        if (!this.canEdit())
            return;

        if (task.isLater())
            return;

        for (TaskItem item : this.taskItems)
            if (item.equals(task))
            {
                TaskItem.TaskState state = item.getState();

                if (state == null)
                    item.setState(state = new TaskItem.TaskState());

                if (state.doneDate == null)
                    state.doneDate = new Change<>(task.getDoneDate(), date);
                else
                    state.doneDate.newValue = date;
            }

        this.publish();
    }

    /**
     * Done tasks cannot be moved; otherwise the pending later flag is set and a rebuild moves the
     * task to the other list.
     */
    public void setTaskLater(TaskItem task, boolean later)
    {
        if (!this.canEdit())
            return;

        if (task.isDone())
            return;

        for (TaskItem item : this.taskItems)
            if (item.equals(task))
            {
                TaskItem.TaskState state = item.getState();

                if (state == null)
                    item.setState(state = new TaskItem.TaskState());

                if (state.later == null)
                    state.later = new Change<>(task.isLater(), later);
                else
                    state.later.newValue = later;
            }

        // The rebuild sorts from the stored keys, so moves made with moveNext or moveLater since
        // the last save are replaced by the stored order.
        this.rebuildLists();

        this.publish();
    }

    /**
     * Only done tasks can be closed. A closed task leaves both lists on rebuild but stays in
     * taskItems, so the save still writes its flag. The loop stops at the first match.
     */
    public void setTaskClosed(TaskItem task)
    {
        if (!this.canEdit())
            return;

        if (!task.isDone())
            return;

        for (TaskItem item : this.taskItems)
            if (item.equals(task))
            {
                TaskItem.TaskState state = item.getState();

                if (state == null)
                    item.setState(state = new TaskItem.TaskState());

                if (state.closed == null)
                    state.closed = new Change<>(task.isClosed(), true);
                else
                    state.closed.newValue = true;

                break;
            }


        this.rebuildLists();

        this.publish();
    }

    private boolean canEdit()
    {
        // Edits wait until loading has begun and are refused during a save, because SaveTask works
        // on lists copied when the save started.
        return this.loading && !this.isSaving();
    }

    private void publish()
    {
        // setValue must be called on the main thread.
        this.signal.setValue(this);
    }

    private void publishLater()
    {
        this.signal.postValue(this);
    }

    private boolean isSaving()
    {
        // A cancelled task counts as not saving.
        return this.saveTask != null && !this.saveTask.isCancelled();
    }

    /**
     * Because loading is set before the task starts and is never cleared here, the repository
     * LiveData is fetched at most once per instance.
     */
    private void startLoad()
    {
        if (this.loading)
            return;

        if (this.loadTask != null && !this.loadTask.isCancelled())
            return;

        this.loading = true;

        this.loadTask = new LoadTask(this.repository)
        {
            @Override
            protected void onPostExecute(Object result)
            {
                loadTask = null;

                // A null or unexpected result registers no sources, so isLoaded stays false and
                // nothing is ever published.
                if (!(result instanceof LoadTask.LoadResult))
                    return;

                LoadTask.LoadResult data = (LoadTask.LoadResult)result;

                // MediatorLiveData only observes its sources while the signal itself has an active
                // observer, so updates arrive only while something observes getSignal.
                if (data.plansData != null)
                    signal.addSource(planData = data.plansData, new Observer<List<PlanRecord>>()
                    {
                        @Override
                        public void onChanged(List<PlanRecord> internalRecords)
                        {
                            // Updates are skipped during a save; the save's completion reads the
                            // latest LiveData value instead.
                            if (isSaving())
                                return;

                            updatePlans(internalRecords);

                            rebuildLists();

                            // Publishing waits until both plans and tasks have arrived, so
                            // observers never see one half missing.
                            if (isLoaded())
                                publish();
                        }
                    });

                if (data.tasksData != null)
                    signal.addSource(tasks = data.tasksData, new Observer<List<TaskRecord>>()
                    {
                        @Override
                        public void onChanged(List<TaskRecord> internalRecords)
                        {
                            if (isSaving())
                                return;

                            updateTasks(internalRecords);

                            rebuildLists();

                            if (isLoaded())
                                publish();
                        }
                    });
            }
        };

        this.loadTask.execute();
    }

    private boolean isLoaded()
    {
        // Both lists become non-null even for a null repository result, because the update methods
        // substitute empty lists.
        return this.planItems != null && this.taskItems != null;
    }

    /**
     * Rebuilds both lists from the held items, leaving out removed entries and closed tasks, then
     * orders each list by its stored keys. For example, with next items A, B, C and the stored
     * keys holding only B's key, ordered becomes [B]; then A is put on top to give [A, B], and C
     * to give [C, A, B].
     */
    private void rebuildLists()
    {
        List<ListItem> nextItems = new ArrayList<>();
        List<ListItem> laterItems = new ArrayList<>();

        if (this.planItems != null)
            for (PlanItem item : this.planItems)
            {
                if (this.removed.contains(item))
                    continue;

                // A plan goes to the next list while it has a job that is neither done nor later;
                // otherwise it goes to the later list, with no closed check for plans.
                if (item.getNextJob() != null)
                    nextItems.add(item);
                else
                    laterItems.add(item);
            }

        if (this.taskItems != null)
            for (TaskItem item : this.taskItems)
                if (!item.isClosed() && !this.removed.contains(item))
                    if (!item.isLater())
                        nextItems.add(item);
                    else
                        laterItems.add(item);

        {
            List<ListItem> ordered = new ArrayList<>();
            String[] originalKeys = getNextOrders(this.getApplication());

            if (originalKeys != null)
                for (String key : originalKeys)
                {
                    if (key == null)
                        continue;

                    // Stored keys with no matching item are skipped, and each key takes only the
                    // first matching item.
                    for (ListItem item : nextItems)
                        if (key.equalsIgnoreCase(item.key()))
                        {
                            ordered.add(item);

                            break;
                        }
                }

            // items without a stored position go to the top
            for (ListItem item : nextItems)
            {
                // Each unplaced item is inserted at index 0 in turn, so unplaced items end up
                // above the stored ones in reverse of their original order.
                int index = ordered.indexOf(item);
                if (index >= 0)
                    continue;

                ordered.add(0, item);
            }

            nextItems.clear();
            nextItems.addAll(ordered);
        }

        {
            List<ListItem> ordered = new ArrayList<>();
            // Same ordering rules, using the later list's stored keys.
            String[] originalLaterKeys = getLaterOrders(this.getApplication());

            if (originalLaterKeys != null)
                for (String key : originalLaterKeys)
                {
                    if (key == null)
                        continue;

                    for (ListItem item : laterItems)
                        if (key.equalsIgnoreCase(item.key()))
                        {
                            ordered.add(item);

                            break;
                        }
                }

            for (ListItem item : laterItems)
            {
                int index = ordered.indexOf(item);
                if (index >= 0)
                    continue;

                ordered.add(0, item);
            }

            laterItems.clear();
            laterItems.addAll(ordered);
        }

        // Assigning new lists leaves any copies handed out earlier unchanged.
        this.nextItems = nextItems;
        this.laterItems = laterItems;
    }

    /**
     * Builds new wrappers from the records and copies each pending JobState from the previous
     * wrapper with the same plan id onto the job with the same job id. Plans or jobs that are new
     * start without state, and the state of jobs that are gone is lost. A null record list gives
     * an empty list, which still counts as loaded.
     */
    private void updatePlans(List<PlanRecord> internalRecords)
    {
        if (internalRecords == null)
        {
            this.planItems = new ArrayList<>();

            return;
        }

        // The previous wrappers are the only holders of pending edits, so they are read before
        // being replaced.
        List<PlanItem> source = this.planItems;//rebuild

        List<PlanItem> planItems = new ArrayList<>();
        for (PlanRecord internalRecord : internalRecords)
        {
            if (internalRecord == null)
                continue;

            PlanItem item = null;
            PlanItem planItem = new PlanItem(internalRecord);

            planItems.add(planItem);

            // Ids are Long objects compared with equals, which avoids reference comparison of
            // boxed values.
            if (source != null)
                for (PlanItem s : source)
                    if (planItem.getId().equals(s.getId()))
                    {
                        item = s;

                        break;
                    }

            if (item == null)
                continue;

            List<PlanItem.PlanJob> jobs = planItem.getJobs();

            for (PlanItem.PlanJob s : item.getJobs())
            {
                PlanItem.PlanJob.JobState state = s.getState();
                if (state == null)
                    continue;

                for (PlanItem.PlanJob job : jobs)
                    if (s.getId().equals(job.getId()))
                    {
                        job.setState(state);

                        break;
                    }
            }
        }

        this.planItems = planItems;
    }

    /**
     * Same as updatePlans, except that the task's whole pending TaskState moves to the new wrapper
     * with the same id.
     */
    private void updateTasks(List<TaskRecord> internalRecords)
    {
        if (internalRecords == null)
        {
            this.taskItems = new ArrayList<>();

            return;
        }

        List<TaskItem> source = this.taskItems;//rebuild

        List<TaskItem> taskItems = new ArrayList<>();
        for (TaskRecord internalRecord : internalRecords)
        {
            if (internalRecord == null)
                continue;

            TaskItem task = null;
            TaskItem taskItem = new TaskItem(internalRecord);

            taskItems.add(taskItem);

            if (source != null)
                for (TaskItem s : source)
                    if (taskItem.getId().equals(s.getId()))
                    {
                        task = s;
                        break;
                    }

            if (task == null)
                continue;

            TaskItem.TaskState state = task.getState();
            if (state == null)
                continue;

            taskItem.setState(state);
        }

        this.taskItems = taskItems;
    }

    @Override
    protected void onCleared()
    {
        // cancel(true) may interrupt the running work, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so the cleanup in startSave's callback does not run.
        super.onCleared();

        if (this.loadTask != null && !this.loadTask.isCancelled())
            this.loadTask.cancel(true);

        if (this.saveTask != null && !this.saveTask.isCancelled())
            this.saveTask.cancel(true);
    }

    /**
     * Ignored until both lists have loaded, or while another save is running.
     */
    public void startSave()
    {
        if (!this.loading || !this.isLoaded())
            return;

        if (this.isSaving())
            return;

        // The lists are copied so edits made after this point do not change what is written; the
        // items in them are the same objects.
        this.saveTask = new SaveTask(
                this.getApplication(),
                this.repository,
                this.planItems != null ? new ArrayList<>(this.planItems) : new ArrayList<PlanItem>(),
                this.taskItems != null ? new ArrayList<>(this.taskItems) : new ArrayList<TaskItem>(),
                this.nextItems != null ? new ArrayList<>(this.nextItems) : new ArrayList<ListItem>(),
                this.laterItems != null ? new ArrayList<>(this.laterItems) : new ArrayList<ListItem>(),
                this.removed != null ? new ArrayList<>(this.removed) : new ArrayList<ListItem>())
        {
            @Override
            protected void onPostExecute(Object result)
            {
                // Runs on the main thread after the background writes, successful or not.
                super.onPostExecute(result);

                saveTask = null;

                // Clearing the items first means updatePlans and updateTasks find no previous
                // wrappers, so every pending state, now written, is dropped.
                planItems = null;
                taskItems = null;
                nextItems = null;
                laterItems = null;
                HomeViewModel.this.removed.clear();

                // The observers ignored changes during the save, so these values include what the
                // save itself wrote.
                updatePlans(planData.getValue());
                updateTasks(HomeViewModel.this.tasks.getValue());

                rebuildLists();

                publish();
            }
        };

        this.saveTask.execute();
    }

    /**
     * Only gets the LiveData objects in the background; the records themselves arrive later
     * through the observers.
     */
    private static class LoadTask extends AsyncTask
    {
        private DataRepository repository;

        public class LoadResult
        {
            LiveData<List<PlanRecord>> plansData;
            LiveData<List<TaskRecord>> tasksData;

            public LoadResult(LiveData<List<PlanRecord>> plans, LiveData<List<TaskRecord>> tasks)
            {
                this.plansData = plans;
                this.tasksData = tasks;
            }
        }

        public LoadTask(DataRepository repository)
        {
            this.repository = repository;
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            final LiveData<List<PlanRecord>> jobsData = repository.getPlans();
            final LiveData<List<TaskRecord>> tasksData = repository.getTasks();

            return new LoadResult(jobsData, tasksData);
        }
    }

    /**
     * Writes a snapshot of list orders, pending item states and deletions to the repository; it
     * returns null and reports no errors to the caller.
     */
    private static class SaveTask extends AsyncTask
    {
        private final DataRepository repository;

        private Context context;
        private List<PlanItem> plans;
        private List<TaskItem> tasks;
        private List<ListItem> nextOrders;
        private List<ListItem> laterOrders;
        private List<ListItem> removed;

        public SaveTask(Context context, DataRepository repository, List<PlanItem> plans, List<TaskItem> tasks, List<ListItem> nextOrders, List<ListItem> laterOrders, List<ListItem> removed)
        {
            this.context = context;

            this.repository = repository;

            this.plans = plans;
            this.tasks = tasks;
            this.nextOrders = nextOrders;
            this.laterOrders = laterOrders;
            this.removed = removed;
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // Holds the repository's monitor for the whole save, so it runs one after another with
            // any other code locking the same object.
            synchronized (this.repository)
            {
                // List orders are stored first, as they stood when the save started.
                if (this.nextOrders != null)
                    saveNextOrders(this.context, this.nextOrders);

                if (this.laterOrders != null)
                    saveLaterOrders(this.context, this.laterOrders);

                if (this.plans != null)
                    for (PlanItem plan : this.plans)
                    {
                        List<PlanItem.PlanJob> jobs = plan.getJobs();
                        if (jobs == null)
                            continue;

                        // Only jobs with pending state need writing; a plan with none is not
                        // loaded or saved.
                        List<PlanItem.PlanJob> pendingJobs = new ArrayList<>();

                        for (PlanItem.PlanJob j : jobs)
                            if (j.getState() != null)
                                pendingJobs.add(j);

                        if (pendingJobs.size() == 0)
                            continue;

                        long planId = plan.getId();

                        // The stored plan is loaded fresh and edited job by job by id; a plan that
                        // no longer exists is skipped.
                        PlanGson gson = this.repository.getPlanGson(planId);
                        if (gson == null)
                            continue;

                        for (PlanItem.PlanJob j : pendingJobs)
                        {
                            PlanItem.PlanJob.JobState state = j.getState();

                            for (PlanGson.PlanJob job : gson.jobs)
                                if (job.getId().equals(j.getId()))
                                {
                                    // Only attributes with a pending change are written; the rest
                                    // keep their stored values.
                                    if (state.doneDate != null)
                                        job.setDoneTime(state.doneDate.newValue);

                                    if (state.closed != null)
                                        job.setClose(state.closed.newValue);

                                    if (state.later != null)
                                        job.setLater(state.later.newValue);
                                }
                        }

                        // A failed plan save is logged and the loop goes on with the next plan.
                        try
                        {
                            this.repository.savePlan(gson);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                if (this.tasks != null)
                    for (TaskItem task : this.tasks)
                    {
                        TaskItem.TaskState state = task.getState();
                        if (state == null)
                            continue;

                        long taskId = task.getId();

                        // Tasks follow the plan rules: reload by id, write only pending
                        // attributes, and log any save failure.
                        TaskGson gson = this.repository.getTaskGson(taskId);
                        if (gson == null)
                            continue;

                        if (state.doneDate != null)
                            gson.setDone(state.doneDate.newValue);

                        if (state.closed != null)
                            gson.setClose(state.closed.newValue);

                        if (state.later != null)
                            gson.setLater(state.later.newValue);

                        try
                        {
                            this.repository.saveTask(gson);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                // Deletions run after all updates, so an item that was both edited and removed is
                // first saved and then deleted.
                if (this.removed != null)
                    for (ListItem item : this.removed)
                    {
                        if (item instanceof TaskItem)
                        {
                            TaskItem task = (TaskItem)item;

                            this.repository.deleteTask(task.getId());
                        }
                        else if (item instanceof PlanItem)
                        {
                            PlanItem plan = (PlanItem)item;

                            this.repository.deletePlan(plan.getId());
                        }
                    }
            }

            return null;
        }
    }
    /**
     * Returns null when nothing is stored or the stored JSON cannot be parsed.
     */
    public static String[] getNextOrders(Context context)
    {
        SharedPreferences data = context.getSharedPreferences("HomeViewModel", Context.MODE_PRIVATE);

        String orderData = data.getString("NextListOrders", null);
        if (orderData == null)
            return null;

        String[] orderedKeys = null;
        try
        {
            orderedKeys = AppUtils.JsonHelper.fromJson(orderData, String[].class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  orderedKeys;
    }

    /**
     * An empty list stores null, which SharedPreferences treats as removing the key, so
     * getNextOrders then returns null. apply writes to disk asynchronously.
     */
    private static void saveNextOrders(Context context, List<ListItem> orders)
    {
        String[] keys = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++)
            keys[i] = orders.get(i).key();

        SharedPreferences data = context.getSharedPreferences("HomeViewModel", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = keys.length > 0
                ? data.edit().putString("NextListOrders", AppUtils.JsonHelper.toJson(keys))
                : data.edit().putString("NextListOrders", null);

        editor.apply();
    }

    /**
     * Same as getNextOrders, for the later list's key.
     */
    public static String[] getLaterOrders(Context context)
    {
        SharedPreferences data = context.getSharedPreferences("HomeViewModel", Context.MODE_PRIVATE);

        String orderData = data.getString("LaterListOrders", null);
        if (orderData == null)
            return null;

        String[] orderedKeys = null;
        try
        {
            orderedKeys = AppUtils.JsonHelper.fromJson(orderData, String[].class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  orderedKeys;
    }

    /**
     * Same as saveNextOrders, for the later list's key.
     */
    private static void saveLaterOrders(Context context, List<ListItem> orders)
    {
        String[] keys = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++)
            keys[i] = orders.get(i).key();

        SharedPreferences data = context.getSharedPreferences("HomeViewModel", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = keys.length > 0
                ? data.edit().putString("LaterListOrders", AppUtils.JsonHelper.toJson(keys))
                : data.edit().putString("LaterListOrders", null);

        editor.apply();
    }

    /**
     * Wraps a plan record as a list entry, with one PlanJob per job record, kept in record order.
     */
    public static class PlanItem extends ListItem
    {
        private PlanRecord plan;
        private final List<PlanJob> jobs = new ArrayList<>();
        private final List<PlanJob> pendingJobs = new ArrayList<>();

        private PlanItem(PlanRecord plan)
        {
            this.plan = plan;

            List<JobRecord> jobs = plan.jobs;
            if (jobs != null)
                for (JobRecord job : jobs)
                {
                    PlanJob item = new PlanJob(this, job);

                    this.jobs.add(item);

                    if (!job.isDone() && !job.isLater())
                        this.pendingJobs.add(item);
                }
        }

        /**
         * planKey(7) gives "plan.7", which never matches taskKey(7), "task.7".
         */
        public static String planKey(long planId)
        {
            return ("plan." + planId);
        }

        @Override
        public String key()
        {
            return planKey(this.getId());
        }

        public Long getId()
        {
            return this.plan.plan.getId();
        }

        public String getTitle()
        {
            return this.plan.plan.getTitle();
        }

        public String getNote()
        {
            return this.plan.plan.getNote();
        }

        public ColorStyle getType()
        {
            // valueOf throws for a null or unknown name, and either case gives null.
            try
            {
                return ColorStyle.valueOf(this.plan.plan.getType());
            }
            catch (Exception e)
            {
                return null;
            }
        }

        /**
         * Parses the stored start date with Constants.DateFormatter; missing or unparsable text
         * gives null.
         */
        public LocalDate getStartTime()
        {
            String text = this.plan.plan.getStartTime();
            if (text == null)
                return null;

            try
            {
                return LocalDate.from(Constants.DateFormatter.parse((CharSequence) text));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return null;
            }
        }

        /**
         * Same parsing rules as getStartTime.
         */
        public LocalDate getEndTime()
        {
            String text = this.plan.plan.getEndTime();
            if (text == null)
                return null;

            try
            {
                return LocalDate.from(Constants.DateFormatter.parse((CharSequence) text));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return null;
            }
        }

        // The next list's job value unit.
        public String getValueUnit()
        {
            return this.plan.plan.getDescription();
        }

        public List<PlanJob> getJobs()
        {
            return this.jobs;
        }

        /**
         * Picks, among jobs that are neither done nor later, the one with the largest position; on
         * a tie the earlier job in the list wins. For positions 1, 3 and 2, it returns the job at
         * 3; it returns null when every job is done or later.
         */
        public PlanJob getNextJob()
        {
            PlanJob result = null;

            for (PlanJob item : this.jobs)
                if (!item.isDone() && !item.isLater())
                    if (result == null || result.getPosition() < item.getPosition())
                        result = item;

            return result;
        }

        /**
         * Wraps one job record with a link to its plan and an optional pending JobState, which the
         * getters read before the record.
         */
        public static class PlanJob
        {
            private PlanItem plan;
            private JobRecord job;

            private JobState state;

            private PlanJob(PlanItem plan, JobRecord job)
            {
                this.job = job;
                this.plan = plan;
            }

            private void setState(JobState state)
            {
                this.state = state;
            }

            private JobState getState()
            {
                return this.state;
            }

            private PlanItem getPlan()
            {
                return this.plan;
            }

            public Long getId()
            {
                return this.job.getId();
            }

            public String getName()
            {
                return this.job.getName();
            }

            public int getPosition()
            {
                return this.job.getPosition();
            }

            /**
             * Any exception while building the number gives zero.
             */
            public BigDecimal getEstimate()
            {
                BigDecimal result = BigDecimal.ZERO;
                try
                {
                    result = new BigDecimal(this.job.getEstimate());
                }
                catch (Exception e) { /* ignore */ }

                return result;
            }

            public boolean isDone()
            {
                // A pending done-date change decides alone: a non-null new date means done, and a
                // null one means not done, whatever the record says.
                return this.state != null && this.state.doneDate != null
                        ? this.state.doneDate.newValue != null
                        : this.job.isDone();
            }

            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                PlanJob planJob = (PlanJob)o;
                // Only job ids are compared, not the owning plan, and a null id never matches.
                return getId() != null && Objects.equals(getId(), planJob.getId());
            }

            /**
             * Returns the pending date when one is set, even null; otherwise it parses the
             * record's done time, and any failure gives null.
             */
            public Date getDoneDate()
            {
                if (this.state != null && this.state.doneDate != null)
                    return this.state.doneDate.newValue;

                try
                {
                    return Constants.TimestampFormat.parse(this.job.getDoneTime());
                }
                catch (Exception ignored)
                {
                    return null;
                }
            }

            /**
             * A pending closed change overrides the record's flag.
             */
            public boolean isClosed()
            {
                if (this.state != null && this.state.closed != null)
                    return this.state.closed.newValue;

                return this.job.isClosed();
            }

            public boolean isLater()
            {
                if (this.state != null && this.state.later != null)
                    return this.state.later.newValue;

                return this.job.isLater();
            }

            public long getTimestamp()
            {
                return this.job.getTimestamp();
            }

            // The next list's value.
            public BigDecimal getValue()
            {
                // Null when the record has no amount; otherwise the estimate, which falls back to
                // zero.
                return this.job.getAmount() == null ? null : getEstimate();
            }

            /** Time spent on the job, in milliseconds. */
            public long getConsumptionMillis()
            {
                return this.job.consumeTime;
            }

            /**
             * Pending edits for one job; a null field means that attribute is unchanged.
             */
            private static class JobState
            {
                private Change<Date> doneDate;
                private Change<Boolean> closed;
                private Change<Boolean> later;
            }
        }
    }

    /**
     * Wraps a task record as a list entry; a pending TaskState overrides the record's values until
     * a save writes them.
     */
    public static class TaskItem extends ListItem
    {
        private TaskRecord task;

        private TaskState state;

        private TaskItem(TaskRecord task)
        {
            this.task = task;
        }

        public static String taskKey(long taskId)
        {
            return ("task." + taskId);
        }

        private void setState(TaskState state)
        {
            this.state = state;
        }

        private TaskState getState()
        {
            return this.state;
        }

        @Override
        public String key()
        {
            return taskKey(this.getId());
        }

        public Long getId()
        {
            return this.task.getId();
        }

        public String getTitle()
        {
            return this.task.getTitle();
        }

        public boolean isDone()
        {
            // A pending done-date change decides alone: a non-null new date means done.
            return this.state != null && this.state.doneDate != null
                    ? this.state.doneDate.newValue != null
                    : this.task.isDone();
        }

        /**
         * The pending date wins, even if null; a missing record time returns null without parsing,
         * and a parse failure also gives null.
         */
        public Date getDoneDate()
        {
            if (this.state != null && this.state.doneDate != null)
                return this.state.doneDate.newValue;

            String text = this.task.getDoneTime();
            if (text == null)
                return null;

            try
            {
                return Constants.TimestampFormat.parse(text);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public boolean isClosed()
        {
            if (this.state != null && this.state.closed != null)
                return this.state.closed.newValue;

            return this.task.isClosed();
        }

        public boolean isLater()
        {
            if (this.state != null && this.state.later != null)
                return this.state.later.newValue;

            return this.task.isLater();
        }

        public ColorStyle getKind()
        {
            // valueOf throws for a null or unknown kind name, which gives null.
            try
            {
                return ColorStyle.valueOf(this.task.getKind());
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public Uri getImageUri()
        {
            // A missing image string gives null rather than an empty Uri.
            return this.task.getImageUri() == null ? null : Uri.parse(this.task.getImageUri());
        }

        public long getUpdated()
        {
            return this.task.getUpdated();
        }

        /** Time spent on the task, in milliseconds. */
        public long getConsumptionMillis()
        {
            return this.task.consumeTime;
        }

        /**
         * Pending edits for one task; a null field means that attribute is unchanged and the
         * record's value applies.
         */
        private static class TaskState
        {
            private Change<Date> doneDate;
            private Change<Boolean> closed;
            private Change<Boolean> later;
        }
    }
}
