// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, 3.x API): the Play
// Store service it talks to can't be reached here, so this client answers unpaid: it connects at
// once, owns no purchase, describes each product it is asked about, and every purchase flow ends
// cancelled. Only the members the app calls are here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The 1.x name of the response codes, as older callers use it. */
    public interface BillingResponse extends BillingResponseCode {}

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // No purchase is ever pending here, so there is nothing to enable.
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The context would bind the Play Store service; the stand-in binds nothing.
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Callbacks come later on the main thread, as from the real service, never inside the call.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult connectionResult() {
        return connected
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not connected.");
    }

    // The purchase list is always empty: nothing is ever bought here.
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult result = connectionResult();
        List<Purchase> purchases = result.getResponseCode() == BillingResponseCode.OK ? Collections.emptyList() : null;
        return new Purchase.PurchasesResult(result, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<SkuDetails> details = null;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku));
            }
        }
        List<SkuDetails> answer = details;
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, answer));
    }

    // The flow "opens" (OK); its outcome reaches the purchases-updated listener as cancelled,
    // without a purchase.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectionResult();
        if (result.getResponseCode() == BillingResponseCode.OK && purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                    BillingResponseCode.USER_CANCELED, "Play Billing is not available: nothing was bought."), null));
        }
        return result;
    }

    // No purchase token was ever issued here, so none can be acknowledged.
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(
                BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token: " + params.getPurchaseToken())));
    }
}
