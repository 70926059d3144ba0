package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.a.b_2;

/**
 * Binds the fragment's view fields from source. Every field assigned in the constructor needs a
 * matching null in unbind, or the fragment keeps that view referenced after unbinding.
 */
public class PlanEditorFragment_ViewBinding implements Unbinder {
  private PlanEditorFragment target;

  /**
   * The order of these assignments carries no meaning. Only the ids, field names and classes must
   * line up with the fragment's declarations.
   */
  public PlanEditorFragment_ViewBinding(PlanEditorFragment target, View source) {
    this.target = target;

    target.nameEditText = b_2.a(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.appBarLayout = b_2.a(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = b_2.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = b_2.a(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.beginDateTitle = b_2.a(source, R.id.beginDateTitle, "field 'beginDateTitle'", TextView.class);
    target.endDateTitle = b_2.a(source, R.id.endDateTitle, "field 'endDateTitle'", TextView.class);
    target.beginDateText = b_2.a(source, R.id.beginDateText, "field 'beginDateText'", TextView.class);
    target.endDateText = b_2.a(source, R.id.endDateText, "field 'endDateText'", TextView.class);
    target.dateProgressLayout = b_2.a(source, R.id.dateProgressLayout, "field 'dateProgressLayout'", ViewGroup.class);
    target.cycleProgressLayout = b_2.a(source, R.id.cycleProgressLayout, "field 'cycleProgressLayout'", ViewGroup.class);
    target.cycleProgressLeft = b_2.a(source, R.id.cycleProgressLeft, "field 'cycleProgressLeft'", TextView.class);
    target.cycleProgressRight = b_2.a(source, R.id.cycleProgressRight, "field 'cycleProgressRight'", TextView.class);
    target.passProgressLayout = b_2.a(source, R.id.passProgressLayout, "field 'passProgressLayout'", ViewGroup.class);
    target.passProgressLeft = b_2.a(source, R.id.passProgressLeft, "field 'passProgressLeft'", TextView.class);
    target.passProgressRight = b_2.a(source, R.id.passProgressRight, "field 'passProgressRight'", TextView.class);
    target.valueLayout = b_2.a(source, R.id.valueLayout, "field 'valueLayout'", ViewGroup.class);
    target.achieveValueTitle = b_2.a(source, R.id.achieveValueTitle, "field 'achieveValueTitle'", TextView.class);
    target.planValueTitle = b_2.a(source, R.id.planValueTitle, "field 'planValueTitle'", TextView.class);
    target.achieveValue = b_2.a(source, R.id.achieveValue, "field 'achieveValue'", TextView.class);
    target.planValue = b_2.a(source, R.id.planValue, "field 'planValue'", TextView.class);
    target.valueProgressLayout = b_2.a(source, R.id.valueProgressLayout, "field 'valueProgressLayout'", ViewGroup.class);
    target.achieveProgressLayout = b_2.a(source, R.id.achieveProgressLayout, "field 'achieveProgressLayout'", ViewGroup.class);
    target.achieveProgressLeft = b_2.a(source, R.id.achieveProgressLeft, "field 'achieveProgressLeft'", TextView.class);
    target.achieveProgressRight = b_2.a(source, R.id.achieveProgressRight, "field 'achieveProgressRight'", TextView.class);
    target.nextProgressLayout = b_2.a(source, R.id.nextProgressLayout, "field 'nextProgressLayout'", ViewGroup.class);
    target.nextProgressLeft = b_2.a(source, R.id.nextProgressLeft, "field 'nextProgressLeft'", TextView.class);
    target.nextProgressRight = b_2.a(source, R.id.nextProgressRight, "field 'nextProgressRight'", TextView.class);
    target.viewPager = b_2.a(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.addButton = b_2.a(source, R.id.addButton, "field 'addButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PlanEditorFragment target = this.target;
    // Guards against a double unbind. The first call clears target below, so any later call throws
    // rather than writing nulls again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditText = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.beginDateTitle = null;
    target.endDateTitle = null;
    target.beginDateText = null;
    target.endDateText = null;
    target.dateProgressLayout = null;
    target.cycleProgressLayout = null;
    target.cycleProgressLeft = null;
    target.cycleProgressRight = null;
    target.passProgressLayout = null;
    target.passProgressLeft = null;
    target.passProgressRight = null;
    target.valueLayout = null;
    target.achieveValueTitle = null;
    target.planValueTitle = null;
    target.achieveValue = null;
    target.planValue = null;
    target.valueProgressLayout = null;
    target.achieveProgressLayout = null;
    target.achieveProgressLeft = null;
    target.achieveProgressRight = null;
    target.nextProgressLayout = null;
    target.nextProgressLeft = null;
    target.nextProgressRight = null;
    target.viewPager = null;
    target.addButton = null;
  }
}
