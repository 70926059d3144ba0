/*
 * Holds one plan's state for the UI, with data flowing from summary to plan to task items. setPlan
 * picks or creates the user and observes the plan summary. Each summary reloads the full Plan on
 * the IO dispatcher into planLiveData. planObserver then subscribes once per task id and rebuilds
 * itemsLiveData, while itemObserver merges single task changes back into that set. Tasks held by a
 * pending DeleteTaskSimulation stay hidden and only get their stored copy refreshed. myUserRepo is
 * set only by setPlan, so the plan, item and most write paths need setPlan to run first.
 */
package app.arrange.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.view.SimulationManager
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.User
import app.model.color.MaterialColor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import java.time.LocalDate

class PlanViewModel : ViewModel() {

    /**
     * Set by setPlan; the isInitialized checks here guard against binding twice and let onCleared
     * run before any binding.
     */
    lateinit var summaryLiveData: LiveData<PlanSummary>
        private set

    val planLiveData = MutableLiveData<Plan>()

    val itsLiveData: LiveData<Plan> get() = planLiveData

    /**
     * Insertion-ordered set of visible task summaries; planObserver replaces it whole, while
     * itemObserver and DeleteTaskSimulation change the current instance in place.
     */
    val itemsLiveData = MutableLiveData<MutableSet<TaskSummary>>()

    /**
     * Checked for null in summaryObserver, so the day-period job starts only while no period is
     * stored.
     */
    val periodLiveData: MutableLiveData<DayPeriod> = MutableLiveData()

    val repository: UserRepository by inject(UserRepository::class.java)

    /**
     * Session repository captured in setPlan after any user switch; being lateinit, reading it
     * before setPlan throws.
     */
    private lateinit var myUserRepo: ArrangeRepository

    /**
     * Plan id of the first setPlan call; a later call with another id is rejected.
     */
    private var boundPlanId: Long? = null

    val simulationManager = SimulationManager()

    private val summaryObserver: Observer<PlanSummary?> = Observer {
        if (it != null) {
            // Posted rather than set because this runs on an IO thread; a null plan from getPlan
            // leaves planLiveData unchanged.
            viewModelScope.launch(Dispatchers.IO) {
                myUserRepo.getPlan(it.id)?.let { plan ->
                    planLiveData.postValue(plan)
                }
            }
            // The check happens on every summary, so another job can start if a second summary
            // arrives before a period has been stored.
            if (periodLiveData.value == null) {
                viewModelScope.launch(Dispatchers.IO) {
                    PlanSummaryDayPeriod(PlanViewModelWatchers(this@PlanViewModel), it).run()
                }
            }
        }
    }

    /**
     * Only tasks listed by the currently loaded plan are merged; updates for other ids are
     * dropped.
     */
    private val itemObserver = Observer<TaskSummary?> {
        if (it != null) {
            val plan = planLiveData.value
            if (plan != null && plan.items.contains(it.id)) {
                // A task held by a pending delete keeps only its newest copy in the simulation, so
                // undoing restores the latest version.
                for (simulation in simulationManager.simulations) {
                    if (simulation is DeleteTaskSimulation) {
                        if (simulation.item.id == it.id) {
                            simulation.item = it
                            return@Observer
                        }
                    }
                }
                // Reuses the current set instance when there is one, so observers get that same
                // object again.
                val set = itemsLiveData.value ?: LinkedHashSet()
                // Remove first: a changed summary isn't equal to its older copy (data class), so
                // the older one goes by id; this stores the newer one and moves it to the end.
                set.removeAll { old -> old.id == it.id }
                set.add(it)
                itemsLiveData.postValue(set)
            }
        }
    }

    /**
     * One task LiveData per id, each observed forever by itemObserver; the observers are removed
     * only in onCleared, even for tasks later dropped from the plan.
     */
    private val itemLiveDataCache = mutableMapOf<Long, LiveData<TaskSummary>>()

