/*
 * Takes billing callbacks for the plan widget creator screen. Setup, purchase, consume and query
 * errors are all passed to PlanWidgetCreatorActivity.launchBuyStateCollector with their result. A
 * disconnect finishes the activity. When purchases load, the activity's purchase state is checked
 * against SkuGroups.widgetSkus, and either ShowProgressRunnable or ShowUnlockRunnable is posted.
 */
package app.widget.render

import app.billing.SkuGroups
import app.billing.BillingManager.Listener as BillingListener
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult

/**
 * Plan 設定画面で課金イベントを処理するリスナー。
 * 主な処理:
 * - 購入エラーを表示する
 * - 購入情報の取得時にウィジェットのセットアップ・アンロック状態を更新する
 */
class PlanBillingListener(private val activity: PlanWidgetCreatorActivity) :
    BillingListener {

    override fun onSetupError(result: BillingResult) {
        PlanWidgetCreatorActivity.launchBuyStateCollector(activity, result)
    }

    override fun onPurchaseError(result: BillingResult) {
        PlanWidgetCreatorActivity.launchBuyStateCollector(activity, result)
    }

    override fun onConsumeError(result: BillingResult) {
        PlanWidgetCreatorActivity.launchBuyStateCollector(activity, result)
    }

    override fun onDisconnected() {
        activity.finish()
    }

    override fun onPurchasesLoaded(purchases: List<Purchase>) {
        // Unlock is decided from activity.myBuyStateFlow.purchases. Any single entry whose sku is in
        // SkuGroups.widgetSkus is enough. An empty list gives the locked UI.
        val allPurchase = activity.myBuyStateFlow.purchases
        var unlock = false // 何で買ったかは関係ない。1つでも合っていたらOK.
        for (next in allPurchase) {
            if (SkuGroups.widgetSkus.contains(next.sku)) {
                unlock = true
                break
            }
        }

        // Both runnables change view visibility, so they go through runOnUiThread, which runs them
        // at once when already on the UI thread.
        if (unlock) {
            // 設定可能モード
            activity.runOnUiThread(ShowProgressRunnable(activity))
        } else {
            // ロックモード
            activity.runOnUiThread(ShowUnlockRunnable(activity))
        }
    }

    /**
     * Here the result may be null, unlike in the other error callbacks, and it is passed on
     * unchanged.
     */
    override fun onQueryError(result: BillingResult?) {
        PlanWidgetCreatorActivity.launchBuyStateCollector(activity, result)
    }

    override fun onSkuDetailsLoaded(cacheSkuList: List<SkuDetails>) {
        // 設定画面では使わない
    }
}
