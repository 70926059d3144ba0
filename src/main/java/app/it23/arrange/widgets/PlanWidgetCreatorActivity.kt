/*
 * Lets the user configure a plan widget, run as a chain of setup steps queued in onCreate. On
 * first creation the chain is data initialization, the UI step SetupStep, then the billing
 * connection; on recreation only SetupStep is queued. SetupStep builds the layout, wires the three
 * buttons, seeds planLiveData with a sample plan and task, and observes it to redraw two previews
 * and recolor the toolbar and buttons. The third button places the widget: setupWidget pushes
 * RemoteViews for the chosen plan to AppWidgetManager and returns RESULT_OK with the widget id
 * before the activity finishes.
 */
package app.it23.arrange.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RemoteViews
import android.widget.SimpleAdapter
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import app.billing.BillingManager
import app.billing.SkuGroups
import app.arrange.storage.UserRepository
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.model.color.MaterialColor
import app.it23.arrange.view.SplitActivity
import app.it23.arrange.view.ViewHelpers
import app.flow.Flow
import app.flow.FlowManager
import app.arrange.viewmodel.UserViewModel
import app.widget.render.PlanBillingListener
import app.widget.render.IconTintBinder as PlanIconBinder
import app.widget.render.PlanPickerClickListener as PlanPickListener
import app.widget.render.ShowLoadingRunnable
import app.widget.render.TouchConsumer
import app.widget.render.WidgetViewFactory
import app.widget.render.buildPlanPickerList
import app.widget.render.setupPlanWidget
import app.widget.render.showPlanBillingFailed
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.ui.binding.ToolbarProgressBinding as WidgetActivityCreatePlanBinding
import app.it23.arrange.DataInitializeFlow
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Task
import app.it23.progressapp.R

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import com.android.billingclient.api.BillingResult

import org.koin.android.ext.android.inject

class PlanWidgetCreatorActivity : SplitActivity() {

    /**
     * Stays 0 until SetupStep reads it from the intent extras; a missing extra yields
     * INVALID_APPWIDGET_ID.
     */
    var appWidgetId = 0
    val initFlow: UserRepository by inject()
    /**
     * Assigned only in flowBuyState, which runs only on first creation, so every use first checks
     * isInitialized.
     */
    internal lateinit var myBuyStateFlow: BillingManager

    private val setupChain: FlowManager = FlowManager()
    val viewModel: UserViewModel by viewModels()

