/*
 * Base data-binding holder for the time_seeker_dialog layout. Subclasses pass in the views they
 * locate, and the constructor keeps the hour, minute and second text views, the colon and two
 * CircularSeekBar controls as final fields. inflate leaves inflation and the construction of the
 * binding object to ViewDataBinding.inflateInternal, using the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.it23.arrange.utility.CircularSeekBar;

public abstract class ClockBaseBinding extends ViewDataBinding {
    public static final int NO_ID;

    static {
        NO_ID = 0;
    }

    @NonNull
    public final TextView colon;

    @NonNull
    public final TextView hour;

    @NonNull
    public final CircularSeekBar hourSeeker;

    @NonNull
    public final TextView minute;

    @NonNull
    public final CircularSeekBar minuteSeeker;

    @NonNull
    public final TextView second;

    public ClockBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout clockLayout, TextView colon, TextView hour, CircularSeekBar hourSeeker,
            TextView minute, CircularSeekBar minuteSeeker, TextView second) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colon = colon;
        this.hour = hour;
        this.hourSeeker = hourSeeker;
        this.minute = minute;
        this.minuteSeeker = minuteSeeker;
        this.second = second;
    }

  /**
   * The result is the binding that inflateInternal builds for time_seeker_dialog, typed as this
   * base class. With attachToRoot true, the inflated layout is also added to root.
   */
  public static ClockBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.time_seeker_dialog, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
