/*
 * After an acknowledgement returns OK, adds the purchase to the manager's purchase list and
 * reports it alone to the callback; any other response leaves both unchanged.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class PurchaseAcknowledgeListener(
        val purchase: Purchase,
        val owner: BillingManager
) :
        AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(acknowledge: BillingResult) {
        if (acknowledge.responseCode == BillingClient.BillingResponseCode.OK) {
            (owner.purchases as MutableList<Purchase>).add(purchase)
            // The callback receives a one-element list, not the whole purchase list.
            owner.callback.onPurchasesLoaded(listOf(purchase))
        }
    }
}