    // Rebuilds the item set from the plan's tasks; tasks held by a pending delete stay out of it.
    private val planObserver: Observer<Plan> = Observer {
        val set = LinkedHashSet<TaskSummary>()
        loop@ for (taskId in it.items) {
            val itemId = taskId.toLong()
            // The first time an id is seen, its LiveData is created and subscribed; later plan
            // updates reuse it, so each id gets a single observer.
            val itemLiveData = itemLiveDataCache[itemId]
                ?: myUserRepo.observeTask(itemId).also { liveData ->
                    itemLiveDataCache[itemId] = liveData
                    liveData.observeForever(itemObserver)
                }
            // If the task LiveData has no value yet, the task is skipped here and added later when
            // itemObserver receives it.
            val itemValue = itemLiveData.value
            if (itemValue != null && itemValue.id == itemId) {
                for (simulation in simulationManager.simulations) {
                    if (simulation is DeleteTaskSimulation) {
                        if (simulation.item.id == itemId) {
                            simulation.item = itemValue
                            continue@loop
                        }
                    }
                }
                set.add(itemValue) // new or changed
            }
        }
        // Replacing the whole set drops the summaries of tasks no longer in the plan.
        itemsLiveData.postValue(set)
    }

    init {
        // observeForever has no lifecycle owner, so onCleared must remove this observer
        // explicitly.
        planLiveData.observeForever(planObserver)
        // Set synchronously so readers find an empty set before the first plan arrives.
        itemsLiveData.value = LinkedHashSet()
    }

    /**
     * Detaches all three kinds of forever observer this class attaches; summaryLiveData is checked
     * first because setPlan may never have run.
     */
    override fun onCleared() {
        if (::summaryLiveData.isInitialized) {
            summaryLiveData.removeObserver(summaryObserver)
        }
        itemLiveDataCache.forEach {
            it.value.removeObserver(itemObserver)
        }
        planLiveData.removeObserver(planObserver)
    }

    /**
     * Linear search over all users for an exact identity match; returns null when none matches,
     * and the first match if there are several.
     */
    fun findUser(userIdentity: String): User? {
        return repository.listUsers().find {
            it.identity == userIdentity
        }
    }

    /**
     * Binds the model to one plan for the given user identity. A repeat call with the same id does
     * nothing, and another id throws. If the current user (or no user) differs from the identity,
     * it switches to an existing user with it, or creates one with the identity as both arguments
     * and switches to that. If none can be found or created, it throws.
     */
    fun setPlan(planId: Long, userIdentity: String) {
        if (::summaryLiveData.isInitialized) {
            if (boundPlanId != planId) {
                throw IllegalArgumentException("setPlan once only")
            }
            return
        }
        if (!::myUserRepo.isInitialized) {
            if (repository.currentUser()?.identity != userIdentity) {
                val userLoginUser = findUser(userIdentity)
                var any = false
                when {
                    userLoginUser != null -> {
                        any = true
                        repository.switchUser(userLoginUser)
                    }
                    // A true result from createUser leads to a second lookup, which fetches the
                    // User object to switch to.
                    repository.createUser(userIdentity, userIdentity) -> {
                        val newLoginUser = findUser(userIdentity)
                        if (newLoginUser != null) {
                            any = true
                            repository.switchUser(newLoginUser)
                        }
                    }
                }
                if (!any) {
                    throw RuntimeException("setPlan: user not found")
                }
            }
            // Read after any switch, so the session belongs to the chosen user; a null session
            // throws here.
            myUserRepo = repository.session!!
        }
        val data = myUserRepo.observePlan(planId)
        if (::summaryLiveData.isInitialized) {
            summaryLiveData.removeObserver(summaryObserver)
        }
        summaryLiveData = data
        boundPlanId = planId
        // If the LiveData already holds a value, observeForever delivers it at once, so both
        // fields are assigned before subscribing.
        data.observeForever(summaryObserver)
    }

    fun requireUserRepo(): ArrangeRepository = myUserRepo

    /**
     * Does nothing until a plan is loaded; PlanUpdate receives the plan as it is at call time.
     */
    fun updatePlan(name: String, style: MaterialColor, range: Pair<LocalDate?, LocalDate?>?) {
        val plan = planLiveData.value ?: return
        viewModelScope.launch(Dispatchers.IO) { PlanUpdate(this@PlanViewModel, plan, name, style, range).run() }
    }

