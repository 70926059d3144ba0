/*
 * Base fragment that shows a message with the animated HTextView and forwards taps on the "click"
 * view to the subclass hook onContentClicked. The message travels in the fragment's arguments
 * bundle: setMessage writes it, and onCreateView reads it back and starts the text animation after
 * the view is laid out. onDestroyView unbinds the views, which a pending animation runnable
 * detects by finding text null.
 */
package app.it23.progressapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hanks.htextview.base.HTextView;

public abstract class LogoFragment extends Fragment {
    @BindView(R.id.text)
    HTextView text;

    @BindView(R.id.click)
    View click;

    Unbinder unbinder;

    /**
     * Reuses an existing arguments bundle or attaches a new one, then returns this so it can be
     * chained after construction.
     */
    public LogoFragment setMessage(CharSequence message) {
        Bundle bd = this.getArguments();
        if (bd == null) {
            bd = new Bundle();
            this.setArguments(bd);
        }
        bd.putCharSequence("message", message);
        return this;
    }

    /**
     * Returns null when no arguments were ever set.
     */
    private CharSequence getMessage() {
        Bundle bd = this.getArguments();
        if (bd != null) {
            return bd.getCharSequence("message");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logo_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClicked();
            }
        });

        final CharSequence message = getMessage();
        // Deferred with post. By the time it runs, onDestroyView() may already have unbound text, hence the
        // null check.
        text.post(new Runnable() {
            @Override
            public void run() {
                if (text == null) {
                    return;
                }
                // A null or empty message clears the text instead of animating; for example, ""
                // results in setText(null).
                if (message != null && message.length() > 0) {
                    text.animateText(message);
                } else {
                    text.setText(null);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Subclasses decide what a tap on the content does.
     */
    protected abstract void onContentClicked();
}
