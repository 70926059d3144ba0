// Stand-in for HTextView's base class (com.hanks:htextview-base 0.1.6, not served by the registry
// here): a TextView that shows new text through animateText. Only the members the app calls.
package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class HTextView extends TextView {
    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void animateText(CharSequence text);
}
