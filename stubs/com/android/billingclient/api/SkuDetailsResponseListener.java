// Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing): the
// Play Store service can't be reached here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    // skuDetailsList is null when the query failed.
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
