/*
 * A drag-sort list whose cancelDrag does nothing, so a drag can only be cancelled by calling
 * forceCancelDrag, which runs the superclass cancel.
 */
package com.mellelin.emas.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

public class CustomDragSortListView extends DragSortListView {

    public CustomDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void forceCancelDrag() {
        super.cancelDrag();
    }

    @Override
    public void cancelDrag() {
        // do nothing
    }

}
