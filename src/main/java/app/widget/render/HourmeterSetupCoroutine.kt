package app.widget.render

import app.model.color.MaterialColor
import app.it23.arrange.definitions.HourmeterWidget
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 小工具の初期設定値を保存し、成功フラグを設定する suspend 関数。
 *
 * @param activity 対象のアクティビティ
 * @param color 色
 * @return 保存成功フラグ
 */
suspend internal fun CoroutineScope.setupHourmeterWidget(
    activity: HourmeterWidgetCreatorActivity,
    color: MaterialColor
): Boolean {
    // The widget is keyed by the widget id and belongs to the user "init", with the chosen colour.
    val newInstance = HourmeterWidget(
        (activity.appWidgetId.toLong()),
        "init",
        color
    )
    val store = activity.userRepository.widgetStore!!
    // The caller checks the result of saveWidget. If widgetStore is null, the !! above throws
    // before this line runs.
    return store.saveWidget(newInstance)
}
