package app.widget.render

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary
import app.it23.arrange.view.ViewHelpers
import app.it23.arrange.widgets.HourmeterService
import app.it23.arrange.widgets.SubjectWidgetClickReceiver
import app.it23.arrange.widgets.SubjectWidgetFactoryService
import app.it23.arrange.widgets.SubjectWidgetProvider
import app.it23.progressapp.R
import app.model.color.MaterialColor

/**
 * The widget views of the three providers: plan (progress and next task), subject (task list
 * filled by SubjectWidgetFactoryService) and hourmeter (minutes, null when idle).
 */
object WidgetViewFactory : RemoteViewsFactory {
    override fun createTimerViews(context: Context, widgetId: Int, plan: PlanSummary, task: TaskSummary?): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_plan)
        val color = context.getColor(MaterialColor.getColorRes(plan.colorStyle))
        // The plan's milestone is its target; without one the total weight is.
        val target = plan.milestone ?: plan.totalWeight
        views.setTextViewText(R.id.name, plan.name)
        views.setTextColor(R.id.name, color)
        views.setProgressBar(R.id.progress, target.toInt(), plan.doneWeight.toInt(), false)
        views.setTextViewText(R.id.value, "${ViewHelpers.formatNumber(plan.doneWeight)} / ${ViewHelpers.formatNumber(target)} ${plan.unit}")
        views.setInt(R.id.checkbox, "setColorFilter", color)
        views.setTextViewText(R.id.description, task?.content ?: "")
        return views
    }

    override fun createSubjectViews(context: Context, widgetId: Int, subject: SubjectSummary): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_subject)
        views.setTextViewText(R.id.name, subject.name)
        views.setTextColor(R.id.name, context.getColor(MaterialColor.getColorRes(subject.colorStyle)))
        val adapter = Intent(context, SubjectWidgetFactoryService::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            .putExtra(SubjectWidgetProvider.EXTRA_SUBJECT, subject.id)
        // The data makes the intent differ per widget, so each widget gets its own factory.
        adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.list, adapter)
        // The rows' fill-in intents add the action and extras the click receiver reads.
        val click = Intent(context, SubjectWidgetClickReceiver::class.java)
        views.setPendingIntentTemplate(R.id.list, PendingIntent.getBroadcast(context, widgetId, click,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        return views
    }

    override fun createColorViews(context: Context, widgetId: Int, color: MaterialColor, resColor: Int?): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_hourmeter)
        views.setInt(R.id.icon, "setColorFilter", context.getColor(MaterialColor.getColorRes(color)))
        views.setTextViewText(R.id.minute, resColor?.toString() ?: "")
        // A tap reaches HourmeterService, which opens the hourmeter page for this widget.
        val click = Intent(context, HourmeterService::class.java)
            .setAction(HourmeterService.CLICK_ACTION)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        views.setOnClickPendingIntent(R.id.icon, PendingIntent.getService(context, widgetId, click,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        return views
    }
}
