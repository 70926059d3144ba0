/*
 * Builds an options screen whose buttons share the app's store link, open its store page, start a
 * mail message to support, show the policy and library-license dialogs, and expand a purchase
 * section. One ClickHandler class serves every button, and the integer it is built with picks the
 * action. On first expansion of the purchase section, a BillingManager is created and connected
 * with BillingCallback as its listener. The callback fills the product rows once SKU details load,
 * then hooks BuyClickListener to the section. Both nested classes reach the fragment's binding and
 * billing manager through their fragment reference, so onCreateView must have run first.
 */
package app.it23.arrange

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.BillingManager
import app.billing.SkuGroups
import app.it23.arrange.assistviews.AppPolicyStatementDialog
import app.it23.arrange.utility.LibraryLicenseListDialog
import app.it23.progressapp.R
import app.ui.binding.AppOptionPageBinding
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppOptionFragment : Fragment() {

    companion object

    /**
     * Stays uninitialized until the purchase section is first expanded. ClickHandler case 5
     * assigns it, and BuyClickListener reads it when the section is tapped after SKU details load.
     */
    private lateinit var myBuyStateFlow: BillingManager
    /**
     * Built together with the fragment and handed to every BillingManager this fragment creates,
     * so billing events come back to this instance.
     */
    private val billingCallback = BillingCallback(this)
    /**
     * Assigned in onCreateView, and read later by ClickHandler and BillingCallback to toggle and
     * fill the views.
     */
    private lateinit var binding: AppOptionPageBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the root is returned below so the fragment
        // manager can attach it.
        binding = AppOptionPageBinding.inflate(inflater, container, false)
        binding.apply {
            // setup toolbar
            (activity as AppCompatActivity).let {
                // Installs the layout's toolbar as the activity's action bar, so the later
                // supportActionBar call returns an ActionBar backed by this toolbar.
                it.setSupportActionBar(toolbar)
                val actionBar = it.supportActionBar
                // The second argument is a mask: within it only title and home are switched on,
                // while logo, home-as-up and custom view are switched off.
                actionBar?.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_HOME,
                    ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or
                        ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_CUSTOM
                )
            }
            toolbar.navigationIcon = DrawerArrowDrawable(toolbar.context)
            // list onclick listeners
            buttonSend.setOnClickListener(ClickHandler(0, this@AppOptionFragment))
            buttonPublicSite.setOnClickListener(ClickHandler(1, this@AppOptionFragment))
            buttonContactUs.setOnClickListener(ClickHandler(2, this@AppOptionFragment))
            buttonPrivacyPolicy.setOnClickListener(ClickHandler(3, this@AppOptionFragment))
            buttonLibraryLicense.setOnClickListener(ClickHandler(4, this@AppOptionFragment))
            // show/hide billing sku
            billingLayout.isVisible = false
            billingProgress.isVisible = false
            skuLayout.isVisible = false
            skuAdvance.isVisible = false
            skuWidget.isVisible = false
            skuExtention.isVisible = false
            spinBilling.setImageResource(R.drawable.ic_expand_more_24dp)
            buttonBilling.setOnClickListener(ClickHandler(5, this@AppOptionFragment))
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The id picks the action: 0 share link, 1 store page, 2 mail, 3 policy dialog, 4 license
     * list, 5 purchase section.
     */
    private class ClickHandler(val id: Int, val fragment: AppOptionFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (id) {
                0 -> {
                    val context = fragment.requireContext()
                    // The shared text is the store URL built from this app's own package name at
                    // runtime.
                    val url = "https://play.google.com/store/apps/details?id=" + context.packageName
                    val shareIntent = Intent().apply {
                        this.action = Intent.ACTION_SEND
                        this.putExtra(Intent.EXTRA_TEXT, url)
                        this.type = "text/plain"
                    }
                    // A chooser with no title lets the user pick which app receives the plain-text
                    // link.
                    fragment.startActivity(Intent.createChooser(shareIntent, null))
                }
                1 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=app.it23.progressapp")
                    fragment.startActivity(intent)
                }
                2 -> {
                    val context = fragment.requireContext()
                    val packageManager = context.packageManager
                    var appInfo: Pair<String, Int>? = null
                    try {
                        // If the package lookup throws, appInfo stays null and the subject below
                        // gets an empty version string instead of failing.
                        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                        appInfo = Pair(packageInfo.versionName, packageInfo.versionCode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // mail intent carrying the calling package and activity
                    val activity = fragment.requireActivity()
                    val name = activity.componentName
                    // Both the androidx and the older support-library key names are set, so a
                    // receiver reading either name finds the same calling package and activity.
                    val intent = Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                        .putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                        .putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", name)
                        .putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        .setType("message/rfc822")
                    val emailList = ArrayList<String>()
                    emailList.add("contact@mailbox.example")
                    intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_mail_us_title, appInfo?.first ?: ""))
                    // The intent was just built without EXTRA_EMAIL, so this lookup gives null,
                    // and existingLength becomes 0.
                    val existingArray = intent.getStringArrayExtra(Intent.EXTRA_EMAIL)
                    val existingLength = existingArray?.size ?: 0
                    // The array is sized for the new addresses plus any existing ones. toArray
                    // fills the front, and arraycopy appends the old entries after them. With one
                    // address and none existing, the result has length 1.
                    val newArray = Array<String>(emailList.size + existingLength) { "" }
                    emailList.toArray(newArray)
                    if (existingArray != null) {
                        System.arraycopy(existingArray, 0, newArray, emailList.size, existingLength)
                    }
                    intent.putExtra(Intent.EXTRA_EMAIL, newArray)
                    // email stream must not be stream array
                    if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
                        intent.action = Intent.ACTION_SEND
                        intent.removeExtra(Intent.EXTRA_STREAM)
                    }
                    activity.startActivity(Intent.createChooser(intent, null))
                }
                3 -> {
                    val dialog = AppPolicyStatementDialog()
                    // The observer is registered before show() so that it is in place when the
                    // dialog's lifecycle later reaches ON_DESTROY.
                    dialog.lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = when (event) {
                            // When the policy dialog is destroyed and isPolicyAccepted reports
                            // false, the host activity is finished too, unless it is only being
                            // recreated.
                            Lifecycle.Event.ON_DESTROY -> if (!AppPolicyStatementDialog.isPolicyAccepted(dialog.requireContext()) &&
                                !dialog.requireActivity().isChangingConfigurations) {
                                dialog.requireActivity().finish()
                            } else Unit
                            else -> Unit
                        }
                    })
                    dialog.show(fragment.parentFragmentManager, null)
                }
                // The license dialog receives the string "license" under the "path" argument key.
                4 -> LibraryLicenseListDialog().also { dialog ->
                    dialog.arguments = Bundle().apply {
                        putString("path", "license")
                    }
                    dialog.show(fragment.parentFragmentManager, null)
                }
                5 -> {
                    // Each tap flips the section's visibility and swaps the arrow icon to match:
                    // expanded shows "expand less", collapsed shows "expand more".
                    val v = fragment.binding.billingLayout
                    if (v.isVisible) {
                        v.isVisible = false
                        fragment.binding.spinBilling.setImageResource(R.drawable.ic_expand_more_24dp)
                    } else {
                        v.isVisible = true
                        fragment.binding.spinBilling.setImageResource(R.drawable.ic_expand_less_24dp)
                    }
                    fragment.let {
                        // The manager is created at most once per fragment instance. Later toggles
                        // only show or hide the section and reuse the existing connection.
                        if (!it::myBuyStateFlow.isInitialized) {
                            val billingProgress = fragment.binding.billingProgress
                            // The spinner stays visible until onSkuDetailsLoaded hides it.
                            billingProgress.isVisible = true
                            BillingManager(SkuGroups.allSkus, (it.requireActivity() as AppCompatActivity), it.billingCallback).also { billing ->
                                billing.startConnection()
                                // The connection is tied to the view's lifecycle, so destroying
                                // the view ends the billing client's connection.
                                it.viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = if (event == Lifecycle.Event.ON_DESTROY) {
                                        billing.billingClient.endConnection()
                                    } else {
                                        Unit
                                    }
                                })
                                // Stored after startConnection so that BuyClickListener can later
                                // open the purchase picker on this same manager.
                                it.myBuyStateFlow = billing
                            }
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Turns BillingManager events into UI changes. Setup, consume, query and disconnect problems
     * open an error dialog. Loaded SKU details fill the product rows. Purchase errors and loaded
     * purchases produce no UI change here.
     */
    private class BillingCallback(val fragment: AppOptionFragment) : BillingManager.Listener {
        override fun onSetupError(res: BillingResult) {
            showBillingResultFailed(res)
        }

        override fun onConsumeError(res: BillingResult) {
            showBillingResultFailed(res)
        }

        override fun onPurchaseError(res: BillingResult) {
        }

        override fun onDisconnected() {
            showBillingResultFailed(null)
        }

        override fun onSkuDetailsLoaded(allSkuList: List<SkuDetails>) {
            // Kept so that the combined widget-plus-extension price can be computed after the
            // loop.
            var widgetSku: SkuDetails? = null
            var extraSku: SkuDetails? = null
            allSkuList.forEach { sku ->
                when (sku.sku) {
                    "widgets" -> {
                        widgetSku = sku
                        fragment.binding.skuWidget.isVisible = true
                        fragment.binding.titleWidget.text = sku.title
                        fragment.binding.infoWidget.text = sku.description
                        // Micros divided by a million gives the price as a Float; for example,
                        // 1990000 micros is shown as 1.99.
                        fragment.binding.valueWidget.text = (sku.priceAmountMicros / 1e6.toFloat()).toString()
                        fragment.binding.unitWidget.text = sku.priceCurrencyCode
                    }
                    "advance_edition" -> {
                        fragment.binding.skuAdvance.isVisible = true
                        fragment.binding.titleAdvance.text = sku.title
                        fragment.binding.infoAdvance.text = sku.description
                        fragment.binding.valueAdvance.text = (sku.priceAmountMicros / 1e6.toFloat()).toString()
                        fragment.binding.unitAdvance.text = sku.priceCurrencyCode
                    }
                    "content_extention" -> {
                        extraSku = sku
                        fragment.binding.skuExtention.isVisible = true
                        fragment.binding.titleExtention.text = sku.title
                        fragment.binding.infoExtention.text = sku.description
                        fragment.binding.valueExtention.text = (sku.priceAmountMicros / 1e6.toFloat()).toString()
                        fragment.binding.unitExtention.text = sku.priceCurrencyCode
                    }
                }
            }
            // The struck-through sum appears only when both items loaded and share a currency. For
            // example, 1990000 plus 990000 micros gives 2980000, shown as 2.98 in that currency.
            if (widgetSku != null && extraSku != null && widgetSku!!.priceCurrencyCode == extraSku!!.priceCurrencyCode) {
                val currency = widgetSku!!.priceCurrencyCode
                val widgetPrice = widgetSku!!.priceAmountMicros
                val extraPrice = extraSku!!.priceAmountMicros
                val sum = widgetPrice + extraPrice
                fragment.binding.sumWidgetAndExtention.let {
                    it.isVisible = true
                    it.text = fragment.getString(R.string.sum_price, (sum / 1e6.toFloat()).toString(), currency)
                    // The OR adds strike-through while keeping the text's other paint flags.
                    it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                fragment.binding.sumWidgetAndExtention.isVisible = false
            }
            // The spinner is hidden and the SKU list shown together, once all details have been
            // processed.
            fragment.binding.billingProgress.isVisible = false
            fragment.binding.skuLayout.isVisible = true
            // Purchasing becomes possible only from this point, because the section gets its click
            // listener only after details load.
            fragment.binding.billingLayout.setOnClickListener(
                BuyClickListener(
                    this
                )
            )
        }

        override fun onQueryError(res: BillingResult?) {
            showBillingResultFailed(res)
        }

        private fun showBillingResultFailed(billingResult: BillingResult?) {
            // The dialog is built on the Main dispatcher, so whatever thread reports the error,
            // the UI work runs on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                AlertDialog.Builder(fragment.requireActivity()).apply {
                    setTitle(R.string.billing_title_error_message)
                    // A null result, as passed by onDisconnected, produces an empty message under
                    // the error title.
                    setMessage(billingResult?.debugMessage ?: "")
                    setCancelable(true)
                }.create().also {
                    it.setCanceledOnTouchOutside(true)
                    it.show()
                }
            }
        }

        override fun onPurchasesLoaded(allQueriedPurchases: List<Purchase>) {}
    }

    private class BuyClickListener(val callback: BillingCallback) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the purchase picker through the manager created when the section was first
            // expanded.
            callback.fragment.myBuyStateFlow.showBillingPicker()
        }
    }
}
