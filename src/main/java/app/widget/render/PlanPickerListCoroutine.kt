package app.widget.render

import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import app.it23.progressapp.R
import kotlinx.coroutines.CoroutineScope

/**
 * PlanPicker に表示する SimpleAdapter 向けマップリストを作る suspend 関数。
 *
 * @param iconKey アイコンを表すキー
 * @param titleKey タイトルを表すキー
 * @param colorKey 色指定用キー
 * @param srcKey 元 Plan 情報を保持するキー
 */
suspend internal fun CoroutineScope.buildPlanPickerList(
    activity: PlanWidgetCreatorActivity,
    iconKey: String,
    titleKey: String,
    colorKey: String,
    srcKey: String
): List<Map<String, Any?>> {
        // There is one map per plan, in getPlans order. With no plans the list is empty.
        val widgets = ArrayList<Map<String, Any?>>()
        val plans = activity.viewModel.userRepo.getPlans()
        // Every entry uses the same icon. Colour and the source PlanSummary travel under the
        // caller's keys.
        for (plan in plans) {
            widgets.add(listOf(
                iconKey to R.drawable.ic_plan_24dp,
                titleKey to plan.name,
                colorKey to plan.colorStyle,
                srcKey to plan
            ).toMap())
        }
        return widgets
}
