/*
 * Keeps the current user's ordered list of subject summaries for the UI. initialize opens or
 * creates the "init" user and then watches the "userUpdated" key-value row. Each change to that
 * row reloads the user on the IO dispatcher and posts it to userLiveData. userObserver rebuilds
 * the list from the user's subjectIds and subscribes to one LiveData per subject, and itemObserver
 * patches single entries as they change. A pending DeleteSimulationSubject keeps its subject out
 * of the list until the simulation finishes.
 */
package app.arrange.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import app.arrange.dao.KeyValue
import app.arrange.dao.KeyValueDaoImpl
import app.arrange.dao.KeyValueQueryCallable
import app.arrange.dao.SubjectSummary
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.definitions.User
import app.it23.arrange.view.SimulationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class UserViewModel : ViewModel() {
    private val databaseLazy: UserRepository by inject(UserRepository::class.java)
    /**
     * Set only in initialize; the observers reach it only after a user has been posted, which
     * happens after initialize.
     */
    internal lateinit var userRepo: ArrangeRepository

    private val userLiveData: LiveData<User> = MutableLiveData<User>()
    val user: LiveData<User> get() = userLiveData
    /**
     * Kept so that onCleared can detach updateWatcher.
     */
    private var updaterLiveData: LiveData<KeyValue>? = null
    private var initialized = false
    /**
     * Lets initialize skip subscribing if the view model was cleared while it ran.
     */
    private var cleared = false

    /**
     * The same list instance is changed in place and then set again, so observers receive the
     * mutated object.
     */
    val items: LiveData<MutableList<SubjectSummary>> = MutableLiveData<MutableList<SubjectSummary>>()
    val subjects: LiveData<MutableList<SubjectSummary>> get() = items

    internal val subjectManager = SimulationManager()

    /**
     * Prepare:List(subjectId), observe data change
     */
    private val userObserver = Observer<User> { t ->
        val subjects = mutableListOf<SubjectSummary>()
        ids@ for (id in t.subjectIds) {
            // Each subject's LiveData is created once, cached by id, and observed forever by
            // itemObserver.
            var data = subjectLiveDatas[id]
            if (data == null) {
                data = userRepo.observeSubject(id)
                subjectLiveDatas[id]?.removeObserver(itemObserver)
                subjectLiveDatas[id] = data
                data.observeForever(itemObserver)
            }
            // Subjects whose data has not loaded yet are left out here, and itemObserver inserts
            // them when their data arrives.
            val subject = data.value ?: continue

            //is waiting delete
            for (simulation in subjectManager.simulations) {
                if (simulation is DeleteSimulationSubject) {
                    if (simulation.item.id == id) {
                        simulation.item = subject
                        continue@ids
                    }
                }
            }

            subjects.add(subject)
        }
        (items as MutableLiveData<MutableList<SubjectSummary>>).value = subjects
    }
    /**
     * Prepare: SubjectItem changed
     */
    private val subjectLiveDatas = LinkedHashMap<Long, LiveData<SubjectSummary>>()
    private val itemObserver = Observer<SubjectSummary?> { item ->
        item ?: return@Observer
        val user = userLiveData.value ?: return@Observer
        val subjects = items.value ?: return@Observer
        val ids = user.subjectIds
            // Ignores updates for subjects no longer in the user's ids.
            if (!ids.contains(item.id)) return@Observer

        //is waiting delete
        for (simulation in subjectManager.simulations) {
            if (simulation is DeleteSimulationSubject) {
                if (simulation.item.id == item.id) {
                    simulation.item = item
                    return@Observer
                }
            }
        }

        // exits?
        var exitsIndex = -1
        for (i in subjects.indices) {
            if (subjects[i].id == item.id) {
                exitsIndex = i
                break
            }
        }
        if (exitsIndex >= 0) {
            subjects[exitsIndex] = item
            // Set at once (observers run on the main thread): a posted list could land after a
            // newer one that userObserver sets, bringing a deleted subject back into the menu.
            (items as MutableLiveData<MutableList<SubjectSummary>>).value = subjects
            return@Observer
        }

        // find instant item is after which
        val thisIndex = ids.indexOf(item.id)
        var insertAnchorIndex = -1
        for (i in subjects.indices) {
            val otherIndex = ids.indexOf(subjects[i].id)
            if (thisIndex <= otherIndex) {
                insertAnchorIndex = i
                break
            }
        }
        if (insertAnchorIndex == -1) {
            subjects.add(item)
        } else {
            subjects.add(insertAnchorIndex, item)
        }
        (items as MutableLiveData<MutableList<SubjectSummary>>).value = subjects
    }

    init {
        userLiveData.observeForever(userObserver)
    }

    /**
     * Every forever-observer added by this class is removed here, because LiveData would otherwise
     * keep referencing these observers.
     */
    override fun onCleared() {
        cleared = true
        updaterLiveData?.removeObserver(updateWatcher)
        userLiveData.removeObserver(userObserver)
        for (entry in subjectLiveDatas) {
            entry.value.removeObserver(itemObserver)
        }
    }

    /** Opens the "init" user's data on first use; later calls find it open already. */
    fun refresh() = initialize()

    /** The open user's repository, or null before initialize. */
    fun onStart(): ArrangeRepository? = if (::userRepo.isInitialized) userRepo else null

    /**
     * Linear scan over all users that returns the first match by identity.
     */
    fun findUserByIdentity(userIdentity: String): User? {
        for (user in databaseLazy.listUsers()) {
            if (user.identity == userIdentity)
                return user
        }
        return null
    }

    fun initialize() {
        // A repeat call is allowed only while the open profile is still "init"; any other user
        // makes it throw.
        if (initialized) {
            if (userRepo.getProfile().userId != "init") throw IllegalStateException("set user twice")
            return
        }
        // Set before the work starts and reset on failure, so that a failed initialize can be
        // retried.
        initialized = true

        var initSuccess = true
        val registeredUser = databaseLazy.currentUser()
        // The "init" user is switched to only when it isn't already current, and it is created
        // first if no saved user has that identity.
        if (registeredUser == null || registeredUser.identity != "init") {
            val savedUser = findUserByIdentity("init")
            if (savedUser == null) {
                initSuccess = databaseLazy.createUser("init", "init")
                if (initSuccess) {
                    val createdUser = findUserByIdentity("init")
                    if (createdUser != null) {
                        databaseLazy.switchUser(createdUser)
                    } else {
                        initSuccess = false
                    }
                }
            } else {
                databaseLazy.switchUser(savedUser)
            }
        }
        if (!initSuccess) {
            initialized = false
            throw IllegalStateException("all initialize failed")
        }

        // Throws if switching users left no session.
        userRepo = databaseLazy.session!!
        val data = synchronized(userRepo) {
            // observe the "userUpdated" entry of the key-value table
            val dao = checkNotNull(userRepo.getProfile()).database.keyValueDao() as KeyValueDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM keyvalue WHERE `key` is ?", 1)
            query.bindString(1, "userUpdated")
            // Re-runs the single-row query whenever Room invalidates the keyvalue table, outside a
            // transaction.
            dao.database.invalidationTracker.createLiveData(arrayOf("keyvalue"), false, KeyValueQueryCallable(dao, query))
        }
        if (!cleared) {
            data.observeForever(updateWatcher)
            updaterLiveData = data
        }
    }

    /**
     * Every emission reloads the user, including a null one.
     */
    private val updateWatcher = Observer<KeyValue?> { it ->
        viewModelScope.launch(Dispatchers.IO) {
            // read and posted under the repository's lock, so an older read can't be posted last
            synchronized(userRepo) {
            val user = userRepo.getCurrentUser()
            (userLiveData as MutableLiveData<User>).postValue(user)
            }
        }
    }

    inner class DeleteSimulationSubject(subjectId: Long, manager: SimulationManager) : SimulationManager.Simulation(manager) {
        lateinit var item : SubjectSummary

        init {
            // If the id is not in the current list, item stays unset and any later use of it
            // throws.
            items.value?.find { it.id == subjectId }?.let {
                item= it
            }
        }

        override fun onStart() {
            val subjects = items.value ?: return
            // Removal uses equality, so the exact summary stored in item must still be in the
            // list.
            if (!subjects.remove(item)) throw RuntimeException("target not found")
            (items as MutableLiveData<MutableList<SubjectSummary>>).value = subjects
        }

        override fun onCommit() {
            //delete from database
            viewModelScope.launch(Dispatchers.IO) {
                // The subject is fetched again by id on the IO dispatcher, and nothing is deleted
                // if it is already gone.
                userRepo.getSubject(item.id)?.let {
                    userRepo.deleteSubject(it)
                }
            }
        }

        /**
         * Puts the item back at the end of the list, and throws if the list is missing or already
         * holds the item.
         */
        override fun onFinish() {
            items.value?.let {
                if (!it.contains(item)) {
                    it.add(item)
                    (items as MutableLiveData<MutableList<SubjectSummary>>).value = it
                    return
                }
            }
            throw RuntimeException("revert target already in list")
        }
    }
}
