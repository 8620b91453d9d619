/*
 * Extends the browse controller with a connection to a separate audio server. It treats the
 * current browse location as belonging to that server when the browse path contains the server's
 * UUID. It tells playlist rows from other server rows by their stream URL, and sends playlist
 * edits through the connection. When the server reports that a tracked command has finished, the
 * active list is reloaded. Completion events only arrive between start and stop, because that is
 * when this controller is the connection's listener.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.BrowseScreen;
import com.mellelin.emaslib.middleware.AAMBrowseFilterInfo;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMSource;
import com.dalnomex.audioserver.AudioServerConnection;
import com.dalnomex.audioserver.JoyAudioServerPlugin;

import com.mellelin.emaslib.tunneling.AATEnum;
import java.util.List;

public class DalnomexBrowseController extends BrowseController implements AudioServerConnection.MethodCompleteListener {
	/**
	 * Duration passed to disableScrollToSelection whenever a tracked command completes and the
	 * active list is reloaded.
	 */
	public static final int WAITING_ACTIVE_LIST_RELOAD_TIMEOUT = 3000;
	private AudioServerConnection mJoyServerConnection;	
	/**
	 * ID of the last command whose completion should reload the active list; it stays -1 until a
	 * tracked command is sent, and each new tracked command overwrites it.
	 */
	private int mReloadActiveListCommandId = -1;
	
	public DalnomexBrowseController(BrowseScreen view) {
		super(view);
		mAlbumArtLoader.setScaleType(0);
		// The plugin is looked up by name once, and its connection is kept for the controller's
		// whole lifetime.
		mJoyServerConnection = mMiddleware.getPlugin("JoyAudioServerPlugin", JoyAudioServerPlugin.class).getServerConnection();
	}

	@Override
	public void start() {
		super.start();
		// Registering after super.start, and clearing in stop, means onAudioServerCommandComplete
		// is only called while this controller is started.
		mJoyServerConnection.setMethodCompleteListener(this);
	}
	@Override
	public void stop() {
		super.stop();
		mJoyServerConnection.setMethodCompleteListener(null);
	}
	
	@Override
	public List<AAMBrowseFilterInfo> getFilterList() {
		List<AAMBrowseFilterInfo> filterList = mBrowse.getFilterList();
		int replaceIndex = 0;
		AAMBrowseFilterInfo locationFilter = null;

		// Finds the first filter whose source has the internet radio capability; filters whose
		// handle resolves to no source are skipped but still counted. For example, if that source
		// is the third filter, the loop breaks with replaceIndex 2.
		for (AAMBrowseFilterInfo filter : filterList) {
			AAMSource filterSource = mMiddleware.getSources().getSourceForHandle(filter.getHandle());
			if (filterSource != null && filterSource.getCapabilityId() == AATEnum.CAP_ID_SRC_IRADIO) {
				locationFilter = filter;
				break;
			}
			
			replaceIndex++;
		}
		
		if (locationFilter != null) {
			/**
			 * Display the filter of the internet radio source as "Internet Radio".
			 */
			filterList.set(replaceIndex, new AAMBrowseFilterInfo(locationFilter.getHandle(), mView.getString(R.string.filter_iradio)));
		}
		
		return filterList;
	}
	
	@Override
	public String getDeleteMenuItemTitle() {
		// Picks the title that names the play queue source when the play queue is being browsed,
		// otherwise the generic delete title.
		return (isPlayqueueSource()) ? mView.getString(R.string.delete_list_item_queue, BaseController.getPlayqueueSourceName()) : mView.getString(R.string.delete_list_item);
	}

	@Override
	public boolean isReorderListSupported() {
		AAMInfoSingleRow row = mBrowse.getFirstValidBrowseRow();
		// Audio server playlist rows skip the busy and data-valid checks below.
		if (isAudioserverRow(row)) {
			return true; //playqueues are always reorderable
		}
		
		// Other lists can only be reordered when the middleware is idle and the browse data flag
		// is exactly 1.
		if (mMiddleware.isBusy() || (mBrowse.getBrowseDataValid() != 1)) {
			return false;
		}
		return mBrowse.isReorderListSupported();
	}

	@Override
	protected void handleUpnpBrowsePath(String data) {
		super.handleUpnpBrowsePath(data);
		// The menu is rebuilt after each path change, since the checks behind it (such as
		// isSourceAudioserver) read the current browse path.
		mView.updateMenu();
	}

	/**
	 * Inspects the row following the given one.
	 */
	public boolean isAudioserverList(int row) {
		// Looks at row + 1, not row, and is true only if that row is browsable, has UPnP class 5,
		// and the current path is on the audio server.
		AAMInfoSingleRow childRow = mBrowse.getBrowseRow(row + 1);
		if (childRow != null && childRow.isBrowsable() &&
				childRow.getMetadata().getUpnpClass() == 5 && isSourceAudioserver()) {
			return true;
		}
		return false;
	}
	
	public boolean isAudioserverSource(int row) {
		AAMInfoSingleRow childRow = mBrowse.getBrowseRow(row + 1);
		if (childRow != null && childRow.getStreamUrl() != null &&
			isSourceAudioserver()) {
			// Also looks at row + 1. It is true for server stream URLs that contain the server IP
			// but not "-pl.", so playlist URLs are rejected here and accepted by isAudioserverRow.
			if (childRow.getStreamUrl().contains("-pl.") ||
					!childRow.getStreamUrl().contains(mJoyServerConnection.getAudioServer().getIp())) {
				return false;
			}
			return true;
			
		}
		return false;
	}
	
	public boolean isAudioserverRow(AAMInfoSingleRow row) {
		if (row != null && row.getStreamUrl() != null &&
			isSourceAudioserver()) {
			// Needs both "-pl." and the server IP in the URL; a null row, a null URL or a path
			// outside the server gives false.
			if (row.getStreamUrl().contains("-pl.") &&
					row.getStreamUrl().contains(mJoyServerConnection.getAudioServer().getIp())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isMetadataAvailableForList() {
		return false;
	}
	public String getBrowsePath() {
		if (mBrowse.getCurrentSource() == null) {
			return null;
		}
		
		// Returns null when nothing is being browsed, and isSourceAudioserver relies on that to
		// answer false.
		return mBrowse.getCurrentSource().getCurrentBrowsePathValue();
	}

	public boolean isSourceAudioserver() {
		String browsePath = getBrowsePath();
		
		// False when the connection is down, even if the path still holds the server UUID.
		return browsePath != null 
			&& mJoyServerConnection.isConnected()
			&& browsePath.contains("uuid:" + mJoyServerConnection.getAudioServer().getUuid());
	}

	public void audioserverAddToPlaylistByMetadata(String playlistName, int rowNumber) {
		AAMInfoSingleRow row = mBrowse.getBrowseRow(rowNumber);
		// Artist, album and art URL come from the row metadata, and the row text is used as the
		// item title; no command ID is stored, so completion does not reload the active list.
		mJoyServerConnection.AddToPlaylistByMetadata(playlistName, row.getMetadata().getArtist(),
				row.getMetadata().getAlbum(),
				row.getText(), row.getMetadata().getAlbumArtUrl());
		
		// Asks the server for the playlists again so they show the change.
		mJoyServerConnection.GetPlaylists();
	}

	public void audioserverRemovePlaylistItemAt(int position) {
		// The current list title is used as the playlist name; the returned ID is stored so the
		// list reloads once the removal completes.
		mReloadActiveListCommandId = mJoyServerConnection.RemovePlaylistItemAt(mBrowse.getListTitle(), position);
	}

	public void audioserverMovePlaylistItem(int fromPosition, int toPosition) {
		mReloadActiveListCommandId = mJoyServerConnection.MovePlaylistItem(mBrowse.getListTitle(), fromPosition, toPosition);
	}


	public void audioserverRemovePlaylist(int rowNumber) {
		AAMInfoSingleRow row = mBrowse.getBrowseRow(rowNumber);
		// Only the delete command's ID is tracked; the GetPlaylists request that follows is not.
		mReloadActiveListCommandId = mJoyServerConnection.DeletePlaylist(row.getText());
		mJoyServerConnection.GetPlaylists();
	}

	public void audioserverRenamePlaylist(int rowNumber, String newTitle) {
		AAMInfoSingleRow row = mBrowse.getBrowseRow(rowNumber);
		mReloadActiveListCommandId = mJoyServerConnection.RenamePlaylist(row.getText(), newTitle);
		mJoyServerConnection.GetPlaylists();
	}

	public List<String> audioserverGetCurrentPlaylists() {
		return mJoyServerConnection.GetCurrentPlaylists();
	}

	@Override
	public void onAudioServerCommandComplete(int commandID) {
		// Only the most recently tracked command triggers a reload, so if two edits are sent
		// before either completes, the first completion is ignored.
		if (commandID == mReloadActiveListCommandId) {
			mBrowse.reloadActiveList();
			disableScrollToSelection(WAITING_ACTIVE_LIST_RELOAD_TIMEOUT);
		}
	}

	
}
