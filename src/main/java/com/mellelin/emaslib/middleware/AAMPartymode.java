/*
 * Tracks party mode for this device. It keeps a list of network renderers that support party mode,
 * plus one local renderer that stands for this device, and derives a state from 0 to 3 from the
 * partymode client and master client settings. It listens for settings and local volume broadcasts
 * through mMain's notification channel, and for renderer add, remove, volume and mute events from
 * the media controller. It copies volume data into the list entries and broadcasts
 * "PmMediaRendererListChanged" or "PmStateChanged". The list is filled asynchronously:
 * refreshRendererList only sends a request, and setMediaRendererList stores the reply.
 */
package com.mellelin.emaslib.middleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emaslib.mediacontroller.MediaController;
import com.mellelin.emaslib.mediacontroller.MediaRenderer;
import com.mellelin.emaslib.mediacontroller.RenderingControl;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingAppVolumeLimitation;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceName;
import com.mellelin.emaslib.middleware.setting.AAMSettingPartymodeClient;
import com.mellelin.emaslib.middleware.setting.AAMSettingPartymodeMasterClient;
import com.mellelin.emaslib.middleware.setting.AAMSettingVolumeControl;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AAMPartymode {
	final private static String TAG = "AAMPartymode";
	AAMMain mMain;
	/**
	 * Holds only the party-capable remote entries kept by filterRendererList. The local renderer
	 * is kept apart, and setMediaRendererList replaces the list as a whole.
	 */
	List<AAMUPnPMediaRenderer> mRendererList = new ArrayList<AAMUPnPMediaRenderer>();
	int mPmClients;
	AAMUPnPMediaRenderer mLocalRenderer;
	/**
	 * False until a list reply is stored, and false again after mediaRendererListChanged or reset;
	 * while it is false, getMediaRendererList requests a refresh.
	 */
	boolean mDataComplete;
	boolean mRendererListAutoUpdate;
	/**
	 * Written only by handlePartymodeSettingChanged and reset.
	 */
	int mPartymodeState = 0;
	/**
	 * A single shared listener instance is added to each renderer's RenderingControl, so that
	 * removeListener can detach that same object later.
	 */
	RenderingControl.RenderingControlListener mRenderingControlListener;
	AAMSettingPartymodeClient mPartymodeClient;
	AAMSettingPartymodeMasterClient mPartymodeMasterClient;
	AAMSettingDeviceName mDeviceNameSetting;
	AAMSettingVolumeControl mVolumeControlSetting;
	AAMSettingAppVolumeLimitation mAppVolumeLimitationSetting;
	
	public AAMPartymode(AAMMain main) {
		mMain = main;
		subscribeForSettingsChange();
		subscribeForLocalVolumeChange();
		subscribeForMediaController();
		createRenderingControlListener();
		// The local renderer always reports party-mode support, and its volume fields stay unset
		// until the first "VolumeDataChanged" broadcast arrives.
		mLocalRenderer = new AAMUPnPMediaRenderer();
		mLocalRenderer.setIsPmSupport(true);
	}

	private void subscribeForSettingsChange(){
        mMain.getNotification().receive(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra carries the short handle of the changed setting, which
				// handleSettingsDataChanged compares with the handles of the settings held here.
				short handle = intent.getExtras().getShort("AAMSetting");
				handleSettingsDataChanged(handle);
			}
        }, "SettingsDataChanged");
    }
	
	private void subscribeForLocalVolumeChange(){
        mMain.getNotification().receive(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				handleVolumeChanged();
			}
        }, "VolumeDataChanged");
    }
	
	private void subscribeForMediaController(){
		mMain.getMediaController().addListener(new MediaController.MediaControllerListener() {
			@Override
			public void onMediaRendererRemoved(MediaRenderer renderer) {
				Log.d(TAG, "onMediaRendererRemoved "+renderer.getUdn());
				// A removed renderer stays in the list and is only marked as not
				// volume-controllable; only a later list reply from setMediaRendererList drops it.
				synchronized(AAMPartymode.this){
					AAMUPnPMediaRenderer partyRenderer = findMediaRenderer(renderer.getUdn());
					if(partyRenderer != null){
						partyRenderer.setCanControlVolume(false);
						notifyRendererListChanged();
					}
				}
			}
			@Override
			public void onMediaRendererAdded(final MediaRenderer renderer) {
				synchronized(AAMPartymode.this){
					AAMUPnPMediaRenderer partyRenderer = findMediaRenderer(renderer.getUdn());
					// Only renderers already in the party list get the shared volume listener and
					// a fresh volume copy; other renderers are ignored here.
					if(partyRenderer != null){
						renderer.getRenderingControl().addListener(mRenderingControlListener);
						updateRendererVolume(partyRenderer, renderer);
						notifyRendererListChanged();
					}
				}
			}
        });
	}
	
	/**
	 * Linear search by UDN that returns the first match or null. Entries with a null UDN are
	 * skipped, and a null udn argument never matches.
	 */
	AAMUPnPMediaRenderer findMediaRenderer(String udn){
		for(AAMUPnPMediaRenderer partyRenderer : mRendererList){
			String partyRendererUdn = partyRenderer.getUdn();
			if(partyRendererUdn != null && partyRendererUdn.equals(udn)){
				Log.d(TAG, "findMediaRenderer "+partyRenderer.getUdn()); 
				return partyRenderer;
			}
		}
		return null;
	}
	
	private void createRenderingControlListener(){
		mRenderingControlListener = new RenderingControl.RenderingControlListener() {
			@Override
			public void onVolumeChange(MediaRenderer renderer) {
				Log.d(TAG, "onVolumeChange");
				handleVolumeChange(renderer);
			}
			@Override
			public void onMuteChange(MediaRenderer renderer) {
				Log.d(TAG, "onMuteChange");
				// Mute changes re-read the same full set of volume fields as volume changes.
				handleVolumeChange(renderer);
			}
		};
	}
	
	/**
	 * Locking here keeps this iteration from overlapping with setMediaRendererList replacing
	 * mRendererList.
	 */
	private synchronized void handleVolumeChange(MediaRenderer renderer){
		for(AAMUPnPMediaRenderer partyRenderer : mRendererList){
			if(partyRenderer.getUdn() != null && partyRenderer.getUdn().equals(renderer.getUdn())){
				updateRendererVolume(partyRenderer, renderer);
				notifyRendererListChanged();
				break;
			}
		}
	}
	
	/** 
	*Returns list of Media Renderers who can be controlled by the user.
	*/
	public synchronized List<AAMUPnPMediaRenderer> getMediaRendererList(){
		// A refresh only starts an asynchronous request, so the entries returned by this call may
		// still be stale.
		if(!mDataComplete){
			refreshRendererList();
		}
		// A new list is built on each call, so callers cannot reorder or resize mRendererList; the
		// entries themselves are the same objects.
		List<AAMUPnPMediaRenderer> rendererList = new ArrayList<AAMUPnPMediaRenderer>();
		rendererList.add(mLocalRenderer); //Local renderer should be first in list
		rendererList.addAll(mRendererList);
		return rendererList;
	}
	
	/** 
	*Sends commands for Partymode client of renderer
	*@param renderer AAMUPnPMediaRenderer for which PartyClient command applied. 
	*@param command Partymode client command; for the local renderer 2 turns party mode off
	*/
	public synchronized void sendCommand(AAMUPnPMediaRenderer renderer, int command){
		// Remote renderers receive the command over the network by UDN. For the local renderer,
		// any command other than 2 only clears its client flag here.
		if(renderer != mLocalRenderer){
			mMain.getNetAPIMain().sendPMClientControl(renderer.getUdn(), command);
		}else{
			if(command == 2){
				turnOffPartyMode();
			}else{
				renderer.setIsClient(false);
			}
		}
	}
	
	/** 
	*Turns off party mode.
	*Does nothing unless partymode state is client or master client.
	*/
	public synchronized void turnOffPartyMode(){
		switch(mPartymodeState){
		// The client state is left through a network command, and the master client state by
		// disabling its setting; states 0 and 1 fall through and do nothing.
		case 2:
			mMain.getNetAPIMain().sendCommandWithoutParams(70016);
			break;
		case 3:
			mPartymodeMasterClient.setEnabled(false);
			break;
		}
	}
	
	/** 
	*Sets volume relative to the minimum volume of the renderer.
	*@param renderer AAMUPnPMediaRenderer for which PartyClient command applied.
	*@param volume Volume above the renderer's minimum volume.
	*/
	public synchronized void setVolume(AAMUPnPMediaRenderer renderer, int volume){
		Log.d(TAG, "SetVolume "+volume);
		if(renderer == mLocalRenderer){
			// Converts back to the setting's absolute scale; for example, with a minimum of 10, a
			// volume of 5 is sent as 15.
			mVolumeControlSetting.setVolume(volume + mVolumeControlSetting.getVolumeMin());
		}else{
			MediaRenderer mediaRenderer = mMain.getMediaController().getRenderer(renderer.getUdn());
			// If the media controller does not currently know this UDN, the request is dropped
			// without any notice.
			if(mediaRenderer != null){
				RenderingControl rc = mediaRenderer.getRenderingControl();
				rc.setVolume(volume + rc.getVolumeMin());
			}
		}
	}
	
	/**
	*Sets mute on or off.
	*@param renderer AAMUPnPMediaRenderer for which PartyClient command applied.
	*@param mute if true then mute is on
	*/
	public synchronized void setMute(AAMUPnPMediaRenderer renderer, boolean mute){
		if(renderer == mLocalRenderer){
			mVolumeControlSetting.setMuted(mute);
		}else{
			MediaRenderer mediaRenderer = mMain.getMediaController().getRenderer(renderer.getUdn());
			if(mediaRenderer != null){
				RenderingControl rc = mediaRenderer.getRenderingControl();
				rc.setMute(mute);
			}
		}
	}
	
	/**
	*Mutes all objects
	*@param mute if true mutes all active objects
	*/
	public synchronized void muteAll(boolean mute){
		// Goes through getMediaRendererList, so the local renderer is included and a refresh may
		// be requested; only entries flagged as clients are changed.
		for(AAMUPnPMediaRenderer renderer: getMediaRendererList()){
			if(renderer.isClient()){
				setMute(renderer, mute);
			}
		}
	}
	
	/**
	*Returns current Partymode state
	*@return 0 off, 1 enabled, 2 client, 3 master client
	*/
	public synchronized int getPartymodeState(){
		return mPartymodeState;
	}
	
	/**
	*Sets auto update of the renderer list when media renderers in the network change.
	*@param update If true the renderer list is refreshed by calling AAMPartymode::refreshRendererList
	*whenever the media renderer list changes.
	*/
	public synchronized void setRendererListAutoUpdate(boolean update){
		mRendererListAutoUpdate = update;
	}
	
	public synchronized boolean getRendererListAutoUpdate(){
		return mRendererListAutoUpdate;
	}
	
	public synchronized boolean isMasterClientSupported(){
		return mPartymodeMasterClient != null;
	}
	
	protected synchronized void setMediaRendererList(int pmClientsCount, List<AAMUPnPMediaRenderer> rendererList){
		mPmClients = pmClientsCount;
		// After removeAll, mRendererList holds only the old entries that are missing from the
		// reply, and those are detached from the shared listener. This relies on equals in
		// AAMUPnPMediaRenderer.
		mRendererList.removeAll(rendererList); //Keep only renderers no longer listed
		unsubscribeRenderingControl(mRendererList);
		mRendererList = filterRendererList(rendererList); 
		// Attaches the listener to the new entries and copies their volume before the list-changed
		// broadcast goes out.
		updateAllRenderersVolume();
		mDataComplete = true;
		notifyRendererListChanged();
	}
		
	private List<AAMUPnPMediaRenderer> filterRendererList(List<AAMUPnPMediaRenderer> rendererList){
		List<AAMUPnPMediaRenderer> filteredRenderers = new ArrayList<AAMUPnPMediaRenderer>();
		for(AAMUPnPMediaRenderer renderer : rendererList){
			// The input order is preserved.
			if(renderer.isPmSupport()){
				filteredRenderers.add(renderer);
			}
		}
		return filteredRenderers;
	}
	
	private void unsubscribeRenderingControl(List<AAMUPnPMediaRenderer> rendererList){
		for(AAMUPnPMediaRenderer partyRenderer : rendererList){
			MediaRenderer mediaRenderer = mMain.getMediaController().getRenderer(partyRenderer.getUdn());
			if(mediaRenderer != null){
				mediaRenderer.getRenderingControl().removeListener(mRenderingControlListener);
			}
		}
	}
	
	private void updateAllRenderersVolume(){
		for(AAMUPnPMediaRenderer partyRenderer : mRendererList){
			MediaRenderer mediaRenderer = mMain.getMediaController().getRenderer(partyRenderer.getUdn());
			if(mediaRenderer != null){
				mediaRenderer.getRenderingControl().addListener(mRenderingControlListener);
				updateRendererVolume(partyRenderer, mediaRenderer);
			}
		}
	}
	
	private void updateRendererVolume(AAMUPnPMediaRenderer partyRenderer, MediaRenderer mediaRenderer){
		RenderingControl rc = mediaRenderer.getRenderingControl();
		// When the volume data is not valid, the entry keeps its earlier values and its
		// canControlVolume flag. For example, min 10, max 60 and volume 30 give a max of 50 and a
		// volume of 20.
		if(rc.isVolumeDataValid()){
			partyRenderer.setMaxVolume(rc.getVolumeMax() - rc.getVolumeMin());
			partyRenderer.setVolume(rc.getVolume() - rc.getVolumeMin());
			partyRenderer.setMute(rc.getMute());
			partyRenderer.setCanControlVolume(true);
			partyRenderer.setVolumeRequestRunning(rc.isSetVolumeRunning());
		}
	}
	
	protected synchronized void mediaRendererListChanged(){
		Log.d(TAG, "mediaRendererListChanged");
		// Marks the data as stale, so the next getMediaRendererList call refreshes even when auto
		// update is off.
		mDataComplete = false;
		if(mRendererListAutoUpdate){
			refreshRendererList();
		}
	}
	
	public synchronized void refreshRendererList(){
		Log.d(TAG, "refreshRendererList");
		// Only sends the request; nothing in this class waits for the answer.
		mMain.getNetAPIMain().sendCommandWithoutParams(70057);
	}
	
	protected synchronized void setPartymodeClient(AAMSettingPartymodeClient partymodeClient){
		mPartymodeClient = partymodeClient;
		mPartymodeClient.setSendNotification(true);
		// The state is recomputed at once with the new setting.
		handlePartymodeSettingChanged();
	}
	
	protected synchronized void setPartymodeMasterClient(AAMSettingPartymodeMasterClient partymodeMasterClient){
		mPartymodeMasterClient = partymodeMasterClient;
		mPartymodeMasterClient.setSendNotification(true);
		// Volume notifications start only once a master client exists; setVolumeControlSetting
		// does the same for the opposite load order, so both orders end with them enabled.
		if(mVolumeControlSetting != null){ //In case master host settings loaded after volume control
			mVolumeControlSetting.setSendNotification(true);
		}
		mMain.setMediaCotrollerEnabled(true);
		handlePartymodeSettingChanged();
	}
	
	protected synchronized void setDeviceNameSetting(AAMSettingDeviceName deviceNameSetting){
		mDeviceNameSetting = deviceNameSetting;
		mDeviceNameSetting.setSendNotification(true);
		// The name is set here as well, before the change handler runs and broadcasts.
		mLocalRenderer.setName(mDeviceNameSetting.getDeviceName());
		handleDeviceNameSettingChanged();
	}
	
	public synchronized void setVolumeLimitationSetting(AAMSettingAppVolumeLimitation appVolumeLimitationSetting){
		mAppVolumeLimitationSetting = appVolumeLimitationSetting;
	}
	
	public synchronized void setVolumeControlSetting(AAMSettingVolumeControl volumeControlSetting){
		mVolumeControlSetting = volumeControlSetting;
		if(isMasterClientSupported()){
			mVolumeControlSetting.setSendNotification(true);
		}
	}
	
	/**
	 * Clears the settings and list data. The subscriptions and the shared listener stay
	 * registered, and no state broadcast is sent even if the state was not 0.
	 */
	public synchronized void reset(){
		mPartymodeClient = null;
		mPartymodeMasterClient = null;
		mDeviceNameSetting = null;
		mVolumeControlSetting = null;
		mAppVolumeLimitationSetting = null;
		mRendererList.clear();
		mDataComplete = false;
		mPartymodeState = 0;
		mLocalRenderer.setIsClient(false);
	}
	
	protected synchronized void handleSettingsDataChanged(short handle){
		// Either party handle causes a full recomputation of the state; handles that match no held
		// setting are ignored.
		if(isSettingHandle(mPartymodeClient, handle) || isSettingHandle(mPartymodeMasterClient, handle)){
			handlePartymodeSettingChanged();
		}else if(isSettingHandle(mDeviceNameSetting, handle)){
			handleDeviceNameSettingChanged();
		}
	}
	
	private boolean isSettingHandle(AAMSetting setting, short handle){
		return setting != null && setting.getHandle() == handle;
	}
	
	private void handlePartymodeSettingChanged(){
		Log.d(TAG, "handlePartymodeSettingChanged");
		int prevState = mPartymodeState;
		boolean isClient = false;
		// The master client takes precedence over the client. State 1 needs both settings complete
		// with neither of them active, and anything else gives 0. For example, an active client
		// with a loaded but disabled master client gives 2.
		if(mPartymodeMasterClient != null && mPartymodeMasterClient.isDataComplete() && mPartymodeMasterClient.isEnabled()){
			mPartymodeState = 3;
			isClient = true;
		}else if(mPartymodeClient != null && mPartymodeClient.isDataComplete() && mPartymodeClient.isActivePMClient()){
			mPartymodeState = 2;
			isClient = true;
		}else if(mPartymodeClient != null && mPartymodeMasterClient != null &&
				mPartymodeClient.isDataComplete() && mPartymodeMasterClient.isDataComplete()){
			mPartymodeState = 1;
		}else{
			mPartymodeState = 0;
		}
		// Broadcasts happen only on a real state change, and the list is re-sent only when the
		// local client flag actually flips.
		if(prevState != mPartymodeState){
			notifyPartymodeStateChanged(prevState);
			if(mLocalRenderer.isClient() != isClient){
				mLocalRenderer.setIsClient(isClient);
				notifyRendererListChanged();
			}
		}		
	}
	
	private void handleDeviceNameSettingChanged(){
		Log.d(TAG, "handleDeviceNameSettingChanged");
		mLocalRenderer.setName(mDeviceNameSetting.getDeviceName());
		notifyRendererListChanged();
	}
	
	private synchronized void handleVolumeChanged(){
		Log.d(TAG, "handleVolumeChanged");
		// Volume broadcasts are ignored until a volume control setting has been set.
		if(mVolumeControlSetting == null){
			return;
		}
		mLocalRenderer.setVolume(mVolumeControlSetting.getVolume() - mVolumeControlSetting.getVolumeMin());
		mLocalRenderer.setMaxVolume(mVolumeControlSetting.getVolumeMax() - mVolumeControlSetting.getVolumeMin());
		mLocalRenderer.setMute(mVolumeControlSetting.isMuted());
		mLocalRenderer.setVolumeRequestRunning(mVolumeControlSetting.isSetVolumeRunning());
		if(mAppVolumeLimitationSetting != null){
			mLocalRenderer.setVolumeLimitEnabled(mAppVolumeLimitationSetting.isEnabled());
			// Puts the limit on the same offset scale; for example, a minimum of 10 and a max app
			// volume of 70 give a limit of 60.
			int volumeLimit = mAppVolumeLimitationSetting.getMaxAppVolume() - mVolumeControlSetting.getVolumeMin();
			mLocalRenderer.setVolumeLimit(volumeLimit);
		}
		mLocalRenderer.setCanControlVolume(true);
		notifyRendererListChanged();
	}
	
	private void notifyPartymodeStateChanged(int prevState){
		Intent intent = new Intent();
		// Receivers get both the new state and the previous state as int extras.
		intent.putExtra("PmState", mPartymodeState);
		intent.putExtra("PmPrevState", prevState);
		mMain.getNotification().send("PmStateChanged", intent);
	}
	
	private void notifyRendererListChanged(){
		mMain.getNotification().send("PmMediaRendererListChanged");
	}
}
