package app.widget.render

import app.arrange.dao.PlanSummary
import app.it23.arrange.definitions.PlanWidget
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * 新しく生成された Plan ウィジェットを DB に保存し、初期ビューを構築する。
 *
 * @param activity 呼び出し元アクティビティ
 * @param planItem ユーザーが選択した計画概要
 * @param resultRef 生成された View を受け取る参照
 */
suspend internal fun CoroutineScope.setupPlanWidget(
    activity: PlanWidgetCreatorActivity,
    planItem: PlanSummary,
    resultRef: Ref.ObjectRef<Any>
) {
    // The widget is keyed by appWidgetId, starts in state "init" and stores the chosen plan's key.
    val widget = PlanWidget(
        activity.appWidgetId,
        "init",
        planItem.key
    )
    val store = activity.initFlow.value.widgetStore!!
    val ret = store.saveWidget(widget)
    // resultRef is only set when the save succeeds. On failure it keeps whatever value it had
    // before.
    if (ret) {
        // Without an id, plan stays null and the views are built from the summary alone. The !! on
        // planDao throws if no DAO is available.
        val plan = planItem.id?.let {
            val repository = activity.viewModel.planDao()!!
            repository.getPlanRecord(it)
        }
        val createTimerViews = WidgetRenderer.createTimerViews(
            activity.applicationContext,
            activity.appWidgetId,
            planItem,
            plan
        )
        resultRef.element = createTimerViews
    }
}
