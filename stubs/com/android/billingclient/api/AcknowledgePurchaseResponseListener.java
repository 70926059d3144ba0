// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing):
// the Play Store service can't be reached here (see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
