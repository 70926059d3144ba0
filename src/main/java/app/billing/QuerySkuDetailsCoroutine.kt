/*
 * Queries SKU details through the manager's billing client and caches the result on the manager
 * before notifying its callback. querySkuDetails only starts the asynchronous request.
 * SkuListListener receives the response, stores the list in skuDetailsCache and posts delivery to
 * the main thread in the activity's lifecycleScope.
 */
package app.billing

import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuerySkuDetailsCoroutine(
        val billingHolder: BillingManager,
        val params: SkuDetailsParams
) {
    fun querySkuDetails() {
        val skuDetailsResponseListener =
                SkuListListener()
        val client = billingHolder.billingClient

        client
                .querySkuDetailsAsync(params, skuDetailsResponseListener)
    }

    inner class SkuListListener : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(result: BillingResult, skuDetails: List<SkuDetails>?) {
            // A failed query is reported through onConsumeError and leaves the existing cache
            // unchanged.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                billingHolder.callback.onConsumeError(result)
                return
            }
            // A null details list is cached as an empty list, so the callback never receives null.
            billingHolder.skuDetailsCache =
                    skuDetails ?: ArrayList()
            if (billingHolder.callback != null) {
                // Deliver the cached list on the main thread, bound to the activity's lifecycle.
                billingHolder.activity.lifecycleScope.launch(Dispatchers.Main) {
                    billingHolder.callback.onSkuDetailsLoaded(billingHolder.skuDetailsCache)
                }
            }
        }
    }
}
