package app.widget.render

import android.view.View
import app.billing.BillingManager
import app.billing.SkuGroups
import app.it23.arrange.widgets.SubjectWidgetCreatorActivity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * Billing events of the subject widget creator: errors show a dialog, a disconnect finishes the
 * activity, and loaded purchases show the setup button (a widget SKU is owned) or the unlock button.
 */
class SubjectSelectionCallback(private val activity: SubjectWidgetCreatorActivity) : BillingManager.Listener {
    override fun onPurchaseError(it: BillingResult) = activity.launchSubjectLoad(it)
    override fun onConsumeError(billingResult: BillingResult) = activity.launchSubjectLoad(billingResult)
    override fun onSetupError(billingResult: BillingResult) = activity.launchSubjectLoad(billingResult)
    override fun onQueryError(billingResult: BillingResult?) = activity.launchSubjectLoad(billingResult)

    override fun onDisconnected() {
        activity.finish()
    }

    override fun onPurchasesLoaded(purchases: List<Purchase>) {
        val unlocked = purchases.any { SkuGroups.widgetSkus.contains(it.sku) }
        activity.runOnUiThread {
            activity.binding.progressBar.visibility = View.GONE
            activity.binding.firstButton.visibility = if (unlocked) View.GONE else View.VISIBLE
            activity.binding.thirdButton.visibility = if (unlocked) View.VISIBLE else View.GONE
        }
    }

    override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {
        // The creator does not list SKU details.
    }
}