    /**
     * Uses the plan passed in, which need not be the one in planLiveData.
     */
    fun setPlanOrders(plan: Plan, orders: List<Long>) {
        viewModelScope.launch(Dispatchers.IO) { SetPlanOrders(this@PlanViewModel, plan, orders).run() }
    }

    /**
     * Does nothing until a plan is loaded; the write uses that plan's id as captured now.
     */
    fun setWeights(weights: List<Pair<Long, Double>>?, unit: String, weight: Double?) {
        planLiveData.value?.let { plan ->
            // not viewModelScope: a task editor writes its weight as its view goes, after a closing activity cleared this model
            kotlinx.coroutines.GlobalScope.launch(Dispatchers.IO) {
                myUserRepo.updatePlanValues(plan.id, weights, unit, weight)
            }
        }
    }

    /**
     * Loads the task fresh, applies onTask to it, then saves it; a missing task skips both. It
     * goes through repository.session at run time instead of myUserRepo. The (Task) -> Unit
     * actions in this package fit onTask.
     */
    fun asyncUpdateTask(item: TaskSummary, onTask: Task.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val repo = repository
            repo.session!!.getTask(item.id)?.also {
                onTask.invoke(it)
                repo.session!!.saveTask(it)
            }
        }
    }

    /**
     * Adds the task to the loaded plan at position order. A weight is stored only when addTask
     * returns a positive id, and it keeps the plan's current unit and weight. Without a loaded
     * plan, nothing is written and a non-fatal exception is sent to Crashlytics.
     */
    fun createTask(content: String, style: MaterialColor, done: Boolean, order: Int = 0, weight: Double? = null) {
        val plan = planLiveData.value
        if (plan != null) {
            viewModelScope.launch(Dispatchers.IO) {
                val newItem = Task(
                    0, content, style, null, false, null, done, null, null
                )
                val newTaskId = myUserRepo.addTask(newItem, "plan", plan.id, order)
                if (weight != null && newTaskId > 0) {
                    myUserRepo.updatePlanValues(plan.id, listOf(newTaskId to weight), plan.unit, plan.weight)
                }
                Unit
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("createTask but plan not found"))
        }
    }

    /**
     * Undoable delete of one task. onStart hides its summary from itemsLiveData, onFinish puts it
     * back, and onCommit deletes the task from the repository. The summary is taken from the
     * current set by id when the simulation is built.
     */
    inner class DeleteTaskSimulation(
        taskId: Long, manager: SimulationManager
    ) : SimulationManager.Simulation(manager) {

        /**
         * Replaced by itemObserver and planObserver with newer summaries while this simulation is
         * in simulationManager.simulations.
         */
        lateinit var item: TaskSummary

        init {
            itemsLiveData.value?.let {
                it.find { one ->
                    one.id == taskId
                }?.also { one ->
                    item = one
                }
            }
        }

        override fun onCommit() {
            viewModelScope.launch(Dispatchers.IO) {
                // Reloads the full task by id; if it is already gone, both the delete and the
                // widget refresh are skipped.
                myUserRepo.getTask(item.id)?.let {
                    synchronized(myUserRepo) {
                        myUserRepo.deleteTask(it)
                    }
                    myUserRepo.refreshWidgets()
                }
            }
        }

        /**
         * Restores by equality and throws if there is no set or an equal summary is already in it;
         * setValue requires the main thread.
         */
        override fun onFinish() {
            itemsLiveData.value?.let {
                if (!it.contains(item)) {
                    it.add(item)
                    itemsLiveData.value = it
                    return
                }
            }
            throw RuntimeException("revert target already in list")
        }

        /**
         * Removal uses equality with item; with no set it returns quietly, and if no equal summary
         * is found it throws.
         */
        override fun onStart() {
            val set = itemsLiveData.value ?: return
            if (!set.remove(item)) {
                throw RuntimeException("target not found")
            }
            itemsLiveData.value = set
        }
    }
}
