/*
 * Runs the main screen, which has a navigation drawer listing the user's subjects in its header
 * menu and a content area showing the selected subject's page. onCreate queues startup steps as
 * Flow objects in a FlowManager, and each step reports completion through its Flow.Listener. On a
 * first start the steps are policy acceptance, data initialisation, menu setup, loading the
 * subject list and opening a subject, and a one-time feature prompt. The saved firstStartPending
 * flag decides whether a recreation repeats that chain or only rebuilds the layout. The inner
 * flows share binding, mainMenuPresenter and the UserViewModel, and MySubjectPageFragment reaches
 * back into the presenter and window to theme them.
 */
package app.it23.arrange

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.assistviews.AppPolicyStatementDialog
import app.it23.arrange.assistviews.MainMenuPresenter
import app.it23.progressapp.R
import app.it23.arrange.view.SplitActivity
import app.model.color.MaterialColor
import app.arrange.storage.UserRepository
import app.arrange.dao.SubjectSummary
import app.arrange.viewmodel.UserViewModel
import app.arrange.ui.MainMenuActionHandler
import app.arrange.ui.SubjectListObserver
import app.ui.binding.MainMenuBinding as MainMenuPresenterBinding
import app.ui.binding.DrawerBinding as ActivityMainBinding
import app.flow.Flow
import app.flow.FlowManager
import org.koin.android.ext.android.getKoin

class MainActivity: SplitActivity() {

