// Stand-in for the older version's billing helper (the old in-app billing service it wrapped can't
// be reached here): it answers unpaid. Setup always succeeds, no purchase is ever owned, and every
// purchase flow ends cancelled. Answers arrive on the main thread, as the service's would. The
// public key passed to startSetup is not used.
package app.it23.progressapp.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /** Callers name the setup callback either way; both are called once setup is done. */
    public interface BillingListener {
        default void onSetupFinished() {}

        default void onConnected() {}

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingListener listener;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.listener = listener;
    }

    public void startSetup(String base64PublicKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onSetupFinished();
                if (listener != null) listener.onConnected();
            }
        });
    }

    /** Owns nothing: answers OK with an empty list. */
    public void queryPurchases() {
        answer(BillingClient.BillingResponseCode.OK, new ArrayList<Purchase>());
    }

    /** The purchase flow ends cancelled. */
    public void startPurchase(String sku, String skuType) {
        answer(BillingClient.BillingResponseCode.USER_CANCELED, null);
    }

    public void launchPurchaseFlow(String sku, String skuType) {
        startPurchase(sku, skuType);
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void dispose() {
        destroy();
    }

    private void answer(final int responseCode, final List<Purchase> purchases) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
    }
}
