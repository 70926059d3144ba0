package app.widget.render

import app.model.color.MaterialColor
import app.it23.arrange.definitions.HourmeterWidget
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * 小工具の初期設定値を保存し、成功フラグを設定する suspend 関数。
 *
 * @param activity 対象のアクティビティ
 * @param colorRef 色保持参照
 * @param successRef 保存成功フラグ参照
 */
suspend internal fun CoroutineScope.setupHourmeterWidget(
    activity: HourmeterWidgetCreatorActivity,
    colorRef: Ref.ObjectRef<MaterialColor>,
    successRef: Ref.BooleanRef
) {
    // The widget is created with the fixed state "init" and the colour currently held in colorRef,
    // keyed by the activity's user identity.
    val newInstance = HourmeterWidget(
        (activity.userIdentify),
        "init",
        colorRef.element
    )
    val store = activity.userRepository.value.widgetStore!!
    // successRef keeps the result of saveWidget so the caller can check it after the coroutine
    // ends. If widgetStore is null, the !! above throws before this line runs.
    successRef.element = store.saveWidget(newInstance)
}
