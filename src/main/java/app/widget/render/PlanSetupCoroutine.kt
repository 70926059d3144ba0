package app.widget.render

import app.arrange.dao.PlanSummary
import app.it23.arrange.definitions.PlanWidget
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import android.widget.RemoteViews
import kotlinx.coroutines.CoroutineScope

/**
 * 新しく生成された Plan ウィジェットを DB に保存し、初期ビューを構築する。
 *
 * @param activity 呼び出し元アクティビティ
 * @param planItem ユーザーが選択した計画概要
 * @return 生成された View
 */
suspend internal fun CoroutineScope.setupPlanWidget(
    activity: PlanWidgetCreatorActivity,
    planItem: PlanSummary
): RemoteViews? {
    // The widget is keyed by appWidgetId, belongs to the user "init" and stores the chosen plan's id.
    val widget = PlanWidget(
        activity.appWidgetId.toLong(),
        "init",
        planItem.id
    )
    val store = activity.initFlow.widgetStore!!
    val ret = store.saveWidget(widget)
    // Views are only built when the save succeeds.
    if (ret) {
        // plan is the plan's next task; without one the views are built from the summary alone.
        val plan = planItem.id?.let {
            val repository = activity.viewModel.userRepo
            repository.getPlanRecord(it)?.suggestTaskID?.let { task -> repository.getTaskRecord(task) }
        }
        val createTimerViews = WidgetViewFactory.createTimerViews(
            activity.applicationContext,
            activity.appWidgetId,
            planItem,
            plan
        )
        return createTimerViews
    }
    return null
}
