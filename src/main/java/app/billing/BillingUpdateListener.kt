/*
 * Routes BillingManager events to SubjectCreatorActivity. Setup, purchase, consume and query
 * errors all pass their BillingResult to the activity's startPurchaseFlow, and a disconnect
 * finishes the activity. A purchase load picks which button runnable to post to the UI thread.
 */
package app.billing

import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.arrange.billing.SubjectCreatorActivity.Companion.startPurchaseFlow
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class BillingUpdateListener(
    val activity: SubjectCreatorActivity
) : BillingManager.Listener {
    override fun onSetupError(result: BillingResult) {
        activity.startPurchaseFlow(result)
    }

    override fun onPurchaseError(result: BillingResult) {
        activity.startPurchaseFlow(result)
    }

    override fun onConsumeError(result: BillingResult) {
        activity.startPurchaseFlow(result)
    }

    override fun onDisconnected() {
        activity.finish()
    }

    override fun onSkuDetailsLoaded(cacheSkuList: List<SkuDetails>) {
    }

    override fun onPurchasesLoaded(purchases: List<Purchase>) {
        // The check reads the activity's myBuyStateFlow purchases rather than the list passed in.
        // Any purchase whose sku is in SkuGroups.contentSkus shows the setup button; otherwise the
        // unlock button is shown.
        if (activity.myBuyStateFlow.purchases.any {
                SkuGroups.contentSkus.contains(it.sku)
            }) {
            activity.runOnUiThread(ShowSetupButtonRunnable(activity))
        } else {
            activity.runOnUiThread(ShowUnlockButtonRunnable(activity))
        }
    }

    override fun onQueryError(result: BillingResult?) {
        activity.startPurchaseFlow(result)
    }
}
