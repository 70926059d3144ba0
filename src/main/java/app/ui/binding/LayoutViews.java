package app.ui.binding;

import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class LayoutViews {
   public final LinearLayout actionLayout;
   public final LinearLayout contentLayout;
   public final LinearLayout footerLayout;
   public final LinearLayout headerLayout;
   public final CoordinatorLayout root;
   public final LinearLayout statusLayout;
   public final MaterialToolbar toolbar;

   /**
    * Only root, toolbar and the five section layouts become fields. The app bar, appBarContent and
    * every text view argument are taken but not stored. No argument is checked for null.
    */
   public LayoutViews(CoordinatorLayout root, AppBarLayout appBar, LinearLayout appBarContent, MaterialToolbar toolbar, LinearLayout headerLayout, MaterialTextView headerText, LinearLayout contentLayout, MaterialTextView contentLabel, MaterialTextView contentValue, MaterialTextView contentHint, LinearLayout footerLayout, MaterialTextView footerLabel, MaterialTextView footerValue, LinearLayout actionLayout, MaterialTextView actionLabel, MaterialTextView actionValue, LinearLayout statusLayout, MaterialTextView statusLabel, MaterialTextView statusValue) {
      this.root = root;
      this.toolbar = toolbar;
      this.headerLayout = headerLayout;
      this.contentLayout = contentLayout;
      this.footerLayout = footerLayout;
      this.actionLayout = actionLayout;
      this.statusLayout = statusLayout;
   }
}
