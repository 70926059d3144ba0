/*
 * Makes sure an initial user exists and ends up with at least one subject; run receives the scope
 * that coroutineContext later exposes. It looks up the user whose identity is "init": one that
 * already has subjects ends the work at once, and one without subjects is made current and given
 * default subjects. Otherwise it creates the user described by a JSON string resource and makes it
 * current. If a plantodo.sqlite database is listed, it copies that database's first category, with
 * its tasks and plans, into a new subject. A user left with no subjects then gets default
 * subjects; otherwise callback runs directly.
 */
package app.arrange.ui

import android.util.AtomicFile
import app.data.store.AppDataStore
import app.data.store.ColorStyle
import app.data.store.DateFormats
import app.it23.arrange.DataInitializeService
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.User
import app.it23.progressapp.R
import app.it23.progressapp.v600data.CategoryGson
import app.it23.progressapp.v600data.PlanGson
import app.it23.progressapp.v600data.TaskGson
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

internal class CheckUserInitializeCoroutine(
    private val service: DataInitializeService,
    private val callback: () -> Unit,
) :
    CoroutineScope {
    /**
     * Assigned by run; until then coroutineContext throws NullPointerException.
     */
    private var scope: CoroutineScope? = null

    fun run(scope: CoroutineScope) {
        this.scope = scope
        val appContext = service.applicationContext
        val user = service.findUserByIdentity("init")
        if (user != null) {
            // On this path callback is not called here and no later step runs.
            if (user.subjectIds.size > 0) {
                // user is already initialized
                return
            }
            // switchUser must come first: session is read right after, and the !! throws
            // NullPointerException if it is still null.
            service.repository.switchUser(user)
            val arrange = service.repository.session!!
            service.initDefaultSubject(arrange, callback)
            return
        }
        // The default user is defined as JSON in a string resource. trim drops surrounding
        // whitespace before kotlinx decoding, and malformed JSON throws out of run.
        val json = appContext.getString(R.string.repo_initialize_user_default)
        val user1 = Json.decodeFromString<User>(json.trim())
        val createdUser =
            service.repository.createUser(user1.name, user1.identity)
        // createUser reports success as a Boolean. On false, callback still runs before the
        // exception propagates.
        if (!createdUser) {
            callback()
            throw Exception("create default user failed")
        }
        // The decoded user1 is passed to switchUser, not an object returned by createUser.
        service.repository.switchUser(user1)
        val arrange = service.repository.session!!
        // True only if the app's database list holds a name equal to plantodo.sqlite, ignoring
        // case; a null list counts as false through == true.
        val legacyDb = service.applicationContext.databaseList()?.any { "plantodo.sqlite".equals(it, true) } == true
        if (legacyDb) {
            val legacyStore = AppDataStore(service.applicationContext)
            // legacyDbR is closed on each of the three branches below once the snapshot is
            // settled.
            val legacyDbR =
                legacyStore.database.readableDatabase
            // Only the first row of the categories table is used, and its file_key names the file
            // holding the category; with three category rows, just the first is copied.
            val c = legacyDbR
                .query("categories", arrayOf("file_key"), null, null, null, null, null)
            val string =
                if (c.moveToFirst()) c.getString(0) else null
            c.close()
            val snapshot = if (string == null) {
                // categories table is empty
                legacyDbR.close()
                null
            } else {
                // Reads the category file while holding the storage object's monitor. Any read or
                // Gson parse error is printed and turns into a null category, which gives a null
                // snapshot.
                legacyStore.storage.run {
                    synchronized(this) {
                        try {
                            val text = String(AtomicFile(categoryFile(string as String)).readFully())
                            DateFormats.gson.fromJson(text, CategoryGson::class.java)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            null
                        }
                    }
                }.let { category ->
                    if (category == null) {
                        legacyDbR.close()
                        null
                    } else {
                        // Keyed by content item id. An item is kept only if its table row exists
                        // and has a file_key, and its file reads and parses.
                        val tasks =
                            HashMap<Long, TaskGson>()
                        val plans =
                            HashMap<Long, PlanGson>()
                        category.contentItems.forEach { item ->
                            when (item.type) {
                                CategoryGson.ContentType.TASK -> {
                                    // Looks up the task row by id with a bound argument and takes
                                    // the file_key of the first match. The cursor is closed
                                    // whether or not a key was found.
                                    val c = legacyDbR
                                        .query("tasks", arrayOf("file_key"), " id = ? ", arrayOf("${item.id}"), null, null, null)
                                    val key = if (c.moveToFirst()) c.getString(0) else null
                                    if (key != null) {
                                        legacyStore.storage.run {
                                            val task =
                                                synchronized(this) {
                                                    try {
                                                        val text = String(AtomicFile(taskFile(key)).readFully())
                                                        DateFormats.gson.fromJson(text, TaskGson::class.java)
                                                    } catch (ex: Exception) {
                                                        null
                                                    }
                                                }
                                            if (task != null) {
                                                tasks[item.id] = task
                                            }
                                        }
                                    }
                                    c.close()
                                }
                                CategoryGson.ContentType.PLAN -> {
                                    val c = legacyDbR
                                        .query("plans", arrayOf("file_key"), " id = ? ", arrayOf("${item.id}"), null, null, null)
                                    val key = if (c.moveToFirst()) c.getString(0) else null
                                    if (key != null) {
                                        legacyStore.storage.run {
                                            val plan =
                                                synchronized(this) {
                                                    try {
                                                        val text = String(AtomicFile(planFile(key)).readFully())
                                                        DateFormats.gson.fromJson(text, PlanGson::class.java)
                                                    } catch (ex: Exception) {
                                                        ex.printStackTrace()
                                                        null
                                                    }
                                                }
                                            if (plan != null) {
                                                plans[item.id] = plan
                                            }
                                        }
                                    }
                                    c.close()
                                }
                            }
                        }
                        legacyDbR.close()
                        // Bundles the category with the tasks and plans that were found; items
                        // whose lookup failed are simply absent from the maps.
                        legacyStore.DataSnapshot(category, tasks, plans)
                    }
                }
            }
            if (snapshot != null) {
                val category = snapshot!!.category
                // The new subject starts with id 0 and no items. It takes the app name, the
                // category colour (TEAL when absent, then mapped) and a period built from the
                // category's cycle.
                val subject = app.it23.arrange.definitions.Subject(
                    id = 0,
                    name = service.getString(R.string.app_name),
                    colorStyle = DataInitializeService.mapColorStyle(
                        category.colorStyle ?: ColorStyle.TEAL
                    ),
                    period = category.cycle?.run {
                        // A null begin date, a unit other than days, weeks or months, or a
                        // cycleValue of zero or less leaves the period null; return@run exits only
                        // this lambda. For example, WEEKS with cycleValue 2 gives
                        // DayPeriod(beginDay, WEEK, 2).
                        try {
                            val beginDay =
                                DateFormats.dateFormatter.parse(beginDate)?.let {
                                    LocalDate.from(it)
                                }
                            if (beginDay == null) return@run null
                            val cyclePeriod =
                                when (cycleUnit) {
                                    ChronoUnit.DAYS -> DayPeriod.Type.DAY
                                    ChronoUnit.WEEKS -> DayPeriod.Type.WEEK
                                    ChronoUnit.MONTHS -> DayPeriod.Type.MONTH
                                    else -> null
                                }
                            if (cyclePeriod == null) return@run null
                            if (cycleValue <= 0) return@run null
                            DayPeriod(beginDay, cyclePeriod, cycleValue)
                        } catch (ex: Exception) {
                            // A parse error is reported to Crashlytics, and the subject is still
                            // created, just without a period.
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            null
                        }
                    },
                    items = ArrayList()
                )
                // A returned id of 0 is treated as failure: it is reported and no items are
                // copied.
                val subjectId = arrange.addSubjectToUser(subject)
                if (subjectId == 0L) {
                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("create subject failed"))
                } else {
                    val subjectSummary = arrange.getSubject(subjectId)
                    if (subjectSummary != null) {
                        // build order
                        val items = category.contentItems
                        // Walks contentItems from last to first, so with three items the indices
                        // visited are 2, 1, 0 and the last item is added to the subject first.
                        for (i in items.size - 1 downTo 0) {
                            val item = items[i]
                            // A null item matches only the null branch and is skipped.
                            when (item?.type) {
                                null -> {}
                                CategoryGson.ContentType.PLAN -> {
                                    // Items whose plan or task file was not loaded have no map
                                    // entry and are skipped.
                                    val gson = snapshot!!.plans[item.id]
                                    if (gson != null) {
                                        // Each item is copied in its own try, so a failing plan or
                                        // task is reported and the loop goes on.
                                        try {
                                            service.putPlanInSubject(arrange, gson, subjectSummary)
                                        } catch (ex: Exception) {
                                            FirebaseCrashlytics.getInstance().recordException(ex)
                                        }
                                    }
                                }
                                CategoryGson.ContentType.TASK -> {
                                    val gson = snapshot!!.tasks[item.id]
                                    if (gson != null) {
                                        try {
                                            // Tasks are added by subjectId, while plans take the
                                            // SubjectSummary.
                                            service.putTaskInSubject(arrange, gson, subjectId,)
                                        } catch (ex: Exception) {
                                            FirebaseCrashlytics.getInstance().recordException(ex)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on both the create path and the migration path. If nothing produced a subject
        // (no database, an empty or unreadable category, or failed subject creation), default
        // subjects are added and callback is handed over; otherwise callback runs here.
        if (arrange.getUserSubjects().isEmpty()) {
            service.initDefaultSubject(arrange, callback)
        } else {
            callback()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope!!.coroutineContext
}
