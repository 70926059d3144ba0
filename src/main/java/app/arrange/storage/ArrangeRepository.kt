/*
 * Keeps a user's profile in two stores at once: files in the profile's filebase hold the full
 * user, plan, subject and task objects, while the Room database holds summary rows and Family rows
 * that record which parent holds which child. Most entry points take the repository's monitor and
 * call helpers such as saveSubject, savePlan, writeTask, insertPlan, insertTask and createSubject,
 * which write the file and then update rows inside one database transaction. Widget refreshes run
 * after the lock is released. When a subject or plan is saved, every Family row it parents is
 * deleted and rebuilt from its item list. Ids for new objects are the table's largest id plus one,
 * read inside the same transaction as the insert.
 */
package app.arrange.storage

import android.content.Context
import androidx.core.util.AtomicFile
import androidx.lifecycle.LiveData
import app.arrange.dao.Family
import app.arrange.dao.KeyValue
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary
import app.it23.arrange.view.ViewHelpers
import app.it23.arrange.definitions.ImageUriAttachment
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.definitions.User
import app.it23.arrange.repository.FilebaseManager
import app.it23.arrange.repository.room.UserDatabase
import app.it23.arrange.widgets.PlanWidgetProvider
import app.it23.arrange.widgets.SubjectWidgetProvider
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.util.concurrent.Callable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Repository for accessing the database and the files of a user's profile.
 *
 * The user, plans, subjects and tasks are stored as files in the profile; the SQL database keeps
 * records of them and of their families (which object contains which) as an index.
 */
class ArrangeRepository(private val context: Context, private val profile: UserRepository.UserSession) {
    fun getProfile(): UserRepository.UserSession = profile

    /**
     * Widgets are refreshed only for the session whose userId is "init"; for any other session
     * this method and the two below do nothing.
     */
    fun refreshWidgets() {
        if (profile.userId == "init") {
            ViewHelpers.sendWidgetUpdate(context, PlanWidgetProvider::class.java)
            ViewHelpers.sendWidgetUpdate(context, SubjectWidgetProvider::class.java)
        }
    }

    fun refreshSubjectWidget() {
        if (profile.userId == "init") {
            ViewHelpers.sendWidgetUpdate(context, SubjectWidgetProvider::class.java)
        }
    }

    fun refreshPlanWidget() {
        if (profile.userId == "init") {
            ViewHelpers.sendWidgetUpdate(context, PlanWidgetProvider::class.java)
        }
    }

    /**
     * Rewrites the user file through AtomicFile so readers see either the old or the new user:
     * startWrite opens a scratch stream, finishWrite commits it, and failWrite discards it on any
     * exception. Returns false without writing when no user can be read. On success a
     * "userUpdated" key holding the current time in milliseconds is stored in the key-value table.
     */
    fun saveUser(name: String, subjectIds: List<Long>): Boolean {
        checkNotNull(profile)
        val filebase = profile.filebase
        val user = filebase.readUser() ?: return false
        // Only the name and subject ids change. Identity and creation time are carried over from the
        // stored user, and the update time is set to now.
        val nextUser = User(name, subjectIds.toMutableList(), user.identity, user.createTime, System.currentTimeMillis())
        // Locks the filebase object rather than this, so it also serializes with the plan-file
        // deletion in deletePlan.
        return synchronized(filebase) {
            val atomicFile = AtomicFile(File(filebase.rootDir, "user"))
            val encoded = Json.encodeToString(nextUser)
            var stream: FileOutputStream? = null
            var written = false
            try {
                stream = atomicFile.startWrite()
                BufferedWriter(OutputStreamWriter(stream)).let { w ->
                    w.write(encoded)
                    w.flush()
                    w.close()
                }
                stream.flush()
                atomicFile.finishWrite(stream)
                written = true
            } catch (e: Exception) {
                stream?.let { atomicFile.failWrite(it) }
            }
            // written stays false unless every step up to finishWrite completed.
            written
        }.also { updated ->
            if (updated) {
                val key = KeyValue("userUpdated", System.currentTimeMillis().toString())
                profile.database.keyValueDao().insertAll(key)
            }
        }
    }

    fun getCurrentUser(): User? = profile.filebase.readUser()

    fun getUser(): User? {
        synchronized(this) {
            return getCurrentUser()
        }
    }

