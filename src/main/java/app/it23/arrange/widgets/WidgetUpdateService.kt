package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.widget.render.RemoteViewsFactory
import app.widget.render.WidgetViewFactory
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.definitions.User
import org.koin.android.ext.android.inject

class WidgetUpdateService : JobIntentService() {
    companion object {
        /**
         * All work for this service shares job id 1. JobIntentService expects one fixed id per
         * service class.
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
            // The vararg arrives as an IntArray and is stored under EXTRA_APPWIDGET_IDS.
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
        return getAppRepository().listUsers().find { it.userIdentity == userIdentity }
    }

    override fun onHandleWork(intent: Intent) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getAppRepository(): UserRepository {
        return appRepoLazy
    }

}
