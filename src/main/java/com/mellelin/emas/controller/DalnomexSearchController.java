/*
 * Runs an incremental search over the current browse list and shows the hits as their own list.
 * start registers for "StateChanged" and "SearchFinished" notifications and, when needed, starts a
 * search from the fragment arguments. Each SearchFinished reports one hit row (0 for none) and the
 * last row searched. The receiver then either appends a cached hit and continues, or requests the
 * row and waits for handleDataValidAll to append it and continue. mFoundRowList feeds the view,
 * the album art loader, add-all actions and playable rows. Any state change, or any browse state
 * other than all valid, closes the search fragment.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DalnomexSearchFragment;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DalnomexSearchController extends DalnomexBrowseController {

    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();

    SearchReceiver mSearchReceiver = new SearchReceiver();

    DalnomexSearchFragment mView;

    /**
     * Row number of a hit whose data was requested but has not arrived yet; 0 means none is
     * pending.
     */
    int mCurrentNeedRow;

    List<AAMInfoSingleRow> mFoundRowList = new ArrayList<AAMInfoSingleRow>();

    private String mSearchText;

    /**
     * True on the first start; stop sets it to whether a search was still running.
     */
    private boolean mRestartSearch = true;

    public DalnomexSearchController(DalnomexSearchFragment browseView) {
        super(browseView);
        mView = browseView;
    }

    @Override
    public void browseParent() {
        closeSearchView();
    }

    private void closeSearchView() {
        if (mView.isAdded()) {
            // The isAdded check makes repeated closes, for example from several handlers, do
            // nothing once the fragment is gone.
            mView.getFragmentManager().beginTransaction().remove(mView).commit();
            mView.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void start() {
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
        mMiddleware.getNotification().receive(mSearchReceiver, "SearchFinished");

        // A restart clears earlier hits and runs the search again from the beginning with the same
        // arguments.
        if (mRestartSearch) {
            startSearch();
        }

        super.start();
    }

    private void startSearch() {
        mFoundRowList.clear();
        Bundle args = mView.getArguments();
        mSearchText = args.getString("search_text");

        String additionalCacheId = args.getString("additional_cache_id");

        if (mSearchText != null) {
            if (isSearchExtended()) {
                boolean caseSensitive = args.getBoolean("case_sensitive");
                // The search type defaults to 1 when the argument is missing, and case sensitivity
                // defaults to false.
                int searchType = args.getInt("search_type", 1);
                mBrowse.searchListExtended(mSearchText, caseSensitive, searchType);
            } else {
                mBrowse.searchList(mSearchText);
            }
            mAlbumArtLoader.setAdditionalCacheIdentifier(additionalCacheId);
            updateSearchProgress(0);
        } else {
            // With no search text there is nothing to search, so the screen closes at once.
            closeSearchView();
        }
    }

    @Override
    public void stop() {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mSearchReceiver);

        // Remember search if we left the search activity to, for example, the
        // now playing screen. When we then come back, continue search text.
        mRestartSearch = mBrowse.isSearchActive();

        // The flag is read before stopping, so the active state is recorded before the stop ends
        // the search.
        mBrowse.stopSearch();
    }

    @Override
    protected void handleNotConnected(int state) {
        closeSearchView();
    }

    @Override
    protected void handleDataInvalid() {
        closeSearchView();
    }

    @Override
    protected void handleDataInvalidSource() {
        closeSearchView();
    }

    @Override
    protected void handleDataValidSource() {
        closeSearchView();
    }

    @Override
    protected void handleDataValidTitleCount() {
        closeSearchView();
    }

    @Override
    protected void handleDataValidAll() {
        mView.showBrowseProgress(mFoundRowList.size() == 0);
        // Copies are handed out, so rows appended later, including the one appended below, only
        // show on the next update.
        mView.updateBrowseList(new ArrayList<AAMInfoSingleRow>(mFoundRowList));

        mAlbumArtLoader.setRowArray(mCurrentListId, new ArrayList<AAMInfoSingleRow>(mFoundRowList));

        // Completes a pending hit once its requested row has arrived and is valid, then lets the
        // search move on.
        if (mBrowse.isSearchActive() && mCurrentNeedRow != 0) {
            AAMInfoSingleRow needRow = mBrowse.getBrowseRow(mCurrentNeedRow);
            if (needRow != null && needRow.isRowValid()) {
                mCurrentNeedRow = 0;
                mFoundRowList.add(needRow);
                mBrowse.continueSearch();
            }
        }

        mView.setBackButton(true);
        mView.setProgressIndicator(mBrowse.isSearchActive());

        // The search has finished with no hits, so the progress is replaced by the not-found text.
        if (!mBrowse.isSearchActive() && mFoundRowList.size() == 0) {
            mView.setEmptyText(R.string.search_not_found, 0);
            mView.showBrowseProgress(false);
        }
    }

    @Override
    public void listScrolled(int first, int visibleCount) {
        // Only a changed visible window sends user activity info and requests art.
        if (first != mFirstVisibleItem || visibleCount != mVisibleItemCount) {

            mFirstVisibleItem = first;
            mVisibleItemCount = visibleCount;

            mMiddleware.sendUserActivityInfoIfMaster();

            int lastItemNum = first + visibleCount - 1;
            if (lastItemNum >= 0 && lastItemNum < mFoundRowList.size()) {
                // Example: first 2 and 5 visible give position 6; if hits 2 and 6 are rows 14 and
                // 87, art is requested for rows 14 to 87.
                int firstRow = mFoundRowList.get(first).getRowNumber();
                int lastRow = mFoundRowList.get(lastItemNum).getRowNumber();

                mAlbumArtLoader.needRows(firstRow, lastRow);
            }
        }
    }

    public boolean isSearchActive() {
        return mBrowse.isSearchActive();
    }

    @Override
    public boolean isReorderListSupported() {
        return false;
    }

    @Override
    public boolean isSearchSupported() {
        return false;
    }

    @Override
    public void playqueueAddAll() {
        // The found rows are handed to the add-all controller before each base action, so that
        // action works on the hits.
        mView.getAddAllController().setAddRowList(mFoundRowList);
        super.playqueueAddAll();
    }

    @Override
    public void playqueueAddAllAndPlay() {
        mView.getAddAllController().setAddRowList(mFoundRowList);
        super.playqueueAddAllAndPlay();
    }

    @Override
    public void playqueueAddAllNext() {
        mView.getAddAllController().setAddRowList(mFoundRowList);
        super.playqueueAddAllNext();
    }

    @Override
    public void playqueueAddAllAtPosition() {
        mView.getAddAllController().setAddRowList(mFoundRowList);
        super.playqueueAddAllAtPosition();
    }

    @Override
    public List<AAMInfoSingleRow> getPlayableRows() {
        // Keeps hit order and returns a new list, which is empty when no hit is playable.
        List<AAMInfoSingleRow> results = new ArrayList<>();
        for (AAMInfoSingleRow row : mFoundRowList) {
            if (row.isPlayable()) {
                results.add(row);
            }
        }
        return results;
    }

    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any middleware state change ends the search screen.
            closeSearchView();
        }

    }

    private class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int foundRow = intent.getExtras().getInt("AAMFoundRow");
            int lastSearchedRow = intent.getExtras().getInt("AAMLastSearchedRow");

            Log.d("SearchController", "SEARCH_FINISHED");
            Log.d("SearchController", "foundRow=" + foundRow);
            Log.d("SearchController", "lastSearchedRow=" + lastSearchedRow);

            // A foundRow of 0 means this step found nothing.
            if (foundRow != 0) {
                AAMInfoSingleRow foundRowInfo = mBrowse.getBrowseRow(foundRow);
                if (foundRowInfo != null) {
                    // we have the data, just add it to the list
                    mFoundRowList.add(foundRowInfo);
                    mBrowse.continueSearch();
                } else {
                    // we need to request the row first
                    mCurrentNeedRow = foundRow;
                    mBrowse.needRows(foundRow, foundRow);
                }
            } else if (mBrowse.isSearchActive()) {
                // search still active, continue
                mBrowse.continueSearch();
            }

            updateBrowseList();
            updateSearchProgress(lastSearchedRow);
        }
    }

    private void updateSearchProgress(int searchedRow) {
        if (mBrowse.isSearchActive()) {
            // Integer percent of rows searched: 250 of 1000 rows gives 25, and 999 gives 99.
            long pos = searchedRow * 100 / mBrowse.getListTotalCount();
            mView.setTitle(mView.getString(R.string.search_title_progress, mSearchText, pos));
        } else {
            mView.setTitle(mView.getString(R.string.search_title_done, mSearchText));
        }
    }
}
