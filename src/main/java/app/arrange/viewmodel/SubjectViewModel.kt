/*
 * Keeps the item list of one subject in view-model state and turns edits into background
 * repository calls. Once setSubject binds a user session, each change to the subject summary
 * reloads the full Subject, and the subject observer expands it into itemsLiveData by attaching
 * cached task and plan summaries. Task and plan LiveData are opened lazily, one per id. Each kind
 * shares one observer, which patches single items in place as their summaries change. Pending
 * deletes are modelled as simulations in manager: while one is active, its item is kept out of the
 * list and updates for it are routed into the simulation instead.
 */
package app.arrange.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.SubjectItem
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.definitions.User
import app.it23.arrange.view.SimulationManager
import app.model.color.MaterialColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class SubjectViewModel : ViewModel() {

    /**
     * Holds the full Subject. subjectLiveData and subject return this same object, so observing
     * any of the three sees the same values.
     */
    val itsLiveData: MutableLiveData<Subject> = MutableLiveData<Subject>()
    val subjectLiveData get() = itsLiveData
    val subject get() = itsLiveData
    /**
     * Starts as an empty set so the observers can modify it before the first subject arrives.
     * mutableSetOf keeps insertion order, so removing and re-adding an item moves it to the end.
     */
    val itemsLiveData: MutableLiveData<MutableSet<SubjectItem>> =
        MutableLiveData<MutableSet<SubjectItem>>().apply { value = mutableSetOf() }

    private val userSource: UserRepository by inject(UserRepository::class.java)

    /**
     * Rebuilds the visible set from scratch on every Subject emission. Summaries come from the
     * cached per-id LiveData. If a summary has not loaded yet, the item stays unsynced and is left
     * out; the task or plan observer adds it once its summary arrives.
     */
    private val subjectObserver: Observer<Subject> = Observer { subject ->
        val set = mutableSetOf<SubjectItem>()
        items@ for (item in subject.items) {
            val isTask = item is TaskSubItem
            if (isTask) {
                val taskId = (item as TaskSubItem).taskId
                val summary = getTaskLiveData(taskId).value
                if (summary != null && summary.id == taskId) {
                    item.task = summary
                }
            } else if (item is PlanSubItem) {
                val planId = (item as PlanSubItem).planId
                // Opens each plan's LiveData once and registers planObserver on it. Later
                // emissions go through that observer rather than this loop.
                val planLiveData = planLiveDatas.getOrPut(planId) {
                    myUserRepo.observePlan(planId).also { it.observeForever(planObserver) }
                }
                planLiveData.value?.let { planSummary ->
                    item.plan = planSummary
                    // The suggested task is looked up through the same task cache, so its later
                    // updates also reach taskObserver.
                    val suggestId = planSummary.suggestTaskID
                    if (suggestId != null) {
                        val taskSummary = getTaskLiveData(suggestId).value
                        if (taskSummary != null) item.suggestTask = taskSummary
                    }
                }
            }

            // 加入到 items
            if (isSynced(item)) {
                // An item whose delete is being simulated is not shown. Its fresh summary is
                // handed to the simulation so that a revert puts back current data; for plans the
                // whole item object is replaced.
                for (simulation in manager.simulations) {
                    when (simulation) {
                        is TaskSimulateDelete -> if (isTask && simulation.item.taskId == (item as TaskSubItem).taskId) {
                            simulation.item.task = item.task
                            continue@items
                        }
                        is PlanSimulateDelete -> if (item is PlanSubItem && simulation.item.planId == item.planId) {
                            simulation.item = item
                            continue@items
                        }
                    }
                }

                println("list add: $item")
                set.add(item)
            }
        }
        // Assigning value requires the main thread, which is where LiveData delivers observer
        // callbacks.
        itemsLiveData.value = set
    }
    
    /**
     * An item is ready to show only when its attached summaries match its ids. Example: a
     * PlanSubItem with planId 5 whose plan has id 5 and suggestTaskID null is synced only if
     * suggestTask is also null.
     */
    private fun isSynced(item: SubjectItem): Boolean {
        return when (item) {
            is TaskSubItem -> item.taskId == item.task?.id
            is PlanSubItem -> item.planId == item.plan?.id && (item.plan?.suggestTaskID == item.suggestTask?.id)
        }
    }

    /**
     * Set by setSubject. Every repository call below reads it, so none may run before setSubject,
     * or the lateinit access throws.
     */
    private lateinit var myUserRepo: ArrangeRepository
    fun getUserRepo() = myUserRepo

    private lateinit var summaryLiveData: LiveData<SubjectSummary>

    /**
     * Holds the pending delete simulations that the observers check before touching the list.
     */
    val manager = SimulationManager()

    init {
        // Registered at construction so that the first Subject posted by summaryObserver is
        // expanded right away.
        itsLiveData.observeForever(subjectObserver)
    }

    /**
     * Each summary change reloads the full Subject on the IO dispatcher and posts it. postValue
     * hands it to the main thread, where subjectObserver rebuilds the list. A null summary or a
     * missing subject leaves the current value.
     */
    private val summaryObserver: Observer<SubjectSummary?> = Observer {
        if (it != null) viewModelScope.launch(Dispatchers.IO) {
            myUserRepo.getSubject(it.id)?.let { subject -> itsLiveData.postValue(subject) }
        }
    }

    /**
     * Binds this view model to one subject of the given user, switching to (or creating) that user
     * first, as PlanViewModel.setPlan does. Later calls keep the first subject.
     */
    fun setSubject(subjectId: Long, userIdentity: String) {
        if (::summaryLiveData.isInitialized) return
        // Runs only when the identity differs from the current user. A missing user is created,
        // with the identity passed for both arguments, and then looked up again; if that still
        // fails, setSubject throws.
        if (userSource.currentUser()?.identity != userIdentity) {
            val user = findUser(userIdentity)
                ?: if (userSource.createUser(userIdentity, userIdentity)) findUser(userIdentity) else null
            userSource.switchUser(user ?: throw RuntimeException("setSubject: user not found"))
        }
        // session is read after any switch, so the repository belongs to the requested user. The
        // !! throws if no session is open.
        myUserRepo = userSource.session!!
        summaryLiveData = myUserRepo.observeSubject(subjectId)
        summaryLiveData.observeForever(summaryObserver)
    }

    /** Stores the subject's items in the given order, off the main thread. */
    fun setOrders(orders: List<SubjectItem>) {
        viewModelScope.launch(Dispatchers.IO) { SubjectSetOrders(this@SubjectViewModel, orders).run() }
    }

    /**
     * Holds one LiveData per plan id, opened by subjectObserver and kept until onCleared removes
     * the observer.
     */
    private val planLiveDatas: MutableMap<Long, LiveData<PlanSummary>> = mutableMapOf()
    /**
     * Applies a plan update to the first matching item. If a pending delete simulation holds the
     * plan, it takes the update and handling stops, so the hidden item is not put back into the
     * list.
     */
    private val planObserver: Observer<PlanSummary?> = Observer { plan ->
        val sum = plan ?: return@Observer
        val subject = itsLiveData.value ?: return@Observer
        val items = itemsLiveData.value ?: mutableSetOf()
        for (simulation in manager.simulations) {
            if (simulation is PlanSimulateDelete && simulation.item.planId == sum.id) {
                simulation.item.plan = plan
                return@Observer
            }
        }
        subject.items.forEach item@{ item ->
            if (item !is PlanSubItem) return@item
            if (item.planId == sum.id) {
                item.plan = plan
            } else return@item
            // If the suggested task changed, the new one is taken from the task cache. If it is
            // not loaded yet, the item stays unsynced until taskObserver fills it in.
            if (item.suggestTask?.id != plan.suggestTaskID) {
                if (plan.suggestTaskID == null) {
                    item.suggestTask = null
                } else {
                    val taskLiveData = getTaskLiveData(plan.suggestTaskID!!)
                    taskLiveData.value?.let { task -> item.suggestTask = task }
                }
            }

            // Removing and re-adding publishes the updated item. It also adds the item if it was
            // left out earlier for being unsynced.
            if (isSynced(item)) {
                println("list remove and add: $item")
                items.remove(item)
                items.add(item)
                itemsLiveData.value = items
            }
            // Only the first item with this plan id is updated.
            return@Observer
        }
    }

    private val taskLiveDatas = mutableMapOf<Long, LiveData<TaskSummary>>()
    /**
     * Opens at most one LiveData per task id and attaches taskObserver once. The returned value
     * may still be null right after opening.
     */
    private fun getTaskLiveData(id: Long): LiveData<TaskSummary> {
        return taskLiveDatas.getOrPut(id) {
            myUserRepo.observeTask(id).also { it.observeForever(taskObserver) }
        }
    }

    /**
     * Routes a task update first to a pending delete simulation that owns the task, directly or as
     * a plan's suggestion. Otherwise it goes to the first item holding it as its task or suggested
     * task. Unlike planObserver, the list is republished even when the item stays unsynced.
     */
    private val taskObserver: Observer<TaskSummary?> = Observer {
        val task = it ?: return@Observer
        val subject = itsLiveData.value ?: return@Observer
        val items = itemsLiveData.value ?: mutableSetOf()
        for (simulation in manager.simulations) {
            when (simulation) {
                is TaskSimulateDelete -> if (simulation.item.taskId == task.id) {
                    simulation.item.task = task
                    return@Observer
                }
                is PlanSimulateDelete -> if (simulation.item.suggestTask?.id == task.id) {
                    simulation.item.suggestTask = task
                    return@Observer
                }
            }
        }
        subject.items.forEach { item ->
            if (item is TaskSubItem) {
                if (item.taskId == task.id) {
                    item.task = task
                    if (isSynced(item)) {
                        println("list remove and add: $item")
                        items.remove(item)
                        items.add(item)
                    }
                    itemsLiveData.value = items
                    return@Observer
                }
            }
            if (item is PlanSubItem) {
                if (item.plan?.suggestTaskID == task.id) {
                    item.suggestTask = task
                    if (isSynced(item)) {
                        println("list remove and add: $item")
                        items.remove(item)
                        items.add(item)
                    }
                    itemsLiveData.value = items
                    return@Observer
                }
            }
        }
        return@Observer
    }

    /**
     * Detaches every observeForever registration made here, since those observers are not tied to
     * any lifecycle.
     */
    override fun onCleared() {
        summaryLiveData.removeObserver(summaryObserver)
        itsLiveData.removeObserver(subjectObserver)
        for (entry in taskLiveDatas) {
            entry.value.removeObserver(taskObserver)
        }
        for (entry in planLiveDatas) {
            entry.value.removeObserver(planObserver)
        }
    }

    /**
     * Loads the full Task by the summary's id, lets block edit it and saves it, all on the IO
     * dispatcher. A task no longer in storage is skipped without calling block.
     */
    fun asyncUpdateTask(target: TaskSummary, block: (task2: Task) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val repo = myUserRepo
            repo.getTask(target.id)?.run {
                block(this)
                repo.saveTask(this)
            }
        }
    }

    fun createTask(content: String, style: MaterialColor, useCheckBox: Boolean, index: Int) {
        itsLiveData.value?.run {
            viewModelScope.launch(Dispatchers.IO) {
                val newItem = Task(0L, content, style, null, false, null, useCheckBox, null, null)
                // id here is the Subject's own id, taken from the run receiver.
                myUserRepo.addTask(newItem, "subject", id, index)
            }
        }
    }

    fun doneTask(task: TaskSummary, time: Date) {
        println("doneTask with content: ${task.content} time: $time")
        asyncUpdateTask(task) { it.doneTime = time }
    }

    fun createPlan(content: String, style: MaterialColor, alsoCreateTask: Boolean, index: Int) {
        println("createPlan: $content style: $style alsoCreateTask: $alsoCreateTask")
        val subject = itsLiveData.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val plan = Plan(0L, content, style, ArrayList(), 0L, 0L)
            // The plan is added first because the task needs the returned plan id as its parent.
            // The task copies the plan's content and style and has no checkbox.
            val planId = myUserRepo.addPlanToSubject(plan, subject, index)
            if (alsoCreateTask) {
                val task = Task(0L, content, style, null, false, null, false, null, null)
                myUserRepo.addTask(task, "plan", planId)
            }
        }
    }

    /**
     * Simulates deleting a task item: onStart hides it from the list, onFinish puts it back, and
     * onCommit deletes it from storage.
     */
    inner class TaskSimulateDelete(taskId: Long, manager: SimulationManager) :
        SimulationManager.Simulation(manager) {
        lateinit var item: TaskSubItem

        init {
            // find the item
            itemsLiveData.value?.let { items ->
                for (rawItem in items) {
                    if (rawItem is TaskSubItem) {
                        if (rawItem.taskId == taskId) {
                            item = rawItem
                            break
                        }
                    }
                }
            }
        }

        override fun onCommit() {
            viewModelScope.launch(Dispatchers.IO) {
                val repo = myUserRepo
                // A task already gone from storage is skipped.
                repo.getTask(item.taskId)?.let {
                    // The delete runs while holding the repository's monitor.
                    // The widgets are refreshed after the lock is released.
                    synchronized(repo) {
                        repo.deleteTask(it)
                    }
                    repo.refreshWidgets()
                }
            }
        }

        override fun onFinish() {
            val items = itemsLiveData.value
            // Reverting expects the item to be absent; finding it already present throws.
            if (items != null && !items.contains(item)) items.add(item) else {
                throw RuntimeException("revert target already in list")
            }
            itemsLiveData.value = items
        }

        override fun onStart() {
            val items = itemsLiveData.value ?: return
            // Starting requires the item to be visible; otherwise this throws.
            if (!items.remove(item)) {
                throw RuntimeException("target not found")
            }
            itemsLiveData.value = items
        }
    }

    /**
     * Returns the first listed user with this identity, or null.
     */
    fun findUser(userIdentity: String): User? {
        userSource.listUsers().forEach { if (it.identity == userIdentity) return it }
        return null
    }

    /**
     * Plan counterpart of TaskSimulateDelete. Construction fails with IllegalArgumentException
     * when no visible item has the plan id.
     */
    inner class PlanSimulateDelete(planId: Long, manager: SimulationManager) :
        SimulationManager.Simulation(manager) {
        lateinit var item: PlanSubItem

        init {
            // find the item
            itemsLiveData.value?.let { items ->
                for (rawItem in items) {
                    if (rawItem is PlanSubItem) {
                        if (rawItem.planId == planId) {
                            item = rawItem
                            break
                        }
                    }
                }
            }
            if (!::item.isInitialized) throw IllegalArgumentException("target not found")
        }

        override fun onStart() {
            val items = itemsLiveData.value ?: return
            if (!items.remove(item)) {
                throw RuntimeException("item not found to simulate")
            }
            itemsLiveData.value = items
        }

        override fun onFinish() {
            val items = itemsLiveData.value
            if (items != null && !items.contains(item)) items.add(item) else {
                throw RuntimeException("revert item already in list")
            }
            itemsLiveData.value = items
        }

        override fun onCommit() {
            viewModelScope.launch(Dispatchers.IO) {
                val repo = myUserRepo
                repo.getPlan(item.planId)?.let {
                    // Deletion holds the repository's monitor, as in TaskSimulateDelete, and
                    // widgets refresh after it is released.
                    synchronized(repo) {
                        repo.deletePlan(it)
                    }
                    repo.refreshWidgets()
                }
            }
        }

    }

    /**
     * Clears the done time of each task in this subject that was done within the given days,
     * including tasks inside its plans.
     */
    fun resetTasks(begin: LocalDate, end: LocalDate) {
        val subject = itsLiveData.value ?: return
        val repo = myUserRepo
        // Example: with begin and end on the same day, the window runs from that midnight to the
        // next one, a full day in the system zone.
        val beginDate = Date.from(begin.atStartOfDay(ZoneId.systemDefault()).toInstant())
        // end is the period's last day, counted in: the bound is the start of the day after it
        val endDate = Date.from(end.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant())
        GlobalScope.launch(Dispatchers.IO) {
            // The profile lookup and the done-task query run while holding the repository's
            // monitor, the same lock the delete commits use.
            val tasks = synchronized(repo) {
                val userData = checkNotNull(repo.getProfile())
                userData.database.taskDao().findDoneBetween(beginDate.time, endDate.time)
            }.toMutableList()
            val allTasks = mutableListOf<Long>()
            // Collects the ids of direct task items and of every task listed in each plan, loading
            // each plan from storage.
            subject.items.forEach {
                when (it) {
                    is TaskSubItem -> allTasks.add(it.taskId)
                    is PlanSubItem -> repo.getPlan(it.planId)?.items?.forEach { id ->
                        allTasks.add(id)
                    }
                }
            }
            // only reset the done tasks that belong to this subject
            tasks.forEach { task: TaskSummary ->
                if (allTasks.contains(task.id)) {
                    // Each update is launched separately on viewModelScope and reloads the task
                    // before saving it.
                    asyncUpdateTask(task) { t -> t.doneTime = null }
                }
            }
        }
    }
}
