// Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing): the
// Play Store service can't be reached here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    // purchases is null when the flow brought none.
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
