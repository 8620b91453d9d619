package com.mellelin.emas.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // only do magic if height is large enough to show at least one line of text
        if (h >= getTextSize()) {
            // Pins the layout params to the current size so later text changes do not resize the
            // view.
            ViewGroup.LayoutParams params = getLayoutParams();
            // don't change width
            params.width = w;
            // force height to match what we have
            params.height = h;
            // apply new layout params
            setLayoutParams(params);
        }
    }
}