    fun getPlans(): List<PlanSummary> {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.planDao().getAll()
        }
    }

    fun observePlan(planId: Long): LiveData<PlanSummary> {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.planDao().observeById(planId)
        }
    }

    /**
     * Returns null unless both the plan row and the plan file exist; the row lookup only gates the
     * file read, which uses the row's id.
     */
    fun getPlan(planId: Long): Plan? {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.planDao().findById(planId)?.run {
                profile.filebase.readPlan(id)
            }
        }
    }

    fun getPlanRecord(planId: Long): PlanSummary? {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.planDao().findById(planId)
        }
    }

    /**
     * Only existing subjects are accepted (non-zero id). Returns the subject id, or 0 when no row
     * matches or the row update changed nothing.
     */
    fun putSubject(subject: Subject): Long {
        return synchronized(this) {
            checkNotNull(profile)
            check(subject.id != 0L)
            saveSubject(subject)
        }.also {
            refreshSubjectWidget()
        }
    }

    /**
     * plan.id must be 0; the real id is assigned by insertPlan.
     */
    fun addPlanToSubject(plan: Plan, subject: Subject, position: Int): Long {
        return synchronized(this) {
            checkNotNull(profile)
            check(plan.id == 0L)
            insertPlan(plan, subject, position)
        }.also { refreshSubjectWidget() }
    }

    /**
     * Steps run in a fixed order. First, every containing subject file drops its PlanSubItem and
     * is re-saved, which also rebuilds that subject's Family rows without the plan. Then the plan
     * row, its parent and child Family rows, and the plan file are removed. Last, each task id in
     * the passed plan's items loses its file and row. The Family lists are read before the
     * transaction so they still hold the rows to delete afterwards. Returns silently when no plan
     * row exists.
     */
    fun deletePlan(plan: Plan) {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        val planDao = database.planDao()
        val planRecord = planDao.findById(plan.id) ?: return
        val familyDao = database.familyDao()
        val subjectFamilies = familyDao.findByChild("plan", planRecord.id)
        val planTaskFamilies = familyDao.findByParent("plan", planRecord.id)
        // Remove the plan from the subjects that contain it
        database.runInTransaction<Unit> {
            for (family in subjectFamilies) {
                if (family.parent != "subject") {
                    continue
                }
                val subjectDao = database.subjectDao()
                // A missing subject record or file is skipped, and the remaining parent
                // families are still examined.
                val subjectRecord = subjectDao.findById(family.parentId) ?: continue
                val subject = filebase.readSubject(subjectRecord.id) ?: continue
                var entryFound = false
                // Only the first matching entry in each subject is removed.
                val it = subject.items.listIterator()
                while (it.hasNext()) {
                    val item = it.next()
                    if (item is PlanSubItem && item.planId == planRecord.id) {
                        it.remove()
                        entryFound = true
                        break
                    }
                }
                if (entryFound) {
                    val changed = saveSubject(subject) != 0L
                    // A failed re-save throws, which ends the transaction without committing.
                    check(changed)
                }
            }
        }
        planDao.delete(planRecord)
        familyDao.deleteAll(subjectFamilies)
        familyDao.deleteAll(planTaskFamilies)
        // Delete the plan object and its items
        synchronized(filebase) {
            val planFile = File(filebase.plansDir(), "plan_" + plan.id)
            if (planFile.exists()) {
                planFile.delete()
            }
        }
        val taskDao = database.taskDao()
        // Tasks come from the caller's plan object, not from a fresh read of the plan file.
        plan.items.forEach { id ->
            taskDao.findById(id)?.let {
                filebase.deleteTask(it.id)
                taskDao.delete(it)
            }
        }
    }

    /**
     * Ids listed in orders move to the front in that order, unknown ids are skipped, and the
     * remaining items follow in their old order. Example: items [1, 2, 3, 4] and orders [3, 9, 1]
     * give [3, 1, 2, 4]. A missing plan leaves nothing changed.
     */
    fun reorderPlanItems(planId: Long, orders: List<Long>) {
        synchronized(this) {
            checkNotNull(profile)
            val plan = findPlan(planId) ?: return
            val items = mutableListOf<Long>()
            orders.forEach {
                val index = plan.items.indexOf(it)
                if (index < 0) {
                    return@forEach
                }
                // Removing the id here keeps a repeated entry in orders from being moved twice,
                // and leaves only the unlisted items for the next loop.
                items += plan.items.removeAt(index)
            }
            plan.items.forEach {
                items += it
            }
            plan.items = items
            savePlan(plan)
        }.also { refreshPlanWidget() }
    }

    /**
     * Example: existing weights {1: 2.0, 2: 3.0} and values [(2, 5.0), (3, 1.0)] give {1: 2.0, 2:
     * 5.0, 3: 1.0}. savePlan then drops any key that is not among the plan's items, so weight 3
     * survives only if task 3 belongs to the plan. unit is ignored when values is null, and the
     * milestone weight is set in both branches.
     */
    fun updatePlanValues(planId: Long, values: List<Pair<Long, Double>>?, unit: String, weight: Double?) {
        synchronized(this) {
            checkNotNull(profile)
            val plan = findPlan(planId) ?: return
            // A null list clears the weights and their unit. Otherwise
            // the given weights are merged over the existing ones, and ids not mentioned keep
            // their old weight.
            if (values == null) {
                plan.resetWeights(null)
            } else {
                plan.unit = unit
                val unitWeights = plan.unitWeights ?: mutableMapOf<Long, Double>().also {
                    plan.unitWeights = it
                }
                values.forEach { unitWeights[it.first] = it.second }
            }
            plan.weight = weight
            savePlan(plan)
        }.also { refreshPlanWidget() }
    }

    /**
     * Same lookup as getPlan but without taking the monitor; it is used by methods that already
     * hold it.
     */
    fun findPlan(planId: Long): Plan? {
        checkNotNull(profile)
        return profile.database.planDao().findById(planId)?.run {
            profile.filebase.readPlan(id)
        }
    }

    /**
     * Reads the file by the given taskId once a row with that id exists.
     */
    fun getTask(taskId: Long): Task? {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.taskDao().findById(taskId)?.run {
                profile.filebase.readTask(taskId)
            }
        }
    }

    fun observeTask(taskId: Long): LiveData<TaskSummary> {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.taskDao().observeById(taskId)
        }
    }

    fun getTaskRecord(taskId: Long): TaskSummary? {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.taskDao().findById(taskId)
        }
    }

    /**
     * Rewrites an existing task, then re-saves every plan that lists it. This keeps the plan row's
     * total, done and pending weights and its suggested next task in step with the task's new done
     * or postponed state. Returns 0 when writeTask reported no update, before any plan is touched;
     * a failed plan re-save throws from check.
     */
    fun saveTask(task: Task): Long {
        return synchronized(this) {
            checkNotNull(profile)
            check(task.id != 0L)
            val taskId = writeTask(task)
            if (taskId == 0L) {
                return 0L
            }
            val familyDao = profile.database.familyDao()
            // saveSubject copies no task data into the subject row, so a subject parent needs no
            // rewrite here.
            familyDao.findByChild("task", taskId).forEach {
                when (it.parent) {
                    "subject" -> {
                        // Nothing to update for a subject
                    }
                    "plan" -> {
                        val planDao = profile.database.planDao()
                        planDao.findById(it.parentId)?.let { planRecord ->
                            profile.filebase.readPlan(planRecord.id)?.let { plan ->
                                val updated = savePlan(plan) != 0L
                                check(updated)
                            }
                        }
                    }
                }
            }
            taskId
        }.also { refreshWidgets() }
    }

    /**
     * family names the parent kind, "subject" or "plan", and itemId names its id; position follows
     * the clamping rules in insertTask.
     */
    fun addTask(task: Task, family: String, itemId: Long, position: Int = 0): Long {
        return synchronized(this) {
            checkNotNull(profile)
            check(task.id == 0L)
            insertTask(task, family, itemId, position)
        }.also { refreshWidgets() }
    }

    /**
     * Removes the task from each parent file named by its Family rows and re-saves that parent. It
     * then deletes the task row, the Family rows where the task is the child, and the task file.
     * Parents whose row or file is missing are skipped. This method takes no lock and opens no
     * transaction of its own, and it refreshes widgets itself.
     */
    fun deleteTask(task: Task) {
        checkNotNull(profile)
        val database = profile.database
        val taskDao = database.taskDao()
        val taskRecord = taskDao.findById(task.id) ?: return
        val familyDao = database.familyDao()
        val familyRecords = familyDao.findByChild("task", taskRecord.id)
        familyRecords.forEach {
            when (it.parent) {
                "subject" -> {
                    val subjectDao = database.subjectDao()
                    val subjectSummary = subjectDao.findById(it.parentId)
                    if (subjectSummary != null) {
                        profile.filebase.readSubject(subjectSummary.id)?.let { subject ->
                            // Remove the task from the subject
                            val subIt = subject.items.iterator()
                            while (subIt.hasNext()) {
                                val item = subIt.next()
                                if (item is TaskSubItem && item.taskId == taskRecord.id) {
                                    subIt.remove()
                                    break
                                }
                            }
                            // Update the subject in the data store
                            val updated = saveSubject(subject) != 0L
                            check(updated)
                        }
                    }
                }
                "plan" -> {
                    val planDao = database.planDao()
                    val planSummary = planDao.findById(it.parentId)
                    if (planSummary != null) {
                        profile.filebase.readPlan(planSummary.id)?.let { plan ->
                            // Remove the task from the plan
                            plan.items.remove(taskRecord.id)
                            // Update the plan in the data store
                            val updated = savePlan(plan) != 0L
                            check(updated)
                        }
                    }
                }
            }
        }
        // Remove the task from the database and file system
        taskDao.delete(taskRecord)
        familyDao.deleteAll(familyRecords)
        profile.filebase.deleteTask(taskRecord.id)
        refreshWidgets()
    }

    /**
     * Keeps the subject rows whose ids appear in the user's subjectIds. The result follows the row
     * order returned by findAll, not the order of subjectIds.
     */
    fun getUserSubjects(): List<SubjectSummary> {
        synchronized(this) {
            checkNotNull(profile)
            val user = profile.filebase.readUser()
            val subjectFamilies = profile.database.subjectDao().findAll().toMutableList()
            subjectFamilies.iterator().run {
                while (hasNext()) {
                    val sv = next()
                    if (!user!!.subjectIds.contains(sv.id)) {
                        remove()
                    }
                }
            }
            return subjectFamilies
        }
    }

    fun getSubject(subjectId: Long): Subject? {
        synchronized(this) {
            return findSubject(subjectId)
        }
    }

    fun observeSubject(subjectId: Long): LiveData<SubjectSummary> {
        synchronized(this) {
            checkNotNull(profile)
            return profile.database.subjectDao().observeById(subjectId)
        }
    }

    /**
     * Removes the id from the user's list first and continues only if the user file was saved.
     * Then each plan and task listed in the subject is deleted through deletePlan and deleteTask.
     * Finally the subject file, its row and the Family rows it parents are removed. Calling the
     * locked getPlan and getTask from here works because JVM monitors are reentrant.
     */
    fun deleteSubject(subject: Subject) {
        synchronized(this) {
            checkNotNull(profile)
            val database = profile.database
            val user = this.getCurrentUser()
            if (user != null) {
                val subjectIds = user.subjectIds.toMutableList()
                val iterator = subjectIds.iterator()
                while (iterator.hasNext()) {
                    val id = iterator.next()
                    if (id == subject.id) {
                        iterator.remove()
                        break
                    }
                }
                if (this.saveUser(user.name, subjectIds)) {
                    val filebase = this.profile.filebase
                    database.subjectDao().findById(subject.id)?.let { subjectRecord ->
                        val item: Subject? = filebase.readSubject(subjectRecord.id)
                        if (item != null) {
                            item.items.forEach {
                                when (it) {
                                    is PlanSubItem -> getPlan(it.planId)?.let { plan ->
                                        deletePlan(plan)
                                    }
                                    is TaskSubItem -> getTask(it.taskId)?.let(::deleteTask)
                                }
                            }
                        }
                        filebase.deleteSubject(subjectRecord.id)
                        val familyDao = database.familyDao()
                        val familyRecords = familyDao.findByParent("subject", subjectRecord.id)
                        database.subjectDao().delete(subjectRecord)
                        familyDao.deleteAll(familyRecords)
                        this.profile.filebase.deleteSubject(subjectRecord.id)
                    }
                }
            }
        }
    }

    /**
     * The new subject's id is placed at the front of the user's list. Returns 0 when creation
     * fails, when no user can be read, or when saving the user fails.
     */
    fun addSubjectToUser(subject: Subject): Long {
        return synchronized(this) {
            checkNotNull(profile)
            check(subject.id == 0L)
            val subjectId = createSubject(subject)
            if (subjectId != 0L) {
                getCurrentUser()?.let { user ->
                    val subjectIds = user.subjectIds.toMutableList()
                    subjectIds.add(0, subjectId)
                    if (saveUser(user.name, subjectIds)) subjectId else 0L
                } ?: 0L
            } else {
                0L
            }
        }.also {
            refreshSubjectWidget()
        }
    }

    /**
     * Runs SubjectInsertTask in one transaction and returns the row id it inserted.
     */
    fun createSubject(subject: Subject): Long {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        return database.runInTransaction(SubjectInsertTask(database, subject, filebase))
    }

    /**
     * Builds the task with a fresh id and writes its file and row. It then places the task in the
     * named parent and re-saves that parent, and that save rebuilds the parent's Family rows. All
     * database work shares one transaction, so a throw rolls back the task row as well. Returns
     * the id from insertAndReturnId. When the parent kind is unknown, or its row or file is
     * missing, the task is still stored but belongs to no parent.
     */
    fun insertTask(task: Task, family: String, itemId: Long, position: Int): Long {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        return database.runInTransaction<Long> {
            val timestamp = System.currentTimeMillis()
            // Generate an identifier for the new task
            val taskDao = database.taskDao()
            // The new id is the largest stored id plus one, for example 41 when tasks up to 40
            // exist. Creation and update times both take the same timestamp.
            val maxId = taskDao.getMaxId()
            val newTask = Task(
                maxId + 1, task.content, task.colorStyle, task.doneTime, task.isClosed, task.reminderTime,
                task.isPostpone, task.attachments?.toMutableList(), task.timeUsages?.toMutableList(),
                timestamp, timestamp
            )
            filebase.writeTask(newTask)
            // Create a new row for the task
            val taskSummary = TaskSummary(
                newTask.id, newTask.content, newTask.colorStyle, newTask.doneTime, newTask.isClosed,
                newTask.reminderTime, newTask.isPostpone,
                checkNotNull(newTask.attachments).filterIsInstance<ImageUriAttachment>().firstOrNull(),
                checkNotNull(newTask.timeUsages).sumOf { it.getDuration() }, timestamp, timestamp
            )
            val taskId = database.taskDao().insertAndReturnId(taskSummary)
            when (family) {
                "subject" -> {
                    database.subjectDao().findById(itemId)?.run {
                        filebase.readSubject(id)
                    }?.let { subject ->
                        if (position <= 0) {
                            subject.items.add(0, TaskSubItem(taskSummary.id))
                        } else {
                            val idx = Integer.min(position, subject.items.size)
                            subject.items.add(idx, TaskSubItem(taskSummary.id))
                        }
                        // Update the subject (update the time of modification)
                        val subjectId = saveSubject(subject)
                        if (subjectId == 0L) {
                            // Throwing aborts the transaction, so the new task row is not
                            // committed without its parent.
                            throw Exception()
                        }
                    }
                }
                "plan" -> {
                    database.planDao().findById(itemId)?.run {
                        filebase.readPlan(id)
                    }?.let { plan ->
                        if (position <= 0) {
                            plan.items.add(0, taskSummary.id)
                        } else {
                            val idx = Integer.min(position, plan.items.size)
                            plan.items.add(idx, taskSummary.id)
                        }
                        // Update the plan (update the time of modification)
                        val planId = savePlan(plan)
                        if (planId == 0L) {
                            throw Exception()
                        }
                    }
                }
            }
            taskId
        }
    }

    /**
     * Returns the task id, or 0 when no row exists or the row update changed nothing.
     */
    fun writeTask(task: Task): Long {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        return database.runInTransaction(TaskUpdateTask(database, task, filebase))
    }

    fun findSubject(subjectId: Long): Subject? {
        checkNotNull(profile)
        return profile.database.subjectDao().findById(subjectId)?.run {
            profile.filebase.readSubject(id)
        }
    }

    /**
     * Copies the plan with a new update time and drops unit weights for ids no longer in items. It
     * then writes the file, replaces every Family row the plan parents with one row per item, and
     * recomputes the aggregates stored in the plan row. Returns 0 without writing when no plan row
     * exists; otherwise it returns the id, or 0 if the update changed no row.
     */
    fun savePlan(plan: Plan): Long {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        return database.runInTransaction<Long> {
            val planDao = database.planDao()
            val planRecord = planDao.findById(plan.id) ?: return@runInTransaction 0L
            val timestamp = System.currentTimeMillis()
            // Convert the input plan to the new version (update the time of modification)
            val newPlan = Plan(
                plan.id, plan.name, plan.colorStyle, plan.items.toMutableList(), plan.dates?.copy(), plan.weight,
                plan.unitWeights?.toMutableMap(), plan.unit, plan.createTime, timestamp
            )
            newPlan.unitWeights?.keys?.iterator()?.let { keys ->
                while (keys.hasNext()) {
                    // Remove the weight because the task is no longer an item of the plan
                    if (!newPlan.items.contains(keys.next())) {
                        keys.remove()
                    }
                }
            }
            // Save the text version of the plan to the file system
            try {
                filebase.writePlan(newPlan)
            } catch (e: Exception) {
                throw e
            }
            val itemIds = newPlan.items.toLongArray()
            val familyDao = database.familyDao()
            // Only rows with this plan as parent are replaced; the subject-to-plan row is left
            // untouched.
            familyDao.deleteAll(familyDao.findByParent("plan", newPlan.id))
            val familiesToBeAdded = ArrayList<Family>()
            for (itemId in itemIds) {
                familiesToBeAdded.add(Family("plan", newPlan.id, "task", itemId))
            }
            familyDao.insertAll(familiesToBeAdded)
            // Sum up the weights of all, done and pending tasks
            var total = BigDecimal.ZERO
            val unitWeights = newPlan.unitWeights
            // Item ids that have no task row are skipped and add no weight.
            val taskRecords = itemIds.toList().mapNotNull { database.taskDao().findById(it) }
            var done = total
            var pending = done
            var nextTask: TaskSummary? = null
            for (taskRecord in taskRecords) {
                // The suggested next task is the first item, in plan order, that is neither done
                // nor postponed.
                if (nextTask == null && taskRecord.doneTime == null && !taskRecord.postpone) {
                    nextTask = taskRecord
                }
                val value = BigDecimal.valueOf(unitWeights?.getOrDefault(taskRecord.id, 0.0) ?: 1.0)
                total = total.add(value)
                // Done tasks add to done, open tasks that are not postponed add to pending, and
                // open postponed tasks add only to total. Example: three unweighted tasks, one
                // done, one open and one postponed, give total 3, done 1 and pending 1.
                if (taskRecord.doneTime != null) {
                    done = done.add(value)
                } else if (!taskRecord.postpone) {
                    pending = pending.add(value)
                }
            }
            // Update the plan record
            planRecord.name = newPlan.name
            planRecord.colorStyle = newPlan.colorStyle
            planRecord.beginDate = newPlan.dates?.first
            planRecord.endDate = newPlan.dates?.second
            planRecord.totalWeight = total.toDouble()
            planRecord.doneWeight = done.toDouble()
            planRecord.nextWeight = pending.toDouble()
            planRecord.milestone = newPlan.weight
            planRecord.unit = newPlan.unit
            planRecord.suggestTaskID = nextTask?.id
            // The suggested weight uses the same rule as the sums, and it stays null when no task
            // qualifies.
            planRecord.suggestTaskWeight = nextTask?.let { unitWeights?.getOrDefault(it.id, 0.0) ?: 1.0 }
            planRecord.updateTime = newPlan.updateTime
            val updated = planDao.update(planRecord)
            if (updated == 0) 0L else planRecord.id
        }
    }

    /**
     * Creates the plan with a fresh id and writes its file, then computes the same aggregates as
     * savePlan. It inserts the row together with the subject-to-plan and plan-to-task Family rows,
     * then adds a PlanSubItem to the stored subject and re-saves it. Only subject.id is taken from
     * the argument; the items come from re-reading the subject. A failed lookup or save throws
     * from checkNotNull or check, which rolls back the transaction.
     */
    fun insertPlan(plan: Plan, subject: Subject, position: Int): Long {
        checkNotNull(profile)
        val database = profile.database
        val filebase = profile.filebase
        return database.runInTransaction<Long> {
            val updateTime = System.currentTimeMillis()
            // Generate an identifier for the new plan
            val planDao = database.planDao()
            val maxId = planDao.getMaxId()
            // Convert the plan to the new version and write it to the file system
            val newPlan = Plan(
                maxId + 1, plan.name, plan.colorStyle, plan.items.toMutableList(), plan.dates?.copy(), plan.weight,
                plan.unitWeights?.toMutableMap(), plan.unit, updateTime, updateTime
            )
            newPlan.unitWeights?.let { unitWeights ->
                // Remove the weight because the task is no longer an item of the plan
                unitWeights.keys.toMutableList().forEach { itemId ->
                    if (!newPlan.items.contains(itemId)) {
                        unitWeights.remove(itemId)
                    }
                }
            }
            filebase.writePlan(newPlan)
            val itemIds = newPlan.items.toLongArray()
            val startDate = newPlan.dates?.first
            val endDate = newPlan.dates?.second
            // Sum up the weights of all, done and pending tasks
            var done = BigDecimal.ZERO
            val unitWeights = newPlan.unitWeights
            // Tasks are fetched with one findByIn query and examined in the order it returns them.
            val taskRecords = database.taskDao().findByIn(itemIds)
            var total = done
            var pending = total
            var nextTask: TaskSummary? = null
            for (taskRecord in taskRecords) {
                // Unlike in savePlan, an open postponed task can become the suggested task here.
                if (nextTask == null && taskRecord.doneTime == null) {
                    nextTask = taskRecord
                }
                val value = BigDecimal.valueOf(unitWeights?.getOrDefault(taskRecord.id, 0.0) ?: 1.0)
                total = total.add(value)
                if (taskRecord.doneTime != null) {
                    done = done.add(value)
                } else if (!taskRecord.postpone) {
                    pending = pending.add(value)
                }
            }
            // Create a record for the plan
            val planRecord = PlanSummary(
                newPlan.id, newPlan.name, newPlan.colorStyle, startDate, endDate, total.toDouble(),
                done.toDouble(), pending.toDouble(), newPlan.weight, newPlan.unit, nextTask?.id,
                nextTask?.let { unitWeights?.getOrDefault(it.id, 0.0) ?: 1.0 }, updateTime, updateTime
            )
            database.planDao().insert(planRecord)
            val familiesToBeAdded = ArrayList<Family>()
            familiesToBeAdded.add(Family("subject", subject.id, "plan", newPlan.id))
            for (itemId in itemIds) {
                familiesToBeAdded.add(Family("plan", newPlan.id, "task", itemId))
            }
            database.familyDao().insertAll(familiesToBeAdded)
            // Add the plan to the subject
            val target = checkNotNull(findSubject(subject.id))
            val item = PlanSubItem(newPlan.id)
            if (position <= 0) {
                target.items.add(0, item)
            } else {
                // Same clamping as in insertTask: 0 or below goes to the front, and anything
                // beyond the end appends.
                target.items.add(Integer.min(position, target.items.size), item)
            }
            check(saveSubject(target) != 0L)
            planRecord.id
        }
    }

    /**
     * Rewrites an existing subject with a new update time. It then replaces all Family rows the
     * subject parents with one row per PlanSubItem or TaskSubItem, and copies the name, colour and
     * update time into the row. Returns 0 when no subject row exists or the row update changed
     * nothing. Callers run it inside their own transactions and treat 0 as failure.
     */
    fun saveSubject(subject: Subject): Long {
        checkNotNull(profile)
        val filebase = profile.filebase
        val database = profile.database
        return database.runInTransaction<Long> {
            val timestamp = System.currentTimeMillis()
            val subjectDao = database.subjectDao()
            val subjectRecord = subjectDao.findById(subject.id) ?: return@runInTransaction 0L
            // Convert the input subject to the new version (update the time of modification)
            val newSubject = Subject(
                subject.id, subject.name, subject.colorStyle, subject.period?.copy(), subject.items.toMutableList(),
                subject.createTime, timestamp
            )
            try {
                filebase.writeSubject(newSubject)
            } catch (e: Exception) {
                throw e
            }
            val familyDao = database.familyDao()
            familyDao.deleteAll(familyDao.findByParent("subject", newSubject.id))
            val increment = ArrayList<Family>()
            newSubject.items.forEach {
                when (it) {
                    is PlanSubItem -> {
                        val temp = Family("subject", newSubject.id, "plan", it.planId)
                        increment.add(temp)
                    }
                    is TaskSubItem -> {
                        val temp = Family("subject", newSubject.id, "task", it.taskId)
                        increment.add(temp)
                    }
                }
            }
            familyDao.insertAll(increment)
            subjectRecord.name = newSubject.name
            subjectRecord.colorStyle = newSubject.colorStyle
            subjectRecord.updateTime = newSubject.updateTime
            val updated = subjectDao.update(subjectRecord) != 0
            if (updated) subjectRecord.id else 0L
        }
    }

    companion object {
        /**
         * Callable that writeTask runs inside runInTransaction. It copies the task with a new
         * update time, keeps createTime, writes the file, and then mirrors the fields into the
         * existing row. Returns 0 when no row matches the id or the update touched no row.
         */
        internal class TaskUpdateTask(private val database: UserDatabase, private val task: Task,
                                      private val filebase: FilebaseManager.DataStore) : Callable<Long> {
            override fun call(): Long {
                val now = System.currentTimeMillis()
                val taskDao = database.taskDao()
                val taskId = taskDao.findById(task.id)?.let { record ->
                    // Convert the input task to the new version (update the time of modification)
                    val newTask = Task(
                        task.id, task.content, task.colorStyle, task.doneTime, task.isClosed, task.reminderTime,
                        task.isPostpone, task.attachments?.toMutableList(), task.timeUsages?.toMutableList(),
                        task.createTime, now
                    )
                    try {
                        // Save the text version of the task to the file system
                        filebase.writeTask(newTask)
                    } catch (e: Exception) {
                        e.printStackTrace(); throw e
                    }
                    // Update the task record
                    record.content = newTask.content
                    record.doneTime = newTask.doneTime
                    record.closed = newTask.isClosed
                    record.colorStyle = newTask.colorStyle
                    record.reminderTime = newTask.reminderTime
                    record.postpone = newTask.isPostpone
                    // The row keeps the first attachment that is an ImageUriAttachment, or null.
                    // timeUsage is the sum of all durations, or 0 when there are none.
                    record.imageUri = newTask.attachments?.firstOrNull{
                        it is ImageUriAttachment } as? ImageUriAttachment
                    record.timeUsage = newTask.timeUsages?.sumOf { it.getDuration() } ?: 0L
                    record.updateTime = now
                    val updated = database.taskDao().update(record) != 0
                    if (updated) record.id else 0L
                }
                return taskId ?: 0L
            }
        }

        /**
         * Callable that createSubject runs inside runInTransaction. It takes the largest subject
         * id plus one, writes the file, adds a Family row for each contained plan or task, and
         * inserts the summary row, whose id it returns. Items passed in are kept, so a subject can
         * be created already holding plans or tasks.
         */
        internal class SubjectInsertTask(private val database: UserDatabase, private val subject: Subject,
                                         private val filebase: FilebaseManager.DataStore) : Callable<Long> {
            override fun call(): Long {
                val timestamp = System.currentTimeMillis()
                // Generate an identifier for the new subject
                val subjectDao = database.subjectDao()
                val maxId = subjectDao.getMaxId()
                // Convert the subject to the new version and write it to the file system
                val newSubject = Subject(
                    maxId + 1, subject.name, subject.colorStyle, subject.period?.copy(), subject.items.toMutableList(),
                    timestamp, timestamp)
                filebase.writeSubject(newSubject)
                val familyDao = database.familyDao()
                val increment = ArrayList<Family>()
                newSubject.items.forEach {
                    when (it) {
                            is PlanSubItem -> {
                                val temp = Family("subject", newSubject.id, "plan", it.planId)
                                increment.add(temp)
                            }
                            is TaskSubItem -> {
                                val temp = Family("subject", newSubject.id, "task", it.taskId)
                                increment.add(temp)
                            }
                        }
                    }
                familyDao.insertAll(increment)
                val subjectRecord = SubjectSummary(
                    newSubject.id, newSubject.name, newSubject.colorStyle, newSubject.createTime, newSubject.updateTime)
                return database.subjectDao().insertAndReturnId(subjectRecord)
            }
        }
    }
}
