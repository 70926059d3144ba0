/*
 * Configures a new hourmeter home-screen widget: the user picks a color style, sees it previewed
 * live, and, if a widget purchase exists, the configuration is saved, the widget is drawn and the
 * activity returns RESULT_OK with the widget id. Setup runs as queued Flow steps: data
 * initialization, then view setup, then billing setup, while a restored instance queues only view
 * setup. colorLiveData is shared: the color picker writes it, an observer redraws the previews
 * from it, and the confirm button reads the final choice. The billing manager is created in a
 * later step, so the buttons check that it exists before using it.
 */
package app.it23.arrange.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import app.it23.arrange.DataInitializeFlow
import app.billing.BillingManager
import app.billing.SkuGroups
import app.model.color.MaterialColor as ColorStyle
import app.widget.render.ProgressVisibleRunnable
import app.widget.render.WidgetBillingCallback
import app.widget.render.WidgetViewFactory
import app.widget.render.setupHourmeterWidget
import app.widget.render.showHourmeterBillingFailed
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.arrange.storage.UserRepository
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.view.SplitActivity
import app.it23.arrange.view.ViewHelpers
import app.flow.Flow
import app.flow.FlowManager
import app.arrange.viewmodel.UserViewModel
import app.ui.binding.ImageToolbarBinding as WidgetActivityCreateHourmeterBinding

import com.android.billingclient.api.BillingResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

import java.util.Calendar

import kotlin.math.max

class HourmeterWidgetCreatorActivity : SplitActivity() {
    companion object {
        /**
         * Shows the billing failure UI from a coroutine tied to the activity's lifecycle, so the
         * launch is dropped if the activity is destroyed first.
         */
        fun handleBillingResult(activity: HourmeterWidgetCreatorActivity, result: BillingResult?) {
            activity.lifecycleScope.launch { showHourmeterBillingFailed(activity, result) }
        }

        /**
         * Gives code in the same module access to the private billing manager; reading it before
         * BillingStep has run throws, because the property is lateinit.
         */
        internal fun getBillingManager(activity: HourmeterWidgetCreatorActivity) = activity.myBuyStateFlow
    }

    val userRepository: UserRepository by inject()
    private val userViewModel: UserViewModel by viewModels()

