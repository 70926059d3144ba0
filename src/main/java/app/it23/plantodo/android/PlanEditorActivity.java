/*
 * Hosts the plan editor. onCreate loads an existing plan by id, or creates a new one, in the
 * activity's PlanViewModel. It then adds a PlanEditorContentFragment and sets up either a
 * slide-and-fade window transition or a postponed shared-element transition, depending on the
 * intent extras. withFragment lets other code act on the editor fragment once it exists; screen
 * tracking and every tutorial guide attach through it. GuideSequencer reacts to the guide progress
 * store and queues tap-target prompts so that only one shows at a time. Each prompt marks its key
 * shown when done and hands control back to the queue, and home-screen widgets refresh whenever
 * the activity stops.
 */
package app.it23.plantodo.android;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.it23.plantodo.android.ThemeUtils.ProgressTinter;
import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.GuideProgress;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.ProgressWidgetProvider;
import app.it23.progressapp.R;
import app.it23.progressapp.StackProgressWidgetProvider;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Viewing and editing the plan's basic info and the task list.
 */
public class PlanEditorActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Obtained in onCreate and given either createPlan or loadPlanById before the content fragment
     * is added.
     */
    private PlanViewModel planViewModel;
    /**
     * Guide progress store taken from the application. It stays null when the application is not a
     * RepositoryProvider; in that case no GuideSequencer is registered, so none of the guide
     * callbacks that call markShown are ever created.
     */
    GuideProgress tutorialState;

    /**
     * Container for the content fragment. finishAfterTransition and the keyboard observer use its
     * id to find that fragment again. It is bound by ButterKnife.bind in onCreate and stays null
     * before that call, and also when onCreate returns early after a load failure.
     */
    @BindView(R.id.activity_content)
    FrameLayout activityContent;

    /**
     * Builds the intent for a new plan. It passes a null plan id, so onCreate takes the create
     * branch; it asks for the keyboard and gives no transition names, so the slide-and-fade path
     * is used. The color style becomes the content fragment's argument, and categoryId is what
     * createPlan receives.
     */
    public static Intent createIntent(Context context, ColorStyle newItemColor, Long categoryId) {
        Intent createIntent = createIntent(context, null, true, null, null, null);
        createIntent.putExtra("createcolorstyle", newItemColor);
        createIntent.putExtra("categoryId", categoryId);
        return createIntent;
    }

    /**
     * Builds the intent that onCreate and PlanEditorContentFragment read. Null arguments are left
     * out instead of stored, so hasExtra and getStringExtra can tell a value that was not given.
     * For example, a call with only a card transition name makes hasTransitionExtras true, and the
     * title and progress views then get a null transition name.
     */
    public static Intent createIntent(Context context, Long planId, boolean showKeyboardNow, String cardTransitionName, String titleTransitionName, String progressBarTransitionName) {
        Intent intent = new Intent(context, PlanEditorActivity.class);
        if (planId != null) {
            intent.putExtra("planId", planId);
        }
        intent.putExtra("autoshowkeyboard", showKeyboardNow);
        if (cardTransitionName != null) {
            intent.putExtra("cardtransitionname", cardTransitionName);
        }
        if (titleTransitionName != null) {
            intent.putExtra("titletransitionname", titleTransitionName);
        }
        if (progressBarTransitionName != null) {
            intent.putExtra("valuebartransitionname", progressBarTransitionName);
        }
        return intent;
    }

    /**
     * hasExtra is checked first because getLongExtra needs a default. Without that check a missing
     * id would read as 0 and be loaded as if it were a real plan, instead of starting a new one.
     */
    private Long getPlanIdExtra() {
        Intent intent = getIntent();
        return intent.hasExtra("planId") ? intent.getLongExtra("planId", 0L) : null;
    }
    /**
     * Uses the same missing-versus-present rule as getPlanIdExtra. The result is only used on the
     * create branch of onCreate.
     */
    private Long getCategoryIdExtra() {
        Intent intent = getIntent();
        return intent.hasExtra("categoryId") ? intent.getLongExtra("categoryId", 0L) : null;
    }

    /**
     * True as soon as any one of the three transition names was given. onCreate uses it to choose
     * between the shared-element setup and the slide-and-fade window transitions.
     */
    private boolean hasTransitionExtras() {
        Intent intent = getIntent();
        boolean hasTransition = intent.getStringExtra("cardtransitionname") != null;
        hasTransition |= intent.getStringExtra("titletransitionname") != null;
        hasTransition |= intent.getStringExtra("valuebartransitionname") != null;
        return hasTransition;
    }

    /**
     * Runs an action with a reference to the {@link PlanEditorFragment} this
     * activity contains.
     *
     * @param action The action to take after the fragment is ready.
     */
    protected void withFragment(final FragmentAction<PlanEditorFragment> action) {
        // Look for an already attached editor fragment.
        PlanEditorFragment frag = null;
        // Scans only the activity's own fragment manager, not child managers. The first
        // PlanEditorFragment found wins, and that includes the PlanEditorContentFragment subclass
        // that onCreate adds.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanEditorFragment) {
                frag = (PlanEditorFragment) f;
                break;
            }
        }

        if (frag == null) {
            // Otherwise wait until one is attached.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                    super.onFragmentCreated(fm, f, savedInstanceState);
                }

                @Override
                public void onFragmentStarted(FragmentManager fm, Fragment f) {
                    super.onFragmentStarted(fm, f);
                    // The callback was registered with recursive set to false, so only fragments
                    // of this manager reach it. Starts of other fragment types are ignored, and
                    // the callback stays registered until an editor fragment starts.
                    if (!(f instanceof PlanEditorFragment)) return;
                    // Unregistering before the action runs makes it fire once. Otherwise every
                    // later start of an editor fragment, such as after returning to the screen,
                    // would run the same action again and stack duplicate observers.
                    PlanEditorActivity.this.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                    PlanEditorFragment frag = (PlanEditorFragment) f;
                    // On this path the action gets the fragment once it has reached the started
                    // state, not at creation; onFragmentCreated above only calls through to super.
                    action.apply(frag);
                }
            }, false);
        } else {
            // The fragment is already attached, so the action runs synchronously, before
            // withFragment returns.
            action.apply(frag);
        }
    }

    @Override
    public void finishAfterTransition() {
        // Hide the content views while the activity closes with a transition.
        Fragment cardFrag = getSupportFragmentManager().findFragmentById(activityContent.getId());
        // The container lookup returns the content fragment added in onCreate. Hiding its
        // non-shared views leaves only the shared elements to animate back to the calling card.
        // setViewsHidden is private to the nested class but reachable here because that class is
        // nested in this activity.
        if (cardFrag instanceof PlanEditorContentFragment) {
            ((PlanEditorContentFragment) cardFrag).setViewsHidden(true);
        }
        // super runs the return transition when the window has one; otherwise it behaves like a
        // normal finish.
        super.finishAfterTransition();
    }

    /**
     * Called from onCreate on every creation, including recreation, so each activity instance
     * attaches its own observer to whichever editor fragment appears.
     */
    protected void setupScreenTracking() {
        withFragment(new FragmentAction<PlanEditorFragment>() {
            @Override
            public void apply(PlanEditorFragment frag) {
                frag.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        // Each resume of the editor fragment reports the screen name to Firebase
                        // Analytics, so coming back from another screen reports it again. The
                        // observer removes itself when the fragment is destroyed, so it does not
                        // outlive that fragment.
                        switch (event) {
                            case ON_RESUME:
                                FirebaseAnalytics.getInstance(PlanEditorActivity.this.getApplicationContext())
                                        .setCurrentScreen(PlanEditorActivity.this,
                                                PlanEditorActivity.this.getString(R.string.firebaseScreenName_planEditorPage),
                                                null);
                                break;
                            case ON_DESTROY:
                                owner.getLifecycle().removeObserver(this);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * A function that can receive a reference to the {@link PlanEditorFragment} with
     * {@link #withFragment(FragmentAction)}.
     *
     * @param <T> Concrete type of fragment that will be sent.
     */
    public interface FragmentAction<T extends Fragment> {
        /**
         * Receives the fragment that withFragment found or waited for. Screen tracking, the inline
         * guide setups and the reorder and swipe starters all implement it.
         */
        void apply(T f);
    }

    /**
     * Refreshes the widgets when the editor stops.
     */
    private static class WidgetUpdateLogic implements GenericLifecycleObserver, Observer<PlanViewModel> {
        /**
         * Only the application context is kept, so this observer, which stays registered on the
         * activity lifecycle until destroy, holds no reference to the activity itself.
         */
        private Context appContext;

        public WidgetUpdateLogic(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            // ON_STOP arrives on every stop, not just when the editor is finished, so leaving the
            // editor for any other screen also refreshes both widget providers.
            switch (event) {
                case ON_STOP:
                    ProgressTinter.updateWidgets(appContext, ProgressWidgetProvider.class);
                    ProgressTinter.updateWidgets(appContext, StackProgressWidgetProvider.class);
                    break;
                case ON_DESTROY:
                    owner.getLifecycle().removeObserver(this);
                    break;
            }
        }

        @Override
        public void onChanged(PlanViewModel t) {

        }
    }

    /**
     * Plan editor fragment that takes its shared element transition names
     * from the activity's intent.
     */
    public static class PlanEditorContentFragment extends PlanEditorFragment {
        /**
         * The toolbar's navigation icon, saved so it can be put back after the transparent
         * drawable has replaced it.
         */
        Drawable navigationIcon;

        /**
         * Switches every non-shared view between INVISIBLE and VISIBLE. INVISIBLE keeps each
         * view's layout space, so the shared elements keep their positions while the others
         * disappear and reappear.
         */
        private void setViewsHidden(boolean hidden) {
            beginDateText.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            beginDateTitle.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            endDateText.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            endDateTitle.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            passProgressLayout.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

            // Swap the navigation icon for a transparent one while hidden.
            if (navigationIcon == null) {
                // Saved only on the first call, while the toolbar still shows its own icon if that
                // call hides the views. Later calls reuse the saved icon to restore it instead of
                // reading back the transparent one.
                navigationIcon = toolbar.getNavigationIcon();
            }
            toolbar.setNavigationIcon(hidden ? getResources().getDrawable(R.drawable.transparent_24dp) : navigationIcon);

            tabLayout.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

            viewPager.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            addButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // super inflates and binds the views first. The transition names can only be set once
            // appBarLayout, nameEditText and achieveProgressLayout exist.
            View root = super.onCreateView(inflater, container, savedInstanceState);
            Intent intent = getActivity().getIntent();
            // Each name must equal the one the calling screen gave its matching view for the
            // shared elements to pair up. A missing extra sets a null name, and that view then
            // takes no part in the shared-element mapping.
            ViewCompat.setTransitionName(appBarLayout, intent.getStringExtra("cardtransitionname"));
            ViewCompat.setTransitionName(nameEditText, intent.getStringExtra("titletransitionname"));
            ViewCompat.setTransitionName(achieveProgressLayout, intent.getStringExtra("valuebartransitionname"));
            return root;
        }

        /**
         * Instead of opening another screen, this returns RESULT_OK with a "plzdelete" action and
         * the plan id. It closes through finishAfterTransition, so the views are hidden and the
         * return transition runs as with the home button.
         */
        @Override
        protected void openAchieveActivity(Long planId) {
            // Report the deleted plan to the caller and close.
            disableCancelOnStop();
            Intent result = new Intent("plzdelete");
            result.putExtra("planId", planId);
            Activity activity = getActivity();
            activity.setResult(RESULT_OK, result);
            activity.finishAfterTransition();
        }
    }

    /**
     * Observes the guide progress store and runs tutorial prompts one at a time. Each show method
     * waits on the editor fragment and the plan data for its own condition, then enqueues a
     * Runnable. runNext starts that Runnable only when no guide is running, and onGuideFinished
     * clears the slot and starts the next one. The five flags make sure each guide is set up at
     * most once per sequencer, even when the store emits again.
     */
    private class GuideSequencer implements Observer<GuideProgress> {
        private final String tag = toString();
        /**
         * FIFO order: guides run in the order their trigger conditions were met, not the order
         * onChanged set them up.
         */
        private Queue<Runnable> pending = new LinkedList<>();
        /**
         * The Runnable whose prompt is pending or showing. It stays set from run() until its
         * callback passes this same object to onGuideFinished.
         */
        private Runnable running = null;
        private boolean closeGuideShown = false, estimateGuideShown = false, swipeGuideShown = false, reorderGuideShown = false, addTaskGuideShown = false;

        private void runNext() {
            // Run the next queued guide unless one is already running.
            if (running != null) return;
            // poll returns null on an empty queue. running then stays null, so the next enqueue
            // can start its guide immediately.
            running = pending.poll();
            if (running == null) return;
            // run() only registers a lifecycle observer, and the prompt appears on the next
            // resume. running stays set across that wait, so no second guide can overlap.
            running.run();
        }

        /**
         * Called from the plan-list triggers. It starts the guide at once when the slot is free;
         * otherwise the guide waits in the queue behind the running one.
         */
        private void enqueue(Runnable guide) {
            pending.add(guide);
            runNext();
        }

        /**
         * Estimate guide. Once the plan has a non-zero ratio while the next tab is selected, it
         * queues a prompt on that tab's custom view, and finishing the prompt marks "pe3".
         */
        private void showEstimateGuide() {
            PlanEditorActivity.this.withFragment(new FragmentAction<PlanEditorFragment>() {
                @Override
                public void apply(final PlanEditorFragment frag) {
                    frag.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        // ON_START can arrive again after every stop. This flag keeps the
                        // plan-list observer from being added a second time.
                        boolean started = false;

                        @Override
                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                            switch (event) {
                                case ON_DESTROY:
                                    owner.getLifecycle().removeObserver(this);
                                    break;
                                case ON_START:
                                    if (started) return;
                                    started = true;
                                    // owner is the fragment whose lifecycle this observer was
                                    // added to, so the cast holds.
                                    PlanEditorFragment ownerFragment = (PlanEditorFragment) owner;
                                    ownerFragment.viewModel.getPlanListLive().observe(owner, new Observer<PlanViewModel>() {
                                        @Override
                                        public void onChanged(PlanViewModel planViewModel) {
                                            BigDecimal progressValue = planViewModel.getPlan().getRatio();
                                            // compareTo ignores scale, so a ratio of 0.00 counts
                                            // as zero just like 0, where BigDecimal.equals would
                                            // treat them as different. A ratio of 0.25 passes on
                                            // to the tab check.
                                            if (progressValue == null || progressValue.compareTo(BigDecimal.ZERO) == 0) {
                                                return;
                                            }
                                            // Only while the next tab is selected.
                                            if (ownerFragment.nextTab == null || !ownerFragment.nextTab.isSelected())
                                                return;

                                            // Removed before enqueueing so that later plan updates
                                            // cannot enqueue the same guide again.
                                            planViewModel.getPlanListLive().removeObserver(this);

                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Show the guide once the fragment is resumed.
                                                    final Runnable self = this;
                                                    // The observer removes itself on the first
                                                    // ON_RESUME, so the prompt is built only once. If
                                                    // the fragment is already resumed when run()
                                                    // executes, adding the observer delivers the
                                                    // catch-up events right away and the prompt shows at
                                                    // once.
                                                    ownerFragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                                        MaterialTapTargetPrompt guide;

                                                        @Override
                                                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                                                            switch (event) {
                                                                case ON_RESUME:
                                                                    owner.getLifecycle().removeObserver(this);

                                                                    // Apply fragment theme for actual target element.
                                                                    int themeId = ThemeResolver.getThemeResId(ownerFragment.viewModel.getPlan().getColorStyle());
                                                                    Context wrapper = new ContextThemeWrapper(PlanEditorActivity.this, themeId);
                                                                    TypedValue ta = new TypedValue();
                                                                    // Resolving through a wrapper built on the plan's
                                                                    // theme gives the colorPrimary of that plan's color
                                                                    // style rather than the activity's theme. With
                                                                    // resolveRefs true, ta.data holds the final color
                                                                    // int.
                                                                    wrapper.getTheme().resolveAttribute(R.attr.colorPrimary, ta, true);
                                                                    int guideColor = ta.data;

                                                                    // A focal colour of 0 is fully transparent, and an
                                                                    // alpha of 240 out of 255 leaves the background
                                                                    // about 94% opaque. With auto dismiss and auto
                                                                    // finish off, presses go to the listener, which
                                                                    // decides when to close. Touches outside the prompt
                                                                    // are captured, so the screen underneath gets none
                                                                    // while the prompt is up.
                                                                    guide = new MaterialTapTargetPrompt.Builder(PlanEditorActivity.this)
                                                                            .setTarget(ownerFragment.nextTab.getCustomView())
                                                                            .setFocalColour(0)
                                                                            .setPromptBackground(new RectanglePromptBackground())
                                                                            .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(guideColor, 240))
                                                                            .setPromptFocal(new RectanglePromptFocal())
                                                                            .setPrimaryText(getString(R.string.planEditorPage_guideEstimateTitle))
                                                                            .setSecondaryText(getString(R.string.planEditorPage_guideEstimateInfo))
                                                                            .setAutoDismiss(false)
                                                                            .setAutoFinish(false)
                                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                @Override
                                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                                    switch (state) {
                                                                                        // Either end state marks the key and frees the
                                                                                        // queue. onGuideFinished compares its argument with
                                                                                        // running, so a repeated end call cannot advance the
                                                                                        // queue twice.
                                                                                        case MaterialTapTargetPrompt.STATE_FINISHED:
                                                                                        case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                                                            tutorialState.markShown("pe3");
                                                                                            onGuideFinished(self);
                                                                                            break;
                                                                                        // With auto finish off, a press does nothing by
                                                                                        // itself. Calling finish here is what lets any tap,
                                                                                        // on the target or elsewhere, end this prompt.
                                                                                        case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                                                        case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                                                            prompt.finish();
                                                                                            break;
                                                                                    }
                                                                                }
                                                                            })
                                                                            .show();

                                                                    break;
                                                                case ON_PAUSE:
                                                                    if (guide != null) {
                                                                        guide.finish();
                                                                        guide = null;
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            // Enqueued from the LiveData callback, so this prompt
                                            // waits its turn behind any guide already queued or
                                            // running.
                                            enqueue(r);
                                    }});
                                    break;
                            }

                        }
                    });
                }
            });
        }

        /**
         * Only the Runnable that is currently running may release the slot. A finish from a guide
         * that never started, or a second finish from the same guide, returns without effect, so
         * the queue never skips ahead. For example, with A running and B queued,
         * onGuideFinished(B) is ignored, while onGuideFinished(A) clears running and runNext
         * starts B.
         */
        final void onGuideFinished(Runnable callback) {
            if (callback != running) return;
            running = null;
            runNext();
        }

        /**
         * Add-task guide. On the first plan-list emission after the editor starts, it queues a
         * prompt on the add button, and its callback marks "pe1".
         */
        private void showAddTaskGuide() {
            PlanEditorActivity.this.withFragment(new FragmentAction<PlanEditorFragment>() {
                @Override
                public void apply(final PlanEditorFragment frag) {
                    frag.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        boolean started = false;

                        @Override
                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                            switch (event) {
                                case ON_DESTROY:
                                    owner.getLifecycle().removeObserver(this);
                                    break;
                                case ON_START:
                                    if (started) return;
                                    started = true;
                                    // frag and owner are the same fragment here, since this
                                    // observer was added to frag's lifecycle.
                                    frag.viewModel.getPlanListLive().observe(owner, new Observer<PlanViewModel>() {
                                        @Override
                                        public void onChanged(PlanViewModel planViewModel) {
                                            // Unlike the other triggers this one checks no
                                            // condition, so the first emission enqueues the guide
                                            // whatever the plan holds.
                                            planViewModel.getPlanListLive().removeObserver(this);

                                            final GuideSequencer self = GuideSequencer.this;
                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // task is the identity the callback later passes to
                                                    // onGuideFinished. It has to be this exact Runnable,
                                                    // because that is the object held in running.
                                                    final Runnable task = this;
                                                    frag.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                                        MaterialTapTargetPrompt guide;

                                                        @Override
                                                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                                                            switch (event) {
                                                                case ON_RESUME:
                                                                    owner.getLifecycle().removeObserver(this);

                                                                    // Apply fragment theme for actual target element.
                                                                    int themeId = ThemeResolver.getThemeResId(frag.viewModel.getPlan().getColorStyle());
                                                                    Context wrapper = new ContextThemeWrapper(PlanEditorActivity.this, themeId);
                                                                    TypedValue ta = new TypedValue();
                                                                    wrapper.getTheme().resolveAttribute(R.attr.colorPrimary, ta, true);
                                                                    int guideColor = ta.data;

                                                                    guide = new MaterialTapTargetPrompt.Builder(PlanEditorActivity.this)
                                                                            .setTarget(frag.addButton)
                                                                            .setFocalColour(0)
                                                                            .setPromptBackground(new CirclePromptBackground())
                                                                            .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(guideColor, 240))
                                                                            .setPromptFocal(new CirclePromptFocal())
                                                                            .setPrimaryText(getString(R.string.planEditorPage_guideAddTaskTitle))
                                                                            .setSecondaryText(getString(R.string.planEditorPage_guideAddTaskInfo))
                                                                            .setAutoDismiss(false)
                                                                            .setAutoFinish(false)
                                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                // hintShown lets only the first press call finish.
                                                                                // tapHandled makes markShown and onGuideFinished run
                                                                                // once, even if both FINISHED and DISMISSED arrive.
                                                                                boolean tapHandled, hintShown;

                                                                                @Override
                                                                                public void onPromptStateChanged(MaterialTapTargetPrompt d, int state) {
                                                                                    switch (state) {

                                                                                        case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                                                        case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                                                            if (!hintShown) {
                                                                                                hintShown = true;
                                                                                                d.finish();
                                                                                            }
                                                                                            return;
                                                                                        case MaterialTapTargetPrompt.STATE_FINISHED:
                                                                                        case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                                                            break;
                                                                                        // Any other state returns without touching the queue
                                                                                        // or the stored progress.
                                                                                        default:
                                                                                            return;
                                                                                    }

                                                                                    if (tapHandled) return;
                                                                                    tapHandled = true;
                                                                                    tutorialState.markShown("pe1");
                                                                                    onGuideFinished(task);
                                                                                }
                                                                            })
                                                                            .show();
                                                                    break;
                                                                case ON_PAUSE:
                                                                    if (guide != null) {
                                                                        guide.finish();
                                                                        guide = null;
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            };

                                            self.enqueue(r);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            });
        }

        /**
         * The reorder and swipe guides use named classes instead of anonymous ones. The chain runs
         * from starter to lifecycle observer, plan-list trigger, queued Runnable, resume waiter,
         * posted show task and prompt callback, and each link holds the one before it.
         */
        private void showReorderGuide() {
            PlanEditorActivity.this.withFragment(new ReorderGuideStarter(GuideSequencer.this));
        }

        private void showSwipeGuide() {
            PlanEditorActivity.this.withFragment(new SwipeGuideStarter(GuideSequencer.this));
        }

        /**
         * Close guide. It waits until the pinned job list grows, then queues a prompt on the
         * achieve value view; finishing that prompt marks "pe5".
         */
        private void showCloseGuide() {
            PlanEditorActivity.this.withFragment(new FragmentAction<PlanEditorFragment>() {
                @Override
                public void apply(final PlanEditorFragment frag) {
                    frag.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        boolean started = false;

                        @Override
                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                            switch (event) {
                                case ON_DESTROY:
                                    owner.getLifecycle().removeObserver(this);
                                    break;
                                case ON_START:
                                    if (started) return;
                                    started = true;
                                    PlanEditorFragment ownerFragment = (PlanEditorFragment) owner;
                                    ownerFragment.viewModel.getPlanListLive().observe(owner, new Observer<PlanViewModel>() {
                                        // Pinned job count from the previous emission. It is null
                                        // until the first emission arrives.
                                        Integer previousSize;

                                        @Override
                                        public void onChanged(PlanViewModel planViewModel) {
                                            int currentSize = planViewModel.getPinnedJobs().size();

                                            // Wait until the list grows.
                                            if (previousSize == null) previousSize = currentSize;
                                            // The first emission only records the baseline. Each
                                            // smaller or equal size becomes the new baseline, so
                                            // growth is measured against the last emission. For
                                            // example, sizes 2, 2, 1, 2 trigger on the final 2
                                            // because 1 < 2, even though the count never went
                                            // above its first value.
                                            if (previousSize >= currentSize) {
                                                previousSize = currentSize;
                                                return;
                                            }

                                            // Removed so this guide is enqueued only once.
                                            planViewModel.getPlanListLive().removeObserver(this);

                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Show the guide once the fragment is resumed.
                                                    final Runnable self = this;
                                                    ownerFragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                                        MaterialTapTargetPrompt guide;

                                                        @Override
                                                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                                                            switch (event) {
                                                                case ON_RESUME:
                                                                    owner.getLifecycle().removeObserver(this);

                                                                    // Apply fragment theme for actual target element.
                                                                    int themeId = ThemeResolver.getThemeResId(ownerFragment.viewModel.getPlan().getColorStyle());
                                                                    Context wrapper = new ContextThemeWrapper(PlanEditorActivity.this, themeId);
                                                                    TypedValue ta = new TypedValue();
                                                                    wrapper.getTheme().resolveAttribute(R.attr.colorPrimary, ta, true);
                                                                    int guideColor = ta.data;

                                                                    // Same theme-derived color and touch handling as the
                                                                    // estimate guide, but with a circular background and
                                                                    // focal shape around the achieve value view.
                                                                    guide = new MaterialTapTargetPrompt.Builder(PlanEditorActivity.this)
                                                                            .setTarget(ownerFragment.achieveValue)
                                                                            .setFocalColour(0)
                                                                            .setPromptBackground(new CirclePromptBackground())
                                                                            .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(guideColor, 240))
                                                                            .setPromptFocal(new CirclePromptFocal())
                                                                            .setPrimaryText(getString(R.string.planEditorPage_guideCloseItemReviewTitle))
                                                                            .setSecondaryText(getString(R.string.planEditorPage_guideCloseItemReviewInfo))
                                                                            .setAutoDismiss(false)
                                                                            .setAutoFinish(false)
                                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                @Override
                                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                                    switch (state) {
                                                                                        case MaterialTapTargetPrompt.STATE_FINISHED:
                                                                                        case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                                                            tutorialState.markShown("pe5");
                                                                                            onGuideFinished(self);
                                                                                            break;
                                                                                        case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                                                        case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                                                            prompt.finish();
                                                                                            break;
                                                                                    }
                                                                                }
                                                                            })
                                                                            .show();

                                                                    break;
                                                                case ON_PAUSE:
                                                                    if (guide != null) {
                                                                        guide.finish();
                                                                        guide = null;
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            enqueue(r);
                                    }});
                                    break;
                            }

                        }
                    });
                }
            });
        }

        /**
         * Each key is checked independently, so one emission can set up several guides. A guide is
         * set up only when its count equals exactly 1; counts of 0 or 2 skip it. Its flag then
         * blocks a second setup on later emissions. Setup only registers observers, and the queue
         * fills later as each trigger condition is met.
         */
        @Override
        public void onChanged(GuideProgress guideProgress) {
            // Several guides may become due at once, so they are queued.
            if (guideProgress.getCount("pe1") == 1 && !addTaskGuideShown) {
                addTaskGuideShown = true;
                showAddTaskGuide();
            }
            if (guideProgress.getCount("pe4") == 1 && !reorderGuideShown) {
                reorderGuideShown = true;
                showReorderGuide();
            }
            if (guideProgress.getCount("pe2") == 1 && !swipeGuideShown) {
                swipeGuideShown = true;
                showSwipeGuide();
            }
            if (guideProgress.getCount("pe3") == 1 && !estimateGuideShown) {
                estimateGuideShown = true;
                showEstimateGuide();
            }
            if (guideProgress.getCount("pe5") == 1 && !closeGuideShown) {
                closeGuideShown = true;
                showCloseGuide();
            }
            // Starts any guide that was queued earlier but has not run, provided no guide holds
            // the slot.
            runNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Guides are only enabled when the application provides the repository. Otherwise
        // tutorialState stays null and no guide is ever set up.
        Application firstApp = getApplication();
        if (firstApp instanceof RepositoryProvider) {
            RepositoryProvider provider = (RepositoryProvider) firstApp;
            tutorialState = provider.getGuideProgress();
            // Observing with the activity as owner means LiveData delivers values only while the
            // activity is at least started, and drops the observer when the activity is destroyed.
            tutorialState.getLiveData().observe(this, new GuideSequencer());
        }

        // ViewModelProviders returns the same PlanViewModel instance for this activity across
        // configuration changes.
        planViewModel = ViewModelProviders.of(this).get(PlanViewModel.class);

        Long planId = getPlanIdExtra();
        // isNew is true only when the intent has no planId extra; the id value itself is not
        // checked.
        boolean isNew = planId == null;

        // Load the plan, or start a new one when no id was given.
        try {
            if (isNew) planViewModel.createPlan(getCategoryIdExtra());
            else planViewModel.loadPlanById(planId);
        } catch (Exception ex) {
            // Any exception thrown while creating or loading the plan ends up here, not only a
            // missing plan.
            ex.printStackTrace();
            // Close the editor when the plan can't be loaded. The framework still
            // requires the call to super.onCreate.
            super.onCreate(null);
            // Returning skips setContentView, binding, widget updates and fragment setup, so
            // nothing else is initialised for this instance while it finishes.
            finish();
            return;
        }

        // The saved state goes to super here, and that is where the fragment manager restores
        // earlier fragments; the early return below relies on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_editor_activity);

        // Must follow setContentView, because activityContent is looked up in the inflated layout.
        ButterKnife.bind(this);

        // Registered on every creation, so each activity instance refreshes the widgets on its own
        // stops.
        getLifecycle().addObserver(new WidgetUpdateLogic(getApplicationContext()));

        setupScreenTracking();

        // After recreation the fragment manager has already restored the content fragment, so
        // adding another here would stack a duplicate. Window transitions and keyboard handling
        // are also skipped for restored instances.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        PlanEditorContentFragment cardContentFragment = new PlanEditorContentFragment();
        ColorStyle newItemColor = (ColorStyle) intent.getSerializableExtra("createcolorstyle");
        // The color style comes from the intent and is null unless the intent came from the
        // new-plan createIntent.
        Bundle args = PlanEditorContentFragment.putColorStyle(new Bundle(), newItemColor);
        cardContentFragment.setArguments(args);

        boolean hasTransitionExtras = hasTransitionExtras();
        // Defaults to false when the extra is missing.
        boolean showKeyboard = intent.getBooleanExtra("autoshowkeyboard", false);

        if (!hasTransitionExtras) {
            // Without shared elements, slide and fade the window in and out.
            TransitionSet enterSet = new TransitionSet();
            // ORDERING_TOGETHER runs slide and fade at the same time. The window rises from the
            // bottom edge while fading in, and the exit set mirrors it with a fade out.
            enterSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            enterSet.addTransition(new Slide(Gravity.BOTTOM));
            enterSet.addTransition(new Fade(Fade.IN));
            getWindow().setEnterTransition(enterSet);

            TransitionSet exitSet = new TransitionSet();
            exitSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            exitSet.addTransition(new Slide(Gravity.BOTTOM));
            exitSet.addTransition(new Fade(Fade.OUT));
            getWindow().setExitTransition(exitSet);

            // With no transition to wait for, the keyboard is requested as soon as the content
            // fragment first starts.
            if (showKeyboard) {
                cardContentFragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        switch (event) {
                            case ON_START:
                                // One-shot: removed at the first start so the keyboard is not
                                // forced open again each time the screen returns.
                                owner.getLifecycle().removeObserver(this);

                                // Focus the plan name and open the keyboard.
                                Fragment cardFrag = PlanEditorActivity.this.getSupportFragmentManager().findFragmentById(activityContent.getId());
                                // The lookup through the container returns the same content
                                // fragment. The instanceof check skips the focus step if something
                                // else occupies the container.
                                if (cardFrag instanceof PlanEditorContentFragment) {
                                    EditText editText = ((PlanEditorContentFragment) cardFrag).nameEditText;
                                    editText.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) cardFrag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // SHOW_IMPLICIT marks the request as implicit rather than as a
                                    // direct request from the user.
                                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                }
                                break;
                        }
                    }
                });
            }
        } else {
            // Shared element transition from the calling card.
            TransitionSet set;
            set = new TransitionSet();
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            // Together these animate the shared views' position, size, transform and clipping from
            // where they sat on the calling screen.
            set.addTransition(new ChangeTransform());
            set.addTransition(new ChangeImageTransform());
            set.addTransition(new ChangeBounds());
            set.addTransition(new ChangeClipBounds());

            getWindow().setSharedElementEnterTransition(set);
            // The exit transition is a clone taken before the listener is added below. Only the
            // enter transition unhides the views and opens the keyboard; the return animation does
            // not fire that listener.
            getWindow().setSharedElementExitTransition(set.clone());

            // Keep the other content hidden until the transition ends.
            cardContentFragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    switch (event) {
                        case ON_START:
                            owner.getLifecycle().removeObserver(this);
                            // Hidden at the fragment's first start, before the postponed
                            // transition begins, so at first only the shared elements are visible.
                            cardContentFragment.setViewsHidden(true);
                            break;
                    }
                }
            });

            set.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The listener removes itself on its first end so it cannot run again.
                    transition.removeListener(this);

                    cardContentFragment.setViewsHidden(false);

                    // In this path the keyboard waits for the end of the transition, so focus and
                    // input come after the shared elements have settled.
                    if (showKeyboard) {
                        EditText editText = cardContentFragment.nameEditText;
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) cardContentFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            // Holds the enter transition until supportStartPostponedEnterTransition is called
            // below; until then the window stays postponed.
            supportPostponeEnterTransition();

            cardContentFragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    switch (event) {
                        case ON_START:
                            owner.getLifecycle().removeObserver(this);

                            // The first plan-list emission after the fragment starts is the
                            // signal. The observer removes itself and releases the postponed
                            // transition, so the animation begins only once plan data has arrived.
                            cardContentFragment.viewModel.getPlanListLive().observe(owner, new Observer<PlanViewModel>() {
                                @Override
                                public void onChanged(PlanViewModel planViewModel) {
                                    planViewModel.getPlanListLive().removeObserver(this);
                                    supportStartPostponedEnterTransition();
                                }
                            });
                            break;
                    }
                }
            });


        }

        // Show plan editor.
        getSupportFragmentManager().beginTransaction().add(activityContent.getId(), cardContentFragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home button goes through finishAfterTransition, so the views are hidden and the
        // return transition runs instead of a plain finish.
        if (item.getItemId() == android.R.id.home) {
            finishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Task runner for reorder function tutorial.
     */
    private class ReorderGuideStarter implements FragmentAction<PlanEditorFragment> {
        /**
         * Kept so that later links in the chain can reach enqueue and onGuideFinished.
         */
        final GuideSequencer sequencer;

        ReorderGuideStarter(GuideSequencer sequencer) {
            this.sequencer = sequencer;
        }

        @Override
        public void apply(PlanEditorFragment frag) {
            // Adds a new lifecycle observer each time it is applied; showReorderGuide applies it
            // once through withFragment.
            frag.getLifecycle().addObserver(new ReorderGuideLifecycle(this, frag));
        }
    }

    /**
     * Waits for the editor fragment's first start, then attaches the reorder trigger to the plan
     * list, and removes itself when the fragment is destroyed.
     */
    private class ReorderGuideLifecycle implements GenericLifecycleObserver {
        final ReorderGuideStarter starter;
        final PlanEditorFragment fragment;
        boolean started;

        ReorderGuideLifecycle(ReorderGuideStarter starter, PlanEditorFragment fragment) {
            this.starter = starter;
            this.fragment = fragment;
            this.started = false;
        }

        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            switch (event) {
                case ON_START:
                    // Guards against adding a second trigger after a stop and restart.
                    if (started) return;
                    started = true;

                    fragment.viewModel.getPlanListLive().observe(owner, new ReorderGuideTrigger(this));
                    break;
                case ON_DESTROY:
                    owner.getLifecycle().removeObserver(this);
                    break;
            }
        }
    }

    /**
     * Waits until the plan has at least two items.
     */
    private class ReorderGuideTrigger implements Observer<PlanViewModel> {
        final ReorderGuideLifecycle lifecycle;

        ReorderGuideTrigger(ReorderGuideLifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        /**
         * Checked again on every plan-list emission until both checks pass. With one regular job
         * nothing happens; once a second job exists while the next tab is selected, the trigger
         * removes itself and enqueues the guide.
         */
        @Override
        public void onChanged(PlanViewModel planViewModel) {
            // Only while the next tab is selected.
            if (!lifecycle.fragment.nextTab.isSelected()) return;
            // Can't start tutorial if plan still has 1 or no items.
            if (planViewModel.getRegularJobs().size() < 2) return;
            planViewModel.getPlanListLive().removeObserver(this);

            // The Runnable carries the view model so the show task can read the plan's color style
            // later.
            ReorderGuideRunnable task = new ReorderGuideRunnable(this, planViewModel);
            lifecycle.starter.sequencer.enqueue(task);
        }
    }

    // Serves as the queue entry that the guide callback reports as finished.
    private class ReorderGuideRunnable implements Runnable {
        final ReorderGuideTrigger trigger;
        final PlanViewModel model;

        ReorderGuideRunnable(ReorderGuideTrigger trigger, PlanViewModel model) {
            this.trigger = trigger;
            this.model = model;
        }

        /**
         * The same object is passed as both arguments: once as the link back to the trigger and
         * model, and once as the task identity that onGuideFinished compares with running.
         */
        @Override
        public void run() {
            // Show the guide once the fragment is resumed.
            trigger.lifecycle.fragment.getLifecycle().addObserver(new ReorderGuideWaiter(this, this));
        }
    }

    /**
     * One-shot resume observer. On the first resume it removes itself and posts the show task;
     * currentGuide holds the prompt that the show task creates.
     */
    private class ReorderGuideWaiter implements GenericLifecycleObserver {
        final ReorderGuideRunnable runnable;
        final Runnable task;
        MaterialTapTargetPrompt currentGuide;

        ReorderGuideWaiter(ReorderGuideRunnable runnable, Runnable task) {
            this.runnable = runnable;
            this.task = task;
        }

        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            switch (event) {
                case ON_RESUME:
                    owner.getLifecycle().removeObserver(this);
                    // Wait for the next layout pass before looking up the list rows.
                    runnable.trigger.lifecycle.fragment.viewPager.post(new ReorderGuideShowTask(this));
                    break;
                case ON_PAUSE:
                    if (currentGuide != null) {
                        currentGuide.finish();
                        currentGuide = null;
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread after the post. It finds the next-list fragment among the editor's
     * child fragments and the first attached job row, then shows the prompt on that row's card.
     */
    private class ReorderGuideShowTask implements Runnable {
        final ReorderGuideWaiter waiter;

        ReorderGuideShowTask(ReorderGuideWaiter waiter) {
            this.waiter = waiter;
        }

        @Override
        public void run() {

            PlanNextListFragment listFragment = null;
            for (Fragment f : waiter.runnable.trigger.lifecycle.fragment.getChildFragmentManager().getFragments()) {
                if (!(f instanceof PlanNextListFragment)) continue;
                listFragment = (PlanNextListFragment) f;
                break;
            }

            // With no list fragment there is nothing to point at. The slot is released without
            // markShown, so the queue moves on and "pe4" stays unmarked.
            if (listFragment == null) {
                waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(waiter.task);
                return;
            }

            View guideTarget = null;
            // Only rows currently attached to the RecyclerView are scanned, so the target is the
            // first visible job row; view holders of other types are passed over.
            for (int i = 0; i < listFragment.recyclerView.getChildCount(); i++) {
                View view = listFragment.recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = listFragment.recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof PlanNextListFragment.JobItemViewHolder) {
                    guideTarget = ((PlanNextListFragment.JobItemViewHolder) viewHolder).card;
                    break;
                }
            }

            // No job row is attached yet, so the slot is released the same way and "pe4" stays
            // unmarked.
            if (guideTarget == null) {
                waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(waiter.task);
                return;
            }

            // Apply fragment theme for actual target element.
            int themeId = ThemeResolver.getThemeResId(waiter.runnable.model.getPlan().getColorStyle());
            Context wrapper = new ContextThemeWrapper(PlanEditorActivity.this, themeId);
            TypedValue ta = new TypedValue();
            wrapper.getTheme().resolveAttribute(R.attr.colorPrimary, ta, true);
            int guideColor = ta.data;

            // Unlike the inline guides, this prompt has auto dismiss and auto finish on, so the
            // library closes it on a press. The prompt is stored in the waiter.
            waiter.currentGuide = new MaterialTapTargetPrompt.Builder(PlanEditorActivity.this)
                    .setTarget(guideTarget)
                    .setFocalColour(0)
                    .setPromptBackground(new RectanglePromptBackground())
                    .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(guideColor, 240))
                    .setPromptFocal(new RectanglePromptFocal().setCornerRadius(8, 8))
                    .setPrimaryText(PlanEditorActivity.this.getString(R.string.planEditorPage_guideReorderItemTitle))
                    .setSecondaryText(PlanEditorActivity.this.getString(R.string.planEditorPage_guideReorderItemInfo))
                    .setAutoDismiss(true)
                    .setAutoFinish(true)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPromptStateChangeListener(new ReorderGuideCallback(this))
                    .show();
        }
    }

    /**
     * On the first press it calls finish once. On FINISHED or DISMISSED it marks "pe4" and
     * releases the sequencer slot, at most once because of tapHandled.
     */
    private class ReorderGuideCallback implements MaterialTapTargetPrompt.PromptStateChangeListener {
        boolean tapHandled, hintShown;
        final ReorderGuideShowTask showTask;

        ReorderGuideCallback(ReorderGuideShowTask showTask) {
            this.showTask = showTask;
        }

        @Override
        public void onPromptStateChanged(MaterialTapTargetPrompt d, int state) {
            switch (state) {

                case MaterialTapTargetPrompt.STATE_FINISHED:
                case MaterialTapTargetPrompt.STATE_DISMISSED:
                    break;
                case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                    if (!hintShown) {
                        hintShown = true;
                        d.finish();
                    }
                    return;
                // Any other state leaves the queue and the stored progress alone.
                default:
                    return;
            }

            if (tapHandled) return;
            tapHandled = true;
            PlanEditorActivity.this.tutorialState.markShown("pe4");
            // Walks the chain back to the sequencer and hands over the waiter's task, the same
            // object that running holds.
            showTask.waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(showTask.waiter.task);
        }
    }

    /**
     * Task runner for swipe function tutorial.
     */
    private class SwipeGuideStarter implements FragmentAction<PlanEditorFragment> {
        /**
         * Kept so the lifecycle observer, trigger and callback can reach the sequencer.
         */
        final GuideSequencer sequencer;

        SwipeGuideStarter(GuideSequencer sequencer) {
            this.sequencer = sequencer;
        }

        @Override
        public void apply(PlanEditorFragment f) {
            // Adds one lifecycle observer to the editor fragment; showSwipeGuide applies this once
            // through withFragment.
            f.getLifecycle().addObserver(new SwipeGuideLifecycle(this, f));
        }
    }

    /**
     * Waits for the editor fragment's first start, then attaches the swipe trigger to the plan
     * list, and removes itself on destroy.
     */
    private class SwipeGuideLifecycle implements GenericLifecycleObserver {
        final SwipeGuideStarter starter;
        final PlanEditorFragment fragment;
        boolean started;

        SwipeGuideLifecycle(SwipeGuideStarter starter, PlanEditorFragment fragment) {
            this.starter = starter;
            this.fragment = fragment;
            this.started = false;
        }

        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            switch (event) {
                case ON_START:
                    // Guards against adding a second trigger after a stop and restart.
                    if (started) return;
                    started = true;

                    fragment.viewModel.getPlanListLive().observe(owner, new SwipeGuideTrigger(this));
                    break;
                case ON_DESTROY:
                    owner.getLifecycle().removeObserver(this);
                    break;
            }
        }
    }

    /**
     * Plan must contain at least three date-lacking tasks.
     */
    private class SwipeGuideTrigger implements Observer<PlanViewModel> {
        final SwipeGuideLifecycle lifecycle;

        SwipeGuideTrigger(SwipeGuideLifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public void onChanged(PlanViewModel planViewModel) {
            // Only while the next tab is selected.
            if (!lifecycle.fragment.nextTab.isSelected()) return;
            // Only regular jobs are counted; the pinned list is not part of this condition.
            List<PlanViewModel.PlanItem> planItems = planViewModel.getRegularJobs();
            int itemWithoutDateCount = 0;
            for (PlanViewModel.PlanItem item : planItems) {
                if (item.hasDate()) continue;
                itemWithoutDateCount++;
            }
            // Two undated jobs plus one dated job give a count of 2, so the trigger keeps waiting.
            // A third undated job makes 3, and the guide is queued.
            if (itemWithoutDateCount < 3) return;
            planViewModel.getPlanListLive().removeObserver(this);

            // The Runnable carries the view model for the color lookup in the show task.
            SwipeGuideRunnable task = new SwipeGuideRunnable(this, planViewModel);
            lifecycle.starter.sequencer.enqueue(task);
        }
    }

    /**
     * Queue entry for the swipe guide. Like the reorder entry, it is both the Runnable the
     * sequencer runs and the identity its callback reports as finished.
     */
    private class SwipeGuideRunnable implements Runnable {
        final SwipeGuideTrigger trigger;
        final PlanViewModel model;

        SwipeGuideRunnable(SwipeGuideTrigger trigger, PlanViewModel model) {
            this.trigger = trigger;
            this.model = model;
        }

        /**
         * Passes itself twice, as the link to the trigger and model and as the task identity
         * compared with running.
         */
        @Override
        public void run() {
            // Show the guide once the fragment is resumed.
            trigger.lifecycle.fragment.getLifecycle().addObserver(new SwipeGuideWaiter(this, this));
        }
    }

    /**
     * One-shot resume observer. On the first resume it removes itself and posts the show task;
     * currentGuide holds the prompt that task creates.
     */
    private class SwipeGuideWaiter implements GenericLifecycleObserver {
        final SwipeGuideRunnable runnable;
        final Runnable task;
        MaterialTapTargetPrompt currentGuide;

        SwipeGuideWaiter(SwipeGuideRunnable runnable, Runnable task) {
            this.runnable = runnable;
            this.task = task;
        }

        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            switch (event) {
                case ON_RESUME:
                    owner.getLifecycle().removeObserver(this);
                    // Wait for the next layout pass before looking up the list rows.
                    runnable.trigger.lifecycle.fragment.viewPager.post(new SwipeGuideShowTask(this));
                    break;
                case ON_PAUSE:
                    if (currentGuide != null) {
                        currentGuide.finish();
                        currentGuide = null;
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread after the post. It finds the next-list fragment and the first attached
     * job row that has no date, and points the prompt at that row's expand view.
     */
    private class SwipeGuideShowTask implements Runnable {
        final SwipeGuideWaiter waiter;

        SwipeGuideShowTask(SwipeGuideWaiter waiter) {
            this.waiter = waiter;
        }

        @Override
        public void run() {

            PlanNextListFragment listFragment = null;
            for (Fragment f : waiter.runnable.trigger.lifecycle.fragment.getChildFragmentManager().getFragments()) {
                if (!(f instanceof PlanNextListFragment)) continue;
                listFragment = (PlanNextListFragment) f;
                break;
            }

            // With no list fragment the slot is released without marking "pe2", so later guides
            // can still run.
            if (listFragment == null) {
                waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(waiter.task);
                return;
            }

            View expand = null;
            for (int i = 0; i < listFragment.recyclerView.getChildCount(); i++) {
                View view = listFragment.recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = listFragment.recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof PlanNextListFragment.JobItemViewHolder) {
                    PlanNextListFragment.JobItemViewHolder holder = (PlanNextListFragment.JobItemViewHolder) viewHolder;
                    // Dated rows are skipped so the prompt points at the kind of job the trigger
                    // counted.
                    if (holder.getJob().hasDate()) continue;
                    expand = holder.expand;
                    break;
                }

            }

            // No undated row is attached yet, so the slot is released without marking "pe2".
            if (expand == null) {
                waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(waiter.task);
                return;
            }

            // Apply fragment theme for actual target element.
            int themeId = ThemeResolver.getThemeResId(waiter.runnable.model.getPlan().getColorStyle());
            Context wrapper = new ContextThemeWrapper(PlanEditorActivity.this, themeId);
            TypedValue ta = new TypedValue();
            wrapper.getTheme().resolveAttribute(R.attr.colorPrimary, ta, true);
            int guideColor = ta.data;

            // Circular background around a rectangular focal, with auto dismiss and auto finish
            // on, so the library closes the prompt itself on a press.
            waiter.currentGuide = new MaterialTapTargetPrompt.Builder(PlanEditorActivity.this)
                    .setTarget(expand)
                    .setFocalColour(0)
                    .setPromptBackground(new CirclePromptBackground())
                    .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(guideColor, 240))
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPrimaryText(PlanEditorActivity.this.getString(R.string.planEditorPage_guideSwipeItemLaterTitle))
                    .setSecondaryText(PlanEditorActivity.this.getString(R.string.planEditorPage_guideSwipeItemLaterInfo))
                    .setAutoDismiss(true)
                    .setAutoFinish(true)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPromptStateChangeListener(new SwipeGuideCallback(this))
                    .show();
        }
    }

    /**
     * On the first press it calls finish once. On FINISHED or DISMISSED it marks "pe2" and
     * releases the sequencer slot, at most once because of tapHandled.
     */
    private class SwipeGuideCallback implements MaterialTapTargetPrompt.PromptStateChangeListener {
        boolean tapHandled, hintShown;
        final SwipeGuideShowTask showTask;

        SwipeGuideCallback(SwipeGuideShowTask showTask) {
            this.showTask = showTask;
        }

        @Override
        public void onPromptStateChanged(MaterialTapTargetPrompt d, int state) {
            switch (state) {

                case MaterialTapTargetPrompt.STATE_FINISHED:
                case MaterialTapTargetPrompt.STATE_DISMISSED:
                    break;
                case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                    if (!hintShown) {
                        hintShown = true;
                        d.finish();
                    }
                    return;
                default:
                    // Any other state leaves the queue and the stored progress alone.
                    return;
            }

            if (tapHandled) return;
            tapHandled = true;
            PlanEditorActivity.this.tutorialState.markShown("pe2");
            // Walks the chain back to the sequencer and hands over the waiter's task, the same
            // object that running holds.
            showTask.waiter.runnable.trigger.lifecycle.starter.sequencer.onGuideFinished(showTask.waiter.task);
        }
    }
}
