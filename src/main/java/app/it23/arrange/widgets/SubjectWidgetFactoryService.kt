/*
 * Supplies the rows of a subject home-screen widget's list. The service reads the widget id and
 * subject id from the binding intent and passes them, with the injected UserRepository, to
 * SubjectRemoteViewsFactory. In onCreate the factory first makes sure the "init" user holds the
 * active session. It then loads the subject, attaches each sub-item's task or plan record, and
 * drops rows whose task is missing, done or postponed; onDataSetChanged repeats the load.
 * getViewAt turns each remaining item into one row, with a click fill-in intent aimed at
 * SubjectWidgetClickReceiver.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.model.color.MaterialColor
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.view.IdAssigner
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.definitions.User
import app.it23.progressapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject

class SubjectWidgetFactoryService : RemoteViewsService() {
    companion object {
    }

    private val appRepoLazy by inject<UserRepository>()

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // If the subject extra is missing this yields 0L, and that value is passed on unchanged as
        // the subject id.
        val subjectId = intent.getLongExtra(SubjectWidgetProvider.EXTRA_SUBJECT, 0L)

        return SubjectRemoteViewsFactory(applicationContext, widgetId, appRepoLazy, subjectId)
    }

    class SubjectRemoteViewsFactory(
        private val context: Context,
        private val widgetId: Int,
        private val appRepository: UserRepository,
        private val subjectId: Long

    ) : RemoteViewsFactory {
        /**
         * Only setupUserRepo assigns this, and createSubject reads it, so setupUserRepo must run
         * first or the lateinit access throws.
         */
        private lateinit var myUserRepo: ArrangeRepository
        private var subject: Subject? = null

        /**
         * Blocks on the IO dispatcher because RemoteViewsFactory callbacks are synchronous.
         * Returns null when no subject has subjectId; otherwise it mutates the loaded items in
         * place, first filling task, plan and suggestTask, then removing the rows to hide.
         */
        private fun createSubject(): Subject? {
            return runBlocking(Dispatchers.IO) {
                myUserRepo.getSubject(subjectId)?.also { subject ->
                    subject.items.forEach { item ->
                        when (item) {
                            is TaskSubItem -> item.task = myUserRepo.getTaskRecord(item.taskId)
                            is PlanSubItem -> {
                                item.plan = myUserRepo.getPlanRecord(item.planId)
                                // The suggested id goes through toLong before the lookup. A plan
                                // with no suggestion leaves suggestTask unset, so the filter below
                                // removes that row.
                                item.plan?.suggestTaskID?.let {
                                    item.suggestTask = myUserRepo.getTaskRecord(it.toLong())
                                }
                            }
                            else -> Unit
                        }
                    }
                    // remove subitem which shouldn't be displayed
                    subject.items.iterator().apply {
                        // Items are removed through the iterator; removing from the list inside
                        // forEach would throw ConcurrentModificationException.
                        while (hasNext()) {
                            val subItem = next()
                            when (subItem) {
                                is TaskSubItem -> {
                                    val task = subItem.task
                                    if (task == null) {
                                        // no task found for this subitem
                                        remove()
                                    } else if (task.doneTime != null || task.postpone) {
                                        // task is done or is postponed
                                        remove()
                                    }
                                }
                                is PlanSubItem -> {
                                    // A plan row is kept or dropped only on the state of its
                                    // suggested task, never on the plan record itself.
                                    val task = subItem.suggestTask
                                    if (task == null) {
                                        // no task found for this subitem
                                        remove()
                                    } else if (task.doneTime != null || task.postpone) {
                                        // task is done or is postponed
                                        remove()
                                    }
                                }

                                else -> Unit
                            }
                        }
                    }
                }
            }
        }

        /**
         * Provides the ids returned by getItemId; since hasStableIds returns true, the host treats
         * those ids as stable identities for rows across reloads.
         */
        private val stableIdGenerator = IdAssigner()

        /**
         * The order matters: setupUserRepo sets myUserRepo, which createSubject needs.
         */
        override fun onCreate() {
            setupUserRepo()
            subject = createSubject()
        }

        override fun onDestroy() {
        }

        override fun getCount(): Int {
            // Counts only the items left after filtering, and is 0 when the subject was not found.
            return subject?.items?.size ?: 0
        }

        /**
         * position indexes the filtered list, so it must stay below getCount(). An item of another
         * kind, or one whose record is null, returns the bare layout with no text and no click
         * intent.
         */
        override fun getViewAt(position: Int): RemoteViews {
            val remoteView = RemoteViews(context.packageName, R.layout.widget_subject_task)
            subject?.let {
                val t = it.items[position]
                if (t is TaskSubItem) {
                    val task = t.task
                    if (task != null) {
                        remoteView.setTextViewText(R.id.description, task.content)
                        // Tints the checkbox image by calling setColorFilter with the task's
                        // colour style, resolved to a colour through MaterialColor.
                        remoteView.setInt(
                            R.id.checkbox, "setColorFilter",
                            context.getColor(MaterialColor.toColorRes(task.colorStyle))
                        )

                        // Under the RemoteViews API, a fill-in intent only takes effect when it is
                        // merged into a pending-intent template set on the collection view.
                        val intent = Intent(context, SubjectWidgetClickReceiver::class.java)
                        intent.action = SubjectWidgetProvider.ACTION_SUBJECT_TASK
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                        // Task rows send subjectId under ACTION_SUBJECT_TASK, while plan rows send
                        // planId under ACTION_PLAN_TASK, so the receiver tells them apart by
                        // action.
                        intent.putExtra("subjectId", it.id)
                        intent.putExtra("color", task.colorStyle)
                        intent.putExtra("taskId", task.id)
                        remoteView.setOnClickFillInIntent(R.id.task_layout, intent)
                    }
                } else if (t is PlanSubItem) {
                    val plan = t.plan
                    if (plan != null) {
                        val task = t.suggestTask
                        if (task != null) {
                            remoteView.setTextViewText(
                                R.id.description,
                                task.content
                            )
                            remoteView.setInt(
                                R.id.checkbox, "setColorFilter",
                                context.getColor(MaterialColor.toColorRes(task.colorStyle))
                            )

                            val intent = Intent(context, SubjectWidgetClickReceiver::class.java)
                            intent.action = SubjectWidgetProvider.ACTION_PLAN_TASK
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                            intent.putExtra("planId", plan.id)
                            intent.putExtra("color", task.colorStyle)
                            intent.putExtra("taskId", task.id)
                            remoteView.setOnClickFillInIntent(R.id.task_layout, intent)
                        }
                    }
                }
            }
            return remoteView
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_subject_task)
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(position: Int): Long {
            // Returns -1 only when no subject is loaded; getCount is 0 then, so no rows exist to
            // ask about.
            return subject?.let { stableIdGenerator.assignId(it.items[position]) } ?: -1
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        /**
         * Runs when notifyAppWidgetViewDataChanged targets this list. It reloads from storage
         * using the session captured in onCreate and does not re-run setupUserRepo.
         */
        override fun onDataSetChanged() {
            subject = createSubject()
        }

        /**
         * Reuses an existing "init" user, or else creates one ("init", "init") and looks it up
         * again. It throws RuntimeException when creation fails or the new user cannot be found.
         * The session!! then throws if switching left no session open.
         */
        private fun setupUserRepo() {
            if (appRepository.currentUser()?.identity != "init") {
                // switch to the "init" user, creating it when it doesn't exist yet
                val initUser = appRepository.findUser("init")
                if (initUser != null) {
                    appRepository.switchUser(initUser)
                } else if (appRepository.createUser("init", "init")) {
                    appRepository.switchUser(
                        appRepository.findUser("init") ?: throw RuntimeException("setupUserRepo: user not found")
                    )
                } else {
                    throw RuntimeException("setupUserRepo: user not found")
                }
            }
            myUserRepo = appRepository.session!!
        }

        private fun UserRepository.findUser(userIdentity: String): User? {
            // Matches on identity, so with duplicate identities the first listed user wins.
            return listUsers().find { it.identity == userIdentity }
        }
    }

}
