/*
 * Drives a browse list screen: it mirrors the middleware's browse object into a BrowseScreen view,
 * requests rows and album art for the visible range, and turns menu actions into middleware calls
 * that add to, play from or clear the play queue. start registers two notification receivers.
 * Their callbacks, along with connection and busy changes, lead to updateBrowseList, which picks
 * one view state from the connection, the host state and the browse data validity. Album art comes
 * from BrowseAlbumArtLoader, gets an overlay drawn on it in a background task and is pushed to the
 * view by row number. Add-at-position actions run in two steps: browseAddAtPosition stores the
 * row, handle and mode in fields and opens a row selection screen, and handleActivityResult
 * finishes the add once a position is chosen.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import com.mellelin.emas.R;
import com.mellelin.emas.util.BrowseAlbumArtLoader;
import com.mellelin.emas.view.BrowseScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.AAMBrowse;
import com.mellelin.emaslib.middleware.AAMBrowseFilterInfo;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMRowMetadataInfo;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;
import com.mellelin.emaslib.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseController extends BaseController {

	/**
	 * Size in dp of the album art box. The constructor converts it to pixels for the loader and
	 * for putOverlay.
	 */
	private static final float TARGET_WIDTH_DP = 46;
	private static final float TARGET_HEIGHT_DP = 42;
	private static final int AIRABLE_ALBUMART_LOADER_POOL_SIZE = 5;

	/**
	 * How long, in milliseconds, mDisableScrollToSelection stays set after a delete or move.
	 */
	public static final int DISABLE_SCROLL_TO_SELECTION_PERIOD = 2000; // ms

	protected AAMBrowse mBrowse;
	protected BrowseScreen mView;
	/**
	 * Last zero-based scroll window seen by listScrolled. handleDataValidAll uses it to request
	 * the same rows again after a refresh.
	 */
	int mFirstVisibleItem;
	int mVisibleItemCount;
	/**
	 * Browse data validity recorded after each dispatch in updateBrowseList.
	 */
	int mPrevDataState;
	/**
	 * List id whose images are shown. When the browse object reports a different id, the images
	 * are cleared and the loader is reset.
	 */
	int mCurrentListId;

	float mTargetWidth;
	float mTargetHeight;
	BrowseAlbumArtLoader mAlbumArtLoader;
	Bitmap mBrowsableOveraly;
	Bitmap mPlayableOverlay;

	/**
	 * Add-at-position request saved by browseAddAtPosition until the selection screen returns its
	 * result.
	 */
	short mAddAtPositionHandle;
	int mAddAtPositionRow;
	AddAtPositionMode mAddAtPositionMode;
	/**
	 * When false, each full refresh scrolls to the middleware's selection hint. listScrolled sets
	 * it once the user moves the list.
	 */
	protected boolean mScrolledByUser;
	/**
	 * While true, handleDataValidTitleCount keeps mScrolledByUser, so a delete or move does not
	 * jump the list back to the selection.
	 */
	protected boolean mDisableScrollToSelection;

	BrowseChangeReceiver mBrowseChangeReceiver = new BrowseChangeReceiver();
	BrowsePathChangeReceiver mBrowsePathChangeReceiver = new BrowsePathChangeReceiver();

	public BrowseController(BrowseScreen view) {
		super();
		mView = view;
		mBrowse = mMiddleware.getBrowse();
		mBrowse.setRequestRemovableMediaStatus(true);

		final Resources res = mView.getResources();
		// Converts the dp constants to pixels for this display. On a density of 2 the box becomes
		// 92 by 84 pixels.
		mTargetWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				TARGET_WIDTH_DP, res.getDisplayMetrics());
		mTargetHeight = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TARGET_HEIGHT_DP,
						res.getDisplayMetrics());
		mAlbumArtLoader = new BrowseAlbumArtLoader(mMiddleware,
				new BrowseAlbumArtLoader.BrowseAlbumArtLoaderListener() {
					@Override
					public void onAlbumArtReady(int row, Bitmap albumart) {
						// The loader reports only a row number. The row is looked up again, and
						// the image is dropped if that row is no longer in the browse data.
						AAMInfoSingleRow rowInfo = mBrowse.getBrowseRow(row);
						if (rowInfo != null) {
							handleAlbumArtReady(rowInfo, albumart);
						}
					}
				}, mTargetWidth, mTargetHeight);
		mBrowsableOveraly = BitmapFactory.decodeResource(res,
				R.drawable.ic_browse_browsable_overlay);
		mPlayableOverlay = BitmapFactory.decodeResource(res,
				R.drawable.ic_browse_playable_overlay);
	}

	@Override
	public void start() {
		super.start();
		// Receivers are registered before the first update so a change that arrives right after
		// start is not missed. The direct call then draws the current state without waiting for a
		// notification.
		mMiddleware.getNotification().receive(mBrowseChangeReceiver,
				"DataBrowseChanged");
		mMiddleware.getNotification().receive(mBrowsePathChangeReceiver,
				"CurrentBrowsePath");
		updateBrowseList();
	}

	@Override
	public void stop() {
		// Hides the progress indicator before the receivers are removed, because no later update
		// would hide it.
		mView.setProgressIndicator(false);
		super.stop();
		mMiddleware.getNotification().cancelReceive(mBrowseChangeReceiver);
		mMiddleware.getNotification().cancelReceive(mBrowsePathChangeReceiver);
	}

	@Override
	protected Activity getActivity() {
		if (mView != null) {
			return mView.getActivity();
		} else {
			return null;
		}
	}

	public void selectRow(AAMInfoSingleRow row) {
		if (row == null) {
			return;
		}

		// Rows with aiab type 1 that are not playable show a message instead of being selected.
		// Rows flagged noselect are ignored silently.
		if (row.getAiabType() == 1 && !row.isPlayable()) {
			mView.showTrackNotAvailableMessage();
		} else if (!row.isNoselect()) {
			mBrowse.selectRow(row.getRowNumber());
		}
	}

	public void browseParent() {
		mBrowse.browseParent();
	}

	public void listScrolled(int firstVisibleItem, int visibleItemCount) {
		// Ignores scroll events until the data validity is 1, and ignores repeats of the same
		// window, so each distinct window triggers one row request.
		if (mBrowse.getBrowseDataValid() != 1
				|| (firstVisibleItem == mFirstVisibleItem && visibleItemCount == mVisibleItemCount)) {
			return;
		}

		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mMiddleware.sendUserActivityInfoIfMaster();
		// The view gives a zero-based first index, while the middleware numbers rows from 1. First
		// item 0 with 10 visible requests rows 1 to 10.
		mBrowse.needRows(firstVisibleItem + 1, firstVisibleItem
				+ visibleItemCount);
		mAlbumArtLoader.needRows(firstVisibleItem + 1, firstVisibleItem
				+ visibleItemCount);
		mScrolledByUser = true;
	}

	protected void updateBrowseList() {
		// The fragment may be detached or on its way out when a notification arrives. Touching the
		// view then would fail, so the update is skipped.
		if (mView.isDetached() || mView.isRemoving()
				|| mView.getActivity() == null) {
			return;
		}
		mView.updateMenu();
		int connectionState = mMiddleware.getDeviceConnection()
				.getConnectionState();
		// Checks run in this order, so a lost connection masks a non-master connection, which
		// masks standby and settings. Only in the last branch does the browse data validity
		// matter.
		if (!mMiddleware.getDeviceConnection().isConnected()) {
			handleNotConnected(R.string.not_connected);
		} else if (connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_NON_MASTER) {
			handleNotConnected(R.string.state_connected_not_master);
		} else if (mMiddleware.getCurrentState() == AAMEnum.STATE_STANDBY) {
			handleNotConnected(getStandbyIndicator(mView.getActivity()));
		} else if (mMiddleware.getCurrentState() == AAMEnum.STATE_SETTINGS) {
			handleHostInLocalSettings();
		} else {
			// Each validity value maps to exactly one view state. A value not listed leaves the
			// view unchanged, but it is still recorded below.
			switch (mBrowse.getBrowseDataValid()) {
			case 0:
				handleDataInvalid();
				break;
			case 3:
				handleDataInvalidSource();
				break;
			case 4:
				handleDataValidSource();
				break;
			case 2:
				handleDataValidTitleCount();
				break;
			case 1:
				handleDataValidAll();
				break;
			}

			mPrevDataState = mBrowse.getBrowseDataValid();
		}
	}

	/**
	 * Resolves the string resource and delegates to the String overload, which clears the list and
	 * shows the text as the empty message.
	 */
	protected void handleNotConnected(int res_id) {
		handleNotConnected(mView.getResources().getString(res_id));
	}

	protected void handleNotConnected(String name) {
		mView.setBackButton(false);
		mView.setTitle("");
		mView.setProgressIndicator(false);
		mView.showBrowseProgress(false);
		mView.setEmptyText(name);
		mView.clearBrowseList();
	}

	protected void handleHostInLocalSettings() {
		mView.setBackButton(false);
		mView.setTitle("");
		mView.setProgressIndicator(false);
		mView.showBrowseProgress(false);
		mView.setEmptyText(R.string.host_in_local_settings1,
				R.string.host_in_local_settings2);
		mView.clearBrowseList();
	}

	/**
	 * Validity 0 shows a busy list: progress is visible, the title is blank and there are no rows.
	 */
	protected void handleDataInvalid() {
		mView.setBackButton(false);
		mView.setTitle("");
		mView.setProgressIndicator(true);
		mView.showBrowseProgress(true);
		mView.setEmptyText("");
		mView.clearBrowseList();
	}

	protected void handleDataInvalidSource() {
		mView.setBackButton(false);
		mView.setTitle("");
		mView.setProgressIndicator(false);
		mView.showBrowseProgress(false);
		mView.setEmptyText(R.string.not_browsable1, R.string.not_browsable2);
		mView.clearBrowseList();
	}

	/**
	 * A newly valid source resets scrolling, the scroll lock and reorder mode, so the next full
	 * list starts at its selection hint.
	 */
	protected void handleDataValidSource() {
		mView.setBackButton(false);
		mView.setTitle(mBrowse.getCurrentSource().getCustomName());
		mView.setProgressIndicator(true);
		mView.showBrowseProgress(true);
		mView.setEmptyText("");
		mView.clearBrowseList();
		mScrolledByUser = false;
		mDisableScrollToSelection = false;
		mView.setReorderMode(false);
	}

	/**
	 * Validity 2 means only the title and total count are known. A count of 0 shows an empty
	 * message chosen by getEmptyListText. Otherwise progress stays on until the rows arrive.
	 */
	protected void handleDataValidTitleCount() {
		showListTitle();
		if (!mDisableScrollToSelection) {
			/* reset scroll */
			mScrolledByUser = false;
		}
		// Cancels any drag in progress, because the rows under it are about to be replaced.
		mView.cancelDrag();

		if (mBrowse.getListTotalCount() == 0) {
			mView.setBackButton(true);
			mView.setProgressIndicator(false);
			mView.showBrowseProgress(false);
			mView.setEmptyText(getEmptyListText(), 0);
			mView.clearBrowseList();
		} else {
			mView.setProgressIndicator(true);
			mView.showBrowseProgress(true);
			mView.setBackButton(false);
		}
	}

	/**
	 * Only sources that report removable media support get a status-specific text. Status values 1
	 * to 5 each map to one string, and any other value falls back to browse_empty.
	 */
	protected int getEmptyListText() {
		AAMSource source = mBrowse.getCurrentSource();
		if (source != null && source.isRemovableMediaSupported()) {
			int removableMediaStatus = source.getRemovableMediaStatusValue();
			if (removableMediaStatus == 1) {
				return R.string.cd_removable_media_status_open;
			} else if (removableMediaStatus == 2) {
				return R.string.cd_removable_media_status_closed;
			} else if (removableMediaStatus == 3) {
				return R.string.cd_removable_media_status_available;
			} else if (removableMediaStatus == 4) {
				return R.string.cd_removable_media_status_reading;
			} else if (removableMediaStatus == 5) {
				return R.string.cd_removable_media_status_read_error;
			}
		}

		return R.string.browse_empty;
	}

	protected void handleDataValidAll() {
		mView.setBackButton(true);
		showListTitle();
		// Progress stays visible while the middleware is busy or while some rows are still
		// missing.
		mView.setProgressIndicator(mMiddleware.isBusy() ? true : !mBrowse
				.isAllRowsAvailable());
		mView.showBrowseProgress(false);
		mView.updateBrowseList(mBrowse.getBrowseRowArray());

		// Clearing images and resetting the loader only on a list id change keeps art that is
		// already loaded while rows of the same list update.
		if (mCurrentListId != mBrowse.getListId()) {
			mCurrentListId = mBrowse.getListId();
			mView.clearBrowseListImages();
			mAlbumArtLoader.reset(getPoolSizeForAlbumArtLoader());
		}
		// The loader gets the current row array on every refresh, tagged with the list id, so it
		// can match art requests to this list.
		mAlbumArtLoader.setRowArray(mCurrentListId,
				mBrowse.getBrowseRowArray());

		if (!mScrolledByUser) {
			// With a selection hint of 5 the view scrolls to zero-based position 4.
			int offset = (int) mBrowse.getSelectionHint() - 1; // starts at 1
			mView.scrollListToSelection(offset);
		} else {
			// After the user has scrolled, the saved window is requested again, because a refresh
			// may have dropped rows the user is looking at.
			mBrowse.needRows(mFirstVisibleItem + 1, mFirstVisibleItem
					+ mVisibleItemCount);
			mAlbumArtLoader.needRows(mFirstVisibleItem + 1, mFirstVisibleItem
					+ mVisibleItemCount);
		}
	}

	private int getPoolSizeForAlbumArtLoader() {
		AAMSource source = mBrowse.getCurrentSource();
		// Sources with capability CAP_ID_SRC_AIRABLE get a pool of 5. Every other source gets 2.
		if (source != null
				&& source.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE) {
			return AIRABLE_ALBUMART_LOADER_POOL_SIZE;
		}
		return 2;
	}

	private void showListTitle() {
		AAMSource source = mBrowse.getCurrentSource();
		if (isRootNetAPISourceFolder(source)) {
			// For the root folder of a net API source the source name is
			// used instead of the list title.
			mView.setTitle(source.getCustomName());
		} else {
			mView.setTitle(mBrowse.getListTitle());
		}
	}

	/**
	 * True for a source of type 1 at depth 0. At depth 1 it is true only when the source is not
	 * UPnP, so a UPnP folder one level down keeps its own list title.
	 */
	private boolean isRootNetAPISourceFolder(AAMSource source) {
		return source != null
				&& source.getSourceType() == 1
				&& (mBrowse.getBrowseDepth() == 0 || (mBrowse.getBrowseDepth() == 1 && source
						.getCapabilityId() != AATEnum.CAP_ID_SRC_UPNP));
	}

	@Override
	protected void handleConnectionChanged(int connectionState) {
		super.handleConnectionChanged(connectionState);
		updateBrowseList();
	}

	@Override
	protected void handleBusy(boolean busy) {
		// The busy flag changes the progress indicator and menu state, so the whole view is
		// refreshed.
		updateBrowseList();
	}

	public boolean isBrowseAddToPlayqueueSupported() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		AAMSource currentSource = mBrowse.getCurrentSource();
		if (queue == null || currentSource == null) {
			return false;
		}

		return queue.isBrowseAddSupportedForHandle(currentSource.getHandle());
	}

	public boolean isBrowseAddToPlayqueueAtPositionSupported() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		AAMSource currentSource = mBrowse.getCurrentSource();
		// Inserting at a position needs an existing entry to insert next to, so an empty queue
		// returns false.
		if (currentSource == null || queue == null || queue.getItemCount() <= 0) {
			return false;
		}

		return queue.isBrowseAddAtPositionSupportedForHandle(currentSource
				.getHandle());
	}

	public List<AAMInfoSingleRow> getPlayableRows() {
		List<AAMInfoSingleRow> playableRowsList = new ArrayList<AAMInfoSingleRow>();
		List<AAMInfoSingleRow> rowList = mBrowse.getBrowseRowArray();
		// Row slots can be null for rows that are not loaded yet, so those are skipped. The count
		// therefore covers only loaded playable rows.
		for (AAMInfoSingleRow row : rowList) {
			if (row != null && row.isPlayable()) {
				playableRowsList.add(row);
			}
		}
		return playableRowsList;
	}

	public List<AAMSource> getBrowseAddSources() {
		return getBrowseAddSourcesByCapId(291);
	}

	public List<AAMSource> getBrowseAddAtPositionSources() {
		return getBrowseAddSourcesByCapId(298);
	}

	/**
	 * Collects sources that offer the given capability id, except playlist sources, and that
	 * accept additions from the current source's handle. With no current source the list is empty.
	 */
	private List<AAMSource> getBrowseAddSourcesByCapId(int capId) {
		AAMSource currentSource = mBrowse.getCurrentSource();
		if (currentSource == null) {
			return new ArrayList<AAMSource>();
		}

		List<AAMSource> allSources = mMiddleware.getSources()
				.getSourcesByExtension(capId);
		List<AAMSource> browseAddSources = new ArrayList<AAMSource>();

		for (AAMSource source : allSources) {
			if (source.getCapabilityId() != AATEnum.CAP_ID_SRC_PLAYLIST
					&& source.isBrowseAddSupportedForHandle(currentSource
							.getHandle())) {
				browseAddSources.add(source);
			}
		}

		return browseAddSources;
	}

	public boolean isDeleteSupported() {
		return mBrowse.isDeleteItemSupported();
	}

	public boolean isRenameSupported() {
		return mBrowse.isRenameItemSupported();
	}

	public boolean isFilterSupported() {
		if (mMiddleware.isBusy() || !isBrowseDataValid()) {
			return false;
		}
		return mBrowse.isFilterForHandleSupported();
	}

	/**
	 * Besides a fully valid list (validity 1), an empty list reported with validity 2 counts as
	 * valid, because handleDataValidTitleCount treats that case as a finished list.
	 */
	private boolean isBrowseDataValid() {
		return mBrowse.getBrowseDataValid() == 1
				|| (mBrowse.getBrowseDataValid() == 2 && mBrowse
						.getListTotalCount() == 0);
	}

	public boolean isSearchSupported() {
		if (mMiddleware.isBusy()
				|| mBrowse.getBrowseDataValid() != 1
				|| mBrowse.getBrowseRowCount() == 0) {
			return false;
		}

		// Search support values 1 and 2 both allow search. isSearchExtended checks for 2 alone.
		int searchSupport = mBrowse.getSearchSupported();
		return searchSupport == 1
				|| searchSupport == 2;
	}

	public boolean isClearListSupported() {
		return mBrowse.isClearListSupported();
	}

	public boolean isReorderListSupported() {
		if ((mMiddleware.isBusy())
				|| mBrowse.getBrowseDataValid() != 1) {
			return false;
		}
		return mBrowse.isReorderListSupported();
	}

	public boolean isSelectAndPlayRowSupported() {
		return mBrowse.isSelectAndPlayRowSupported();
	}

	public void browseAdd(int row, short handle) {
		mBrowse.addListItem(row, handle);
	}

	public void browseAddAtPosition(int row, short handle, int position) {
		mBrowse.addListItem(row, handle, position);
	}

	public void deleteItem(int row) {
		mBrowse.deleteListItem(row);
		disableScrollToSelection(DISABLE_SCROLL_TO_SELECTION_PERIOD);
	}

	/**
	 * The flag is cleared on the Timer's own thread after the given number of ms. Each call starts
	 * a new Timer, so overlapping calls each clear the flag when they finish.
	 */
	protected void disableScrollToSelection(int duration) {
		mDisableScrollToSelection = true;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				mDisableScrollToSelection = false;
			}
		}, duration);
	}

	public boolean isScrollToSelectionDisabled() {
		return mDisableScrollToSelection;
	}

	public void deleteAll() {
		// A play queue is cleared through playqueueClear, which asks about saving first. Other
		// sources delete their list directly.
		if (mBrowse.getCurrentSource() instanceof AAMSourcePlayqueue) {
			playqueueClear();
		} else {
			mBrowse.deleteCompleteList();
		}
	}

	public void renameItem(int rowNumber, String name) {
		mBrowse.setNewListItemText(rowNumber, name);
	}

	public void browseAddAtPosition(int row, short handle) {
		browseAddAtPosition(row, handle, AddAtPositionMode.ADD);
	}

	/**
	 * Stores the request in fields, because the chosen position arrives later in
	 * handleAddAtPosiotnResult. It then puts the middleware's browsing into background mode 1 and
	 * switches browsing to the target source, so the selection screen lists the target's rows.
	 */
	public void browseAddAtPosition(int row, short handle,
			AddAtPositionMode mode) {
		mAddAtPositionRow = row;
		mAddAtPositionHandle = handle;
		mAddAtPositionMode = mode;

		mMiddleware.activateBrowseBackground(1);
		AAMSource source = mMiddleware.getSources().getSourceForHandle(handle);
		if (source != null) {
			mMiddleware.getBrowse().setCurrentSource(source);
		}

		mView.showSelectRowScreen();
	}

	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1 is handled. Results for any other code are ignored.
		switch (requestCode) {
		case 1:
			handleAddAtPosiotnResult(resultCode, data);
			break;
		}
	}

	private void handleAddAtPosiotnResult(int resultCode, Intent data) {
		// Browsing is switched back with mode 2, and mBrowse is re-read, before the result is
		// checked. This restores the browse state even when the user cancels.
		mMiddleware.activateBrowseBackground(2);
		mBrowse = mMiddleware.getBrowse();
		updateBrowseList();

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Position 0, the default when the extra is missing, means no row was chosen, so nothing
		// is added.
		int position = data.getIntExtra("position", 0);
		if (position == 0) {
			return;
		}

		switch (mAddAtPositionMode) {
		case ADD:
			handleAddAtPosiotnModeAdd(position);
			break;
		case ADD_PLAYLIST_ALL:
			handleAddAtPosiotnModeAddPlayqueueAll(position);
			break;
		case ADD_PLAYLIST_AND_PLAY:
			handleAddAtPosiotnModeAddPlayqueueAndPlay(position);
			break;
		case ADD_PLAYLIST_ALL_AND_PLAY:
			handleAddAtPosiotnModeAddPlayqueueAllAndPlay(position);
			break;
		default:
			return;
		}
	}

	private void handleAddAtPosiotnModeAdd(int position) {
		// Row 0 marks a request with no single row, so no item is added.
		if (mAddAtPositionRow != 0) {
			mBrowse.addListItem(mAddAtPositionRow, mAddAtPositionHandle,
					position);
		}
	}

	private void handleAddAtPosiotnModeAddPlayqueueAll(int position) {
		BrowseAddAllController controller = mView.getAddAllController();
		// The "all" modes hand off to BrowseAddAllController, which inserts starting at the chosen
		// position. With the play variant it also plays that position.
		controller.setAddToHandle(mMiddleware.getSources()
				.getPlayqueueSource().getHandle());
		controller.setAddAtRow(position);
		controller.setMode(BrowseAddAllController.AddAllMode.ADD);
		mView.switchController(controller);
	}

	private void handleAddAtPosiotnModeAddPlayqueueAndPlay(int position) {
		if (mAddAtPositionRow != 0) {
			mBrowse.addListItem(mAddAtPositionRow, mAddAtPositionHandle,
					position);
			// The new item sits at the chosen position, so that position is played. Choosing 3
			// inserts at 3 and plays 3.
			mMiddleware.getSources().getPlayqueueSource()
					.playListItem(position);
		}
	}

	private void handleAddAtPosiotnModeAddPlayqueueAllAndPlay(int position) {
		BrowseAddAllController controller = mView.getAddAllController();
		controller.setAddToHandle(mMiddleware.getSources()
				.getPlayqueueSource().getHandle());
		controller.setAddAtRow(position);
		controller.setMode(BrowseAddAllController.AddAllMode.ADD_AND_PLAY);
		controller.setPlayRow(position);
		mView.switchController(controller);
	}

	public List<AAMBrowseFilterInfo> getFilterList() {
		return mBrowse.getFilterList();
	}

	public void setFilter(short filterId) {
		mBrowse.setFilter(filterId);
	}

	public short getCurrentFilter() {
		return mBrowse.getCurrentFilter();
	}

	public void search(String searchText) {
		// Empty search text is ignored. Otherwise the arguments go to the search results screen as
		// a Bundle.
		if (searchText.length() > 0) {
			Bundle args = new Bundle();
			args.putString("search_text", searchText);
			// add identifier for AA loader
			args.putString("additional_cache_id",
					mAlbumArtLoader.getAdditionalCacheIdentifier());
			mView.showSearchResults(args);
		}
	}

	public void searchExtended(String searchText, boolean isCaseSensitive,
			int typeOfSearch) {
		if (searchText.length() > 0) {
			Bundle args = new Bundle();
			args.putString("search_text", searchText);
			args.putBoolean("case_sensitive", isCaseSensitive);
			args.putInt("search_type", typeOfSearch);
			// add identifier for AA loader
			args.putString("additional_cache_id",
					mAlbumArtLoader.getAdditionalCacheIdentifier());
			mView.showSearchResults(args);
		}
	}

	public void moveRow(int startRow, int endRow) {
		mBrowse.moveRow(startRow, endRow);
		disableScrollToSelection(DISABLE_SCROLL_TO_SELECTION_PERIOD);
	}

	protected void handleAlbumArtReady(final AAMInfoSingleRow row,
			Bitmap albumArt) {
		new AsyncTask<Bitmap, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				Bitmap image = params[0];
				if (row.isBrowsable()) {
					image = putOverlay(image, mBrowsableOveraly);
				} else if (row.isPlayable()) {
					image = putOverlay(image, mPlayableOverlay);
				}
				return image;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread, so it can update the view with the composited image.
				mView.updateBrowseListImage(row.getRowNumber(), result);
			}
		}.execute(albumArt);
	}

	private Bitmap putOverlay(Bitmap image, Bitmap overlay) {
		// The canvas is at least the target box and grows for a larger image. The image is centred
		// on it.
		final int imageWidth = Math.max(image.getWidth(), (int) mTargetWidth);
		final int imageHeight = Math
				.max(image.getHeight(), (int) mTargetHeight);
		final Bitmap bmOverlay = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);

		final int x = (imageWidth - image.getWidth()) / 2;
		final int y = (imageHeight - image.getHeight()) / 2;

		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(image, x, y, null);
		// Right-aligns the overlay to the target box centred on the canvas, at the top edge. With
		// a 60 px wide canvas, a 46 px target and a 10 px overlay, x is 60 - 10 - 7 = 43, so the
		// overlay ends at 53, the right edge of the box.
		canvas.drawBitmap(
				overlay,
				imageWidth - overlay.getWidth()
						- (imageWidth - (int) mTargetWidth) / 2, 0, null);

		return bmOverlay;
	}

	public void emptyClicked() {
		userActivity();
	}

	public boolean isShowAlbumArtAllowed(AAMInfoSingleRow row) {
		return BrowseAlbumArtLoader.isShowAlbumArtAllowed(mMiddleware, row);
	}

	public void selectAndPlayRow(int row) {
		mBrowse.selectAndPlayRow(row);
	}

	public boolean isSearchExtended() {
		return mBrowse.getSearchSupported() == 2;
	}

	public void playqueueClear() {
		// The clear runs only through the Runnable, which confirmSavePlayqueue runs after its save
		// prompt.
		mView.confirmSavePlayqueue(new Runnable() {
			@Override
			public void run() {
				mMiddleware.getSources().getPlayqueueSource().clearAll();
			}
		});
	}

	public void playqueueAdd(int selectionHint) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		// Each single-item add first checks free space, which shows an error dialog and stops the
		// add when the queue is full.
		if (checkAvailablePlayqueueSpace(queue, 1)) {
			browseAdd(selectionHint, queue.getHandle());
		}
	}

	public void playqueueAddAll() {
		BrowseAddAllController controller = mView.getAddAllController();
		controller.setAddToHandle(mMiddleware.getSources()
				.getPlayqueueSource().getHandle());
		// Add row 0 makes BrowseAddAllController add without a target position.
		controller.setAddAtRow(0);
		controller.setMode(BrowseAddAllController.AddAllMode.ADD);
		mView.switchController(controller);
	}

	public void playqueueAddAndPlay(int selectionHint) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (checkAvailablePlayqueueSpace(queue, 1)) {
			browseAdd(selectionHint, queue.getHandle());
			// Plays position itemCount + 1, read after the add request. When the queue reports 5
			// items, item 6 is played.
			queue.playListItem(queue.getItemCount() + 1);
		}
	}

	public void playqueueAddAllAndPlay() {
		BrowseAddAllController controller = mView.getAddAllController();
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		controller.setAddToHandle(queue.getHandle());
		controller.setAddAtRow(0);
		controller
				.setMode(BrowseAddAllController.AddAllMode.ADD_AND_PLAY);
		// The play row is taken before any item is added. A queue of 8 items plays item 9, the
		// first of the added rows.
		controller.setPlayRow(queue.getItemCount() + 1);
		mView.switchController(controller);
	}

	public void playqueueReplaceAddAndPlay(int selectionHint) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		// Clears the queue without the save prompt that playqueueClear shows. It then adds the row
		// and plays position 1, where the new item lands in the emptied queue.
		queue.clearAll();
		browseAdd(selectionHint, queue.getHandle());
		queue.playListItem(1);
	}

	public void playqueueReplaceAddAllAndPlay() {
		BrowseAddAllController controller = mView.getAddAllController();
		controller.setAddToHandle(mMiddleware.getSources()
				.getPlayqueueSource().getHandle());
		controller.setAddAtRow(0);
		controller
				.setMode(BrowseAddAllController.AddAllMode.REPLACE_ADD_AND_PLAY);
		controller.setPlayRow(1);
		mView.switchController(controller);
	}

	public void playqueueAddAtPosition(int selectionHint) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (checkAvailablePlayqueueSpace(queue, 1)) {
			browseAddAtPosition(selectionHint, queue.getHandle());
		}
	}

	public void playqueueAddAllAtPosition() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		// Checks space for all loaded playable rows before opening the position screen. Row 0
		// marks the request as "all".
		if (checkAvailablePlayqueueSpace(queue, getPlayableRows().size())) {
			browseAddAtPosition(0, queue.getHandle(),
					AddAtPositionMode.ADD_PLAYLIST_ALL);
		}
	}

	public void playqueueAddAtPositionAndPlay(int selectionHint) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (checkAvailablePlayqueueSpace(queue, 1)) {
			browseAddAtPosition(selectionHint, queue.getHandle(),
					AddAtPositionMode.ADD_PLAYLIST_AND_PLAY);
		}
	}

	public void playqueueAddAllAtPositionAndPlay() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (checkAvailablePlayqueueSpace(queue, getPlayableRows().size())) {
			browseAddAtPosition(0, queue.getHandle(),
					AddAtPositionMode.ADD_PLAYLIST_ALL_AND_PLAY);
		}
	}

	private boolean checkAvailablePlayqueueSpace(AAMSourcePlayqueue queue,
			int count) {
		boolean availableSpace = true;
		// Free space is the maximum minus the current count. With a maximum of 100 and 98 items, a
		// request for 3 shows the no-space error and returns false.
		int freeSpace = queue.getMaxItems() - queue.getItemCount();
		if (count > freeSpace) {
			((MainScreen) mView.getActivity()).showErrorDialog(
					R.string.playqueue_error_no_space, true);
			availableSpace = false;
		}
		return availableSpace;
	}

	public boolean isPlayedItem(AAMInfoSingleRow row) {
		// A row counts as playing when it is playable, the list is the play queue and its row
		// number equals the queue's fav number.
		return (row.isPlayable()
				&& isPlayqueueSource()
				&& ((AAMSourcePlayqueue) mBrowse.getCurrentSource()).getFavNumber() == row
						.getRowNumber());
	}

	public boolean isPlayqueueSource() {
		return mBrowse.getCurrentSource() instanceof AAMSourcePlayqueue;
	}

	public boolean isPlayqueueLoadPossible() {
		return isPlayqueueSource()
				&& mMiddleware.getSources().getPlayqueueSource()
						.getStoredPlayqueueCount() > 0;
	}

	public boolean isPlayqueueSavePossible() {
		return mBrowse.getBrowseRowCount() > 0;
	}

	public void updateBrowsePath() {
		AAMSource source = mBrowse.getCurrentSource();
		// Art cache keys need an extra identifier only for UPnP sources that support get/set path.
		// For every other source the identifier is cleared and loading resumes.
		if (source == null
				|| source.getCapabilityId() != AATEnum.CAP_ID_SRC_UPNP
				|| !source.isGetSetPathSupported()) {
			mAlbumArtLoader.setAdditionalCacheIdentifier(null);
			mAlbumArtLoader.suspendLoading(false);
			return;
		}

		if (source.getCurrentBrowsePathValue() == null) {
			// No browse path known yet for the current UPnP source; album
			// art loading stays suspended until the CurrentBrowsePath
			// notification arrives.
			mAlbumArtLoader.suspendLoading(true);
		}
	}

	protected void handleUpnpBrowsePath(String browsePath) {
		// The UUID taken from the path becomes the loader's extra cache identifier. Loading then
		// resumes, which ends the suspension set by updateBrowsePath.
		String uuid = ParseUtils.getUUIDFromBrowsePath(browsePath);
		mAlbumArtLoader.setAdditionalCacheIdentifier(uuid);
		mAlbumArtLoader.suspendLoading(false);
	}

	public void albumArtCleared(Integer rowNumber) {
		// Lets the loader forget the row whose image the view cleared, so the image can be loaded
		// again.
		mAlbumArtLoader.loadedRowRemoved(rowNumber);
	}

	public boolean isContextMenuSupported() {
		AAMSource currentSource = mBrowse.getCurrentSource();
		if (currentSource == null) {
			return false;
		}
		// Only the top level of a UPnP source has no context menu. Deeper UPnP folders and other
		// sources have one.
		return !isRootUpnpFolder(currentSource);
	}

	private boolean isRootUpnpFolder(AAMSource currentSource) {
		return currentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_UPNP
				&& mBrowse.getBrowseDepth() == 0;
	}

	public boolean isPlayingFromQueue() {
		// A fav number of 0 means nothing is playing from the queue, and a missing queue counts as
		// 0 too.
		return getCurrentQueueTrack() != 0;
	}

	private int getCurrentQueueTrack() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (queue != null) {
			return queue.getFavNumber();
		}
		return 0;
	}

	public void playqueueAddNext(int row) {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		// Needs a playing item to insert after. When nothing is playing, nothing is added.
		if (queue == null || queue.getFavNumber() == 0) {
			return;
		}

		// Inserts right after the playing item. With item 4 playing, the row goes to position 5.
		mBrowse.addListItem(row, queue.getHandle(), queue.getFavNumber() + 1);
	}

	public void playqueueAddAllNext() {
		AAMSourcePlayqueue queue = mMiddleware.getSources().getPlayqueueSource();
		if (queue == null || queue.getFavNumber() == 0) {
			return;
		}
		int playedTrack = queue.getFavNumber();

		BrowseAddAllController controller = mView.getAddAllController();
		controller.setAddToHandle(queue.getHandle());
		// Adds all rows starting right after the playing item. The play row is also passed,
		// although the mode is ADD.
		controller.setAddAtRow(playedTrack + 1);
		controller.setMode(BrowseAddAllController.AddAllMode.ADD);
		controller.setPlayRow(queue.getFavNumber() + 1);
		mView.switchController(controller);
	}

	public boolean isAddToPlayqueueAllowedForRow(AAMInfoSingleRow row) {
		AAMSource currentSource = mBrowse.getCurrentSource();
		if (currentSource == null) {
			return false;
		}

		// For CAP_ID_SRC_AIRABLE sources only aiab types 1 and 3 may be added, whatever isPlayable
		// says. Other sources rely on isPlayable alone.
		if (currentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE) {
			switch (row.getAiabType()) {
			case 1:
			case 3:
				return true;
			default:
				break;
			}
			return false;
		}

		return row.isPlayable();
	}

	public void invokeItemAction(String filter, int selectionHint) {
		mBrowse.invokeItemAction(selectionHint, filter);
	}

	enum AddAtPositionMode {
		ADD, ADD_PLAYLIST_ALL, ADD_PLAYLIST_AND_PLAY, ADD_PLAYLIST_ALL_AND_PLAY,
	}

	public String getDeleteMenuItemTitle() {
		return mView.getString(R.string.delete_list_item);
	}

	public boolean isMetadataAvailableForList() {
		if (mMiddleware.isBusy()
				|| mBrowse.getBrowseDataValid() != 1) {
			return false;
		}

		AAMRowMetadataInfo metadata = mBrowse.getListMetadata();
		return metadata != null && metadata.isAvailable();
	}

	public void onListInfoSelected() {
		mView.showListInfoDialog(mBrowse.getListTitle(),
				mBrowse.getListMetadata());
	}

	public String getRowDetailedText(AAMInfoSingleRow row) {
		// The row's own detailed text is used when present. Otherwise a fallback is picked from
		// the source's capability id.
		if (!TextUtils.isEmpty(row.getDetailedText())) {
			return row.getDetailedText();
		}

		AAMSource source = mBrowse.getCurrentSource();
		if (source == null) {
			return null;
		}
		switch (source.getCapabilityId()) {
		case AATEnum.CAP_ID_SRC_AIRABLE:
			return getAirableRowDetailedText(row);
		case AATEnum.CAP_ID_SRC_UPNP:
			return getUpnpRowDetailedText(row);
		case AATEnum.CAP_ID_SRC_PLAYLIST:
			return row.getMetadata().getArtist();
		default:
			return null;
		}
	}

	private String getAirableRowDetailedText(AAMInfoSingleRow row) {
		// Picks a metadata field by aiab type: artist for 1 and 9, description for 2, 3 and 8,
		// slogan for 4 and 5. Any other type shows no detailed text.
		switch (row.getAiabType()) {
		case 1:
		case 9:
			return row.getMetadata().getArtist();
		case 2:
		case 3:
			return row.getMetadata().getDescr();
		case 4:
		case 5:
			return row.getMetadata().getSlogan();
		case 8:
			return row.getMetadata().getDescr();
		default:
			return null;
		}
	}

	private String getUpnpRowDetailedText(AAMInfoSingleRow row) {
		// UPnP rows whose class value is 7 show no artist line.
		if (row.getMetadata().getUpnpClass() == 7) {
			return null;
		}

		return row.getMetadata().getArtist();
	}

	private class BrowseChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The validity is logged first, then the list and the album art path state are
			// refreshed in that order.
			Log.d("UI", "DATA_BROWSE_CHANGED "
					+ mBrowse.getBrowseDataValid());
			updateBrowseList();
			updateBrowsePath();
		}
	}

	private class BrowsePathChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handle 0 is used when the extra is missing. The path is applied only when the handle
			// resolves to a UPnP source, so paths from other sources never change the cache
			// identifier.
			short pathSource = intent.getShortExtra("AAMPathSource", (short) 0);
			String browsePath = intent.getStringExtra("AAMPath");

			Log.d("UI", "CURRENT_BROWSE_PATH " + browsePath);

			AAMSource source = mMiddleware.getSources().getSourceForHandle(
					pathSource);
			if (source != null && source.getCapabilityId() == AATEnum.CAP_ID_SRC_UPNP) {
				handleUpnpBrowsePath(browsePath);
			}
		}
	}
}
