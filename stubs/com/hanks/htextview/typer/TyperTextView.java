// Stand-in for HTextView's TyperTextView (com.hanks:htextview-typer 0.1.6, not served by the
// registry here): animateText types the text in one character at a time.
package com.hanks.htextview.typer;

import android.content.Context;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

public class TyperTextView extends HTextView {
    private static final long CHAR_DELAY_MS = 50;
    private CharSequence target = "";
    private int shown;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (shown >= target.length()) return;
            shown++;
            setText(target.subSequence(0, shown));
            postDelayed(this, CHAR_DELAY_MS);
        }
    };

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateText(CharSequence text) {
        removeCallbacks(typeNext);
        target = text == null ? "" : text;
        shown = 0;
        setText("");
        post(typeNext);
    }
}
