package app.arrange.viewmodel

import androidx.lifecycle.LiveData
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
import g.a.a.a.w0.m.o1.c
import j.a.b0
import k.q.f0
import k.q.v
import k.q.w
import l.c.b.l.d

/**
 * Shows one plan's tasks; a task held by a pending DeleteTaskSimulation stays out of the shown set
 * until it is restored.
 */
class PlanViewModel : f0() {

    lateinit var summaryLiveData: LiveData<PlanSummary>
        private set

    private val planLiveData = v<Plan>()

    private val itemsLiveData = v<MutableSet<TaskSummary>>()

    val dayPeriodLiveData: v<DayPeriod> = v()

    val repository: UserRepository by p.b.d.b_2.a(UserRepository::class.java, null, null, 6)

    private lateinit var myUserRepo: ArrangeRepository

    val simulationManager = SimulationManager()

    /**
     * Each summary reloads the plan by id; the day period loads only while none is held, so a
     * period already held is not overwritten.
     */
    private val summaryObserver: w<PlanSummary> = w {
        if (it != null) {
            c.m0(k.h.b.d.r(this), b0.b, null, { _, _ ->
                myUserRepo.getPlan(it.id)?.let { plan ->
                    planLiveData.j(plan)
                }
            }, 2, null)
            if (dayPeriodLiveData.d() == null) {
                c.m0(k.h.b.d.r(this), b0.b, null, { _, _ ->
                    myUserRepo.getDayPeriod(it.id)?.let { dayPeriod ->
                        dayPeriodLiveData.j(dayPeriod)
                    }
                }, 2, null)
            }
        }
    }

    /**
     * Only tasks of the loaded plan count. A task held by a pending delete updates the
     * simulation's copy and stays hidden.
     */
    private val itemObserver = w<TaskSummary> {
        if (it != null) {
            val plan = planLiveData.d()
            if (plan != null && plan.taskIds.contains(it.id)) {
                for (simulation in simulationManager.simulations) {
                    if (simulation is DeleteTaskSimulation) {
                        if (simulation.item.id == it.id) {
                            simulation.item = it
                            return@w
                        }
                    }
                }
                val set = itemsLiveData.d() ?: LinkedHashSet()
                // Remove first: adding an equal element to a LinkedHashSet keeps the old instance,
                // so this stores the newer one and moves it to the end.
                set.remove(it)
                set.add(it)
                itemsLiveData.j(set)
            }
        }
    }

    /**
     * One observation per task id, so itemObserver is attached once per task; b() detaches them
     * all.
     */
    private val itemLiveDataCache = mutableMapOf<Long, LiveData<TaskSummary>>()

    // Rebuilds the item set from the plan's tasks; tasks held by a pending delete stay out of it.
    private val planObserver: w<Plan> = w {
        val set = LinkedHashSet<TaskSummary>()
        loop@ for (taskId in it.taskIds) {
            val itemId = taskId.toLong()
            val itemLiveData = itemLiveDataCache[itemId]
                ?: myUserRepo.observeTask(itemId).also { liveData ->
                    itemLiveDataCache[itemId] = liveData
                    liveData.g(itemObserver)
                }
            val itemValue = itemLiveData.d()
            // Tasks with no value yet are skipped; itemObserver adds them when their value
            // arrives.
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
        itemsLiveData.j(set)
    }

    init {
        planLiveData.g(planObserver)
        itemsLiveData.l(LinkedHashSet())
    }

    override fun b() {
        summaryLiveData.k(summaryObserver)
        itemLiveDataCache.forEach {
            it.value.k(itemObserver)
        }
        planLiveData.k(planObserver)
    }

    fun findUser(userIdentity: String): User? {
        return repository.listUsers().find {
            it.identity == userIdentity
        }
    }

    /**
     * One plan per instance: a repeat call with the current plan id returns, and any other id
     * throws. Switches to or creates the user named by userIdentity, and throws if neither gives a
     * user.
     */
    fun setPlan(planId: Long, userIdentity: String) {
        if (::summaryLiveData.isInitialized) {
            if (summaryLiveData.d()?.id != planId) {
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
                    // A successful create counts only if the new user can then be found.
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
            // Bound once; later calls keep this session whatever userIdentity they pass.
            myUserRepo = repository.session!!
        }
        val data = myUserRepo.observePlan(planId)
        if (::summaryLiveData.isInitialized) {
            summaryLiveData.k(summaryObserver)
        }
        summaryLiveData = data
        data.g(summaryObserver)
    }

    fun setWeights(weights: List<Pair<Long, Double>>, unit: String, weight: Double?) {
        // Does nothing until a plan has loaded.
        planLiveData.d()?.let { plan ->
            c.m0(k.h.b.d.r(this), b0.b, null, { _, _ ->
                myUserRepo.updatePlanValues(plan.id, weights, unit, weight)
            }, 2, null)
        }
    }

    /**
     * Uses the session current when the block runs, not myUserRepo. A task missing from storage is
     * neither passed to onTask nor saved.
     */
    fun asyncUpdateTask(item: TaskSummary, onTask: (Task) -> Unit) {
        c.m0(k.h.b.d.r(this), b0.b, null, { _, _ ->
            val repo = repository
            repo.session!!.getTask(item.id)?.also {
                onTask.invoke(it)
                repo.session!!.saveTask(it)
            }
        }, 2, null)
    }

    fun createTask(content: String, style: MaterialColor, done: Boolean, order: Int = 0, weight: Double? = null) {
        val plan = planLiveData.d()
        if (plan != null) {
            c.m0(k.h.b.d.r(this), b0.b, null, { _, _ ->
                val newItem = Task(
                    0, content, style, null, false, null, done, null, null
                )
                val newTaskId = myUserRepo.addTask(newItem, "plan", plan.id, order)
                // Weight is written only for a positive new id, keeping the plan's current unit
                // and weight.
                if (weight != null && newTaskId > 0) {
                    myUserRepo.updatePlanValues(plan.id, listOf(newTaskId to weight), plan.unit, plan.weight)
                }
                Unit
            }, 2, null)
        } else {
            // Without a loaded plan nothing is created; the exception is handed on, not thrown.
            d.a().c(RuntimeException("createTask but plan not found"))
        }
    }

    inner class DeleteTaskSimulation(
        taskId: Long, manager: SimulationManager
    ) : SimulationManager.Simulation(manager) {

        /**
         * Left unset if the task is not in the shown set, and any later use then throws.
         */
        lateinit var item: TaskSummary

        init {
            itemsLiveData.d()?.let {
                it.find { one ->
                    one.id == taskId
                }?.also { one ->
                    item = one
                }
            }
        }

        override fun onCommit() {
            c.m0(k.h.b.d.r(this@PlanViewModel), b0.b, null, { _, _ ->
                myUserRepo.getTask(item.id)?.let {
                    synchronized(myUserRepo) {
                        myUserRepo.removeTask(it)
                    }
                    myUserRepo.flush()
                }
            }, 2, null)
        }

        override fun onFinish() {
            itemsLiveData.d()?.let {
                // Puts the hidden item back, and throws if it is already shown.
                if (!it.contains(item)) {
                    it.add(item)
                    itemsLiveData.l(it)
                    return
                }
            }
            throw RuntimeException("revert target already in list")
        }

        override fun onStart() {
            val set = itemsLiveData.d() ?: return
            // Throws if the item is not shown. With no set at all, nothing is hidden.
            if (!set.remove(item)) {
                throw RuntimeException("target not found")
            }
            itemsLiveData.l(set)
        }
    }
}
