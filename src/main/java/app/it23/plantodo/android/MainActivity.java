/*
 * Runs the main screen: a navigation drawer whose items switch the page between a home list (or an
 * empty-state logo page) and an about page, or start sharing, rating and a widget demo. On
 * creation it reads the repository, settings and guide progress from the application and loads the
 * category view model. It asks for privacy-policy consent when none is stored and refreshes the
 * home-screen widgets each time the activity stops. A GuideObserver turns guide-progress updates
 * into a queue of tap-target prompts that run one at a time, each starting the next when it
 * finishes or is dismissed. Consent and the last shown promo version are kept in the
 * "mainactivity" shared preferences file.
 */
package app.it23.plantodo.android;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeUtils.FragmentGuideLauncher;
import app.it23.plantodo.android.ThemeUtils.ProgressTinter;
import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.it23.plantodo.system.AppSettings;
import app.it23.plantodo.system.AppSettings.PromoInfo;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.GuideProgress;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;
import app.it23.progressapp.AboutAppFragment;
import app.it23.progressapp.LogoFragment;
import app.it23.progressapp.ProgressWidgetProvider;
import app.it23.progressapp.R;
import app.it23.progressapp.StackProgressWidgetProvider;
import app.it23.progressapp.WidgetDemoActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import android.support.v4.graphics.ColorUtils;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Every page switch replaces the fragment inside pageContent without adding a back-stack entry,
 * and drawer actions go through drawerLayout and navigationView.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these three fields, so they are null until setContentView
     * and the bind call have run.
     */
    @BindView(R.id.navigationView)
    NavigationView navigationView;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.pageContent)
    FrameLayout pageContent;

    /**
     * One activity-scoped view model is read by showHome, by the empty-state fragment's click
     * handler and by the home list. onCreate loads it with a null category ID.
     */
    private CategoryViewModel categoryViewModel;

    /**
     * These three stay null when the application does not implement RepositoryProvider, and in
     * that case no GuideObserver is registered either.
     */
    private DataRepository repository;
    private AppSettings appSettings;
    private GuideProgress guideProgress;

    /**
     * Consent is recorded only by this key being present. hasPrivacyPolicyConsent never compares
     * the stored version code, so any saved value counts as consent.
     */
    @Deprecated
    public static void savePrivacyPolicyVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        prefs.edit().putInt("privacypolicy_consent_version", version).apply();
    }

    /**
     * Stores the version of the promo last shown, so showPromo skips any promo whose version is
     * not greater. apply() writes the change to disk in the background.
     */
    public static void savePromoSettingVersion(Context context, long version) {
        SharedPreferences prefs = context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        prefs.edit().putLong("promocodesettingversion", version).apply();
    }

    /**
     * True once any value has been saved under the consent key, whatever version it holds.
     */
    public static boolean hasPrivacyPolicyConsent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        return prefs.contains("privacypolicy_consent_version");
    }

    /**
     * Returns 0 when nothing has been saved, so any promo with a version above 0 counts as unseen.
     */
    public static long getPromoSettingVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        return prefs.getLong("promocodesettingversion", 0);
    }

    /**
     * Shows the consent dialog when forced or when no consent is stored. Leaving without consent
     * closes the activity, because Cancel, a back press at the end of the text and any other
     * cancel all reach finish(). On acceptance the package's own version code is saved as the
     * consent value.
     */
    private void showPrivacyPolicy(boolean forced) {

        try {
            // Only this app's own package is looked up. If the lookup throws, the stack trace is
            // printed and no dialog appears.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = info.versionCode;

            if (forced || !hasPrivacyPolicyConsent(MainActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setTitle(R.string.app_privacy_policy_title);

                final View dialogView =
                        LayoutInflater.from(MainActivity.this).inflate(R.layout.privacy_policy_dialog, null);
                builder.setView(dialogView);

                final ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollview);
                TextView textView = (TextView) dialogView.findViewById(android.R.id.text1);
                // Line spacing is 1.3 times normal, and the link movement method makes links in
                // the HTML policy text tappable.
                textView.setLineSpacing(0.0f, 1.3f);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(Html.fromHtml(getString(R.string.app_privacy_policy_description_html)));
                final CheckBox checkBox = (CheckBox) dialogView.findViewById(android.R.id.checkbox);

                // On a tap, the View click listener set on this button in onShow replaces the
                // dialog's own handler, so this empty callback does not run and the dialog can
                // stay open.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // The View listener installed in onShow replaces this handler too. That listener
                // reaches finish() by calling cancel(), which triggers the cancel listener.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                // Any cancel of the dialog, including the explicit cancel() calls below, closes
                // the activity because consent was not given.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                builder.setCancelable(true);

                // The dialog is created here so the listeners below can capture it. The checkbox
                // can only change after show, by which time getButton returns the buttons.
                final AlertDialog dialog = builder.create();

                // Ticking the consent box hides Cancel, which leaves OK as the only button.
                // Unticking shows Cancel again.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    }
                });

                // A tap outside cannot close the dialog. The back key is handled by the key
                // listener below, so the exits are the two buttons and back.
                dialog.setCanceledOnTouchOutside(false);
                // The button listeners are set in onShow because the dialog's buttons exist only
                // once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {

                        Button buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without the tick, OK scrolls the text to its end and shakes the
                                // checkbox to draw attention to it. With the tick, the version
                                // code is stored and dismiss() closes the dialog without calling
                                // the cancel listener, so the activity stays open.
                                if (!checkBox.isChecked()) {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                    Animation shake =
                                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                                    checkBox.setAnimation(shake);
                                    checkBox.startAnimation(shake);
                                } else {
                                    savePrivacyPolicyVersion(getApplicationContext(), versionCode);
                                    dialog.dismiss();
                                }
                            }
                        });

                        Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without consent, Cancel only works once the user has scrolled to
                                // the end of the text; before that it scrolls and shakes like OK.
                                // With the box ticked the button is hidden, but if pressed it
                                // cancels as well.
                                if (!checkBox.isChecked()) {

                                    View view = scrollView
                                            .getChildAt(0);
                                    // This is the distance from the content's bottom edge to the
                                    // visible bottom inside the padding. Example: content bottom
                                    // 2000, height 600, bottom padding 16 and scrollY 1416 give
                                    // 2000 - (600 - 16 + 1416) = 0.
                                    int diff = (view.getBottom() - (scrollView.getHeight() - scrollView.getPaddingBottom() + scrollView.getScrollY()));

                                    // The text counts as read to the end when that distance is
                                    // within the combined top and bottom padding, for example
                                    // within 32 when each is 16.
                                    boolean atBottom = Math.abs(diff) <= (scrollView.getPaddingTop() + scrollView.getPaddingBottom());

                                    //if diff is zero, then the bottom has been reached

                                    if (!atBottom) {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                        Animation shake =
                                                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                                        checkBox.setAnimation(shake);
                                        checkBox.startAnimation(shake);
                                    } else {
                                        // cancel() triggers the cancel listener, which finishes
                                        // the activity.
                                        dialog.cancel();
                                    }
                                } else {
                                    dialog.cancel();
                                }
                            }
                        });
                    }
                });

                // Decides on key-up only, so one back press is acted on once.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                View view = scrollView
                                        .getChildAt(0);
                                // Here the visible bottom is height plus scrollY, with no padding
                                // taken off. With the numbers above, the same position gives 2000
                                // - (600 + 1416) = -16, which is still within a tolerance of 32.
                                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                                boolean atBottom = Math.abs(diff) <= (scrollView.getPaddingTop() + scrollView.getPaddingBottom());
                                // Before the end of the text, back scrolls and shakes like Cancel.
                                // At the end it cancels and so closes the activity, whether or not
                                // the box is ticked.
                                if (!atBottom) {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                    Animation shake =
                                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                                    checkBox.setAnimation(shake);
                                    checkBox.startAnimation(shake);
                                } else {
                                    dialog.cancel();
                                }
                            }
                            // Returning true for both key-down and key-up keeps the dialog from
                            // handling back on its own.
                            return true;
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes both home-screen widget providers each time the activity stops, so the widgets
     * reflect edits made in the app. It keeps the application context rather than the activity and
     * unregisters itself on destroy. The onChanged method of its Observer side is empty.
     */
    private static class WidgetUpdateLogic implements GenericLifecycleObserver, Observer<CategoryViewModel> {

        private Context context;

        public WidgetUpdateLogic(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // Lifecycle events other than stop and destroy have no effect.
            switch (event) {
                case ON_STOP:
                    ProgressTinter.updateWidget(context, ProgressWidgetProvider.class);
                    ProgressTinter.updateWidget(context, StackProgressWidgetProvider.class);
                    break;
                case ON_DESTROY:
                    // Removing the observer on ON_DESTROY drops the lifecycle's reference to it
                    // once the activity is gone.
                    source.getLifecycle().removeObserver(this);
                    break;
            }
        }

        @Override
        public void onChanged(CategoryViewModel categoryViewModel) {

        }
    }

    /**
     * Marks the home item as checked, then puts either the empty-state logo fragment or the
     * category list in the page. The logo is chosen only when the view model has no plans and no
     * tasks. The logo then watches the category data and fades itself out for the list as soon as
     * any open or closed item appears.
     */
    private void showHome() {
        if (navigationView != null) {
            navigationView.setCheckedItem(R.id.navigation_item_home);
        }

        //Replace main fragment
        boolean showLogo = categoryViewModel.getPlans().size() <= 0;
        // showLogo stays true only when both lists are empty. For example, 0 plans and 2 tasks
        // give false, so the list is shown directly.
        showLogo = !(categoryViewModel.getTasks().size() > 0) && showLogo;

        if (showLogo) {

            Fragment fragment = new PlanLogoFragment().setMessage(getString(R.string.logo_fragment_message));
            // The observer is attached before the fragment is committed, so the fragment's
            // ON_CREATE reaches it. Because the fragment is the owner of the data subscription,
            // that subscription ends with the logo page.
            fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(final LifecycleOwner source, Lifecycle.Event event) {
                    switch (event) {
                        case ON_CREATE:
                            categoryViewModel.getCategoryLiveData().observe(source, new Observer<CategoryViewModel>() {
                                @Override
                                public void onChanged(CategoryViewModel categoryViewModel) {

                                    // hide is true only when both the open and the closed item
                                    // lists are empty. Anything else means there is content to
                                    // list.
                                    boolean hide = categoryViewModel.getOpenItems().size() <= 0;
                                    hide = !(categoryViewModel.getClosedItems().size() > 0) && hide;

                                    if (!hide) {
                                        // The observer is removed before the swap, so the swap
                                        // happens once even if more updates arrive.
                                        categoryViewModel.getCategoryLiveData().removeObserver(this);

                                        //Replace main fragment
                                        CategoryFragment fragment = new CategoryFragment();
                                        // popBackStack with a null name and flags 0 pops the top
                                        // back-stack entry, if there is one, before the new page
                                        // replaces the current one.
                                        getSupportFragmentManager().popBackStack(null, 0);

                                        // After the state has been saved, a plain commit throws
                                        // IllegalStateException, so the state-loss variant is used
                                        // in that case.
                                        if (getSupportFragmentManager().isStateSaved()) {
                                            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                    .replace(pageContent.getId(), fragment).commitAllowingStateLoss();
                                        } else {
                                            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                    .replace(pageContent.getId(), fragment).commit();
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }
            });

            //Replace main fragment
            getSupportFragmentManager().popBackStack(null, 0);

            if (getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commit();
            }
        } else {
            //Replace main fragment
            CategoryFragment fragment = new CategoryFragment();
            // When there is already data to list, the same pop, state check and replace are done,
            // but without the fade transition.
            getSupportFragmentManager().popBackStack(null, 0);

            if (getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commit();
            }
        }
    }

    /**
     * Marks the about item as checked and swaps in the about page with the same pop, state check
     * and replace steps as showHome.
     */
    private void showAboutApp() {
        if (navigationView != null) {
            navigationView.setCheckedItem(R.id.navigation_item_aboutapp);
        }

        //Replace main fragment
        AboutAppFragment fragment = new AboutAppFragment();
        getSupportFragmentManager().popBackStack(null, 0);

        if (getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(pageContent.getId(), fragment).commit();
        }
    }

    /**
     * Turns guide-progress updates into a queue of guide launches that run strictly one after
     * another. Each guide calls runNextTask once its prompt finishes or is dismissed. While one is
     * running, currentTask is non-null and new updates only add to the queue. The four booleans
     * keep each guide from being queued twice, however often the progress data changes.
     */
    class GuideObserver implements Observer<GuideProgress> {

        /**
         * Holds the tasks waiting to run, in the order onChanged added them.
         */
        private Queue<Runnable> pendingTasks = new LinkedList<>();
        /**
         * Non-null from the moment a task is taken until the queue is found empty. onChanged
         * starts the queue only when this is null.
         */
        private Runnable currentTask = null;
        private boolean mainShown = false;
        private boolean home1Shown = false;
        private boolean home3Shown = false;
        private boolean home2Shown = false;

        private GuideObserver() {
        }

        /**
         * Takes the head of the queue and runs it. On an empty queue, currentTask becomes null, so
         * the next onChanged call restarts the queue.
         */
        private void runNextTask() {
            currentTask = pendingTasks.poll();
            if (currentTask == null) {
                return;
            }
            currentTask.run();
        }

        /**
         * Starts the first home1 step. PlanGuideObserver shows the create-plan prompt on the
         * fragment's first start and, after a press, chains into attachCreateTaskGuide, whose end
         * marks home1 and moves the queue on.
         */
        private void observeFragment(CategoryFragment fragment) {
            fragment.getLifecycle().addObserver(new PlanGuideObserver(this, MainActivity.this));
        }

        /**
         * Runs the home3 guide on a new CategoryFragment made by the factory below. The prompt
         * waits until at least three open, unfinished tasks exist, then points at the expand
         * control of the first unfinished task row on screen.
         */
        private void startHome3Guide() {
            new FragmentGuideLauncher(MainActivity.this).launch(new FragmentGuideLauncher.FragmentFactory() {
                @Override
                public Fragment create() {
                    return newFragment();
                }

                public CategoryFragment newFragment() {
                    return new CategoryFragment();
                }

                @Override
                public void onReady(Fragment fragment) {
                    attachGuide((CategoryFragment) fragment);
                }

                public void attachGuide(final CategoryFragment fragment) {
                    fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        MaterialTapTargetPrompt guide;
                        // shown makes the set-up run on the first ON_START only, so returning to
                        // the fragment does not add more data observers.
                        boolean shown = false;

                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            switch (event) {
                                case ON_START:
                                    if (shown)
                                        return;
                                    shown = true;

                                    // With the fragment as owner, the subscription ends when the
                                    // fragment is destroyed, even if the task count never reaches
                                    // three.
                                    fragment.viewModel.getCategoryLiveData().observe(source, new Observer<CategoryViewModel>() {
                                        @Override
                                        public void onChanged(CategoryViewModel categoryViewModel) {

                                            // Counts open task entries that are not done and skips
                                            // plans and finished tasks. Example: open items
                                            // task(done), task, plan, task, task give a count of
                                            // 3, which is enough. With one task fewer, the guide
                                            // waits for the next update.
                                            int count = 0;
                                            for (CategoryViewModel.CategoryItem item : categoryViewModel.getOpenItems()) {
                                                if (item instanceof CategoryViewModel.TaskEntry) {
                                                    if (((CategoryViewModel.TaskEntry) item).isDone())
                                                        continue;
                                                    count++;
                                                }
                                            }

                                            if (count < 3) {
                                                return;
                                            }

                                            categoryViewModel.getCategoryLiveData().removeObserver(this);

                                            // Posting to the view pager moves the lookup to a
                                            // later main-thread message, after the current data
                                            // update has been handled.
                                            fragment.viewPager.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CategoryNextListFragment target = null;
                                                    // Takes the first child fragment of the list type.
                                                    // With none there is no target, and no prompt is
                                                    // shown.
                                                    for (Fragment item : fragment.getChildFragmentManager().getFragments()) {
                                                        if (item instanceof CategoryNextListFragment) {
                                                            target = (CategoryNextListFragment) item;
                                                            break;
                                                        }
                                                    }

                                                    if (target == null)
                                                        return;

                                                    View targetView = null;
                                                    ColorStyle priority = null;
                                                    // Scans only the rows currently attached to the
                                                    // RecyclerView. The first unfinished task row
                                                    // supplies both the anchor, its expand view, and the
                                                    // priority that picks the colour theme.
                                                    for (int x = 0; x < target.recyclerView.getChildCount(); x++) {
                                                        View v = target.recyclerView.getChildAt(x);
                                                        RecyclerView.ViewHolder vh = target.recyclerView.getChildViewHolder(v);
                                                        if (vh instanceof CategoryNextListFragment.TaskItemViewHolder) {
                                                            CategoryNextListFragment.TaskItemViewHolder viewHolder =
                                                                    ((CategoryNextListFragment.TaskItemViewHolder) vh);

                                                            if (viewHolder.getTask().isDone())
                                                                continue;

                                                            targetView = viewHolder.expand;
                                                            priority = viewHolder.getTask().getPriority();
                                                            break;
                                                        }
                                                    }

                                                    if (targetView == null)
                                                        return;

                                                    // The priority's theme gives the prompt the primary
                                                    // colour of the targeted task. The fill uses alpha
                                                    // 240 of 255, about 94% opaque.
                                                    int theme = ThemeResolver.getThemeResId(priority);
                                                    Context context = new ContextThemeWrapper(MainActivity.this, theme);

                                                    TypedValue typedValue = new TypedValue();
                                                    context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                                                    int fillColor = typedValue.data;

                                                    // A focal colour of 0 is fully transparent, so the
                                                    // target shows through the focal rectangle.
                                                    guide = new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                                            .setTarget(targetView)
                                                            .setFocalColour(0)
                                                            .setPromptBackground(new CirclePromptBackground())
                                                            .setBackgroundColour(ColorUtils.setAlphaComponent(fillColor, 240))
                                                            .setPromptFocal(new RectanglePromptFocal())
                                                            .setPrimaryText(getString(R.string.homePage_guideSwipeTaskLaterTitle))
                                                            .setSecondaryText(getString(R.string.homePage_guideSwipeTaskLaterInfo))
                                                            .setAutoDismiss(true)
                                                            .setAutoFinish(true)
                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                                                private boolean started = false;
                                                                private boolean finished = false;

                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt guide, int step) {
                                                                    switch (step) {
                                                                        case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                                        case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                                            if (!started) {
                                                                                started = true;
                                                                                guide.finish();
                                                                            }
                                                                            return;
                                                                        case MaterialTapTargetPrompt.STATE_FINISHED:
                                                                        // finished makes the FINISHED and DISMISSED pair
                                                                        // count once, so home3 is marked and the queue
                                                                        // advances exactly once.
                                                                        case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                                            if (!finished) {
                                                                                finished = true;
                                                                                guideProgress.markShown("home3");
                                                                                runNextTask();
                                                                            }
                                                                            return;
                                                                    }
                                                                }
                                                            }).show();
                                                }
                                            });
                                        }
                                    });
                                    break;
                                case ON_DESTROY:
                                    source.getLifecycle().removeObserver(this);
                                    break;
                                // Leaving the screen finishes any prompt that is still on display.
                                case ON_PAUSE:
                                    if (guide != null) {
                                        guide.finish();
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }


        /**
         * Shows the second home1 step on the same fragment as the create-plan prompt. Adding this
         * observer to an already started fragment delivers ON_CREATE and ON_START at once, so the
         * prompt on the add button appears right away. Its end marks home1 and moves the queue on.
         */
        final void attachCreateTaskGuide(final CategoryFragment fragment) {
            fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                MaterialTapTargetPrompt guide;
                boolean shown = false;

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    switch (event) {
                        case ON_START:
                            if (shown)
                                return;
                            shown = true;

                            // With no add button, nothing is shown.
                            FloatingActionButton target = fragment.addButton;
                            if (target == null)
                                return;

                            // Passing a null priority makes the colour whatever theme
                            // ThemeResolver gives for no priority.
                            ColorStyle priority=null;
                            int theme = ThemeResolver.getThemeResId(priority);
                            Context context = new ContextThemeWrapper(MainActivity.this, theme);

                            TypedValue typedValue = new TypedValue();
                            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                            int fillColor = typedValue.data;


                            // Auto dismiss and auto finish are off, so the prompt stays until the
                            // listener calls finish after the first press.
                            guide = new MaterialTapTargetPrompt.Builder(fragment.getActivity())
                                    .setTarget(target)
                                    .setFocalColour(0)
                                    .setPromptBackground(new CirclePromptBackground())
                                    .setBackgroundColour(ColorUtils.setAlphaComponent(fillColor, 240))
                                    .setPromptFocal(new CirclePromptFocal())
                                    .setPrimaryText(getString(R.string.homePage_guideCreateTaskTitle))
                                    .setSecondaryText(getString(R.string.homePage_guideCreateTaskInfo))
                                    .setAutoDismiss(false)
                                    .setAutoFinish(false)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                        private boolean started = false;
                                        private boolean finished = false;

                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt guide, int step) {
                                            switch (step) {
                                                case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                    if (!started) {
                                                        started = true;
                                                        guide.finish();
                                                    }
                                                    return;
                                                case MaterialTapTargetPrompt.STATE_FINISHED:
                                                case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                    // home1 is marked only here, at the end of the
                                                    // second step. A run that stops after the
                                                    // create-plan prompt leaves home1 unmarked.
                                                    if (!finished) {
                                                        finished = true;
                                                        guideProgress.markShown("home1");
                                                        runNextTask();
                                                    }
                                                    return;
                                            }
                                        }
                                    }).show();
                            break;
                        case ON_PAUSE:
                            if (guide != null) {
                                guide.finish();
                            }
                            break;
                        case ON_DESTROY:
                            source.getLifecycle().removeObserver(this);
                            break;
                    }
                }
            });

        }

        /**
         * Runs the home2 guide on a new CategoryFragment. It waits until the first tab is selected
         * and at least two open items exist, then points at the first row in the list with a
         * rounded rectangle.
         */
        private void startHome2Guide() {
            new FragmentGuideLauncher(MainActivity.this).launch(new FragmentGuideLauncher.FragmentFactory() {
                @Override
                public Fragment create() {
                    return newFragment();
                }

                public CategoryFragment newFragment() {
                    return new CategoryFragment();
                }

                @Override
                public void onReady(Fragment fragment) {
                    attachGuide((CategoryFragment) fragment);
                }

                public void attachGuide(final CategoryFragment fragment) {
                    fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        MaterialTapTargetPrompt guide;
                        boolean shown = false;

                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            switch (event) {
                                case ON_START:
                                    if (shown)
                                        return;
                                    shown = true;

                                    fragment.viewModel.getCategoryLiveData().observe(source, new Observer<CategoryViewModel>() {
                                        @Override
                                        public void onChanged(CategoryViewModel categoryViewModel) {

                                            // Both conditions are checked on every update, and the
                                            // observer stays until one update meets them. Example:
                                            // tab 0 with 1 open item waits, while tab 0 with 2
                                            // items (any mix of plans and tasks) goes ahead.
                                            boolean gotoReorder = fragment.tabLayout.getSelectedTabPosition() == 0;
                                            if (!gotoReorder)
                                                return;

                                            gotoReorder = categoryViewModel.getOpenItems().size() >= 2;
                                            if (!gotoReorder)
                                                return;

                                            categoryViewModel.getCategoryLiveData().removeObserver(this);

                                            fragment.viewPager.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CategoryNextListFragment target = null;
                                                    for (Fragment item : fragment.getChildFragmentManager().getFragments()) {
                                                        if (item instanceof CategoryNextListFragment) {
                                                            target = (CategoryNextListFragment) item;
                                                            break;
                                                        }
                                                    }

                                                    if (target == null)
                                                        return;

                                                    View targetView = null;
                                                    ColorStyle priority = null;
                                                    // Unlike the home3 guide, the first laid-out task or
                                                    // plan row is taken whether or not it is done. Its
                                                    // itemView becomes the anchor.
                                                    for (int x = 0; x < target.recyclerView.getChildCount(); x++) {
                                                        View v = target.recyclerView.getChildAt(x);
                                                        RecyclerView.ViewHolder vh = target.recyclerView.getChildViewHolder(v);
                                                        if (vh instanceof CategoryNextListFragment.TaskItemViewHolder) {
                                                            CategoryNextListFragment.TaskItemViewHolder viewHolder =
                                                                    ((CategoryNextListFragment.TaskItemViewHolder) vh);
                                                            targetView = viewHolder.itemView;
                                                            priority = viewHolder.getTask().getPriority();
                                                            break;
                                                        } else if (vh instanceof CategoryNextListFragment.PlanItemViewHolder) {
                                                            CategoryNextListFragment.PlanItemViewHolder viewHolder =
                                                                    ((CategoryNextListFragment.PlanItemViewHolder) vh);
                                                            targetView = viewHolder.itemView;
                                                            priority = viewHolder.getPlan().getPriority();
                                                            break;
                                                        }
                                                    }

                                                    if (targetView == null)
                                                        return;

                                                    int theme = ThemeResolver.getThemeResId(priority);
                                                    Context context = new ContextThemeWrapper(MainActivity.this, theme);

                                                    TypedValue typedValue = new TypedValue();
                                                    context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                                                    int fillColor = typedValue.data;

                                                    // A rectangular background and a focal with 8 by 8
                                                    // corner radii frame the whole row instead of a
                                                    // single control.
                                                    guide = new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                                            .setTarget(targetView)
                                                            .setFocalColour(0)
                                                            .setPromptBackground(new RectanglePromptBackground())
                                                            .setBackgroundColour(ColorUtils.setAlphaComponent(fillColor, 240))
                                                            .setPromptFocal(new RectanglePromptFocal().setCornerRadius(8f, 8f))
                                                            .setPrimaryText(getString(R.string.homePage_guideReorderItemTitle))
                                                            .setSecondaryText(getString(R.string.homePage_guideReorderItemInfo))
                                                            .setAutoDismiss(true)
                                                            .setAutoFinish(true)
                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                                                private boolean started = false;
                                                                private boolean finished = false;

                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt guide, int step) {
                                                                    switch (step) {
                                                                        case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                                                                        case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                                                                            if (!started) {
                                                                                started = true;
                                                                                guide.finish();
                                                                            }
                                                                            return;
                                                                        case MaterialTapTargetPrompt.STATE_FINISHED:
                                                                        case MaterialTapTargetPrompt.STATE_DISMISSED:
                                                                            if (!finished) {
                                                                                finished = true;
                                                                                // home2 is marked once, on the first FINISHED or
                                                                                // DISMISSED, and then the next queued guide starts.
                                                                                guideProgress.markShown("home2");
                                                                                runNextTask();
                                                                            }
                                                                            return;
                                                                    }
                                                                }
                                                            }).show();
                                                }
                                            });
                                        }
                                    });
                                    break;
                                case ON_DESTROY:
                                    source.getLifecycle().removeObserver(this);
                                    break;
                                case ON_PAUSE:
                                    if (guide != null) {
                                        guide.finish();
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }

        /**
         * Runs the home1 guide: a new CategoryFragment from the launcher gets the
         * PlanGuideObserver, which begins the create-plan then create-task sequence.
         */
        private void startHome1Guide() {


            new FragmentGuideLauncher(MainActivity.this).launch(new FragmentGuideLauncher.FragmentFactory() {

                @Override
                public Fragment create() {
                    return newFragment();
                }


                public CategoryFragment newFragment() {
                    return new CategoryFragment();
                }

                @Override
                public void onReady(Fragment fragment) {
                    attachGuide((CategoryFragment) fragment);
                }

                public void attachGuide(CategoryFragment fragment) {
                    observeFragment(fragment);
                }
            });
        }

        /**
         * Runs the promo step when the activity's lifecycle reports ON_CREATE. Registering on the
         * activity lifecycle delivers that event at once because the activity is already past
         * creation, and the observer removes itself before showing anything.
         */
        private void startPromoGuide() {
            getLifecycle().addObserver(new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    switch (event) {
                        case ON_CREATE: {
                            source.getLifecycle().removeObserver(this);
                            showPromo();
                            break;
                        }

                        case ON_PAUSE: {
                            source.getLifecycle().removeObserver(this);
                            break;
                        }
                    }
                }

                // This is reached from the activity's ON_CREATE event. Without settings or promo
                // info, it moves on to the next queued guide and returns.
                private void showPromo() {
                    if (appSettings == null) {
                        runNextTask();
                        return;
                    }

                    PromoInfo promoInfo = appSettings.getPromoInfo();
                    if (promoInfo == null) {
                        runNextTask();
                        return;
                    }

                    // Swaps the about item's action-view icon for a highlight icon tinted with the
                    // logo accent colour. This happens for any promo, before the version check, so
                    // it also happens when the promo was already seen.
                    MenuItem aboutApp = navigationView.getMenu().findItem(R.id.navigation_item_aboutapp);
                    if (aboutApp != null) {
                        View menuView = aboutApp.getActionView();
                        View icon = menuView != null ? menuView.findViewById(android.R.id.icon) : null;
                        if (icon instanceof ImageView) {
                            ((ImageView) icon).setImageResource(R.drawable.baseline_new_releases_white_18dp);
                            ((ImageView) icon).setColorFilter(getResources().getColor(R.color.colorAccentLogo));
                        }
                    }

                    long pref = getPromoSettingVersion(getApplicationContext());
                    long version = promoInfo.version;

                    // Only a promo with a higher version than the stored one is shown. Example:
                    // stored 0 and version 3 shows the promo and stores 3, and the next time 3 is
                    // compared with 3 and the promo is skipped.
                    if (version <= pref) {
                        runNextTask();
                        return;
                    }
                    // The version is saved before the prompt appears, so the promo counts as seen
                    // even if the prompt never shows.
                    savePromoSettingVersion(getApplicationContext(), version);

                    // Points a prompt at the drawer's about item, found as the first view that
                    // shows the item's title. It is run only with the navigation drawer open.
                    final Runnable promoGuide = new Runnable() {
                        @Override
                        public void run() {
                            MenuItem item = navigationView.getMenu().findItem(R.id.navigation_item_aboutapp);
                            if (item == null) {
                                runNextTask();
                                return;
                            }
                            ArrayList<View> outViews = new ArrayList<View>();
                            navigationView.findViewsWithText(outViews, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
                            // With no matching view there is no prompt, and the queue advances
                            // instead.
                            if (outViews.size() == 0) {
                                runNextTask();
                                return;
                            }

                            TypedValue typedValue = new TypedValue();
                            // Uses the activity's own theme colour rather than a priority theme.
                            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                            int fillColor = typedValue.data;

                            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                    .setTarget(outViews.get(0))
                                    .setFocalColour(0)
                                    .setPromptBackground(new RectanglePromptBackground().setCornerRadius(8f, 8f))
                                    .setBackgroundColour(ColorUtils.setAlphaComponent(fillColor, 240))
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPrimaryText(getString(R.string.guidePromoCodeEventTitle))
                                    .setSecondaryText(getString(R.string.guidePromoCodeEventInfo))
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                        private boolean finished = false;

                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt guide, int step) {
                                            // This prompt does not mark guide progress. Only the
                                            // stored promo version keeps it from appearing again,
                                            // and the queue advances once.
                                            if ((step == MaterialTapTargetPrompt.STATE_FINISHED || step == MaterialTapTargetPrompt.STATE_DISMISSED) && !finished) {
                                                finished = true;
                                                runNextTask();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    };

                    // If the drawer is already open, the prompt shows now. Otherwise a one-shot
                    // listener waits for the navigation drawer to open, and the drawer is opened
                    // in a later main-thread message.
                    if (drawerLayout.isDrawerOpen(navigationView)) {
                        promoGuide.run();
                    } else {
                        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                            @Override
                            public void onDrawerSlide(View drawerView, float slideOffset) {
                            }

                            @Override
                            public void onDrawerOpened(View drawerView) {
                                // Ignores other drawers and removes itself when the navigation
                                // drawer first opens, so the prompt runs once.
                                if (drawerView != navigationView)
                                    return;
                                drawerLayout.removeDrawerListener(this);
                                promoGuide.run();
                            }

                            @Override
                            public void onDrawerClosed(View drawerView) {

                            }

                            @Override
                            public void onDrawerStateChanged(int newState) {

                            }
                        });
                        // Posting makes the drawer open on a later main-thread message rather than
                        // inside the lifecycle callback.
                        drawerLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.openDrawer(navigationView);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Called on each progress update. It queues each guide whose count for its key is exactly
         * 1 and that this observer has not queued yet, in the fixed order home1, home2, home3,
         * then the promo. Example: counts home1 = 1 and home3 = 1 queue home1 then home3, and a
         * later update with the same counts adds nothing.
         */
        @Override
        public void onChanged(GuideProgress guideProgress) {
            boolean addHome1 = guideProgress.getCount("home1") == 1;
            if (addHome1 && !home1Shown) {
                home1Shown = true;
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        startHome1Guide();
                    }
                });
            }

            boolean addHome2 = guideProgress.getCount("home2") == 1;
            if (addHome2 && !home2Shown) {
                home2Shown = true;
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        startHome2Guide();
                    }
                });
            }

            boolean addHome3 = guideProgress.getCount("home3") == 1;
            if (addHome3 && !home3Shown) {
                home3Shown = true;
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        startHome3Guide();
                    }
                });
            }


            // The promo step also needs promo info from settings. Without it the step is not
            // queued on this update, and a later update can still queue it.
            boolean addMain1 = guideProgress.getCount("main1") == 1;
            addMain1 = addMain1 && appSettings.getPromoInfo() != null;
            if (addMain1 && !mainShown) {
                mainShown = true;
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        startPromoGuide();
                    }
                });
            }

            // Starts the queue only when nothing is running. Otherwise the new tasks wait until
            // the running guide calls runNextTask.
            if (currentTask == null) {
                runNextTask();
            }
        }
    }

    /**
     * Order matters here: the repository, settings and guide progress are read and the view model
     * is loaded before super.onCreate. The content view is set and bound before anything touches
     * navigationView or drawerLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Application application = getApplication();
        if (application instanceof RepositoryProvider) {
            RepositoryProvider provider = (RepositoryProvider) application;
            repository = provider.getRepository();
            appSettings = provider.getSettings();
            guideProgress = provider.getGuideProgress();

            // The activity is the owner, so updates arrive only while it is started and stop when
            // it is destroyed.
            guideProgress.getLiveData().observe(this, new GuideObserver());
        }

        // The view model survives configuration changes, and the cast gives the null argument the
        // type Long.
        categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        categoryViewModel.load((Long) null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Initialize Butter Knife
        ButterKnife.bind(this);

        //Initial show privacy policy
        showPrivacyPolicy(false);

        // WidgetUpdateLogic is registered on every creation, and it removes itself on destroy, so
        // recreated activities do not pile up observers.
        WidgetUpdateLogic logic =
                new WidgetUpdateLogic(getApplicationContext());
        getLifecycle().addObserver(logic);

        //Update version name
        View header = navigationView.getHeaderView(0);
        // When the header or its version field is missing, the header is left unchanged.
        if (header != null) {
            TextView textView = (TextView) header.findViewById(R.id.version_name);
            if (textView != null) {
                textView.setText("1.3.1a");
            }
        }

        //Set up the navigation drawer.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Each branch returns true, which also tells NavigationView to show that
                        // item as selected.
                        switch (menuItem.getItemId()) {
                            case R.id.navigation_item_home: {
                                drawerLayout.closeDrawer(navigationView);
                                showHome();
                            }
                            return true;

                            case R.id.navigation_item_aboutapp: {
                                drawerLayout.closeDrawer(navigationView);
                                showAboutApp();
                            }
                            return true;

                            // Logs a share event to Firebase Analytics and opens a system chooser
                            // with a plain-text store-page link built from this package name. The
                            // drawer stays open.
                            case R.id.navigation_item_sendapp: {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebaseLogEvent_share_contentApp));
                                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("share", bundle);


                                String appPackageName = getPackageName();
                                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, null));
                            }
                            return true;

                            // Logs a select_content event and opens the store page for this
                            // package with ACTION_VIEW. The drawer stays open.
                            case R.id.navigation_item_likeapp: {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebaseLogEvent_selectContent_contentPromoRate));
                                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("select_content", bundle);

                                String appPackageName = getPackageName(); // package name of the app
                                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                            return true;

                            // Starts the widget demo activity and leaves the drawer as it is.
                            case R.id.navigation_item_widgetdemo: {
                                Intent i = new Intent(getApplicationContext(), WidgetDemoActivity.class);
                                startActivity(i);
                            }
                            return true;

                            default:
                                // Any other item just closes the drawer on the start side.
                                drawerLayout.closeDrawer(Gravity.START);

                                return true;
                        }

                    }
                });

        // Runs only on a fresh start. After recreation the fragment manager restores the previous
        // page itself, so showHome is not called again.
        if (savedInstanceState == null) {
            categoryViewModel.getCategoryLiveData().observe(this, new Observer<CategoryViewModel>() {
                @Override
                public void onChanged(CategoryViewModel categoryViewModel) {
                    // A null value means the data is not ready, and the observer stays until a
                    // real value arrives.
                    if (categoryViewModel == null)
                        return;

                    //We only run this once after CategoryViewModel is ready
                    categoryViewModel.getCategoryLiveData().removeObserver(this);
                    showHome();
                }
            });
        }

    }

    @Override
    protected void onStop() {
        // The widget refresh on stop is done by WidgetUpdateLogic through the lifecycle, not here.
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the navigation drawer. Any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(navigationView);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty-state page shown by showHome. It must be hosted by MainActivity, because its click
     * handler casts the activity to reach the shared view model.
     */
    public static class PlanLogoFragment extends LogoFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onContentClicked() {
            {
                // With no current category ID the click does nothing. Otherwise the plan editor
                // opens for that category in the teal style.
                Long categoryId = ((MainActivity) getActivity()).categoryViewModel.getCategoryId();

                if (categoryId != null) {
                    Intent intent = PlanEditorActivity.createIntent(getContext(),
                            ColorStyle.TEAL, categoryId);
                    getActivity().startActivity(intent);
                }
            }

        }

    }
}
