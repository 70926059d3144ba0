/*
 * Configures a subject widget: the activity shows a live preview of the chosen subject and writes
 * the widget only when the user holds a purchase from the widget SKU group. A fresh launch queues
 * three setup steps (data initialization, SetupStep, then a step that posts SubjectSetupTask and
 * connects billing), while a recreated activity queues only SetupStep. SetupStep reads the widget
 * id, builds the layout and wires the three buttons: the billing picker, the subject picker dialog
 * and confirm. It also observes subjectLiveData, redrawing the preview and recoloring the app bar
 * and buttons on each change. Confirming saves the widget, pushes its RemoteViews to
 * AppWidgetManager and returns RESULT_OK with the widget id.
 */
package app.it23.arrange.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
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
import app.model.color.MaterialColor
import app.arrange.storage.UserRepository
import app.arrange.dao.SubjectSummary
import app.it23.arrange.view.SplitActivity
import app.it23.arrange.view.ViewHelpers
import app.flow.Flow
import app.flow.FlowManager
import app.arrange.viewmodel.UserViewModel
import app.widget.render.TintedImageBinder as SubjectIconViewBinder
import app.widget.render.SubjectListBuilder
import app.widget.render.SubjectLoadTask
import app.arrange.core.widget.SubjectPickListener
import app.widget.render.SubjectSelectionCallback
import app.widget.render.SubjectSetupTask
import app.widget.render.SubjectWidgetAdapter
import app.widget.render.WidgetViewFactory
import app.ui.binding.ButtonToolbarBinding as WidgetActivityCreateSubjectBinding
import app.it23.arrange.DataInitializeFlow
import app.it23.arrange.definitions.SubjectWidget
import app.it23.progressapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.android.get

/**
 * Logics for building up the RemoteViews view for subject widget.
 */
class SubjectWidgetCreatorActivity : SplitActivity() {

