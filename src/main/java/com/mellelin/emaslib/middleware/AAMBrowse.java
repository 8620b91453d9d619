package com.mellelin.emaslib.middleware;

import android.content.Intent;

import com.mellelin.emaslib.R;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBasicTransport;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBrowseAdd;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBrowseAddAll;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBrowseAddAllAtPosition;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBrowseAddAtPosition;
import com.mellelin.emaslib.middleware.extension.AAMExtensionCustomizableListEntry;
import com.mellelin.emaslib.middleware.extension.AAMExtensionDeleteFromList;
import com.mellelin.emaslib.middleware.extension.AAMExtensionFilteredList;
import com.mellelin.emaslib.middleware.extension.AAMExtensionReorderList;
import com.mellelin.emaslib.middleware.extension.AAMExtensionSearch;
import com.mellelin.emaslib.middleware.extension.AAMExtensionSelectAndPlayRow;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class contains all data of the currently browsed list
 * It calls all commands related to browsing (go into list or to parent's list)
 */
public class AAMBrowse implements AAMExtensionBasicTransport, AAMExtensionSearch, AAMExtensionBrowseAdd, AAMExtensionDeleteFromList, AAMExtensionCustomizableListEntry, AAMExtensionFilteredList, AAMExtensionBrowseAddAtPosition, AAMExtensionReorderList, AAMExtensionSelectAndPlayRow, AAMExtensionBrowseAddAll, AAMExtensionBrowseAddAllAtPosition {

	/**
	 * Number of rows buffered before and after the needed rows
	 */
	public static int ROWS_WINDOW_SIZE = 100;
	
	/**
	 * Most rows requested in one get-rows call, and the size of the window around a selection
	 * hint.
	 */
	public static int GET_ROWS_MAX = 16;
	
	/**
	 * Period in ms of user-activity reports while a search runs.
	 */
	public static int SEARCH_ACTIVITY_PERIOD = 10 * 1000;
	
	/**
	 * Rows added beyond the start row in one search request.
	 */
	public static int SEARCH_CHUNK = 20;
	
	/**
	 * Rows per add-all chunk.
	 */
	public static int ADD_ALL_CHUNK = 35;
	
	public static int ADD_ALL_CHUNK_AIRABLE = 20;
	
	/**
	 * The middleware we belong to
	 */
	AAMMain mMiddleware;
	
	/**
	 * The currently browsed source
	 */
	AAMSource mCurrentSource;
	
	/**
	 * The currently active list, shown in browse view
	 */
	List<AAMInfoSingleRow> mBrowseRowList;
		
	/**
	 * Indicates the current data validity
	 */
	int mBrowseDataValid;
	
	/**
	 * Indicates, if Source offers browse view
	 */
	boolean mBrowseViewSupported;

	/**
	 * Indicates, if source supports basic transport commands
	 */
	boolean mBasicTransportSupported;
	
	/**
	 * Indicates, if source supports deleting items from list
	 */
	boolean mDeleteItemSupported;
	
	/**
	 * Indicates, if source supports renaming items in list
	 */
	boolean mRenameItemSupported;
	
	/**
	 * Indicates, if source supports filtering list for addition handle
	 */
	boolean mFilterForHandleSupported;
	
	/**
	 * Indicates, if source supports clear list 
	 */
	boolean mClearListSupported;
	
	/**
     * Indicates, if source offers reordering of items
     */
    boolean mReorderListSupported;
	
	/**
     * Indicates, if source supports enter replacement
     */
    boolean mEnterReplacementSupported;

    /**
     * Indicates, if source supports select and play
     */
    boolean mSelectAndPlayRowSupported;
    
	/**
	 * identifies the list, currently shown in browse view
	 */
	int mListId;
	
	/**
	 * Indicates the currently seleccted row in list
	 */
	long mSelectionHint;
	
	/**
	 * Total rows of the list, which equals the buffer size after resetList.
	 */
	long mListTotalCount;
	
	/**
	 * 0 is the root list, where browseParent leaves browsing instead of sending a command.
	 */
	int mBrowseDepth;
	
	String mListTitle;

    AAMRowMetadataInfo mListMetadata;
	
	/**
	 * Currently defined Search text
	 */
	String mSearchText;
	
	boolean mSearchCaseSensitive;
	
	int mSearchType;
	
	int mLastSearchedRow;
	
	/**
	 * 0 none, 1 tunnel, 2 net API, as set by setSearchSupported.
	 */
	int mSearchSupported;
	
	boolean mSearchActive;
	
	Timer mSearchActivityTimer;
	
	/**
	 * Our internal list of handles, to which add is supported
	 */
	List<Short> mAddSupportedForHandles; 
	
	/**
	 * Internal buffer variables
	 */
	int mCurrentlyAvailableRows;
	/**
	 * 1-based range of the current request, with 0 when nothing is left to load.
	 */
	int mCurrentFromRow;
	int mCurrentToRow;
	
	boolean mAllRowsAvailable;
	
	/**
	 * 1-based rows the UI needs, 0..0 until needRows or a selection hint sets them.
	 */
	int mNeedFromRow;
	int mNeedToRow;
	
	/**
	 * True while a get-rows request is outstanding.
	 */
	boolean mGetRowsActive;
	
	/**
	 * If set to true, loading of rows is blocked after calculation end calculate from-to numbers
	 */
	boolean mBlockRowsLoad;

	/**
	 * If set to true, current browse view has remembered its selection hint from before
	 */
	boolean mBrowseSelectionHint;

	/**
	 * If set to true, get info about removable media if list is empty
	 */
	boolean mRequestRemovableMediaStatus;

	/**
	 * stored filter, if list is filtered
	 */
	short mCurrentFilter;

	boolean mExtendedSearch;
	
	int mAddAllChunkSize = ADD_ALL_CHUNK;
	short mAddAllToHandle;
	int mAddAllAddedItems;
	/**
	 * 0 whenever no add-all run is in progress.
	 */
	int mAddAllCurrentRow;
	int mAddAllCurrentPosition;
	int mAddAllCount;
	List<AAMInfoSingleRow> mAddAllRowList;

	/**
	 * Default Constructor
	 * Set's references to other objects
	 * @param pMain Middleware this object belongs to
	 */
	public AAMBrowse(AAMMain pMain) {
		mMiddleware = pMain;
		// This list is never replaced, because it also serves as the lock for all buffer access.
		mBrowseRowList = new ArrayList<AAMInfoSingleRow>();
		mAddSupportedForHandles = new ArrayList<Short>();
	}
	
	/**
	 * Send a request command to receive current source
	 */
    public void requestCurrentSource() {
		mMiddleware.getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_BROWSE_SOURCE);
	}

	/**
	 * Send a command to browse to defined source's root list
	 */
    public void goHome() {
		if (mCurrentSource == null) return;
		// Only source types 1 and 2 send a command; other types do nothing.
		switch (mCurrentSource.getSourceType()) {
		case 2:
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_GO_HOME);
			break;
		case 1:
			mMiddleware.getNetAPIMain().sendCommandWithoutParams(70006);
			break;
		}
	}
	
	/**
	 * Send a command to return from current list to parent list
	 */
    public void browseParent() {
		if (mCurrentSource == null) return;
		
		// if already in root list, switch back to home state
		if (mBrowseDepth == 0) { 
			mMiddleware.switchToState(AAMEnum.STATE_SOURCE);
			return;
		}
		
		switch (mCurrentSource.getSourceType()) {
		case 2:
			mMiddleware.getTunnelMain().sendCommandWithU16(mCurrentSource.getHandle(), AATEnum.CMD_BROWSE_PARENT, mListId);
			break;
		case 1:
			mMiddleware.getNetAPIMain().sendCommandWithInteger(70011, mListId);
			break;
		}
	}
	
	/**
	 * Handler for subscribed rows of current active list 
	 */
    public void needRows(int fromRow, int toRow) {
		Log.d("AAM", "NeedRows from " + fromRow + " to " + toRow);
		synchronized(mBrowseRowList) {
			mNeedFromRow = fromRow;
			mNeedToRow = toRow;
		}
		
		// Loading is restarted when the previous chain has ended or no request is outstanding. A
		// chain that is still running picks up the new window on its next reply.
		if ((mAllRowsAvailable || !mGetRowsActive) && (mCurrentlyAvailableRows < mListTotalCount)) {
			mAllRowsAvailable = false;
			loadNextRows();
		}
	}
	
	/**
	 * Handler, called from UI whenever a row is selected in browse view
	 */
    public void selectRow(int pRowId) {
		AAMInfoSingleRow row;
		// pRowId is 1-based. Ids above the row count are ignored, and unloaded or invalid rows, or
		// rows neither browsable nor playable, do nothing.
		if ( mCurrentSource == null || pRowId > mBrowseRowList.size()) return;
		
        synchronized(mBrowseRowList) {
			row = mBrowseRowList.get(pRowId -1);
            if (row != null) {
            	if (!row.isBrowsable() && !row.isPlayable()) return;
            	if (!row.isRowValid()) return;
            } else {
            	return;
            }
		}

        // A filtered view uses its own select command.
        if (mCurrentFilter != 0) {
            selectAndEnterRowFilteredForHandle(mCurrentFilter, pRowId);
            return;
        } else {
            int sourceType = mCurrentSource.getSourceType();
            // Source type 2, or any source with enter replacement, selects through the tunnel. Net
            // API sources send browse or play depending on the row. Other types send nothing.
            if (sourceType != 2 && !mEnterReplacementSupported) {
                if (sourceType == 1) {
                    if (row.isBrowsable()) {
                        mMiddleware.getNetAPIMain().sendCommandWithListHandleAndRow(70010, mListId, pRowId);
                    } else if (row.isPlayable()) {
                        mMiddleware.getNetAPIMain().sendCommandWithListHandleAndRow(70009, mListId, pRowId);
                    }
                }
            } else {
                mMiddleware.getTunnelMain().sendCommandWithU16AndU32(mCurrentSource.getHandle(), AATEnum.CMD_SELECT_AND_ENTER_ROW, mListId, pRowId);
            }
        }
	}
	
	/**
	 * Send notification, Browse data changed
	 */
    public void notifyDataBrowseChanged() {
		mMiddleware.getNotification().send("DataBrowseChanged");
	}
	
    public void notifySearchFinished(int pFoundRow) {
        Intent i = new Intent();
        i.putExtra("AAMFoundRow", pFoundRow);
        i.putExtra("AAMLastSearchedRow", mLastSearchedRow);
        mMiddleware.getNotification().send("SearchFinished"
        , i);
    }
	
	/**
	 * Called to reload browse data (browse view is opened) 
	 */
    public void refreshBrowseData() {
		if (mCurrentSource == null) {
			Log.d("AAM", "No Browse Source");
			mBrowseViewSupported = false;
		} else {
			Log.d("AAM", "Source CapId:" + mCurrentSource.getCapabilityId() + " Handle: " + mCurrentSource.getHandle());
			mCurrentSource.setIsBrowseSource(true);
			
			mBrowseViewSupported = true;
			mBasicTransportSupported = mCurrentSource.isBasicTransportSupported();
			Set<Short> supportedExt = mCurrentSource.getSupportedExtensions();
			// Without an extension set, these flags keep the values of the previous source.
			if (supportedExt != null) {
				mDeleteItemSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_DELETE_FROM_LIST);
				mRenameItemSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_CUSTOMIZABLE_LIST_ENTRY);
				mFilterForHandleSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_FILTERED_LIST);
				mClearListSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_CLEAR_LIST);
				mReorderListSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_REORDER_LIST);
				mEnterReplacementSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_ENTER_REPLACEMENT);
				mSelectAndPlayRowSupported = supportedExt.contains(AATEnum.CAP_ID_EXT_PLAY_ROW_REPLACEMENT);
				setSearchSupported(supportedExt.contains(AATEnum.CAP_ID_EXT_SEARCH));
			}

			// 4 marks that the active list was requested. 3 marks a source whose basic browse is
			// not available.
			if (mCurrentSource != null && mCurrentSource.isBasicBrowseSupported()) {
				mBrowseDataValid = 4;
				getActiveList();
			} else {
				// Source not ready for browse data
				mBrowseDataValid = 3;
			}
		}
	}
	
	/**
	 * 0 means no search. 1 means tunnel search, set only when extension 297 is listed. 2 is always
	 * used for net API sources. Other source types keep the previous value.
	 */
	private void setSearchSupported(boolean pSearchSupported) {
		if (mCurrentSource != null) {
			switch (mCurrentSource.getSourceType()) {
			case 2:
				mSearchSupported = pSearchSupported ? 1 : 0;					
				break;
			case 1:
				mSearchSupported = 2;
				break;
			}
		} else {
			mSearchSupported = 0;
		}
	}

	/**
	 * Received notification about current active list
	 * Used to switch to newly returned list 
	 */
	public synchronized void setActiveListInfo(AAMActiveListInfo pInfo) {
		Log.d("AAM", "Title " + pInfo.getTitle());
		Log.d("AAM", "ListId " + pInfo.getListId());
		Log.d("AAM", "TotalCount " + pInfo.getTotalCount());
		Log.d("AAM", "SelectionHint " + pInfo.getSelectionHint());

		// Ignore active list infos without browse source or while browse data is invalid
		if (mCurrentSource == null || mBrowseDataValid == 0) return;
		// Clamped to the total so a hint past the end never addresses a missing row.
		mSelectionHint = Math.min(pInfo.getTotalCount(), pInfo.getSelectionHint());

		long totalCount = pInfo.getTotalCount();
        // Set by reloadActiveList. This info then belongs to the parent list, and the row it
        // reports as selected is entered again instead of showing the parent.
        if (mBrowseSelectionHint) {
        	// Go into selected row
			mMiddleware.getNetAPIMain().sendCommandWithListHandleAndRow(70010, pInfo.getListId(), (int)mSelectionHint);
			mBrowseSelectionHint = false;
			return;
        } else if (pInfo.getListId() == mListId && totalCount == mListTotalCount && totalCount != 0 && mCurrentFilter == 0) {
			// Activate a list, we already know, e.g. after browse parent or selecting an already known list
			if (mCurrentlyAvailableRows != 0) mBrowseDataValid = 1;
		} else {
			// Switch to a list we don't know
			mListTitle = pInfo.getTitle();
			mListId = pInfo.getListId();
			mListTotalCount = totalCount;
			mBrowseDepth = pInfo.getBrowseDepth();
			mListMetadata = pInfo.getMetadata();
			resetList(mSelectionHint, totalCount);
			mCurrentSource.resetBrowsePath();
			mBrowseDataValid = 2;
		}
		notifyDataBrowseChanged();

        // The removable media status is requested for an empty list only when enabled by
        // setRequestRemovableMediaStatus.
        if (pInfo.getTotalCount() == 0) {
        	requestRemovableMediaStatus();
        }

		updateBrowsePath();
        loadNextRows();
		
	}

	public void setRequestRemovableMediaStatus(boolean pRequest){
		mRequestRemovableMediaStatus = pRequest;
	}

	private void requestRemovableMediaStatus() {
		if (!mRequestRemovableMediaStatus) return;
		if(mCurrentSource != null){
			mCurrentSource.getRemovableMediaStatus();
		}
	}
	
	/**
	 * Only sources with capability id 2 track a browse path. A path already known is notified
	 * again, so listeners update as they would on a change.
	 */
	private void updateBrowsePath(){
		if (mCurrentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_UPNP) {
			if (mCurrentSource.isGetSetPathSupported()) {
				if (mCurrentSource.getCurrentBrowsePathValue() == null) {
					mCurrentSource.getCurrentBrowsePath();
				} else {
					// simulate change event
					mCurrentSource.notifyCurrentBrowsePath();
				}
			}
		}
	}
	
	/**
	 * Called whenever entered list changes
	 * Invalidates all rows and resets the needed rows window
	 */
	public void resetList(long pSelectionHint, long pTotalCount) {
		mCurrentlyAvailableRows = 0;
		
		mAllRowsAvailable = false;
		mNeedFromRow = 0;
		mNeedToRow = 0;
		
		mGetRowsActive = false;
		
		// If selection hint is available
		// Calculate from/to to get some rows around selection hint
		if (pSelectionHint > (GET_ROWS_MAX /2)) {
			mNeedFromRow = (int)pSelectionHint - (GET_ROWS_MAX /2); 
			mNeedToRow = (int)Math.min(pSelectionHint + (GET_ROWS_MAX /2), pTotalCount);
		}
		
		synchronized(mBrowseRowList) {
			mBrowseRowList.clear();
			// The buffer holds one slot per row of the list, null until loaded, so row n lives at
			// index n-1.
			for (int i = 0; i < pTotalCount; i++) mBrowseRowList.add(null);
		}
	}
	
	/**
	 * Called whenever rows are received
	 * Adds rows into internal list structure and notifies about changed browse data
	 * Also called when search results are received
	 */
	public synchronized void addRowData(List<AAMInfoSingleRow> pRowData) {
		if (mCurrentSource == null) return;
		
		synchronized(mBrowseRowList) {
			for (AAMInfoSingleRow row  : pRowData) {
				int rowId = row.getRowNumber();
				if (rowId >= 1 && rowId <= mBrowseRowList.size()) {
					row.setSourceHandle(mCurrentSource.getHandle());
					// Filled slots are kept, so mCurrentlyAvailableRows counts each row once. Rows
					// numbered outside 1..size are dropped.
					if (mBrowseRowList.get(rowId-1) == null) {
                        mBrowseRowList.set(rowId-1, row);
                        ++mCurrentlyAvailableRows;
					}
				}
			}
			cleanupBrowseRowList();
		}
		
		mGetRowsActive = false;
		
		if (mBrowseDataValid != 0){
			mBrowseDataValid = 1;
        	// During a search, loading pauses and is marked complete, so the next needRows call
        	// restarts it.
        	if (!mSearchActive)	loadNextRows();
        	else mAllRowsAvailable = true;
			notifyDataBrowseChanged();
		}
	}
    
    /**
     * Keeps rows from mNeedFromRow - ROWS_WINDOW_SIZE to mNeedToRow + ROWS_WINDOW_SIZE +
     * GET_ROWS_MAX and releases the rest. For example, need 300..315 keeps rows 200..431. Nothing
     * is released until at least that many rows, 231 here, are buffered.
     */
    private void cleanupBrowseRowList() {
        int fromRow = mNeedFromRow - ROWS_WINDOW_SIZE;
        int toRow = mNeedToRow + ROWS_WINDOW_SIZE + GET_ROWS_MAX;
        // not enough rows buffered to release any
        if (mCurrentlyAvailableRows < toRow - fromRow) return;
        
        for (int i = 0; i < mBrowseRowList.size(); i++) {
           if ((i + 1 < fromRow || i + 1 > toRow) 
           && mBrowseRowList.get(i) != null) {
        	   mBrowseRowList.set(i, null);
        	   --mCurrentlyAvailableRows;
        	   Log.d("AAMBrowse", "release row " + (i+1));
           }
        }
    }

	public void searchReply(int pFoundRow, int pLastSearchedRow) {
		mLastSearchedRow = pLastSearchedRow;
		// The search is marked finished once the last searched row reaches the list total.
		if (mLastSearchedRow >= mListTotalCount) mSearchActive = false; 
		notifySearchFinished(pFoundRow);
	}
	
	/**
	 * Get current source, which is browsed
	 * @return Current selected browse view source
	 */
    public AAMSource getCurrentSource() {
		return mCurrentSource;
	}
	
	/**
	 * Checks if current source supports browse view
	 * Set within refreshBrowseData()
	 * If source doesn't support browse view, UI should show source view
	 * 
	 * @return true, if browse view is supported
	 */
    public boolean isBrowseViewSupported() {
		return mBrowseViewSupported;
	}
	
	public int getBrowseDataValid() {
		return mBrowseDataValid;
	}
	
	/**
	 * Get all data for currently shown list for UI 
	 * 
	 * @return Array of all list items of current active list
	 */
    public ArrayList<AAMInfoSingleRow> getBrowseRowArray() {
		// Returns a copy of the buffer, with null entries for rows not yet loaded.
		synchronized (mBrowseRowList) {
			return new ArrayList<AAMInfoSingleRow>(mBrowseRowList);
		}
	}
	
	/**
	 * Get Info about specific list item
	 * 
	 * @param pRowId Id (Number) of item we want information about
	 * @return Item info object or null, if item is not available
	 */
    public AAMInfoSingleRow getBrowseRow(int pRowId) {
        synchronized (mBrowseRowList) {
            if (pRowId > 0 && pRowId <=mBrowseRowList.size()) return mBrowseRowList.get(pRowId-1);
            return null;
        }
	}
	
	public AAMInfoSingleRow getFirstValidBrowseRow() {
		synchronized (mBrowseRowList) {
			List<AAMInfoSingleRow> rows = mBrowseRowList;
			for (AAMInfoSingleRow row : rows){
				if(row != null){
					return row;
				}
			}
			return null;
		}
	}
	
	/**
	 * Get count of available list items
	 * 
	 * @return Number of available list items
	 */
    public int getBrowseRowCount() {
		// Counts slots, which equals the list total, not the number of loaded rows.
		return mBrowseRowList.size();
	}
    
    public ArrayList<AAMInfoSingleRow> getPlayableBrowseRowArray() {
        ArrayList<AAMInfoSingleRow> playableRows = new ArrayList<AAMInfoSingleRow>();
        synchronized (mBrowseRowList) {
            for (AAMInfoSingleRow row : mBrowseRowList) {
                if (row == null) continue;
                if (row.isPlayable()) playableRows.add(row);
            }
        }
        return playableRows;
    }
    
    public int getPlayableBrowseRowCount() {
        return getPlayableBrowseRowArray().size();
    }
	
	public List<Short> getAddSupportedForHandles() {
		return mAddSupportedForHandles;
	}
	
	public boolean isDeleteItemSupported() {
		// Delete is offered only in the unfiltered view.
		if (mCurrentFilter == 0) return mDeleteItemSupported;
        return false;
	}
	
	public boolean isRenameItemSupported() {
		return mRenameItemSupported;
	}
	
	public boolean isFilterForHandleSupported() {
		return mFilterForHandleSupported;
	}

	public boolean isBasicTransportSupported() {
		return mBasicTransportSupported;
	}
	
	public boolean isClearListSupported() {
		return mClearListSupported;
	}
	
	public boolean isReorderListSupported() {
        return mReorderListSupported;
    }

    public boolean isSelectAndPlayRowSupported() {
        return mSelectAndPlayRowSupported;
    }

	
	public int getSearchSupported() {
		return mSearchSupported;
	}
    
    public int getCurrentlyAvailableRows() {
        return mCurrentlyAvailableRows;
    }
	

    public boolean isAllRowsAvailable() {
		return mAllRowsAvailable;
	}

    public int getListId() {
		return mListId;
	}

    public long getSelectionHint() {
		return mSelectionHint;
	}

    public long getListTotalCount() {
		return mListTotalCount;
	}

    public int getBrowseDepth() {
		return mBrowseDepth;
	}
	
    public String getListTitle() {
		// The playqueue shows its custom name instead of the list title.
		if (mCurrentSource instanceof AAMSourcePlayqueue) {
			return mCurrentSource.getCustomName();
		}
		
		return mListTitle;
	}
	
	public boolean isSearchActive() {
		return mSearchActive;
	}

    public void setCurrentSource(AAMSource pSource) {
		if (mCurrentSource != null) {
			// Rows are cleared only when the source handle really changes, so setting the same
			// source keeps them. The filter and a pending re-entry are reset either way.
			if (pSource == null || pSource.getHandle() != mCurrentSource.getHandle()) {
				mCurrentSource.setIsBrowseSource(false);
				synchronized (mBrowseRowList) {
					mBrowseRowList.clear();					
				}
				mListId = 0;
			}
		}
		mCurrentFilter = 0;
        mBrowseSelectionHint = false;
		mCurrentSource = pSource;
		refreshBrowseData();
		notifyDataBrowseChanged();
	}
	
	public List<AAMBrowseFilterInfo> getFilterList() {
		List<AAMBrowseFilterInfo> filters = new ArrayList<AAMBrowseFilterInfo>();
		
		// Always add filter entry 'all'
		filters.add(new AAMBrowseFilterInfo((short) 0, mMiddleware.getContext().getResources().getString(R.string.filter_all)));
		
		if ((mCurrentSource != null) && (mCurrentSource.getFilteringSupportedForHandles() != null)) {
			for (short handle : mCurrentSource.getFilteringSupportedForHandles()) {
				AAMSource source = mMiddleware.getSources().getSourceForHandle(handle);
				if (source != null) filters.add(new AAMBrowseFilterInfo(source.getHandle(), source.getDefaultName()));
			}
		}
		return filters;
	}

    protected void setBrowseDataValid(int pDataValid) {
    	mBrowseDataValid = pDataValid;
    	notifyDataBrowseChanged();
    }

    public void addItemToStoredPlayqueue(int pRowId) {
		mMiddleware.getSources().getPlayqueueSource().addURIToStoredPlayqueue(getBrowseRow(pRowId).toFavouriteItem());
	}

    public void addAllToStoredPlayqueue(String pPlayqueueName, boolean pIsEdited) {
        Log.d("AAMBrowse", "addAllToStoredPlayqueue " +  pPlayqueueName + " items count = " + getBrowseRowCount() + " total count = " + getListTotalCount());
    	AAMSourcePlayqueue playqueue = mMiddleware.getSources().getPlayqueueSource();
    	playqueue.addAllToStoredPlayqueue(getPlayableBrowseRowArray());
    	playqueue.setPlayqueueForAddingToStoredPlayqueue(pPlayqueueName, pIsEdited);
    }

    public void addRowsToStoredPlayqueue(List<AAMInfoSingleRow> pRows, String pPlayqueueName, boolean pIsEdited) {
        Log.d("AAMBrowse", "addRowsToStoredPlayqueue " +  pPlayqueueName );
        AAMSourcePlayqueue playqueue = mMiddleware.getSources().getPlayqueueSource();
        playqueue.addAllToStoredPlayqueue(pRows);
        playqueue.setPlayqueueForAddingToStoredPlayqueue(pPlayqueueName, pIsEdited);
    }

	/**
	 * Add a list item to playqueue
	 * 
	 * @param pRowId Id (Number) of item to add in current source
	 * @param pHandle Source handle where to add item in
	 */
	@Override
	public void addListItem(int pRowId, short pHandle) {
		Log.d("AAMBrowse", "addListItem " + pRowId + " to handle " + pHandle);
		
        AAMSource source = mMiddleware.getSources().getSourceForHandle(pHandle);
        if (source instanceof AAMSourcePlayqueue) {
        	((AAMSourcePlayqueue)source).addListItemToFavourites(mListId, pRowId, 0, 0);
        } else {
        	mMiddleware.getTunnelMain().sendCommandWithU16AndU32(pHandle, AATEnum.CMD_ADD_LIST_ITEM, mListId, pRowId);
        }
	}

	@Override
	public void addListItem(int pRowId, short pHandle, int pAddAtRow) {
		Log.d("AAMBrowse", "addListItem " + pRowId + " to handle " + pHandle + " AddAtRow " + pAddAtRow);
		
        AAMSource source = mMiddleware.getSources().getSourceForHandle(pHandle);
        if (source instanceof AAMSourcePlayqueue) {
        	((AAMSourcePlayqueue)source).addListItemToFavourites(mListId, pRowId, 0, pAddAtRow);
        } else {
        	mMiddleware.getTunnelMain().sendCommandWithU16AndTwoU32(pHandle, AATEnum.CMD_ADD_LIST_ITEM_AT_POSITION, mListId, pRowId, pAddAtRow);
        }
	}

	@Override
	public void setNewListItemText(int pRowId, String pText) {
		mMiddleware.getTunnelMain().sendSetNewListItemText(mCurrentSource.getHandle(), mListId, pRowId, pText);
	}

	@Override
	public void deleteListItem(int pRowId) {
		if (mDeleteItemSupported) {
        	if (mCurrentSource instanceof AAMSourcePlayqueue) {
        		((AAMSourcePlayqueue)mCurrentSource).removeItem(pRowId);
                mMiddleware.sendUserActivityInfo();
        	} else {
        		mMiddleware.getTunnelMain().sendCommandWithU16AndU32(mCurrentSource.getHandle(), AATEnum.CMD_DELETE_LIST_ITEM, mListId, pRowId);
        	}
		}
	}

	@Override
	public void deleteCompleteList() {
		if (mDeleteItemSupported || mClearListSupported) {
        	if (mCurrentSource instanceof AAMSourcePlayqueue) {
                ((AAMSourcePlayqueue)mCurrentSource).clearAll();
                mMiddleware.sendUserActivityInfo();
            } else {
                mMiddleware.getTunnelMain().sendCommandWithU16(mCurrentSource.getHandle(), AATEnum.CMD_DELETE_COMPLETE_LIST, mListId);
        	}
		}
	}
	
	/**
	 * Set filter, current view shows all entries (or only entries with supported add, if we have add mode)
	 * 
	 * @param pHandle Handle we want to show entries for
	 */
    public void setFilter(short pHandle) {
		// A non-zero filter first asks for the filtered row count, and the answer arrives in
		// setRowCountFilteredForHandle. Filter 0 asks for the plain active list again.
		if (mCurrentFilter != pHandle) {
			mCurrentFilter = pHandle;
			if (pHandle != 0) {
				getRowCountFilteredForHandle(pHandle);
			} else {
				getActiveList();
			}
		}
	}

    public short getCurrentFilter() {
        return mCurrentFilter;
    }

    @Override
	public boolean getRowsFilteredForHandle(short pHandle) {
		if (mFilterForHandleSupported) {
			// Returns true only when the send returned 0, and loadNextRows stores the result as
			// mGetRowsActive.
			return mMiddleware.getTunnelMain().sendGetRowsFilteredForHandle(mCurrentSource.getHandle(), mListId, mCurrentFromRow, mCurrentToRow, pHandle) == 0 ? true : false;
		}
		return false;
	}

	@Override
	public void selectAndEnterRowFilteredForHandle(short pHandle, long pRowId) {
		if (mFilterForHandleSupported) {
			mMiddleware.getTunnelMain().sendSelectAndEnterRowFilteredForHandle(mCurrentSource.getHandle(), mListId, pHandle, pRowId);
		}
	}

	@Override
	public void getRowCountFilteredForHandle(short pHandle) {
		if (mFilterForHandleSupported) {
			mMiddleware.getTunnelMain().sendCommandWithU16(mCurrentSource.getHandle(), AATEnum.CMD_GET_ROW_COUNT_FILTERED_FOR_HANDLE, pHandle);
		}
	}

	@Override
	public void searchList(String pText) {
		searchListExtended(pText, false, 1);
	}

    @Override
	public void searchListExtended(String pText, boolean pCaseSensitive, int pSearchType) {
        mMiddleware.sendUserActivityInfo();
		mSearchText = pText;
		mSearchCaseSensitive = pCaseSensitive;
		mSearchType = pSearchType;
		mSearchActive = true;
		mLastSearchedRow = 0;

		continueSearch();
		// Only one timer exists at a time. While a search runs it reports user activity every
		// SEARCH_ACTIVITY_PERIOD ms, and it cancels itself on the first tick after the search
		// ends.
		synchronized (this) {
		if (mSearchActivityTimer == null) {
        	mSearchActivityTimer = new Timer();
        	TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					synchronized (AAMBrowse.this) {
					if (mSearchActive) {
                        mMiddleware.sendUserActivityInfo();
					} else {
						mSearchActivityTimer.cancel();
						mSearchActivityTimer = null;
					}
					}
				}
			};
        	mSearchActivityTimer.schedule(task, SEARCH_ACTIVITY_PERIOD, SEARCH_ACTIVITY_PERIOD);
		}
		}
	}

	@Override
	public void stopSearch() {
		if (!mSearchActive) return;
		
		mSearchActive = false;
		// Only net API sources get a cancel for the pending search command.
		if (mCurrentSource.getSourceType() == 1) {
			mMiddleware.getNetAPIMain().cancelCommand(70012);
		}
	}

	@Override
	public void continueSearch() {
		if (!mSearchActive) return;
		
		// The first call asks for rows 1 to 21, clipped at the list total. searchReply later
		// overwrites mLastSearchedRow with the row the source actually reached.
		int fromRow = mLastSearchedRow + 1;
		int toRow = Math.min(fromRow + SEARCH_CHUNK, (int)mListTotalCount); 
		mLastSearchedRow = fromRow;
		
		// Value 1 searches through the tunnel and 2 through the net API. Any other value ends the
		// search at once.
		switch (mSearchSupported) {
		case 1:
			mMiddleware.getTunnelMain().sendSearchList(mCurrentSource.getHandle(), mListId, fromRow, toRow, mSearchText);
            break;
		case 2:
			mMiddleware.getNetAPIMain().sendSearchRows(mListId, mSearchType, mSearchCaseSensitive, fromRow, toRow, mSearchText);
			break;
		default:
			mSearchActive = false;
			break;
		}
	}
	
	@Override
    public void moveRow(int pFromRowId, int pToRowId) {
		Log.d("AAMBrowse", "moveRow Row:" + pFromRowId + " ToRow:" + pToRowId);
		
		if (mReorderListSupported && pFromRowId != pToRowId) {
        	// The playqueue is reordered locally by removing the row and adding it again. Other
        	// sources get a move command.
        	if (mCurrentSource instanceof AAMSourcePlayqueue) {
                movePlayqueueItem((AAMSourcePlayqueue)mCurrentSource, pFromRowId, pToRowId);
                mMiddleware.sendUserActivityInfo();
        	} else {
        		mMiddleware.getTunnelMain().sendCommandWithU16AndTwoU32(mCurrentSource.getHandle(), AATEnum.CMD_MOVE_ROW, mListId, pFromRowId, pToRowId);
        	}
		}
	}

    private void movePlayqueueItem(AAMSourcePlayqueue pPlayqueue, int pFromRowId, int pToRowId) {
    	AAMInfoSingleRow rowInfo = null;
        synchronized (mBrowseRowList) {
        	// The row is read before removeItem so its data can still be added at pToRowId.
        	if (pFromRowId-1 < mBrowseRowList.size()) rowInfo = mBrowseRowList.get(pFromRowId-1);
		}
        
        if (rowInfo != null) {
        	pPlayqueue.removeItem(pFromRowId);
        	pPlayqueue.addURIToFavourites(rowInfo.toFavouriteItem(), pToRowId);
        }
	}

	@Override
	public void selectAndPlayRow(int pRowId) {
		if (mSelectAndPlayRowSupported) {
			mMiddleware.getTunnelMain().sendCommandWithU16AndU32(mCurrentSource.getHandle(), AATEnum.CMD_SELECT_AND_PLAY_ROW, mListId, pRowId);
		}
	}

	/**
	 * Activate the lis, which is currently selected in source
	 */
    protected void getActiveList() {
		switch (mCurrentSource.getSourceType()) {
		case 2:
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_GET_ACTIVE_LIST);
			break;
		case 1:
			mMiddleware.getNetAPIMain().sendCommandWithoutParams(70007);
			break;

		}
	}

	/**
	 * Load rows to buffer window up to current from/to window
	 */
	protected synchronized void loadNextRows() {
		// Only one get-rows request is kept outstanding. mGetRowsActive becomes true only when the
		// send returned 0, so a failed send leaves loading free to try again on the next trigger.
		// The chain continues from addRowData, which clears the flag and calls back here.
		if (findNextRowsForLoad() && !mBlockRowsLoad && !mGetRowsActive) {
			if (mCurrentFilter == 0) {
				mGetRowsActive =doLoadNextRows();
			} else {
				mGetRowsActive = getRowsFilteredForHandle(mCurrentFilter);		
			}
		}
	}

	protected boolean doLoadNextRows() {
        int netAPIError = 0;
        int tunnelError = 0;
        switch (mCurrentSource.getSourceType()) {
        case 2:
            tunnelError = mMiddleware.getTunnelMain().sendCommandWithU16AndTwoU32(mCurrentSource.getHandle(), AATEnum.CMD_GET_ROWS, mListId, mCurrentFromRow, mCurrentToRow);
            break;
        case 1:
            netAPIError = mMiddleware.getNetAPIMain().sendGetRows(mListId, mCurrentFromRow, mCurrentToRow);
            break;

        }
        return tunnelError == 0 && netAPIError == 0 ? true : false;
    }

	/**
	 * Calculate next from/to window, based on actually buffered rows, and needed rows (mNeedFrom/ToRow)
	 * Internally stores from/to row in mCurrentFromRow / mCurrentToRow
	 * 
	 * @return true, if further from/to row are returned
	 */
	private boolean findNextRowsForLoad() {
		synchronized (mBrowseRowList) {
			mCurrentFromRow = findFromRowForLoad();
			mCurrentToRow = findToRowForLoad(mCurrentFromRow);
			
			Log.d("AAM", "FromRow: " + mCurrentFromRow + " ToRow: " + mCurrentToRow);
			
			// A 0 from either search means nothing in reach is missing. mAllRowsAvailable then
			// stays true until needRows or resetList starts loading again.
			if (mCurrentFromRow == 0 || mCurrentToRow == 0) {
				mAllRowsAvailable = true;
			}
		}
		
		return mAllRowsAvailable ? false : true;
	}
	
	/**
	 * Prefers the first unloaded row inside the needed window. Only when that window is complete
	 * does it look up to ROWS_WINDOW_SIZE rows before and after it. For example, need 200..215 in
	 * a 1000-row list searches 100..315. While the window is still 0..0 this starts at row 1.
	 */
	private int findFromRowForLoad() {
		int fromRow = findFirstRowForLoad(mNeedFromRow, mNeedToRow);
		if (fromRow == 0) {
			fromRow =  mNeedFromRow - ROWS_WINDOW_SIZE;
			fromRow = fromRow < 1 ? 1 : fromRow;

			int toRow = mNeedToRow + ROWS_WINDOW_SIZE;
			toRow = toRow >= mBrowseRowList.size() ? mBrowseRowList.size() : toRow;

			fromRow = findFirstRowForLoad(fromRow, toRow);
		}
		return fromRow;
	}
	
	/**
	 * Returns the last row of the next request, or 0 when pFromRow is 0. A request never spans
	 * more than GET_ROWS_MAX rows and stops before the first row already loaded. For example, from
	 * row 20 with need-to row 40 the cap is 35, and it ends at 27 if row 28 is present.
	 */
	private int findToRowForLoad(int pFromRow) {
		int toRow = 0;
		
		if (pFromRow != 0) {
			// When the start lies inside the needed window the request ends at mNeedToRow. When it
			// lies past the window, in the prefetch area, it may run to the list end.
			int lastRow = pFromRow <= mNeedToRow ? mNeedToRow : mBrowseRowList.size();
			lastRow = lastRow-pFromRow >= GET_ROWS_MAX ? pFromRow + GET_ROWS_MAX - 1 : lastRow;

			// extend the window over consecutive rows which are not loaded yet
			for (int i = pFromRow -1; i < lastRow && mBrowseRowList.get(i) == null; i++) {
				toRow = i+1;
			}
		}
		
		return toRow;
	}
	
	/**
	 * Row numbers are 1-based. Returns the first null slot in pFrom..pTo, or 0 when pFrom is 0,
	 * when pTo exceeds the list size, or when every row there is loaded.
	 */
	private int findFirstRowForLoad(int pFrom, int pTo) {
		if (pFrom != 0 && pTo <= mBrowseRowList.size()) {
			for (int i = pFrom -1 ; i < pTo ; i++) {
				if (mBrowseRowList.get(i) == null) {
					return i + 1;
				}
			}
		}
		return 0;
	}

    /**
     * Reuses the current list id, depth and title with the filtered count, so setActiveListInfo
     * resizes the buffer to the filtered rows.
     */
    public void setRowCountFilteredForHandle(long pRowCount) {
    	AAMActiveListInfo activeList = new AAMActiveListInfo(); 
    	activeList.setListId(mListId);
    	activeList.setTotalCount(pRowCount);
    	activeList.setBrowseDepth(mBrowseDepth);
    	activeList.setTitle(mListTitle);
    	
    	setActiveListInfo(activeList);
    }
    
    public void setBlockRowsLoad(boolean pBlock) {
    	mBlockRowsLoad =pBlock;
    	if (!mBlockRowsLoad && !mAllRowsAvailable) {
    		loadNextRows();
    	}
    }
    
    @Override
    public void addCompleteList(List<AAMInfoSingleRow> pList, short pHandle) {
        addCompleteListAtPosition(pList, pHandle, 0);
    }
    
    @Override
    public void addCompleteListAtPosition(List<AAMInfoSingleRow> pList, short pHandle, int pAddPosition) {
        mAddAllToHandle = pHandle;
        mAddAllAddedItems = 0;
        // Starts at 1 because 0 marks that no add-all run is active.
        mAddAllCurrentRow = 1;
        mAddAllCurrentPosition = pAddPosition;
        mAddAllRowList = pList;
        // Sources with capability id 6 use the smaller ADD_ALL_CHUNK_AIRABLE.
        mAddAllChunkSize = isCurrentSourceAirable() ? ADD_ALL_CHUNK_AIRABLE : ADD_ALL_CHUNK;
        doAddAllNextChunk();
    }

    private boolean isCurrentSourceAirable() {
    	if (mCurrentSource == null) return false;
    	return mCurrentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE;
    }

    private void doAddAllNextChunk() {
        Log.d("AAMBrowse", "doAddAllNextChunk");
        Log.d("AAMBrowse", "AddAllCurrentRow " + mAddAllCurrentRow);
        
        AAMSource source = mMiddleware.getSources().getSourceForHandle(mAddAllToHandle);
        // Add-all chunks are sent only when the target handle belongs to the playqueue source.
        if (source instanceof AAMSourcePlayqueue) {
        	AAMSourcePlayqueue pq = (AAMSourcePlayqueue) source;
            int aRowId = 0;
            if (mAddAllRowList == null) {
            	aRowId = mAddAllCurrentRow;
            } else {
            	// With a passed list mAddAllCurrentRow is a 1-based index into that list.
            	// Otherwise it is the row number itself.
            	aRowId = mAddAllRowList.get(mAddAllCurrentRow-1).getRowNumber();
            }
            mAddAllCount = calculateCurrentAddAllCount();
            Log.d("AAMBrowse", "addCount " + mAddAllCount);
            pq.addListItemToFavourites(mListId, aRowId, mAddAllCount, mAddAllCurrentPosition);

        }
    }
    
    /**
	 * Calculates the number of items for the next add chunk
	 * With a passed list, only consecutive row numbers are taken into one chunk
	 */
	private int calculateCurrentAddAllCount() {
		// With a passed list a chunk covers only consecutive row numbers, so rows 4, 5, 6, 9 give
		// a chunk of 3. Without a list it is the remaining rows capped by the chunk size, so 80
		// rows from row 71 with size 35 give 10.
		int addCount = 1;
		if (mAddAllRowList != null) {
            for (int i = mAddAllCurrentRow; i < mAddAllRowList.size() && (mAddAllRowList.get(i).getRowNumber() - mAddAllRowList.get(i-1).getRowNumber() == 1)
                    && addCount < mAddAllChunkSize; ++addCount, ++i);
        } else {
            int addChunk = (int)mListTotalCount - (mAddAllCurrentRow) + 1; 
            addCount = Math.min(mAddAllChunkSize, addChunk);
        }
		return addCount;
	}

	/**
	 * This is the callback to add complete list to playqueue
     * It will add items chunk by chunk
	 * 
	 * @param pAddedItemsCount
	 */
	protected void addCompleteListInfo(int pAddedItemsCount, boolean pIsFull, boolean pIsNotPlayableItems, boolean pIsTechnicalError) {
        // mAddAllCurrentRow is 0 whenever no add-all run is in progress, so replies arriving then
        // are ignored.
        if (mAddAllCurrentRow == 0) return;
        
        Log.d("AAMMain", "aAddedItemsCount: " + pAddedItemsCount);
        mAddAllAddedItems += pAddedItemsCount;
        // Row progress advances by the number requested, while the insert position advances by the
        // number actually added. Position 0 means no position was given and stays 0.
        mAddAllCurrentRow += mAddAllCount;
        if (mAddAllCurrentPosition != 0) mAddAllCurrentPosition += pAddedItemsCount;
        
        long totalCount = mAddAllRowList == null ? mListTotalCount : mAddAllRowList.size(); 
        
        // The run ends when the playqueue is full, on a technical error, or after the last row.
        // Otherwise the next chunk is sent.
        if (pIsFull || pIsTechnicalError || mAddAllCurrentRow > totalCount) {
        	notifyPlayqueueItemsAdded(mAddAllAddedItems, pIsFull, pIsNotPlayableItems, pIsTechnicalError);
        } else {
        	doAddAllNextChunk();
        }
	}
	
	protected void addCompleteListError(int pErrorCode) {
		// Error code 5 is reported as a full playqueue. Any error ends the run with the count
		// added so far.
		boolean isFull = pErrorCode == 5;
		notifyPlayqueueItemsAdded(mAddAllAddedItems, isFull, false, true);
	}
	
	public void notifyPlayqueueItemsAdded(int pAddedItemsCount, boolean pIsFull, boolean pIsNotPlayableItems, boolean pIsTechnicalError) {
		// Ends the run so that later addCompleteListInfo calls are ignored.
		mAddAllCurrentRow = 0;
		Intent intent = new Intent();
        intent.putExtra("AddedItemsCount", pAddedItemsCount);
		intent.putExtra("Full", pIsFull);
		intent.putExtra("NonPlayableItems", pIsNotPlayableItems);
		intent.putExtra("InternalError", pIsTechnicalError);
		mMiddleware.getNotification().send("PlayqueueItemsAdded", intent);
	}

	@Override
	public void next() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void play() {
	}

	@Override
	public void previous() {
	}

	@Override
	public void stop() {
	}
	
	public void invokeItemAction(int pItemNumber, String pUrl) {
		Log.d("AAMBrowse", "invokeItemAction: " + pItemNumber);
		Log.d("AAMBrowse", "actionId: " + pUrl);
		mMiddleware.getNetAPIMain().sendInvokeItemAction(mListId, pItemNumber, pUrl);
	}

	/**
	 * Rebuilds empty slots from the current hint and count. browseParent then yields the parent's
	 * active list info, which setActiveListInfo answers by entering the selected row again.
	 */
	public void reloadActiveList() {
        mBrowseSelectionHint = true;
        resetList(mSelectionHint, mListTotalCount);
        browseParent();
	}

    public AAMRowMetadataInfo getListMetadata() {
        return mListMetadata;
    }

}
