/*
 * Customizes drag-and-drop for a DragSortListView. The floating copy of a dragged row is made
 * while the row's text is grey, scroll callbacks with a null event are dropped, and a drag can
 * start only from a data row whose target view is visible. The list passed to the constructor is
 * kept so each method can find row children by adapter position.
 */
package com.mellelin.emas.view.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class CustomDragSortController extends DragSortController {

    DragSortListView dslv;

    public CustomDragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        super(dslv, dragHandleId, dragInitMode, removeMode);
        this.dslv = dslv;
    }

    public View onCreateFloatView(int position) {
        // Adapter position becomes a child index by adding the headers and subtracting the first
        // visible position: position 5, 1 header, first visible 3 gives child 3.
        View v = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());
        if (v == null)
            return null;
        // The row must contain an R.id.text TextView; its colour is set to grey only while the
        // superclass snapshots the row, then restored so the visible row keeps its colours.
        TextView item = (TextView) v.findViewById(R.id.text);
        ColorStateList colors = item.getTextColors();
        item.setTextColor(Color.GRAY);
        View v2 = super.onCreateFloatView(position);
        item.setTextColor(colors);
        return v2;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float x, float y) {
        // A null event yields false, meaning the scroll is not consumed.
        if (motionEvent == null || motionEvent2 == null)
            return false;
        else
            return super.onScroll(motionEvent, motionEvent2, x, y);
    }


    public int viewIdHitPosition(MotionEvent motionEvent, int targetViewId) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int origPos = dslv.pointToPosition(x, y);
        int headers = dslv.getHeaderViewsCount();
        int footers = dslv.getFooterViewsCount();
        int count = dslv.getCount();
        if (origPos != -1) {
            // Only rows between the headers and the footers qualify: with 1 header, 2 footers and
            // a count of 10, positions 1 to 7 pass.
            if (origPos >= headers && origPos < count - footers) {
                View v = dslv.getChildAt(origPos - dslv.getFirstVisiblePosition());
                // An id of 0 makes the whole row the target view.
                if (targetViewId != 0) {
                    v = v.findViewById(targetViewId);
                }
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    return super.viewIdHitPosition(motionEvent, targetViewId);
                }
            }
        }
        return -1;
    }
}