    lateinit var binding: WidgetActivityCreatePlanBinding
    companion object {
        const val DEFAULT_INDEX: Int = 0

        /**
         * lifecycleScope is cancelled when the activity is destroyed, so the failure message is
         * not shown on a destroyed activity.
         */
        fun launchBuyStateCollector(activity: PlanWidgetCreatorActivity, result: BillingResult?) {
            activity.lifecycleScope.launch { showPlanBillingFailed(activity, result) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means first creation; after recreation only the UI is rebuilt, billing is
        // not reconnected, and the buy and place buttons do nothing.
        if (savedInstanceState == null) {
            setupChain.enqueue(DataInitializeFlow(this, initFlow))
            setupChain.enqueue(SetupStep())
            // Reports finished right after starting the connection, without waiting for a billing
            // result.
            setupChain.enqueue(object : Flow {
                override fun begin(completion: Flow.Listener) {
                    flowBuyState()
                    completion.onFinished(this)
                }
            })
        } else {
            setupChain.enqueue(SetupStep())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun flowBuyState() {
        // The loading indicator shown here is hidden again by onBillingResult.
        runOnUiThread(ShowLoadingRunnable(this))
        myBuyStateFlow = BillingManager(SkuGroups.widgetSkus, this, PlanBillingListener(this))
        myBuyStateFlow.startConnection()
        // Ends the billing connection when the activity is destroyed, tying its lifetime to this
        // activity.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                myBuyStateFlow.billingClient.endConnection()
            }
        })
    }

    /**
     * Blocks the calling thread until the main dispatcher has hidden the progress bar; the result
     * itself is not read.
     */
    fun onBillingResult(result: BillingResult) {
        runBlocking(Dispatchers.Main) {
            binding.progressBar.visibility = View.GONE
        }
    }

    inner class SetupStep : Flow {
        override fun begin(completion: Flow.Listener) {
            viewModel.initialize()
            try {
                // A null user makes checkNotNull throw IllegalStateException, which is only
                // recorded, so setup continues.
                checkNotNull(viewModel.userRepo.getUser())
            } catch (e: IllegalStateException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            intent.extras?.let {
                appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            }
            // binding is assigned here, so onBillingResult and the click handlers depend on this
            // step having run.
            val inflated = WidgetActivityCreatePlanBinding.inflate(layoutInflater)
            setContentView(inflated.root)
            binding = inflated
            binding.toolbar.let { toolbar ->
                setSupportActionBar(toolbar)
                // Progress 1 turns the drawer icon into a back arrow
                toolbar.navigationIcon = DrawerArrowDrawable(toolbar.context).apply { progress = 1.0f }
            }

            binding.firstButton.setOnClickListener {
                if (this@PlanWidgetCreatorActivity::myBuyStateFlow.isInitialized) {
                    myBuyStateFlow.purchase()
                }
            }
            binding.secondButton.setOnClickListener { showPlanPicker() }
            binding.thirdButton.setOnClickListener {
                // Clicks before planLiveData holds a value are ignored.
                val value = planLiveData.value ?: return@setOnClickListener
                // A plan id of 0 is treated as no plan chosen and only shows a toast.
                if (value.first.id == 0L) {
                    Toast.makeText(applicationContext, R.string.plan_widget_creator_toast_pick_plan, Toast.LENGTH_SHORT).show()
                } else if (this@PlanWidgetCreatorActivity::myBuyStateFlow.isInitialized) {
                    // With no purchase list yet, or no widget SKU among the purchases, the click
                    // does nothing.
                    val purchases = myBuyStateFlow.purchases ?: return@setOnClickListener
                    // The widget is only placed for owners of a widget SKU
                    if (purchases.none { SkuGroups.widgetSkus.contains(it.sku) }) return@setOnClickListener
                    // finish runs even when setupWidget produced no views, in which case no
                    // RESULT_OK is set.
                    setupWidget(value.first)
                    finish()
                }
            }

            // Sample plan and task shown in the preview until a real plan is picked
            val json = Json
            val plan = json.decodeFromString<Plan>(getString(R.string.plan_widget_sample_plan))
            // The target defaults to 100 when the sample has no weight; progress is random in the
            // upper 60 percent, e.g. target 100 gives 40..100, target 250 gives 100..250.
            val target = plan.weight?.toInt() ?: 100
            val progress = ((target * 0.4f).toInt()..target).random()
            val planSummary = PlanSummary(plan.id, plan.name, plan.colorStyle, null, null, 0.0, progress.toDouble(), 0.0,
                target.toDouble(), plan.unit, null, null, 0L, 0L)
            val task = json.decodeFromString<Task>(getString(R.string.plan_widget_sample_task))
            val taskSummary = TaskSummary(task.id, task.content, task.colorStyle, null, false, null, false, null, 0L, 0L, 0L)
            // Set before observing; LiveData still delivers this latest value to the observer once
            // it becomes active.
            planLiveData.value = Pair(planSummary, taskSummary)

            // Redraws both previews on every new plan and task pair.
            planLiveData.observe(this@PlanWidgetCreatorActivity, Observer { value ->
                val (_, primaryRes, accentRes) = MaterialColor.getColorTriple(value.first.colorStyle)
                val primary = getColor(primaryRes)
                val accent = getColor(accentRes)

                val single = binding.contentContainer
                // Clearing first keeps repeated emissions from stacking previews.
                single.removeAllViews()
                val singleView = WidgetViewFactory.createTimerViews(single.context, 0, value.first, value.second)
                    .apply(single.context, single)
                // The compact preview hides the title and task rows, while the full preview below
                // shows them.
                singleView.findViewById<View>(R.id.title_layout)!!.visibility = View.GONE
                singleView.findViewById<View>(R.id.task_layout)!!.visibility = View.GONE
                single.addView(singleView)
                // Previews are display only, so every view in them is disabled.
                ViewHelpers.setAllEnabled(single, false)

                val full = binding.fragmentContainer
                full.setOnTouchListener(TouchConsumer)
                full.removeAllViews()
                val fullView = WidgetViewFactory.createTimerViews(full.context, 0, value.first, value.second)
                    .apply(full.context, full)
                fullView.findViewById<View>(R.id.title_layout)!!.visibility = View.VISIBLE
                fullView.findViewById<View>(R.id.task_layout)!!.visibility = View.VISIBLE
                full.addView(fullView)
                ViewHelpers.setAllEnabled(full, false)

                // Only the first two layers of a layered background are tinted, primary then
                // accent; any other background is left as is.
                val background = binding.appBar.background
                if (background is LayerDrawable) {
                    for (layer in 0 until background.numberOfLayers) {
                        when (layer) {
                            0 -> background.getDrawable(layer).setTint(primary)
                            1 -> background.getDrawable(layer).setTint(accent)
                            else -> break
                        }
                    }
                }

                binding.firstButton.setBackgroundColor(primary)
                binding.secondButton.setBackgroundColor(primary)
                binding.thirdButton.setBackgroundColor(primary)
            })
            completion.onFinished(this)
        }
    }

    /**
     * Builds the views on the IO dispatcher while blocking the caller; if none are produced, no
     * widget is updated and no result is set.
     */
    private fun setupWidget(plan: PlanSummary) {
        var remoteViews: RemoteViews? = null
        runBlocking(Dispatchers.IO) {
            remoteViews = setupPlanWidget(this@PlanWidgetCreatorActivity, plan)
        }
        val views = remoteViews
        if (views != null) {
            AppWidgetManager.getInstance(applicationContext).updateAppWidget(appWidgetId, views)
            val intent = Intent()
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // RESULT_OK with EXTRA_APPWIDGET_ID is what the launcher reads to keep the configured
            // widget.
            setResult(Activity.RESULT_OK, intent)
        }
    }

    private fun showPlanPicker() {
        // These keys must be the same in the list builder, the adapter mapping and the click
        // listener, since all three look up item fields by them.
        val iconKey = "icon"
        val nameKey = "name"
        val colorKey = "color"
        val srcKey = "src"
        val items = runBlocking(Dispatchers.IO) {
            buildPlanPickerList(this@PlanWidgetCreatorActivity, iconKey, nameKey, colorKey, srcKey)
        }
        val builder = AlertDialog.Builder(this)
        // Both the icon and color keys target android.R.id.icon, so the view binder receives both
        // values for that one view.
        val adapter = SimpleAdapter(
            binding.root.context, items, R.layout._spinner_item,
            arrayOf(iconKey, nameKey, colorKey),
            intArrayOf(android.R.id.icon, android.R.id.text1, android.R.id.icon)
        )
        adapter.viewBinder = PlanIconBinder()
        builder.setAdapter(adapter, PlanPickListener(this, items, iconKey, nameKey, colorKey, srcKey))
        builder.create().show()
    }

    /**
     * Holds the plan shown in the previews and its optional task; initialized at construction, so
     * it exists before SetupStep seeds it.
     */
    val planLiveData: MutableLiveData<Pair<PlanSummary, TaskSummary?>> = MutableLiveData()
}
