package app.widget.render

import android.content.DialogInterface
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * ダイアログのアイテムクリックで Plan を選択するリスナー。
 *
 * @param activity 呼び出し元のアクティビティ
 * @param mappedList アダプタに渡したデータリスト
 * @param srcKey 元 Plan 情報のキー
 * @param titleKey タイトルのキー
 * @param iconKey アイコンキー
 * @param colorKey 色キー
 */
class PlanPickerClickListener(
    private val activity: PlanWidgetCreatorActivity,
    private val mappedList: List<Map<String, Any?>>,
    srcKey: String,
    titleKey: String,
    iconKey: String,
    colorKey: String
) : DialogInterface.OnClickListener {

    /**
     * 選択されたアイテムの「src」を取り出し、IO スレッドで PLAN を同期取得して
     * LiveData へ投げ込む。
     *
     * @param dialog 現在のダイアログ（クローズ用）
     * @param which 選択インデックス
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is dismissed first, so it closes even when the index is rejected below.
        dialog.dismiss()

        // Negative values come from dialog buttons rather than list items. Indices outside the
        // list are ignored.
        if (which < 0 || which >= mappedList.size) {
            return
        }

        (mappedList[which]["src"] as? PlanSummary)?.let { planItem ->
            var plan: TaskSummary? = null
            // runBlocking holds the calling thread until the IO read finishes, so plan is set
            // before it is posted.
            planItem.id?.let { planId ->
                runBlocking(Dispatchers.IO) {
                    plan = activity.viewModel.userRepo.getPlanRecord(planId)?.suggestTaskID?.let { activity.viewModel.userRepo.getTaskRecord(it) }
                }
            }
            // The plan's next task is null when it has none.
            activity.planLiveData.postValue(Pair(planItem, plan))
        }
    }
}
