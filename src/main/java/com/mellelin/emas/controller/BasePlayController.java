/*
 * Controller behind a play screen: it reads the current playback and volume settings from the
 * middleware, pushes them into the view, and turns volume, mute and playqueue actions from the
 * view back into middleware calls. start registers for volume notifications and refreshes the
 * view, and stop unregisters and restores the send-notification flag that updatePlayView saved.
 * The slider works in offsets from the minimum volume (progress = volume - min), and every write
 * goes through doSetVolume, which clamps to getMaxVolume. Add-at-position is split in two:
 * playAddAtPosition stores the handle and mode and opens SelectRowScreen, and
 * handleActivityResult, which the screen must forward, finishes the add.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.util.SourceImageProvider;
import com.mellelin.emas.view.BasePlayScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SelectRowScreen;
import com.mellelin.emaslib.middleware.AAMPlay;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;
import com.mellelin.emaslib.middleware.setting.AAMSettingAppVolumeLimitation;
import com.mellelin.emaslib.middleware.setting.AAMSettingVolumeControl;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BasePlayController extends BaseController {
	
	/**
	 * Not used in this class; it is package-visible, so other classes in the package can read it.
	 */
	static final int VOLUME_UPDATE_MIN_INTERVAL = 400;
	
	/**
	 * Request code that handleActivityResult matches to send the SelectRowScreen result to
	 * handleAddAtPosiotnResult.
	 */
	private static final int REQUEST_SELECT_POSITION = 1;

	enum AddAtPositionMode {
		ADD,
		ADD_PLAYLIST_AND_PLAY
	}
	
	/**
	 * Re-read in start and updatePlayView, so it follows whatever play object the middleware
	 * currently holds.
	 */
	AAMPlay mPlay;
	BasePlayScreen mView;
	SourceImageProvider mSourceImageProvider;
	/**
	 * Set only in updatePlayView; the volume actions below read it without a check, so they depend
	 * on a resumed refresh having run first.
	 */
	AAMSettingVolumeControl mVolumeControl;
	/**
	 * True while the user drags the slider; updateVolume leaves the slider alone during that time.
	 */
	boolean mVolumeTracking;
	BroadcastReceiver mVolumeReceiver;
	/**
	 * Set by playAddAtPosition and read when the position result comes back; 0 makes the result
	 * handler skip the add.
	 */
	short mAddAtPositionHandle;
	AddAtPositionMode mAddAtPositionMode;
	/**
	 * The volume control's send-notification flag as it was before updatePlayView forced it on;
	 * stop writes it back.
	 */
	boolean mPrevSendVolumeNotification;
	
	public BasePlayController(BasePlayScreen view) {
		super();
		mView = view;
		mPlay = mMiddleware.getPlay();
		mSourceImageProvider = EmasApplication.getUiFactory().getSourceImageProvider();
		// Volume changes arrive as "VolumeDataChanged" notifications, from start until stop
		// cancels them.
		mVolumeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Skips the refresh once the screen is detached or being removed, so no widgets
				// are touched during teardown.
				if(!mView.isDetached() && !mView.isRemoving()) {
					Log.d("UI", "VOLUME_DATA_CHANGED");
					updateVolume();
				}
			}
		};
	}

	@Override
	public void start() {
		super.start();
		mPlay = mMiddleware.getPlay();
		mMiddleware.getNotification().receive(mVolumeReceiver, "VolumeDataChanged");
		updatePlayView();
	}

	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mVolumeReceiver);
		
		AAMSettingVolumeControl volumeControl = mMiddleware.getSettings().getVolumeControl();
		if(volumeControl != null) {
			volumeControl.setSendNotification(mPrevSendVolumeNotification);
		}
	}	
	
	@Override
	protected Activity getActivity() {
		if(mView != null) {
			return mView.getActivity();
		} else {
			return null;
		}
	}

	public void updatePlayView() {
		// A screen that is not resumed is not refreshed; the fields below also keep their old
		// values in that case.
		if(!mView.isResumed()) return;
		
		mPlay = mMiddleware.getPlay();
		mVolumeControl = mMiddleware.getSettings().getVolumeControl();
		
		AAMSettingVolumeControl volumeControl = mMiddleware.getSettings().getVolumeControl();
		if(volumeControl != null) {
			// The current flag is saved before notifications are forced on, so stop can restore
			// the caller's setting.
			mPrevSendVolumeNotification = volumeControl.isSendNotification(); 
			volumeControl.setSendNotification(true);
		}
		
		mView.setProgressIndicator(mMiddleware.isBusy());
		
		AAMSource currentSource = mPlay.getCurrentSource();
		// The title is shown only for a source that has finished loading; otherwise it is blanked
		// until a later refresh.
		if(currentSource != null && !mPlay.isSourceLoading()) {
			updatePlaySourceView(currentSource);
		} else {
			handleSourceLoadingState();
		}
		
		updateVolume();
		
		
		mView.setInfoVisibility(isPlayInfoSupported());
		
		if(mPlay.isAudioChannelInfoSupported()) {
			mView.setAudioChannelInfo(TrackInfoController.formatAudioChannelInfo(mPlay.getAudioChannelInfo(), mView.getActivity()));
		} else {
			mView.hideAudioChannelInfo();
		}
		
		
	}
	
	
	protected void updatePlaySourceView(AAMSource source) {	
		mView.setTitle(source.getCustomName());			
		mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
	}
	
	protected void handleSourceLoadingState() {
		mView.setTitle("");
		mView.clearTitleLogo();
	}


	private void updateVolume() {
		Log.d("PlayController", "updateVolume");
		if(mVolumeControl != null) {
			mView.setVolumeVisibility(true);
			
			// we don't want to update while we're tracking it
			// in order not to jump around
			if(!mVolumeTracking && !mVolumeControl.isSetVolumeRunning()) {
				// Both values are shifted by the minimum, so a range of 10..60 with volume 25
				// gives max 50 and progress 15.
				int max = mVolumeControl.getVolumeMax()
					- mVolumeControl.getVolumeMin();
				int volume = mVolumeControl.getVolume()
					- mVolumeControl.getVolumeMin();
				mView.updateVolume(mVolumeControl.isMuted(), max, volume);  
			}
		} else {
			mView.setVolumeVisibility(false);
		}
	}
		
	/**
	 * When the app volume limitation is enabled, its value replaces the device maximum: with a
	 * maximum of 100 and an enabled limit of 60 the result is 60.
	 */
	private int getMaxVolume() {
		int maxVolume = mVolumeControl.getVolumeMax();
		AAMSettingAppVolumeLimitation appVolumeLimitation = mMiddleware.getSettings().getAppVolumeLimitation();
		if(appVolumeLimitation != null && appVolumeLimitation.isEnabled()) {
			return (int) appVolumeLimitation.getMaxAppVolume();
		} else {
			return maxVolume;
		}
	}

	public void startVolumeTracking() {
		mVolumeTracking = true;
	}
	
	public void stopVolumeTracking() {
		mVolumeTracking = false;
		
		// add the pressed volume value
		int volume = mView.getVolumeProgress() + mVolumeControl.getVolumeMin();		
		doSetVolume(volume);
		
		// in case the volume limitation is set smaller than current volume
		// we have to reset the volume display		
		if(volume > getMaxVolume()) {
			int newProgress = mVolumeControl.getVolume() - mVolumeControl.getVolumeMin();
			mView.setVolumeProgress(newProgress);
		}		
	}	
	
	public void setVolumeProgress(int newProgress) {
		doSetVolume(newProgress + mVolumeControl.getVolumeMin());
	}

	/**
	 * Values above the current maximum are clamped to it rather than rejected; the lower bound is
	 * checked only by volumeMinus.
	 */
	private void doSetVolume(int volume) {
		int maxVolume = getMaxVolume();

		if(volume <= maxVolume) {
			// set the volume
			mVolumeControl.setVolume(volume);									
		} else {
			// tracking_tap can set a volume greater than the limitation,
			// so set the volume to the max volume
			mVolumeControl.setVolume(maxVolume);
		}		
	}

	public void toggleMute() {
		mVolumeControl.setMuted(!mVolumeControl.isMuted());
	}
	
	// hide activity indicator if we're being destroyed
	@Override
	protected void handleBusy(boolean isBusy) {
		if(!mView.isDetached() && !mView.isRemoving()) {
			mView.setProgressIndicator(isBusy);
		}
	}
	
	public List<AAMSource> getPlayAddSources() {
		// Both lists come from the same filter; only the extension id passed to
		// getSourcesByExtension differs.
		return getPlayAddSourcesByCapId(292);		
	}
	
	public List<AAMSource> getPlayAddAtPositionSources() {
		return getPlayAddSourcesByCapId(299);		
	}
	
	/**
	 * Returns a new empty list when nothing is playing or the play view is unsupported. Otherwise
	 * it keeps the sources that accept the current source's handle, excluding capability 5 always
	 * and capability 129 only while isQueuePlay is true.
	 */
	private List<AAMSource> getPlayAddSourcesByCapId(int capId) {
		AAMSource currentSource = mPlay.getCurrentSource();
		if(currentSource != null && mPlay.isPlayViewSupported()) {
		
			boolean queuePlay = isQueuePlay();				
			
			List<AAMSource> sources = mMiddleware.getSources().getSourcesByExtension(capId);
			List<AAMSource> result = new ArrayList<AAMSource>();
			for(AAMSource source : sources) {
				int sourceType = source.getCapabilityId();
				if(sourceType != 5 
						&& source.isPlayAddSupportedForHandle(currentSource.getHandle())
						&&! (queuePlay && sourceType == 129)) {
					result.add(source);
				}
			}
			return result;
		}		
		return new ArrayList<AAMSource>();
	}
	
	public void playAdd(short handle) {
		mPlay.addCurrentPlayback(handle);
	}
	
	public void playAddAtPosition(short handle, AddAtPositionMode mode) {
		mAddAtPositionHandle = handle;
		mAddAtPositionMode = mode;
		
		// Browse background mode 1 is set before the selection screen opens;
		// handleAddAtPosiotnResult sets mode 2 when the result returns.
		mMiddleware.activateBrowseBackground(1);
		
		// need to set source for browse
		AAMSource source = mMiddleware.getSources().getSourceForHandle(handle);
		if(source != null) {
			// If no source matches the handle, browse keeps its previous current source.
			mMiddleware.getBrowse().setCurrentSource(source);
		}
		
		// launch the next screen
		mView.startActivityForResult(new Intent(mView.getActivity(), SelectRowScreen.class), REQUEST_SELECT_POSITION);
	}
	public void playAddAtPosition(short handle) {
		playAddAtPosition(handle, AddAtPositionMode.ADD);		
	}	
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_SELECT_POSITION: 
				handleAddAtPosiotnResult(resultCode, data);
				break;
			default:
				break;
		}
	}

	private void handleAddAtPosiotnResult(int resultCode, Intent data) {
		
    	// Runs before the result code is checked, so the browse mode is restored on cancel as
    	// well.
    	mMiddleware.activateBrowseBackground(2);
    	
    	if(resultCode != Activity.RESULT_OK) return;
    	
    	// A missing extra reads as 0, which, like an unset handle, skips the add.
    	int position = data.getIntExtra("position", 0);
    	if(position != 0 && mAddAtPositionHandle != 0) {
    		mPlay.addCurrentPlayback(mAddAtPositionHandle, position);
    		
    		if(mAddAtPositionMode == AddAtPositionMode.ADD_PLAYLIST_AND_PLAY) {
    			AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
    			// After the add, the same position is played from the playqueue.
    			playqueueSource.playListItem(position);
    		}
    		
    	}    	    	
	}
		
	public boolean isPlayInfoSupported() {
		return mPlay.isSamplerateInfoSupported()
				|| mPlay.isBitrateInfoSupported()
				|| mPlay.isAudioChannelInfoSupported();		
	}
	
	public boolean isAddToPlayqueueAllowed() {
		// Always true here.
		return true;
	}

	public void volumeMinus() {
		int currVolume = mVolumeControl.getVolume();
		// Stops at the minimum; going up has no check here because doSetVolume clamps to the
		// maximum, so at a limit of 60 a volume of 60 plus one is written as 60.
		if(currVolume > mVolumeControl.getVolumeMin()) {
			doSetVolume(currVolume - 1);
		}
	}

	public void volumePlus() {
		doSetVolume(mVolumeControl.getVolume() + 1);
	}

	public void volumeMute() {
		mVolumeControl.setMuted(true);
	}

	public void volumeUnmute() {
		mVolumeControl.setMuted(false);
	}

	public boolean isPlayAddToPlayqueueSupported() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		
		AAMSource currentSource = mPlay.getCurrentSource();
		if(playqueueSource == null || currentSource == null) return false;
		
		// A nonzero fav number on the playqueue source disables adding, whatever the handle would
		// allow.
		if(playqueueSource.getFavNumber() != 0) return false;
		
		return playqueueSource.isPlayAddSupportedForHandle(currentSource.getHandle());
	}

	public boolean isPlayAddToPlayqueueAtPositionSupported() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		
		AAMSource currentSource = mPlay.getCurrentSource();
		// Unlike the plain add, inserting at a position also requires the queue to hold at least
		// one item.
		if(playqueueSource == null || currentSource == null || playqueueSource.getItemCount() <= 0) return false;
		
		if(playqueueSource.getFavNumber() != 0) return false;
		
		return playqueueSource.isPlayAddAtPositionSupportedForHandle(currentSource.getHandle());
	}

	public void playqueueClear() {
		// The clear runs only through the Runnable that confirmSavePlayqueue is given.
		mView.confirmSavePlayqueue(new Runnable() {			
			@Override
			public void run() {
				mMiddleware.getSources().getPlayqueueSource().clearAll();
			}
		});	
    	
	}

	public void playqueueAdd() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		if(checkAvailablePlayqueueSpace(playqueueSource, 1)) {
			playAdd(playqueueSource.getHandle());
		}		
	}
	
	public void playqueueAddAndPlay() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		if(checkAvailablePlayqueueSpace(playqueueSource, 1)) {
			playAdd(playqueueSource.getHandle());	
			// Positions count from 1 (see the replace variant below), so with 4 items in the queue
			// item 5 is played.
			playqueueSource.playListItem(playqueueSource.getItemCount() + 1);
		}
	}
	
	public void playqueueReplaceAddAndPlay() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		// No space check here, since the queue is emptied before the add.
		playqueueSource.clearAll();
		playAdd(playqueueSource.getHandle());	
		playqueueSource.playListItem(1);
	}	
	
	public void playqueueAddAtPosition() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		if(checkAvailablePlayqueueSpace(playqueueSource, 1)) {
			playAddAtPosition(playqueueSource.getHandle());
		}
		
	}
	
	public void playqueueAddAtPositionAndPlay() {
		AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
		if(checkAvailablePlayqueueSpace(playqueueSource, 1)) {
			playAddAtPosition(playqueueSource.getHandle(), AddAtPositionMode.ADD_PLAYLIST_AND_PLAY);
		}
	}
	
	private boolean checkAvailablePlayqueueSpace(AAMSourcePlayqueue playqueueSource, int requiredSpace) {
		// Example: max 100 with 100 items gives 0 free slots, so a request for 1 shows the
		// no-space error and returns false. The cast requires the hosting activity to be a
		// MainScreen.
		int availableSpace = playqueueSource.getMaxItems() - playqueueSource.getItemCount();
		if(requiredSpace > availableSpace) {
			((MainScreen)mView.getActivity()).showErrorDialog(R.string.playqueue_error_no_space,
						true);
			return false;
		} else {
			return true;
		}
	}

	public void toggleChannelInfo() {
		short currentValue = mPlay.getAudioChannelInfo();
		
		short nextValue;
		// Only values 1 and 2 are swapped; any other channel value returns without changing the
		// preference.
		switch(currentValue) {
			case 1:
				nextValue = (short) 2;
				break;
			case 2:
				nextValue = (short) 1;
				break;
			default:
				return;
		}	
		
		mPlay.setChannelPreference(nextValue);
	}

	public void setPlayAddAtPositionMenuVisibility(MenuItem item, AAMSource source) {
		// Only the favourites capability gets the add icon and may show in the action bar; every
		// other source keeps the item in the overflow menu.
		if(source.getCapabilityId() == AATEnum.CAP_ID_SRC_HC_FAVORITES) {
			item.setIcon(R.drawable.ic_menu_addmymusic);
	    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}
	
	public boolean isQueuePlay() {
		return false;
	}

	
}
