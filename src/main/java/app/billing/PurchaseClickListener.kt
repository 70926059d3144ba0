package app.billing

import android.content.DialogInterface
import android.widget.SimpleAdapter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class PurchaseClickListener(
        val host: BillingManager,
        adapter: SimpleAdapter,
        val skuDetailsList: List<SkuDetails>,
        val purchases: List<Purchase>
) : DialogInterface.OnClickListener {

    /**
     * Dismissing first closes the dialog even when the click is ignored or the launch fails.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Dialog button clicks pass negative indices, so only list rows within range reach the
        // purchase flow.
        if (which in 0 until skuDetailsList.size) {
            val skuDetails = skuDetailsList[which]

            // Only an item that has not been bought yet starts the purchase flow.
            val isConsumable = purchases.all { it.sku != skuDetails.sku }

            if (isConsumable) {
                // Launch the purchase flow; failures other than an already owned item
                // are reported to the callback.
                val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                // This result covers only starting the flow; the purchase outcome is reported
                // elsewhere by the billing client.
                host.billingClient.launchBillingFlow(host.activity, purchaseParams).also {
                    if (it.responseCode != BillingClient.BillingResponseCode.OK &&
                            it.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        host.callback.onPurchaseError(it)
                    }
                }
            }
        }
    }
}
