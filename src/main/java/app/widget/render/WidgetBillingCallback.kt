/*
 * Handles billing events for the hourmeter widget creator activity. Setup, purchase, consume and
 * query errors all go to the activity's handleBillingResult, and a disconnect finishes the
 * activity. When purchases load, the manager's own purchase list decides between the setup and
 * unlock runnables, which are posted to the UI thread.
 */
package app.widget.render

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.billing.SkuGroups
import app.billing.BillingManager.Listener
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity
import com.android.billingclient.api.BillingResult

internal class WidgetBillingCallback(
    private val activity: HourmeterWidgetCreatorActivity
) : Listener {

    override fun onSetupError(result: BillingResult) {
        HourmeterWidgetCreatorActivity.handleBillingResult(activity, result)
    }

    override fun onPurchaseError(result: BillingResult) {
        HourmeterWidgetCreatorActivity.handleBillingResult(activity, result)
    }

    override fun onConsumeError(result: BillingResult) {
        HourmeterWidgetCreatorActivity.handleBillingResult(activity, result)
    }

    override fun onDisconnected() {
        activity.finish()
    }

    override fun onSkuDetailsLoaded(
        cacheSkuList: List<SkuDetails>
    ) {
        // Do nothing.
    }

    override fun onPurchasesLoaded(
        purchases: List<Purchase>
    ) {
        val message = "onGetPurchase: $purchases"

        // The manager's full purchase list is checked, not the list passed in.
        val gmPurchases = HourmeterWidgetCreatorActivity.getBillingManager(activity).purchases
        val gmMessage = "allPurchase: " + gmPurchases.toString()

        var hasWidgetSku = false
        // Stops at the first widget SKU found; an empty list leaves the flag false, so the unlock
        // view is shown.
        for (p in gmPurchases) {
            val sku = p.sku
            if (sku in SkuGroups.widgetSkus) {
                hasWidgetSku = true
                break
            }
        }

        if (hasWidgetSku) {
            with(activity) {
                // runOnUiThread runs the runnable at once when already on the UI thread, and
                // otherwise posts it there.
                runOnUiThread(
                    SetupVisibleRunnable(this)
                )
            }
        } else {
            with(activity) {
                runOnUiThread(
                    UnlockVisibleRunnable(this)
                )
            }
        }
    }

    override fun onQueryError(result: BillingResult?) {
        HourmeterWidgetCreatorActivity.handleBillingResult(activity, result)
    }
}
