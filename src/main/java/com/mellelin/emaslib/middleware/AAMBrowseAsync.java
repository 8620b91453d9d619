/*
 * Gives playqueue sources their own route and passes every other source to the base class. For a
 * playqueue, the active list is built locally from the source's item count and custom name. Its
 * rows are requested from the network API for the current from/to row range.
 */
package com.mellelin.emaslib.middleware;

//--------------------------------------------------------------------------------------------------
//                              Middleware browsing
//--------------------------------------------------------------------------------------------------
public class AAMBrowseAsync extends AAMBrowse {
    int mPlayqueueListId;   // Playqueue list ID

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public AAMBrowseAsync(AAMMain aamMain) {
        super(aamMain);
    }

    //----------------------------------------------------------------------------------------------
    // Get details of the active list.
    //
    @Override
    protected void getActiveList() {
        if (mCurrentSource instanceof AAMSourcePlayqueue) {
            AAMSourcePlayqueue source = (AAMSourcePlayqueue) mCurrentSource;
            AAMActiveListInfo list = new AAMActiveListInfo();

            // Post-increment hands out 0 on the first call, then 1, 2 and so on, so each rebuilt
            // playqueue list gets a new ID.
            list.setListId(mPlayqueueListId++);
            list.setTotalCount(source.getItemCount());
            list.setTitle(source.getCustomName());
            setActiveListInfo(list);
        } else
            super.getActiveList();
    }

    //----------------------------------------------------------------------------------------------
    // Populate data rows.
    //
    @Override
    protected boolean doLoadNextRows() {
        int res;

        if (mCurrentSource instanceof AAMSourcePlayqueue) {
            res = mMiddleware.getNetAPIMain().sendGetFavouritesItems(mCurrentFromRow, mCurrentToRow);
            // Only a result of 0 is reported as success; any other value returns false.
            if (res == 0)
                return true;
            else
                return false;
        } else
            return super.doLoadNextRows();
    }
}
