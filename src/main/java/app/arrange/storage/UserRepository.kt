/*
 * Manages user accounts and the single active user session. Accounts are created and listed
 * through FilebaseManager. switchUser checks that the user is known, closes the previous session
 * and opens a new one with a per-user Room database. It then hands that session to activate, which
 * builds the ArrangeRepository and WidgetStore, and records the identity as last_user.
 */
package app.arrange.storage

import android.content.Context
import androidx.room.Room
import app.it23.arrange.definitions.User
import app.it23.arrange.repository.FilebaseManager
import app.it23.arrange.repository.room.UserDatabase

class UserRepository internal constructor (context: Context){
    val prefs = PrefsStore(context.applicationContext)
    val appContext = context.applicationContext
    val filebase: FilebaseManager = FilebaseManager(context)
    val contextHolder = ContextHolder.getInstance(context)

    var session: ArrangeRepository? = null
    var widgetStore: WidgetStore? = null
    var currentSession: UserSession? = null

    /**
     * Locked on this repository like listUsers and switchUser, so user creation and listing do not
     * interleave.
     */
    fun createUser (name : String, identity : String) = synchronized(this) {
        val time = System.currentTimeMillis()
        filebase.addUser(
            User(name, ArrayList(), identity, time, time)
        )
    }

    fun openSession(user: User): UserSession {
        // Throws IllegalArgumentException before any store or database is opened.
        requireKnownUser(user)
        return UserSession(
            arg = user,
            filebase = requireNotNull(filebase.openUser(user)),
            // every user gets a separate Room database
            database = Room.databaseBuilder(contextHolder.appContext, UserDatabase::class.java, "user_${user.identity}").build()
        )
    }

    fun currentUser() = session?.getUser()

    fun listUsers() = synchronized(this) { filebase.listUsers() }

    fun requireKnownUser(user: User) {
        if (user !in filebase.listUsers())
            throw IllegalArgumentException("unknown user in repository")
    }

    fun switchUser(user: User) = synchronized(this) {
        requireKnownUser(user)
        val session = this.currentSession
        // Reopens only when there is no session or it belongs to another identity; switching to
        // the current user does nothing.
        if (session == null || session.userId != user.identity){
            session?.close()
            // Cleared first so that a failing openSession leaves no closed session as current.
            this.currentSession = null
            this.currentSession = openSession(user)
            this.activate(currentSession!!)
            prefs.preferences.edit().putString("last_user", user.identity).apply()
        }
    }

    fun activate(userSession: UserSession) {
        currentSession = userSession
        session = ArrangeRepository(appContext, currentSession!!)
        widgetStore = WidgetStore(currentSession!!, filebase)
    }

    class UserSession(arg: User, val filebase: FilebaseManager.DataStore,
                           val database: UserDatabase){
        val userId = arg.identity

        fun close(){
            database.close()
        }
    }

    companion object {
        @field:Volatile internal var instance : UserRepository? = null

        /**
         * Unlike ContextHolder, every call takes the lock, with no unlocked fast path.
         */
        fun getInstance(activity: Context) = synchronized(this){
            instance ?: UserRepository(activity).also { instance = it }
        }
    }
}
