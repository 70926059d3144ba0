/*
 * Does widget work in the background for intents queued by SubjectWidgetProvider. For each widget
 * id it loads the stored widget record. On a delete action it removes that record; otherwise it
 * switches to the widget owner's user and rebuilds the views through WidgetViewFactory according
 * to the widget kind. Subject widgets also get their list data marked as changed, so the
 * collection factory reloads its rows.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.widget.render.RemoteViewsFactory
import app.widget.render.WidgetViewFactory
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.definitions.HourmeterWidget
import app.it23.arrange.definitions.PlanWidget
import app.it23.arrange.definitions.SubjectWidget
import app.it23.arrange.definitions.User
import app.it23.progressapp.R
import org.koin.android.ext.android.inject

class WidgetUpdateService : JobIntentService() {
    companion object {
        /**
         * Every enqueue uses job id 1; JobIntentService expects one consistent id per service
         * class.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context,
                WidgetUpdateService::class.java, 1, intent
            )
        }

        fun buildUpdateIntent(context: Context, action: String, vararg widgetIds: Int): Intent {
            val intent = Intent(context, WidgetUpdateService::class.java)
            intent.action = action
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            return intent
        }
    }

    private val appRepoLazy by inject<UserRepository>()
    private lateinit var myUserRepo: ArrangeRepository
    private var settings: RemoteViewsFactory = WidgetViewFactory
    override fun onCreate() {
        super.onCreate()
    }

    private fun findUser(userIdentity: String): User? {
        return getAppRepository().listUsers().find { it.identity == userIdentity }
    }

    override fun onHandleWork(intent: Intent) {
        // An intent with no id array is dropped without any work.
        val ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: return
        // The widget store opens with a session; the widget creators store widgets for "init".
        val store = getAppRepository().run { widgetStore ?: findUser("init")?.let { switchUser(it); widgetStore } } ?: return
        val manager = AppWidgetManager.getInstance(this)
        for (id in ids) {
            val widget = store.loadWidget(id) ?: continue
            // This literal equals SubjectWidgetProvider.ACTION_DELETE. Any other action, including
            // ACTION_UPDATE, falls through to a refresh.
            if (intent.action == "action_delete") {
                store.deleteWidget(widget)
                continue
            }
            // A widget whose owner identity matches no user is skipped. The switch also changes
            // the session that later loop iterations start from.
            getAppRepository().switchUser(findUser(widget.identity) ?: continue)
            myUserRepo = getAppRepository().session!!
            when (widget) {
                is PlanWidget -> myUserRepo.getPlanRecord(widget.planID)?.let { plan ->
                    val task = plan.suggestTaskID?.let { myUserRepo.getTaskRecord(it) }
                    // The task is null when the plan has no suggestion or the task record is
                    // missing. A plan that cannot be found leaves the widget without an update.
                    manager.updateAppWidget(id, settings.createTimerViews(this, id, plan, task))
                }
                is SubjectWidget -> myUserRepo.getUserSubjects().find { it.id == widget.subjectId }?.let { subject ->
                    manager.updateAppWidget(id, settings.createSubjectViews(this, id, subject))
                    // Makes the subject list factory run onDataSetChanged and reload its rows.
                    manager.notifyAppWidgetViewDataChanged(id, R.id.list)
                }
                is HourmeterWidget -> manager.updateAppWidget(id, settings.createColorViews(this, id, widget.colorStyle, null))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getAppRepository(): UserRepository {
        return appRepoLazy
    }

}