    companion object {
        /**
         * Serves both as the starting appWidgetId and as the widget id passed when rendering the
         * in-activity preview.
         */
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: WidgetActivityCreateSubjectBinding

    val viewModel : UserViewModel by viewModels()

    /**
     * Resolved from Koin on first access, with no synchronization on that first resolution.
     */
    private val repository: UserRepository by lazy(mode = LazyThreadSafetyMode.NONE) { get<UserRepository>() }

    /**
     * The currently selected subject; the confirm button reads it, and every new value redraws the
     * preview through the observer set up in SetupStep.
     */
    val subjectLiveData = MutableLiveData<SubjectSummary>()

    private val setupSteps = FlowManager()

    /**
     * Assigned only in the third setup step, so on a recreated activity it stays uninitialized,
     * and every handler checks isInitialized before touching it.
     */
    private lateinit var myBuyStateFlow: BillingManager

    /**
     * Replaced in SetupStep by the EXTRA_APPWIDGET_ID extra, or by INVALID_APPWIDGET_ID when
     * extras exist but lack that key.
     */
    var appWidgetId = DEFAULT_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a fresh launch, so data setup and billing are queued only then.
        if (savedInstanceState == null) {
            // Queued ahead of SetupStep, which reads the user's subjects through the view model.
            setupSteps.enqueue(DataInitializeFlow(this, repository))

            setupSteps.enqueue(SetupStep())

            setupSteps.enqueue(object : Flow {
                override fun begin(callback: Flow.Listener) {
                    this@SubjectWidgetCreatorActivity.runOnUiThread(
                            SubjectSetupTask(this@SubjectWidgetCreatorActivity)
                    )

                    // The billing manager exists only from this point on, so the first and third
                    // buttons do nothing until this step has run.
                    myBuyStateFlow = BillingManager(
                        SkuGroups.widgetSkus,
                        this@SubjectWidgetCreatorActivity,
                        SubjectSelectionCallback(this@SubjectWidgetCreatorActivity)
                    )
                    myBuyStateFlow.startConnection()

                    // Ends the billing connection on ON_DESTROY so the client does not outlive the
                    // activity.
                    lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            myBuyStateFlow.billingClient.endConnection()
                        }
                    })

                    // Reports this step as done back to the flow manager.
                    callback.onFinished(this)
                }
            })
        } else {
            // After recreation only the UI is rebuilt; billing is never reconnected, so the picker
            // and confirm buttons stay inert.
            setupSteps.enqueue(SetupStep())
        }
    }


    /**
     * Runs SubjectLoadTask on the main dispatcher inside lifecycleScope, so it is cancelled with
     * the activity; result may be null.
     */
    fun launchSubjectLoad(result: BillingResult?) {
        lifecycleScope.launch(Dispatchers.Main, block = SubjectLoadTask(this@SubjectWidgetCreatorActivity, result))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's back arrow closes the activity without setting any result.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    inner class SetupStep : Flow {
        override fun begin(callback: Flow.Listener) {

            viewModel.initialize()
            // A missing repository is recorded to Crashlytics instead of being thrown here.
            try {
                // checkNotNull throws IllegalStateException when onStart() returns null, which is
                // the case caught below.
                checkNotNull(viewModel.onStart())
            }
            catch (e: IllegalStateException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // Without extras, appWidgetId keeps DEFAULT_VALUE.
            intent.extras?.run {
                appWidgetId = this.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)
            }

            // binding is set here, before any click handler or observer below dereferences it.
            WidgetActivityCreateSubjectBinding.inflate(this@SubjectWidgetCreatorActivity.layoutInflater).run {
                setContentView(this.root)
                binding = this
            }

            binding.toolbar.let {
                setSupportActionBar(it)
                // Progress 1.0 draws the drawer icon fully turned into a back arrow.
                it.navigationIcon = DrawerArrowDrawable(it.context).apply { progress = 1.0f }
            }

            binding.firstButton.setOnClickListener {
                if (::myBuyStateFlow.isInitialized) {
                    myBuyStateFlow.showBillingPicker()
                }
            }

            binding.secondButton.setOnClickListener {
                // The subject rows are built on IO while the main thread blocks until they are
                // ready; the same four keys are later given to the pick listener.
                val list = runBlocking(Dispatchers.IO) { SubjectListBuilder(this@SubjectWidgetCreatorActivity,
                    "icon", "name", "color", "src").build() }

                val builder = AlertDialog.Builder(this@SubjectWidgetCreatorActivity)
                // "icon" and "color" both bind to android.R.id.icon, leaving the custom view
                // binder to decide how each value is applied.
                val adapter = SimpleAdapter(
                    binding.root.context,
                    list,
                    R.layout._spinner_item,
                    arrayOf(
                        "icon",
                        "name",
                        "color"
                    ),
                    intArrayOf(android.R.id.icon, android.R.id.text1, android.R.id.icon)
                )
                adapter.viewBinder = SubjectIconViewBinder()

                // The listener gets the same list and keys, so a tapped position maps back to its
                // row.
                builder.setAdapter(adapter, SubjectPickListener(this@SubjectWidgetCreatorActivity, list,
                    "icon", "name", "color", "src"))
                builder.show()
            }

            binding.thirdButton.setOnClickListener(View.OnClickListener {

                // A null selection returns silently, while a subject with id 0 shows a hint toast
                // and returns.
                val selected = subjectLiveData.value?.apply {
                    if (this.id == 0L) {

                        Toast.makeText(applicationContext, R.string.subject_widget_creator_hint_choose_item,
                            Toast.LENGTH_SHORT).show()

                        return@OnClickListener
                    }
                } ?: return@OnClickListener

                if (!::myBuyStateFlow.isInitialized) {
                    return@OnClickListener
                }

                // The widget is only applied once one of the widget SKUs has been purchased.
                myBuyStateFlow.purchases?.forEach { purchase ->
                    if (SkuGroups.widgetSkus.contains(purchase.sku)) {

                        // If saveWidget returns false, remoteViews stays null, so the widget is
                        // not updated and no result is set, yet the activity still finishes below.
                        var remoteViews: RemoteViews? = null
                        runBlocking(Dispatchers.IO) {
                            // The widget is stored for "init" first, so updates can redraw it.
                            if (!repository.widgetStore!!.saveWidget(SubjectWidget(appWidgetId.toLong(), "init", selected.id))) return@runBlocking
                            remoteViews = WidgetViewFactory.createSubjectViews(this@SubjectWidgetCreatorActivity,
                                appWidgetId, selected)
                        }

                        // Returning RESULT_OK with EXTRA_APPWIDGET_ID is what an app widget
                        // configuration activity must do for the host to keep the widget.
                        remoteViews?.let { update ->
                            AppWidgetManager.getInstance(applicationContext)
                                .updateAppWidget(appWidgetId, update)

                            Intent().apply {
                                this.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            }.also { returnedIntent ->
                                this@SubjectWidgetCreatorActivity.setResult(Activity.RESULT_OK, returnedIntent)
                            }
                        }

                        // The return stops the loop at the first matching purchase; with no
                        // matching purchase the loop ends and the activity stays open.
                        finish()
                        this@SubjectWidgetCreatorActivity.finish()
                        return@OnClickListener
                    }
                }

            })


            var subject: SubjectSummary? = null
            // The first of the user's subjects is preselected. With none, no value is set.
            runBlocking(Dispatchers.IO) {
                // Blocks the main thread until the subject list is read, and the !! throws if
                // onStart() returned null.
                val summary = viewModel.onStart()!!.getUserSubjects()
                if (summary.isNotEmpty()) {
                    subject = summary.first()
                }
            }
            // Set before observe is called; LiveData hands its current value to the observer once
            // it becomes active, so the initial subject is drawn without a click.
            subject?.let { subjectLiveData.value = it }

            subjectLiveData.observe(this@SubjectWidgetCreatorActivity, object : Observer<SubjectSummary> {
                override fun onChanged(subject: SubjectSummary) {
                    // The first two entries of the color triple are resolved to color ints for the
                    // start and end colors.
                    val (startColor, endColor) = MaterialColor.getColorTriple(subject.colorStyle).run { getColor(this.first) to getColor(this.second) }


                    // The preview container is cleared and rebuilt on every selection change.
                    binding.contentContainer.let { _root ->
                        _root.removeAllViews()


                        // The preview uses the same RemoteViews as the real widget, inflated
                        // locally into _root with DEFAULT_VALUE as its widget id.
                        WidgetViewFactory.createSubjectViews(_root.context, DEFAULT_VALUE, subject)
                                .apply(_root.context, _root)
                                .let { view ->

                                    _root.addView(view)

                                    val selectList: ListView = view.findViewById(R.id.list)

                                    // No RemoteViewsService is bound here, so the factory is built
                                    // directly and its onCreate is called by hand before it feeds
                                    // the list adapter.
                                    val service = SubjectWidgetFactoryService.SubjectRemoteViewsFactory(applicationContext, appWidgetId, repository, subject.id)
                                    service.onCreate()

                                    selectList.adapter = SubjectWidgetAdapter(service,
                                        _root,
                                        this,
                                        subject)

                                    // Disables the whole preview so it does not respond to input.
                                    ViewHelpers.setAllEnabled(_root, false)

                                }
                    }

                    binding.appBar.apply {

                        // Tinting applies only when the app bar's background is a LayerDrawable;
                        // any other background is left as it is.
                        if (background == null || !background.let { d -> d is LayerDrawable }) {

                            return@apply
                        }

                        (background as LayerDrawable).run {
                            // Layer 0 gets the start color and layer 1 the end color, and reaching
                            // a third layer leaves the run block; with three layers, only the
                            // first two are tinted.
                            for (i in 0 until this.numberOfLayers) {
                                getDrawable(i).let { drawable ->
                                    when (i) {
                                        0 -> drawable.setTint(startColor)
                                        1 -> drawable.setTint(endColor)
                                        else -> return@run
                                    }
                                }
                            }
                        }
                    }


                    binding.firstButton.setBackgroundColor(startColor)
                    binding.secondButton.setBackgroundColor(startColor)
                    binding.thirdButton.setBackgroundColor(startColor)
                }
            })


            // Tells the flow manager this step is finished.
            callback.onFinished(this)
        }
    }
    
    
}
