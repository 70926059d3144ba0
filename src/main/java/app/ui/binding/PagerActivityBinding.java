/*
 * Base data-binding holder for an activity screen. It holds an app bar, a toolbar, a tab layout, a
 * ViewPager2 pager, an extended floating action button and a period section, which is a
 * MyProgressBar with begin and end labels inside a ConstraintLayout. Subclasses supply the views
 * through the constructor and implement setViewModel, the hook through which a SubjectViewModel is
 * handed to the binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.arrange.viewmodel.SubjectViewModel;
import app.it23.arrange.utility.MyProgressBar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class PagerActivityBinding extends ViewDataBinding {
    public static final int NO_ID;

    static {
        NO_ID = 0;
    }

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final ExtendedFloatingActionButton fab;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final MyProgressBar period;

    @NonNull
    public final MaterialTextView periodBegin;

    @NonNull
    public final MaterialTextView periodEnd;

    @NonNull
    public final ConstraintLayout periodLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Parameters are filled by position, so a subclass constructor must keep this exact order.
     * periodBegin and periodEnd share a type and would swap without a compile error.
     */
    public PagerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, ExtendedFloatingActionButton fab, Guideline guideline,
            ViewPager2 pager, MyProgressBar period, MaterialTextView periodBegin,
            MaterialTextView periodEnd, ConstraintLayout periodLayout, TabLayout tabLayout,
            MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.fab = fab;
        this.pager = pager;
        this.period = period;
        this.periodBegin = periodBegin;
        this.periodEnd = periodEnd;
        this.periodLayout = periodLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@Nullable SubjectViewModel viewModel);
}
