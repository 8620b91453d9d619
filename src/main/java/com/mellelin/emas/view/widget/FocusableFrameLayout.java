/*
 * A frame layout that takes focus on the first touch and shows its focus as equal padding on all
 * four sides, sized by a border dimension.
 */
package com.mellelin.emas.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mellelin.emas.R;

public class FocusableFrameLayout extends FrameLayout {

    public FocusableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FocusableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusableFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the pane is unfocused, the touch is intercepted and its children don't receive it,
        // so that touch only focuses the pane. Once focused, touches pass through.
        if (!isFocused()) {
            // make sure this gets focus when clicked
            requestFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus resets the padding to 0, which removes the border space.
        int padding = 0;
        if (gainFocus) {
            // if the pane gets focus, draw a border around it
            padding = getResources().getDimensionPixelSize(R.dimen.tablet_active_state_border);
        }
        setPadding(padding, padding, padding, padding);
    }

}