    /**
     * Resolved from Koin on first access, without synchronisation. The same instance goes to
     * DataInitializeFlow and MainMenuPresenter.
     */
    private val appRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<UserRepository>()
    }

    /**
     * Scoped by viewModels(), so it survives a configuration change, while the views, presenter
     * and flow queue are rebuilt for each new instance.
     */
    val viewModel: UserViewModel by viewModels()

    lateinit var binding: ActivityMainBinding

    private lateinit var navigationHeaderBinding: MainMenuPresenterBinding

    /**
     * Assigned in LayoutSetupFlow. UserListFlow, ShowCaseExampleFlow, openSubjectPage and
     * MySubjectPageFragment read it, so reaching them before that flow throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mainMenuPresenter: MainMenuPresenter

    /**
     * A new queue is built in each onCreate, so no flows carry over a recreation; the saved flag
     * decides which flows are queued again.
     */
    private val flowManager = FlowManager()

    // True while the first start's flows run; kept over a recreation, which then runs them again.
    private var firstStartPending = false

    fun userViewModel() = viewModel

    fun setDrawerOpen(show: Boolean) {
        if (show)
            binding.drawerLayout.openDrawer(GravityCompat.START)
        else
            binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Saving the flag lets onCreate tell an interrupted first start from an ordinary recreation.
     * For example, a rotation while the policy dialog is open saves true, so the whole chain is
     * queued again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("firstStartPending", firstStartPending)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Fresh launch: order matters. LayoutSetupFlow initialises mainMenuPresenter, which
        // UserListFlow and ShowCaseExampleFlow read, so moving either ahead of it would hit an
        // uninitialised lateinit. A configuration change before the first start ended runs it
        // again; a policy dialog it brings back is still unanswered, and the policy flow waits for
        // that dialog.
        if (savedInstanceState == null || savedInstanceState.getBoolean("firstStartPending")){
            firstStartPending = true
            flowManager.enqueue(PrivacyPolicyFlow())
            flowManager.enqueue(object: Flow {
                override fun begin(callback: Flow.Listener) {
                    callback.onFinished(this)
                }
            })
            flowManager.enqueue(DataInitializeFlow(this, appRepository))
            flowManager.enqueue(LayoutSetupFlow())
            flowManager.enqueue(UserListFlow())
            flowManager.enqueue(ShowCaseExampleFlow())
            // This flow runs only after ShowCaseExampleFlow reports finished, so the flag clears
            // once every first-start step has ended.
            flowManager.enqueue(object: Flow {
                override fun begin(callback: Flow.Listener) {
                    firstStartPending = false
                    callback.onFinished(this)
                }
            })
        } else {
            // An ordinary recreation still needs the header, presenter and observers rebuilt for
            // the new views. The fragment manager restores the open page, so no subject is
            // reopened here.
            flowManager.enqueue(LayoutSetupFlow())
        }
    }

    /**
     * Here the home button opens the drawer instead of leaving the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                setDrawerOpen(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean = true // no menu

    /**
     * Makes back close the drawer. Opening the drawer pushes a back stack entry that holds an
     * empty headless fragment. Popping that entry destroys the fragment, and its observer then
     * closes the drawer. Closing the drawer any other way pops the entry itself, so no stale
     * entries pile up.
     */
    class DrawerBackPressFramework (
        drawerLayout: DrawerLayout,
        private val fragmentManager: FragmentManager
    ) {
        /**
         * Kept as a field because the observer lambda still needs the drawer after construction.
         */
        private val drawer = drawerLayout
        // closes the drawer once its back stack entry has been popped
        private val backPressObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) drawer.closeDrawer(GravityCompat.START)
        }

        init {
            // After a recreation the entry and its fragment may be restored with the drawer open.
            // Reattaching the observer here keeps back closing the drawer.
            fragmentManager.findFragmentByTag("DRAWER_BACK_STACK")?.lifecycle?.addObserver(backPressObserver)
            val listener =object : DrawerLayout.DrawerListener{
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                override fun onDrawerStateChanged(newState: Int) {}
                override fun onDrawerOpened(drawerView: View) {
                    fragmentManager.apply {
                        val transaction = this.beginTransaction()
                        transaction.add(Fragment().apply {
                            this.lifecycle.addObserver(backPressObserver)
                        }, "DRAWER_BACK_STACK")
                        transaction.addToBackStack("DRAWER_BACK_STACK")
                        transaction.commit()
                    }
                }
                // POP_BACK_STACK_INCLUSIVE removes the named entry too. When back already popped
                // it, closeDrawer from the observer led here, and nothing is left to pop.
                override fun onDrawerClosed(drawerView: View) {
                    fragmentManager.apply {
                        popBackStack("DRAWER_BACK_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                }
            }
            drawerLayout.addDrawerListener(listener)
        }

        companion object
    }

    /**
     * Holds the startup chain until the policy is accepted, checking
     * AppPolicyStatementDialog.isPolicyAccepted both on entry and when the dialog is destroyed.
     */
    inner class PrivacyPolicyFlow : Flow {
        override fun begin(callback: Flow.Listener) {
            if (AppPolicyStatementDialog.isPolicyAccepted(applicationContext)) {
                callback.onFinished(this)
                return
            }
            // After a recreation the fragment manager has already rebuilt the dialog, so it is
            // reused rather than stacking a second one.
            val restored = supportFragmentManager.fragments.filterIsInstance<AppPolicyStatementDialog>().firstOrNull()
            val dialog = restored ?: AppPolicyStatementDialog()
            // The dialog's destruction is the only signal. Accepted continues the chain; anything
            // else but a configuration change finishes the activity.
            dialog.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                if (event == Lifecycle.Event.ON_DESTROY){
                    when { AppPolicyStatementDialog.isPolicyAccepted(applicationContext) -> {
                        callback.onFinished(this)
                    } else -> if (!isChangingConfigurations) finish() }
                }
            })
            // Only a new dialog is shown, because a restored one is already on screen.
            if (restored == null) dialog.show(supportFragmentManager, null)
        }
    }

    /**
     * Runs on every onCreate. It adds the menu header to the navigation view, builds the presenter
     * with its action handler, installs the drawer back handling and starts observing subjects. It
     * then finishes at once, without waiting for data.
     */
    inner class LayoutSetupFlow: Flow {
        val activity get() = this@MainActivity
        @SuppressLint("PrivateResource")
        override fun begin(callback: Flow.Listener) {

            // 侧滑栏
            val headerItem = MainMenuPresenterBinding.inflate(layoutInflater).also {
                binding.navigationView.addHeaderView(it.root)
            }

            navigationHeaderBinding = headerItem
            mainMenuPresenter = MainMenuPresenter(this@MainActivity, navigationHeaderBinding, appRepository)

            mainMenuPresenter.listener = MainMenuActionHandler(mainMenuPresenter, this)

            // The instance is not stored; it stays reachable through the listener it adds to the
            // drawer layout.
            DrawerBackPressFramework(binding.drawerLayout, supportFragmentManager)

            userViewModel().refresh()

            // This observer stays for the activity's lifetime, unlike the one-shot observer in
            // UserListFlow.
            userViewModel().subjects.observe(this@MainActivity, SubjectListObserver(this))

            callback.onFinished(this)

        }
    }

    /**
     * Completes once the subject list matches the user's subject ids in count. It then fills the
     * menu, opens the last subject and stops observing, so later list updates reopen nothing.
     */
    inner class UserListFlow : Flow{
        override fun begin(callback: Flow.Listener) {
            val fix = object : Observer<List<SubjectSummary>>{
                override fun onChanged(list: List<SubjectSummary>) {
                    // wait until every subject of the user has been loaded
                    val size = list.size
                    val currentUser = userViewModel().user.value

                    // Example: with three subject ids, emissions of size 2 and then 3 return on
                    // the first and proceed on the second. A null user or null subjectIds (null !=
                    // size) keeps waiting. A change to the user alone does not re-run this check.
                    if (currentUser == null || currentUser.subjectIds?.size != size) return

                    mainMenuPresenter.setSubjects(list.toMutableList())
                    // With zero ids and an empty list, the check passes, no page opens, and the
                    // flow still finishes.
                    list.lastOrNull()?.let { lastSubject ->
                            mainMenuPresenter.setSelection(lastSubject)
                            openSubjectPage(lastSubject.id)
                    }
                    userViewModel().subjects.removeObserver(this)
                    callback.onFinished(this@UserListFlow)
                }
            }
            userViewModel().subjects.observe(this@MainActivity, fix)
        }
    }

    /**
     * Shows a one-time tap-target prompt on the drawer's use-case item. The "showcase_exp"
     * preference is written only once that item's view has been found.
     */
    inner class ShowCaseExampleFlow: Flow {
        override fun begin(callback: Flow.Listener) {
            val preferences = getSharedPreferences("main_activity", Context.MODE_PRIVATE)
            if (preferences.getBoolean("showcase_exp", false)){
                callback.onFinished(this)
                return
            }
            // The drawer is opened so the menu's recycler view lays out its rows; the item is then
            // looked for every 500 ms.
            binding.drawerLayout.openDrawer(GravityCompat.START)

            val startTime = System.currentTimeMillis()
            binding.drawerLayout.postDelayed(object : Runnable{ override fun run() {
                val presenter = mainMenuPresenter
                val item = MainMenuPresenter.useCaseItem
                val adapter = presenter.adapter
                // indexOf gives -1 when the adapter lacks the item, and
                // findViewHolderForLayoutPosition returns null for a row not yet laid out. Both
                // lead to the retry branch.
                val target = adapter.items.indexOf(item).let { position ->
                    if (position < 0) return@let null
                    val viewHolder = presenter.viewBinding.recyclerView.findViewHolderForLayoutPosition(position)
                    viewHolder?.itemView
                }
                target?.also {  view ->
                    preferences.edit().putBoolean("showcase_exp", true).apply()
                    // Without a presenter theme, the default primary colour tints the prompt.
                    val theme = presenter.theme ?: MaterialColor.DEFAULT_PRIMARY
                    val context = view.context
                    val colorSrc = context.getColor(MaterialColor.getColorRes(theme))
                    doShowCase(view, context, colorSrc, callback)
                } ?: let {
                    // retry until the menu item is laid out, give up after three seconds
                    if (System.currentTimeMillis() - startTime > 3000L){
                        callback.onFinished(this@ShowCaseExampleFlow)
                        return@let
                    }
                    // this is the Runnable itself, so the same check is posted again.
                    binding.drawerLayout.postDelayed(this, 500L)
                }
            } }, 500L)
        }

        /**
         * Shows the prompt only while the activity is resumed, and finishes the flow when the
         * prompt reaches its finished or dismissed state.
         */
        private fun doShowCase(view: View, context: Context, color: Int, callback: Flow.Listener) {
            var currentPrompt: uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt? = null

            // Adding an observer replays lifecycle events up to the current state, so this runs at
            // once if the activity is already resumed. It runs again on each later resume, but
            // builds no second prompt while one is shown.
            this@MainActivity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> {
                            if (currentPrompt != null) return
                            val builder = uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(this@MainActivity)
                            builder.setTarget(view)
                            builder.setPrimaryText(context.getString(R.string.show_case_goto_use_case_title))
                            builder.setSecondaryText(context.getString(R.string.show_case_goto_use_case_info))
                            builder.setPromptBackground(uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground())
                            builder.setBackgroundColour(color)
                            builder.setPromptFocal(uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal())
                            // A focal colour of 0 is fully transparent, so the target row shows
                            // through the highlighted rectangle.
                            builder.setFocalColour(0)
                            builder.setAutoDismiss(true)
                            builder.setAutoFinish(true)
                            // Taps on the target reach the menu row, while touches outside the
                            // prompt are consumed.
                            builder.setCaptureTouchEventOnFocal(false)
                            builder.setCaptureTouchEventOutsidePrompt(true)
                            // Captured here because inside the listener object below, this means
                            // the listener.
                            val observer = this
                            builder.setPromptStateChangeListener(object : uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener {
                                override fun onPromptStateChanged(prompt: uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt, state: Int) {
                                    if (state == uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.STATE_FINISHED || state == uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.STATE_DISMISSED){
                                        currentPrompt = null
                                        // Removing the observer stops later resumes from building
                                        // a prompt again.
                                        this@MainActivity.lifecycle.removeObserver(observer)
                                        callback.onFinished(this@ShowCaseExampleFlow)
                                    }
                                }
                            })
                            currentPrompt = builder.show()
                        }
                        Lifecycle.Event.ON_STOP -> {
                            // currentPrompt is reset only by the state listener above, and the
                            // ON_RESUME null check relies on that.
                            currentPrompt?.dismiss()
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Subject page in the content area that pushes its style to the drawer menu and status bar.
     * When its view is destroyed, it clears the menu theme and restores the status bar colour
     * recorded when the view was created.
     */
    class MySubjectPageFragment: SubjectPageFragment(){

        private var previousStatusBarColor: Int? = null

        override fun onSetupPages() {}

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Uses the view lifecycle, so each record and restore pairs with one view, including a
            // view rebuilt later.
            viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                when (event){
                    Lifecycle.Event.ON_CREATE -> {
                        activity?.let {
                            previousStatusBarColor = it.window.statusBarColor
                        }
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        val hostActivity = activity
                        // Only MainActivity has a presenter to reset; when the host is null or
                        // another type, nothing is restored.
                        if (hostActivity !is MainActivity) return@LifecycleEventObserver
                        hostActivity.mainMenuPresenter.applyTheme(null)
                        // The colour is written back only when it differs. For example, red
                        // applied over a recorded blue is set back to blue, while a window still
                        // blue is left alone.
                        previousStatusBarColor?.let { oldColor ->
                            if (oldColor == hostActivity.window.statusBarColor) return@let
                            hostActivity.window.statusBarColor = oldColor
                        }
                    }
                    else -> {}
                }
            })
        }

        /**
         * The second member of the pair is a colour resource used for the status bar, and the
         * whole style goes to the menu presenter. Outside MainActivity the style is ignored.
         */
        override fun applyStyle(style: MaterialColor) {
            val colors = MaterialColor.getColorPair(style)
            when(val ctx = activity){
                is MainActivity -> {
                    ctx.mainMenuPresenter.applyTheme(style)
                    ctx.window.statusBarColor = ctx.getColor(colors.second)
                }
                else -> {}
            }
        }
    }

    /**
     * Marks the subject with this id as selected in the menu and replaces the content with a fresh
     * MySubjectPageFragment for it.
     */
    internal fun openSubjectPage(id: Long) {
        // 设置选中
        mainMenuPresenter.apply {
            // An id missing from the presenter's list yields null, and that null is passed to
            // setSelection.
            val subject = subjects.firstOrNull { it.id == id }
            setSelection(subject)
        }

        supportFragmentManager.apply {
            // Clearing the whole back stack immediately also pops the DRAWER_BACK_STACK entry,
            // whose fragment's destruction closes the drawer.
            popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            beginTransaction().apply {
                // replace removes the current page, whose view ON_DESTROY handler resets the menu
                // theme and the status bar colour.
                replace(binding.contentFragment.id, MySubjectPageFragment().apply {
                    arguments = SubjectPageFragment.createArguments(
                        id,
                        "init"
                    )
                })
                commit()
            }
        }
    }

    companion object
}
