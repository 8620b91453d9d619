/*
 * Restricts the asynchronous browser to playqueue sources: any other source is rejected, selecting
 * a row plays that item on the stored playqueue, and data changes are announced with a fixed
 * notification name.
 */
package com.mellelin.emaslib.middleware;

//--------------------------------------------------------------------------------------------------
//                              Middleware common browsing
//--------------------------------------------------------------------------------------------------
public class AAMBrowsePlayqueue extends AAMBrowseAsync {
    AAMSourcePlayqueue mPlayqueueSource;                 // Current playqueue source

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public AAMBrowsePlayqueue(AAMMain aamMain) {
        super(aamMain);
    }

    //----------------------------------------------------------------------------------------------
    // Set content source for remaining browses.
    //
    @Override
    public void setCurrentSource(AAMSource source) {
        // A null source also fails this check, since instanceof is false for null, so the
        // exception message then ends in "null".
        if (!(source instanceof AAMSourcePlayqueue))
            throw new RuntimeException("Source must be of AAMSourcePlayqueue type " + source);

        // Kept as a typed copy before the base class stores the same object, so selectRow can call
        // playListItem without a cast.
        mPlayqueueSource = (AAMSourcePlayqueue) source;
        super.setCurrentSource(source);
    }

    //----------------------------------------------------------------------------------------------
    // Select row from active list.
    //
    @Override
    public void selectRow(int rowId) {
        // Until a source has been set, the selection is silently dropped.
        if (mPlayqueueSource != null)
            mPlayqueueSource.playListItem(rowId);
    }

    //----------------------------------------------------------------------------------------------
    // Notify changed data browse data.
    //
    @Override
    public void notifyDataBrowseChanged() {
        mMiddleware.getNotification().send("PlayqueueDataBrowseChanged");
    }
}