    /**
     * Starts at CYAN so the observer added in ViewSetupStep draws a preview as soon as it becomes
     * active, before the user picks any color.
     */
    private val colorLiveData = MutableLiveData<ColorStyle>().apply { value = ColorStyle.CYAN }
    private val flowManager = FlowManager()
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries the widget id extra.
     */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    lateinit var binding: WidgetActivityCreateHourmeterBinding
    /**
     * Assigned only in BillingStep, which is not queued when the activity is restored, so every
     * use outside that step checks isInitialized first.
     */
    private lateinit var myBuyStateFlow: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start runs data initialization and billing setup; after recreation only the
        // views are rebuilt.
        if (savedInstanceState == null) {
            flowManager.enqueue(DataInitializeFlow(this, userRepository))
            flowManager.enqueue(ViewSetupStep())
            flowManager.enqueue(BillingStep())
        } else {
            flowManager.enqueue(ViewSetupStep())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar's navigation icon is drawn as a back arrow, and tapping it closes the activity
     * without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Shows the billing response code in a dialog and closes the activity once the dialog is
     * dismissed.
     */
    fun handleBillingFailure(result: BillingResult) {
        runBlocking(Dispatchers.Main) {
            val value = result.responseCode
            val message = "BillingFailure! code=$value msg"
            MaterialAlertDialogBuilder(this@HourmeterWidgetCreatorActivity)
                .setMessage(message)
                .setOnDismissListener { finish() }
                .show()
        }
    }

    private inner class ViewSetupStep : Flow {
        override fun begin(flowCallback: Flow.Listener) {
            userViewModel.initialize()
            // A null result from onStart makes checkNotNull throw IllegalStateException, which is
            // only recorded in Crashlytics; setup then carries on.
            try {
                checkNotNull(userViewModel.onStart())
            } catch (e: IllegalStateException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            intent.extras?.let { appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) }

            WidgetActivityCreateHourmeterBinding.inflate(layoutInflater).also {
                setContentView(it.root)
                binding = it
            }

            binding.toolbar.also {
                setSupportActionBar(it)
                it.navigationIcon = DrawerArrowDrawable(it.context).apply {
                    progress = 1.0f
                }
            }

            // Until billing setup has run, taps on this button do nothing.
            binding.firstButton.setOnClickListener {
                if (this@HourmeterWidgetCreatorActivity::myBuyStateFlow.isInitialized) {
                    myBuyStateFlow.showBillingPicker()
                }
            }

            binding.secondButton.setOnClickListener {
                val sheet = ColorStylePicker()
                sheet.listener = object : ColorStylePicker.StyleListener {
                    override fun onStyleSelected(colorStyle: ColorStyle) {
                        colorLiveData.value = colorStyle
                    }
                }
                sheet.show(supportFragmentManager, null as String?)
            }

            // Confirm button: it does nothing unless billing is set up and one of the purchases
            // has a widget SKU.
            binding.thirdButton.setOnClickListener {
                if (!this@HourmeterWidgetCreatorActivity::myBuyStateFlow.isInitialized) {
                    return@setOnClickListener
                }
                val purchases = myBuyStateFlow.purchases
                if (purchases != null) {
                    for (purchase in purchases) {
                        val widgetSkus = SkuGroups.widgetSkus
                        // The first purchase whose sku is in widgetSkus decides the outcome, and
                        // the loop ends there.
                        if (widgetSkus.contains(purchase.sku)) {
                            var color = colorLiveData.value ?: ColorStyle.DEFAULT_PRIMARY
                            var success = false

                            // Stores the widget configuration before the widget is shown
                            runBlocking(Dispatchers.IO) {
                                success = setupHourmeterWidget(this@HourmeterWidgetCreatorActivity, color)
                            }

                            // If saving fails, the activity finishes without calling setResult, so
                            // the caller gets the default RESULT_CANCELED and the widget is never
                            // drawn.
                            if (success) {
                                val rv = WidgetViewFactory.createColorViews(applicationContext, appWidgetId, color, null)
                                AppWidgetManager.getInstance(applicationContext).apply {
                                    updateAppWidget(appWidgetId, rv)
                                }
                                Intent().apply {
                                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                                    setResult(Activity.RESULT_OK, this)
                                }
                            }

                            finish()
                            finish()
                            return@setOnClickListener
                        }
                    }
                }
            }

            // Rebuilds both previews and recolors the chrome on each style change, including the
            // initial CYAN value.
            colorLiveData.observe(this@HourmeterWidgetCreatorActivity, Observer { style ->
                val colorRes = ColorStyle.getColorTriple(style)
                val primaryColor = getColor(colorRes.first)
                val accentColor = getColor(colorRes.second)

                binding.contentContainer.apply {
                    this.removeAllViews()
                    // The RemoteViews are built for widget id 0 because the preview is not bound
                    // to a real widget; apply inflates them into this container.
                    addView(WidgetViewFactory.createColorViews(context, 0, style, null).apply(context, this))
                    // Disables the preview's views so taps on the preview do nothing.
                    ViewHelpers.setAllEnabled(this, false)
                }

                binding.fragmentContainer.apply {
                    this.removeAllViews()
                    // Clamps the preview minute to at least 20: at 10:05 the preview shows 20, at
                    // 10:45 it shows 45.
                    val minute = max(20, Calendar.getInstance().get(Calendar.MINUTE))
                    addView(WidgetViewFactory.createColorViews(context, 0, style, minute).apply(context, this))
                    ViewHelpers.setAllEnabled(this, false)
                }

                binding.appBar.run {
                    val drawable = background
                    if (drawable is LayerDrawable) {
                        // Tints layer 0 with the primary color and layer 1 with the accent color,
                        // and stops at any further layer.
                        for (i in 0 until drawable.numberOfLayers) {
                            when (i) {
                                0 -> drawable.getDrawable(i).setTint(primaryColor)
                                1 -> drawable.getDrawable(i).setTint(accentColor)
                                else -> break
                            }
                        }
                    }
                }

                binding.image.setColorFilter(primaryColor)
                binding.firstButton.setBackgroundColor(primaryColor)
                binding.secondButton.setBackgroundColor(primaryColor)
                binding.thirdButton.setBackgroundColor(primaryColor)
            })

            // Reports completion so the flow manager can continue with the next queued step.
            flowCallback.onFinished(this)
        }
    }

    private inner class BillingStep : Flow {
        override fun begin(flowCallback: Flow.Listener) {
            // Shows a progress indicator while the billing client connects.
            runOnUiThread(ProgressVisibleRunnable(this@HourmeterWidgetCreatorActivity))
            val widgetSkus = SkuGroups.widgetSkus
            val listener = WidgetBillingCallback(this@HourmeterWidgetCreatorActivity)
            myBuyStateFlow = BillingManager(widgetSkus, this@HourmeterWidgetCreatorActivity, listener)
            myBuyStateFlow.startConnection()
            // Ends the billing client's connection when the activity is destroyed.
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        myBuyStateFlow.billingClient.endConnection()
                    }
                }
            })
            flowCallback.onFinished(this)
        }
    }
}
