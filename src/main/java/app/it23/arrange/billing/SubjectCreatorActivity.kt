/*
 * Shows a themed, read-only preview of the main menu filled with example subjects, plus two
 * buttons that drive a purchase and the install of a feature module. onCreate reads the color
 * extra, colors the status bar, app bar, buttons and presenter, and only on a fresh start creates
 * a BillingManager, starts its connection and registers an observer that ends that connection on
 * destroy. The unlock button launches the purchase flow; the setup button, once a purchase matches
 * a content SKU, shows a loading dialog and asks Play's split install API for the module.
 * myBuyStateFlow is assigned only on that fresh start, so both click paths check isInitialized
 * first.
 */
package app.it23.arrange.billing

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.BillingManager
import app.billing.BillingUpdateListener
import app.billing.ExceptionDialogListener
import app.billing.InstallStatusListener
import app.billing.SessionIdListener
import app.billing.showBillingErrorDialog
import app.billing.ShowProgressRunnable
import app.billing.SkuGroups
import app.billing.TaskCompleteListener
import app.arrange.storage.UserRepository
import app.arrange.dao.SubjectSummary
import app.it23.arrange.assistviews.MainMenuPresenter
import app.it23.arrange.definitions.Subject
import app.it23.arrange.utility.LoadingDialog
import app.it23.arrange.view.SplitActivity
import app.model.color.MaterialColor
import app.it23.progressapp.R
import com.android.billingclient.api.BillingResult
import app.ui.binding.MainMenuBinding as MainMenuPresenterBinding
import app.ui.binding.ToolbarButtonsBinding as SubjectCreatorActivityBinding
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.inject
import kotlin.jvm.internal.Ref

class SubjectCreatorActivity : SplitActivity() {

    companion object {
        /**
         * Gives outside code the repository injected into the given activity.
         */
        fun getBillingModel(activity: SubjectCreatorActivity) = activity.billingModel

        /**
         * Despite its name, this only posts a billing error dialog for the given result onto the
         * main dispatcher, so it can be called from any thread.
         */
        fun SubjectCreatorActivity.startPurchaseFlow(responseCode: BillingResult?) {
            GlobalScope.launch(Dispatchers.Main) { showBillingErrorDialog(this@startPurchaseFlow, responseCode) }
        }
    }

    /**
     * Resolved lazily through Koin on first access.
     */
    private val billingModel: UserRepository by inject()
    var loadingDialog: LoadingDialog? = null
    /**
     * Assigned only when onCreate runs with no saved state; after a recreation it stays
     * uninitialized and the buttons do nothing.
     */
    lateinit var myBuyStateFlow: BillingManager

    lateinit var color: MaterialColor
    lateinit var binding: SubjectCreatorActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing color extra falls back to DEFAULT_PRIMARY.
        color = intent.getSerializableExtra("color") as MaterialColor?
            ?: MaterialColor.DEFAULT_PRIMARY
        // The first color of the triple is unused; the second colors the app bar and buttons, the
        // third the status bar, each being a resource id resolved with getColor.
        val (_, backColor, screenColor) = MaterialColor.getColorTriple(color)

        val statusColor = getColor(screenColor)
        val accentColor = getColor(backColor)

        window.statusBarColor = statusColor

        val viewBinding = SubjectCreatorActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        this.binding = viewBinding

        viewBinding.appBarLayout.setBackgroundColor(accentColor)

        val toolbar = viewBinding.toolbar
        setSupportActionBar(toolbar)
        // Progress 1 draws the drawer icon in its arrow state, matching the home handling in
        // onOptionsItemSelected.
        toolbar.navigationIcon = DrawerArrowDrawable(toolbar.context)
            .also { drawable -> drawable.progress = 1f }

        val menuBinding = MainMenuPresenterBinding.inflate(layoutInflater)
        val cardView = viewBinding.cardView
        cardView.addView(menuBinding.root)

        val presenter = MainMenuPresenter(this, menuBinding, billingModel)
        presenter.applyTheme(color)
        val subjectList = ArrayList<SubjectSummary>()
        for (subjectName in cardView.context
            .resources
            .getStringArray(R.array.subject_creator_page_example_subjects)
        ) {
            // Each array entry is a JSON-encoded Subject.
            val subject = Json.decodeFromString<Subject>(subjectName) as Subject? ?: continue
            // Only id, name and colorStyle come from the example; both trailing numeric fields are
            // zero.
            val summary = SubjectSummary(subject.id, subject.name, subject.colorStyle, 0, 0)
            subjectList.add(summary)
        }
        presenter.setSubjects(subjectList)
        presenter.listener = ExamplePresenterListener(cardView, this)

        val unlockButton = viewBinding.negativeButton
        unlockButton.setBackgroundColor(accentColor)
        // Kind 0 selects the unlock branch in PurchaseClickListener.
        unlockButton.setOnClickListener(PurchaseClickListener(0, accentColor, this))

