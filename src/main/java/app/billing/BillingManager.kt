/*
 * Wraps a Play Billing client for a fixed list of in-app SKUs and reports each outcome through a
 * Listener. After startConnection succeeds, it loads the acknowledged, purchased items among those
 * SKUs into the purchases list. It then fetches their details on the main thread into
 * skuDetailsCache. showBillingPicker turns that cache into a dialog list that flags which SKUs are
 * already bought, and hands clicks to PurchaseClickListener. Purchase updates come back through
 * purchaseListener, which acknowledges successful purchases or forwards errors.
 */
package app.billing

import android.widget.SimpleAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.it23.progressapp.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingManager
(
    private val skus: List<String>,
    val activity: AppCompatActivity,
    val callback: Listener
)
{
    // Set only in the OK branch of the details query; until then, or for good if that query fails,
    // the isInitialized guard makes showBillingPicker do nothing.
    lateinit var skuDetailsCache: List<SkuDetails>



    // Both purchase and launchPurchaseFlow only delegate to showBillingPicker.
    fun purchase() = showBillingPicker()

    fun launchPurchaseFlow() = showBillingPicker()

    fun showBillingPicker()
    {
        if (::skuDetailsCache.isInitialized)
        {
            val skuList: List<SkuDetails> = skuDetailsCache
            // Read at call time, so the dialog reflects whatever setup and ITEM_ALREADY_OWNED
            // updates have added to the shared list so far.
            val purchase = this.purchases

            val localData = "createBillingPicker: skuList: $skuList purchase: $purchase"

            // process current purchases
            val pIds = mutableListOf<String>()
            // Collects the SKU ids of held purchases; each row's "buy" flag is true when its SKU
            // appears here.
            for (p in purchase)
            {
                val pid = p.sku
                pIds.add(pid)
            }

            // build data for dialog
            val adapterData = ArrayList<Map<String, Any>>()

            for (skuDetail in skuList)
            {
                val sku = skuDetail.sku

                // SKUS_WIDGETS[0] is "advance_edition", which gets the lock icon. "widgets" gets
                // the widgets icon and "content_extention" gets the extension icon. Because
                // SKUS_CONTENTS[0] equals SKUS_WIDGETS[0], it is matched by the first branch; any
                // other SKU gets 0.
                val resic: Int = when (sku)
                {
                    SkuGroups.SKUS_WIDGETS[0] ->
                        R.drawable.ic_lock_24dp

                    SkuGroups.SKUS_WIDGETS[1] ->
                        R.drawable.ic_widgets_24dp

                    SkuGroups.SKUS_CONTENTS[1] ->
                        R.drawable.ic_extension_24dp

                    else -> 0
                }


                // Keys must match the from array passed to SimpleAdapter below. The price is
                // micros divided by one million as a Float, so 1990000 micros becomes "1.99".
                adapterData.add(mapOf(
                    "resic" to resic,
                    "icon" to skuDetail.iconUrl,
                    "title" to skuDetail.title,
                    "description" to skuDetail.description,
                    "value" to (skuDetail.priceAmountMicros / 1000000f).toString(),
                    "unit" to skuDetail.priceCurrencyCode,
                    "buy" to pIds.contains(skuDetail.sku)
                ))
            }

            // SimpleAdapter binds each key to the view id at the same position. Both "resic" and
            // "icon" target android.R.id.icon, and the Boolean "buy" targets R.id.click.
            val adapter = SimpleAdapter(
                this.activity,
                adapterData,
                R.layout._sku_item,
                arrayOf("resic", "icon", "title", "description", "value", "unit", "buy"),
                intArrayOf(android.R.id.icon, android.R.id.icon, android.R.id.title, android.R.id.text1, R.id.value, R.id.unit, R.id.click)
            )

            // The binder receives this manager and is consulted before the adapter's default
            // binding of each value.
            adapter.viewBinder = ProductViewBinder(this)

            // show dialog
            AlertDialog.Builder(this.activity)
                .setAdapter(adapter, PurchaseClickListener(this, adapter, skuList, purchase))
                .show()
        }
    }

    // Setup a shared listener for all in-app purchases.
    private val purchaseListener = object : PurchasesUpdatedListener
    {
        // purchases may be null, so every use goes through a null check.
        override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?)
        {
            purchases?.forEach { it.sku }


            when (result.responseCode)
            {
                // Successful purchases are only acknowledged here; they are not added to the
                // purchases list in this branch.
                BillingClient.BillingResponseCode.OK ->
                {
                    purchases?.forEach { opt ->
                        acknowledgePurchases(opt)
                    }
                }

                // The given purchases are appended as they are, with no check against items
                // already in the list, then reported.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                {
                    if (purchases != null)
                    {
                        this@BillingManager.purchases.addAll(purchases)

                        callback.onPurchasesLoaded(purchases)
                    }
                }

                // Every remaining code, including USER_CANCELED and any code not listed, ends in
                // onPurchaseError with the unchanged result.
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                {
                    callback.onPurchaseError(result)
                }

                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                {
                    callback.onPurchaseError(result)
                }

                BillingClient.BillingResponseCode.ERROR,
                BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.USER_CANCELED ->
                {
                    callback.onPurchaseError(result)
                }

                else ->
                {
                    callback.onPurchaseError(result)
                }
            }
        }
    }

    // Only the purchase token identifies what is acknowledged. The outcome is handled by
    // PurchaseAcknowledgeListener, which receives the purchase and this manager.
    private fun acknowledgePurchases(purchase: Purchase)
    {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, PurchaseAcknowledgeListener(purchase, this))
    }

    // Shared state is filled at setup and on ITEM_ALREADY_OWNED, and read by showBillingPicker.
    var purchases = mutableListOf<Purchase>()

    // Property initializers run in declaration order; purchaseListener is declared above, so it is
    // already set when it is passed to setListener here.
    var billingClient = BillingClient.newBuilder(this@BillingManager.activity)
        .setListener(purchaseListener)
        .enablePendingPurchases()
        .build()



    // Must be called before any query or purchase; the result arrives asynchronously in the
    // listener below.
    fun startConnection()
    {
        this.billingClient.startConnection(object : BillingClientStateListener
        {
            override fun onBillingSetupFinished(result: BillingResult)
            {
                // On a failed setup, neither the purchases query nor the details query runs.
                if (result.responseCode != BillingClient.BillingResponseCode.OK)
                {
                    callback.onSetupError(result)
                }
                else
                {
                    // load the acknowledged, purchased items of the known SKUs
                    val query = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                    // A null result is reported as onQueryError(null), the only path that passes
                    // null.
                    if (query == null)
                    {
                        callback.onQueryError(null)
                    }
                    else if (query.billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    {
                        callback.onQueryError(query.billingResult)
                    }
                    else
                    {
                        val owned = ArrayList<Purchase>()
                        // Pending, unacknowledged, or unknown-SKU purchases are skipped. For
                        // example, a PENDING purchase of "widgets" is not counted as owned.
                        query.purchasesList?.forEach { purchase ->
                            if (purchase.isAcknowledged
                                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                                && skus.contains(purchase.sku))
                            {
                                purchase.sku
                                purchase.purchaseTime
                                owned.add(purchase)
                            }
                        }

                        // Each successful setup appends again, so repeated startConnection calls
                        // can add the same purchases twice.
                        purchases.addAll(owned)

                        // The callback receives only this batch, not the whole shared list.
                        callback.onPurchasesLoaded(owned)
                    }

                    // query the details of all SKUs
                    val skuParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skus)
                        .setType(BillingClient.SkuType.INAPP)
                        .build()

                    // querySkuDetails suspends; it runs on the main dispatcher under the
                    // activity's lifecycle, so it is cancelled with the activity, and these
                    // Listener calls, which touch views, run on the main thread.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        // Runs even when the purchases query failed, since it sits after that
                        // if/else.
                        val skuDetailsResult = billingClient.querySkuDetails(skuParams)
                        val billingResult = skuDetailsResult.billingResult

                        when (billingResult.responseCode)
                        {
                            // Process the result.
                            BillingClient.BillingResponseCode.OK ->
                            {
                                // A null list becomes empty, so after an OK response the cache is
                                // always initialized, and the picker then shows an empty dialog.
                                skuDetailsCache = when (val skuDetailsList = skuDetailsResult.skuDetailsList)
                                {
                                    null -> mutableListOf()
                                    else -> skuDetailsList
                                }

                                callback.onSkuDetailsLoaded(skuDetailsCache)
                            }


                            // On any of these codes, and any unlisted code, the cache stays
                            // uninitialized and the picker remains a no-op.
                            BillingClient.BillingResponseCode.ERROR,
                            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                            BillingClient.BillingResponseCode.USER_CANCELED ->
                            {
                                callback.onQueryError(billingResult)
                            }

                            // These response codes are not expected.
                            else ->
                            {
                                callback.onQueryError(billingResult)
                            }
                        }
                    }
                }
            }

            // Ends the client and notifies the callback; no reconnection is attempted here.
            override fun onBillingServiceDisconnected()
            {
                billingClient.endConnection()
                callback.onDisconnected()
            }
        })
    }



    init
    {
        val initMessage = "init SKUs: $skus"
    }



    // Receives every outcome of this class. onPurchasesLoaded gets either the filtered setup batch
    // or the raw ITEM_ALREADY_OWNED list.
    interface Listener
    {
        fun onPurchaseError(it: BillingResult)
        fun onConsumeError(billingResult: BillingResult)
        fun onSetupError(billingResult: BillingResult)
        fun onDisconnected()
        fun onPurchasesLoaded(purchases: List<Purchase>)
        fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>)
        fun onQueryError(billingResult: BillingResult?)
    }
}
