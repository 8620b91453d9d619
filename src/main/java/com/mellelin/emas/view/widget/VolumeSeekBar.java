/*
 * A seek bar that ignores any gesture that does not start on its thumb, so the value changes only
 * by dragging the thumb.
 */
package com.mellelin.emas.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VolumeSeekBar extends SeekBar {

    /**
     * Set through setThumb, then read in onTouchEvent to test the bounds.
     */
    private Drawable mThumb;

    public VolumeSeekBar(Context context) {
        super(context);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. Returning false there drops the rest of that gesture, while
        // later events of an accepted gesture reach the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                !mThumb.getBounds().contains((int) event.getX(), (int) event.getY()))
            return false;
        return super.onTouchEvent(event);
    }
}