        val setupButton = viewBinding.positiveButton
        setupButton.setBackgroundColor(accentColor)
        // Kind 1 selects the setup branch in PurchaseClickListener.
        setupButton.setOnClickListener(PurchaseClickListener(1, accentColor, this))

        // Skipped on recreation, so no second billing connection or observer is created then.
        if (savedInstanceState == null) {
            val skusOwned = SkuGroups.contentSkus
            // Already on the main thread, so the progress runnable runs at once, before the
            // billing connection starts.
            runOnUiThread(ShowProgressRunnable(this))

            val updateListener = BillingUpdateListener(this)

            /** The class for accessing purchases of the application */
            myBuyStateFlow = BillingManager(skusOwned, this, updateListener).also { manager ->
                manager.startConnection()
            }

            // Now we will set up a observer to be updated when the state changes.
            this.lifecycle.addObserver(FlowBuyStateObserver(this))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        // The home item is the arrow drawn in onCreate; it closes the activity instead of opening
        // a drawer.
        finish()
        return true
    }

    /**
     * Listener for the example subjects in this activity.
     * It only tells the user that an item is an example.
     */
    private class ExamplePresenterListener(
        private val cardView: CardView,
        @Suppress("UNUSED_PARAMETER") activity: SubjectCreatorActivity
    ) : MainMenuPresenter.Listener {
        /**
         * Plain clicks on an example are ignored; only a long click answers, with a toast.
         */
        override fun onItemClick(menuItem: Any) {}
        override fun onItemLongClick(menuItem: Any) {
            val context = cardView.context
            Toast.makeText(context, R.string.subject_creator_page_toast_item_is_example, Toast.LENGTH_SHORT).show()
        }
        override fun onSubjectsReordered(subjects: List<SubjectSummary>) {} // Do nothing.
        override fun onActionClick() {} // Do nothing
    }

    /**
     * Ends the billing connection when the activity is destroyed.
     */
    private class FlowBuyStateObserver(
        private val activity: SubjectCreatorActivity
    ) : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // The observer is added only after myBuyStateFlow is assigned, so the property is
            // initialized when ON_DESTROY arrives.
            if (event == Lifecycle.Event.ON_DESTROY) {
                activity.myBuyStateFlow.billingClient.endConnection()
            }
        }
    }

    /** A listener class for the 2 buttons on the screen.*/
    private class PurchaseClickListener(
        private val kind: Int,
        private val color: Int,
        private val activity: SubjectCreatorActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (this.kind) {
                0 -> {
                    // This is the unlock button.
                    if (activity::myBuyStateFlow.isInitialized) {
                        // Without an initialized manager the click is silently ignored.
                        activity.myBuyStateFlow.launchPurchaseFlow()
                    }
                }
                1 -> {
                    // This is the setup button.
                    if (!activity::myBuyStateFlow.isInitialized) return
                    // With no purchase list yet, the click ends here.
                    val purchases = activity.myBuyStateFlow.purchases
                        ?: return

                    val skusOwned = SkuGroups.contentSkus
                    // Setup goes ahead only if some purchase's sku is one of the content SKUs.
                    // Otherwise the click does nothing.
                    val purchase = purchases.firstOrNull { purchase ->
                        skusOwned.contains(purchase.sku)
                    }

                    if (purchase != null) {
                        // The message reaches the dialog through its arguments Bundle, so it
                        // survives the fragment being recreated.
                        val dialog = LoadingDialog().apply {
                            arguments = Bundle().apply {
                                putString("message", this@PurchaseClickListener.activity.getString(R.string.loading))
                            }
                        }
                        dialog.show(activity.supportFragmentManager, null)
                        // Kept on the activity so it can be reached after this click handler
                        // returns.
                        activity.loadingDialog = dialog

                        // One mutable int, starting at 0, is shared by the install listener and
                        // the success listener so both see the same value.
                        val rssIntRef = Ref.IntRef().apply { element = 0 }

                        val installListener = InstallStatusListener(activity, rssIntRef)
                        val manager = SplitInstallManagerFactory.create(activity.applicationContext)
                        // The listener is registered before the install starts so no status update
                        // is missed.
                        manager.registerListener(installListener)
                        // The module name comes from a string resource.
                        val request = SplitInstallRequest.newBuilder()
                            .addModule(activity.getString(R.string.title_extention))
                            .build()

                        // The returned task completes with the install session id, which
                        // SessionIdListener receives as an Int.
                        val task = manager.startInstall(request)
                        val onSuccessListener = SessionIdListener<Int>(rssIntRef)

                        // The failure and completion listeners both get the manager and
                        // installListener, so either path can act on the registered listener once
                        // the task ends.
                        task.addOnSuccessListener(onSuccessListener)
                            .addOnFailureListener(
                                ExceptionDialogListener(activity, manager, installListener)
                            )
                            .addOnCompleteListener(TaskCompleteListener(manager, installListener))
                    }
                }
            }
        }
    }
}
