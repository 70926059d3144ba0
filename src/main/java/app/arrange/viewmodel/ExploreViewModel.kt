/*
 * Keeps the current explore filter as an ExploreCondition in conditionLiveData and publishes the
 * matching TaskSummary list through filteredResults. Each public filter method copies the
 * condition with one field changed and passes it to applyFilterCondition. That method keeps the
 * active FilterFlow if it accepts the condition, or cancels it and builds a new one with
 * createFlow. Each flow launches an IO coroutine that loads candidate tasks, caches them for the
 * flow's lifetime, narrows them with PlanFilter and posts the result. userData must be assigned
 * before any filter call, because every flow's job reads the repository through myUserRepo.
 */
package app.arrange.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.color.MaterialColor
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.definitions.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExploreViewModel : ViewModel() {
    var userData: ArrangeRepository? = null
    /**
     * The !! throws NullPointerException while userData is null, so getRepository and every flow
     * job fail until userData is set.
     */
    private val myUserRepo get() = userData!!
    val userManager: UserRepository by inject(UserRepository::class.java)

    val filteredResults: MutableLiveData<MutableList<TaskSummary>> = MutableLiveData()
    val conditionLiveData = MutableLiveData<ExploreCondition>()

    var activeFlow: FilterFlow? = null

    init {
        // A non-null starting value means observers see an empty condition at once; the `?:
        // ExploreCondition()` fallbacks below only matter if the value is later set to null.
        conditionLiveData.value = ExploreCondition()
    }

    /**
     * Scans the whole user list on each call and returns the first identity match, or null when
     * none matches.
     */
    fun findUser(userIdentity: String): User? = userManager.listUsers().find { it.identity == userIdentity }

    fun getRepository() = myUserRepo

    fun getUserRepo() = userData

    fun searchKeywords(text: String) {
        // Splitting on single spaces leaves empty strings for repeated spaces, e.g. "a  b" gives
        // ["a", "", "b"], and the loop drops them to ["a", "b"]; an empty text ends with no
        // keywords at all.
        val segments = text.split(" ").toMutableList()
        val iterator = segments.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == "") {
                iterator.remove()
            }
        }
        val originalValue = conditionLiveData.value ?: ExploreCondition()
        // The positional argument is the first constructor parameter, keywords, so only the
        // keywords are replaced and every other field is kept.
        val newValue = originalValue.copy(segments.toList())
        // The flow is started before the LiveData changes, so observers of conditionLiveData see
        // the new condition only after its job has been launched.
        applyFilterCondition(newValue)
        conditionLiveData.value = newValue
    }

    fun filterBySubjects(subject: List<SubjectSummary>) {
        val originalValue = conditionLiveData.value ?: ExploreCondition()
        val newValue = originalValue.copy(
            subjects = subject
        )
        applyFilterCondition(newValue)
        conditionLiveData.value = newValue
    }

    fun filterByPlans(plan: List<PlanSummary>) {
        val originalValue = conditionLiveData.value ?: ExploreCondition()
        val newValue = originalValue.copy(
            plans = plan
        )
        applyFilterCondition(newValue)
        conditionLiveData.value = newValue
    }

    fun filterByColors(styles: List<MaterialColor>) {
        val originalValue = conditionLiveData.value ?: ExploreCondition()
        val newValue = originalValue.copy(
            colors = styles
        )
        applyFilterCondition(newValue)
        conditionLiveData.value = newValue
    }

    /**
     * A null argument keeps the current flag, while an explicit false clears it.
     */
    fun updateFlags(
        next: Boolean?,
        later: Boolean?,
        close: Boolean?
    ) {
        val originalValue = conditionLiveData.value ?: ExploreCondition()
        val newValue = originalValue.copy(
            next = next ?: originalValue.next,
            later = later ?: originalValue.later,
            close = close ?: originalValue.close
        )
        applyFilterCondition(newValue)
        conditionLiveData.value = newValue
    }

    /**
     * Goes around applyFilterCondition, so the old flow and its caches are always dropped and a
     * fresh RecentFilterFlow reloads recent tasks.
     */
    fun resetFilter() {
            activeFlow?.cancel()
            RecentFilterFlow().apply {
                setCondition(ExploreCondition())
                activeFlow = this
            }
            conditionLiveData.value = ExploreCondition()
    }

    /**
     * A reused flow keeps its cached lists. For example, if a ColorsFilterFlow is active and a
     * subject is added, it rejects the condition and a GroupsFilterFlow replaces it.
     */
    fun applyFilterCondition(condition: ExploreCondition) {
        var flow = activeFlow
        if (flow == null) {
            flow = createFlow(condition).also {
                it.setCondition(condition)
            }
        } else {
            // A rejecting flow leaves its previous job running, so cancel() is needed to keep that
            // job from posting a result for the old condition.
            if (!flow.setCondition(condition)) {
                flow.cancel()
                flow = createFlow(condition)
                flow.setCondition(condition)
            }
        }
        activeFlow = flow
    }

    /**
     * Checks run in priority order: groups, then keywords, then colors, then recent. Each choice
     * accepts the condition it was picked for, so setCondition on a new flow returns true. A
     * ColorsFilterFlow that is already active also accepts added keywords, so the flow used
     * depends on earlier calls.
     */
    fun createFlow(condition: ExploreCondition): FilterFlow {
        return when {
            condition.plans.isNotEmpty()
                    || condition.subjects.isNotEmpty() -> GroupsFilterFlow()

            condition.keywords.isNotEmpty() -> KeywordsFilterFlow()

            condition.colors.isNotEmpty() -> ColorsFilterFlow()

            else -> RecentFilterFlow()
        }
    }

    /**
     * setCondition returns true when the flow accepts the condition and has started refiltering,
     * or false when it leaves its state alone; cancel stops the pending job.
     */
    abstract class FilterFlow {
        abstract fun setCondition(condition: ExploreCondition): Boolean
        abstract fun cancel()
    }

    inner class GroupsFilterFlow : FilterFlow() {
        private var job: Job? = null
        /**
         * Caches are keyed by subject or plan id. Concurrent maps let a new job write while a
         * cancelled earlier job may still be running, since coroutine cancellation is cooperative.
         */
        private val subjectGroups: MutableMap<Long, List<TaskSummary>> = ConcurrentHashMap()
        private val planGroups: MutableMap<Long, List<TaskSummary>> = ConcurrentHashMap()

        override fun setCondition(condition: ExploreCondition): Boolean {
            if (condition.subjects.isNotEmpty() || condition.plans.isNotEmpty()) {
                job?.cancel()
                job = viewModelScope.launch(Dispatchers.IO) {
                    val filter = PlanFilter(condition.keywords, condition.colors, condition.next, condition.later, condition.close)
                    // Subjects
                    val newSubjectRefs = condition.subjects.toMutableList()
                    // Only ids not yet cached are loaded, so a cached group is never reloaded
                    // while this flow lives.
                    newSubjectRefs.removeIf { subjectGroups.containsKey(it.id) }
                    for (s in newSubjectRefs) {
                        val ids = mutableListOf<Long>()
                        val subject = myUserRepo.getSubject(s.id)
                        // Only TaskSubItem entries contribute task ids. A subject the repository
                        // cannot find gives an empty group.
                        subject?.items?.run {
                            for (i in this) {
                                if (i is TaskSubItem) {
                                    ids.add(i.taskId)
                                }
                            }
                        }
                        val plans = mutableListOf<TaskSummary>()
                        for (i in ids) {
                            // Task ids with no record are silently dropped.
                            val plan = myUserRepo.getTaskRecord(i)
                            if (plan != null) {
                                plans.add(plan)
                            }
                        }
                        subjectGroups[s.id] = plans
                    }
                    // Plans
                    val newPlanRefs = condition.plans.toMutableList()
                    newPlanRefs.removeIf { planGroups.containsKey(it.id) }
                    for (p in newPlanRefs) {
                        val ids = mutableListOf<Long>()
                        val plan = myUserRepo.getPlan(p.id)
                        plan?.items?.run {
                            for (i in this) {
                                // Plan items are converted with toLong to serve as task ids.
                                ids.add(i.toLong())
                            }
                        }
                        val plans = mutableListOf<TaskSummary>()
                        for (i in ids) {
                            val plan = myUserRepo.getTaskRecord(i)
                            if (plan != null) {
                                plans.add(plan)
                            }
                        }
                        planGroups[p.id] = plans
                    }
                    // result
                    val result = mutableListOf<TaskSummary>()
                    // Results follow the order of condition.subjects and then condition.plans, and
                    // a task held by two groups appears once for each group.
                    for (r in condition.subjects) {
                        subjectGroups[r.id]?.let { list -> result.addAll(list.filter { filter.filter(it) }) }
                    }
                    for (r in condition.plans) {
                        planGroups[r.id]?.let { list -> result.addAll(list.filter { filter.filter(it) }) }
                    }
                    // update data, unless a newer condition cancelled this job (its stale result would win the race)
                    if (isActive) filteredResults.postValue(result)
                }
                return true
            }
            return false
        }

        override fun cancel() {
            job?.cancel()
        }
    }

    inner class ColorsFilterFlow : FilterFlow() {
        private var job: Job? = null
        private val colorPlans: MutableMap<MaterialColor, List<TaskSummary>> = ConcurrentHashMap()

        override fun setCondition(condition: ExploreCondition): Boolean {
            // Keywords may still be present; they only narrow the cached color lists through
            // PlanFilter.
            if (condition.colors.isNotEmpty() && condition.plans.isEmpty() && condition.subjects.isEmpty()) {
                job?.cancel()
                job = viewModelScope.launch(Dispatchers.IO) {
                    val newColors = condition.colors.toMutableList()
                    newColors.removeIf { colorPlans.containsKey(it) }
                    for (color in newColors) {
                        // Locking on the repository serializes this query with the other flows'
                        // queries that lock the same object. requireNotNull throws when there is
                        // no profile, which fails the job without posting.
                        colorPlans[color] = synchronized(myUserRepo) {
                            requireNotNull(myUserRepo.getProfile()).database.taskDao().findByColorStyle(color)
                        }
                    }
                    val result = mutableListOf<TaskSummary>()
                    val filter = PlanFilter(condition.keywords, condition.colors, condition.next, condition.later, condition.close)
                    for (color in condition.colors) {
                        // A color whose query has not finished, for example in a cancelled job,
                        // contributes nothing.
                        result.addAll(colorPlans[color]?.filter { filter.filter(it) } ?: emptyList())
                    }
                    if (isActive) filteredResults.postValue(result)
                }
                return true
            }
            return false
        }

        override fun cancel() {
            job?.cancel()
        }
    }

    inner class KeywordsFilterFlow : FilterFlow() {
        private var job: Job? = null
        /**
         * appliedKeywords records keywords already queried, and matchedPlans collects every task
         * matched by any of them across all jobs of this flow.
         */
        private val appliedKeywords: MutableList<String> = CopyOnWriteArrayList()
        private val matchedPlans: MutableList<TaskSummary> = mutableListOf()

        override fun setCondition(condition: ExploreCondition): Boolean {
            if (condition.keywords.isNotEmpty()
                && condition.plans.isEmpty()
                && condition.subjects.isEmpty()
            ) {
                job?.cancel()
                job = viewModelScope.launch(Dispatchers.IO) {
                    // Skip blank keywords and those already covered by an applied keyword
                    val newKeywords = condition.keywords.toMutableList()
                    val iterator = newKeywords.iterator()
                    while (iterator.hasNext()) {
                        val k = iterator.next()
                        val trim = k.trim()
                        if (trim == "") {
                            iterator.remove()
                            continue
                        }
                        // A keyword that contains an applied one is skipped because its matches
                        // are a subset. For example, after "ab", "abc" needs no query, and
                        // PlanFilter later narrows the result using the full keyword list.
                        if (appliedKeywords.any { trim.contains(it) }) {
                            iterator.remove()
                        }
                    }
                    // matchedPlans is a plain list, so it is guarded by its own lock, and a copy
                    // is returned so filtering happens outside the lock.
                    val filteredPlans = synchronized(matchedPlans) {
                        for (k in newKeywords) {
                            val matchPlans = synchronized(myUserRepo) {
                                requireNotNull(myUserRepo.getProfile()).database.taskDao().searchByContent("%$k%")
                            }
                            for (i in matchPlans) {
                                // Duplicates are found with contains, which relies on TaskSummary
                                // equality.
                                if (!matchedPlans.contains(i)) {
                                    matchedPlans.add(i)
                                }
                            }
                            appliedKeywords.add(k)
                        }
                        matchedPlans.toMutableList()
                    }
                    val filter = PlanFilter(condition.keywords, condition.colors, condition.next, condition.later, condition.close)
                    // retainAll with the filter predicate removes every task that PlanFilter
                    // rejects, in place on the copy.
                    filteredPlans.retainAll(filter::filter)
                    if (isActive) filteredResults.postValue(filteredPlans)
                }
                return true
            }
            return false
        }

        override fun cancel() {
            job?.cancel()
        }
    }

    inner class RecentFilterFlow : FilterFlow() {
        private var job: Job? = null
        /**
         * Filled by the first job and then only read while this flow lives.
         */
        private val loadedPlans: MutableList<TaskSummary> = mutableListOf()

        override fun setCondition(condition: ExploreCondition): Boolean {
            if (condition.keywords.isEmpty()
                && condition.plans.isEmpty()
                && condition.subjects.isEmpty()
                && condition.colors.isEmpty()
            ) {
                // Every accepted condition refilters, as in the other flows.
                job?.cancel()
                job = viewModelScope.launch(Dispatchers.IO) {
                    // Recent tasks are fetched once per flow instance and reused by later
                    // filtering.
                    val recentTasks = synchronized(loadedPlans) {
                        // An empty query result leaves the list empty, so the next job queries
                        // again.
                        if (loadedPlans.isEmpty()) {
                            val recentPlans = synchronized(myUserRepo) {
                                val profile = requireNotNull(myUserRepo.getProfile())
                                profile.database.taskDao()
                                    .findRecent(30)
                            }
                            loadedPlans.addAll(recentPlans)
                        }
                        loadedPlans.toList()
                    }
                    val result = mutableListOf<TaskSummary>()
                    // Accepted conditions have empty keyword, subject, plan and color lists, so
                    // only the three flags can change what passes.
                    val filter = PlanFilter(condition.keywords, condition.colors, condition.next, condition.later, condition.close)
                    for (plan in recentTasks) {
                        if (filter.filter(plan)) {
                            result.add(plan)
                        }
                    }
                    if (isActive) filteredResults.postValue(result)
                }
                return true
            }
            return false
        }

        override fun cancel() {
            job?.cancel()
        }
    }

    /**
     * Immutable snapshot of the filter. Each change creates a copy, and the flags default to
     * false.
     */
    data class ExploreCondition(
        val keywords: List<String> = emptyList(),
        val subjects: List<SubjectSummary> = emptyList(),
        val plans: List<PlanSummary> = emptyList(),
        val colors: List<MaterialColor> = emptyList(),
        val next: Boolean = false,
        val later: Boolean = false,
        val close: Boolean = false
    )
}
