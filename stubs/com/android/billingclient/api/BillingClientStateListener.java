// Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient:billing): the
// Play Store service can't be reached here (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
