/*
 * Models one audio source known to the middleware: it keeps the source's handle, names, capability
 * flags and path state, sends commands for it through the tunnel and broadcasts changes through
 * the notification object of the shared AAMMain. The constructor makes a first guess at the type
 * and at basic browse and transport support from the capability id. setSupportedExtensions then
 * stores the reported extension set and runs refreshSourceData, which turns extensions into flags
 * and sends follow-up status requests. Most command methods send nothing until the matching
 * support flag is set, so they only act after that refresh. Setters that receive values store them
 * and then notify listeners, usually through notifySingleSourceUpdated.
 */
package com.mellelin.emaslib.middleware;

import android.content.Intent;

import com.mellelin.emaslib.middleware.extension.AAMExtensionAutomemory;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBasicTransport;
import com.mellelin.emaslib.middleware.extension.AAMExtensionCustomizableName;
import com.mellelin.emaslib.middleware.extension.AAMExtensionGetSetPath;
import com.mellelin.emaslib.middleware.extension.AAMExtensionHiddenSource;
import com.mellelin.emaslib.middleware.extension.AAMExtensionRemovableMedia;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.Set;

public class AAMSource implements AAMExtensionGetSetPath, AAMExtensionBasicTransport,
		AAMExtensionCustomizableName, AAMExtensionRemovableMedia, AAMExtensionAutomemory,
		AAMExtensionHiddenSource {

    /**
     * Identifier passed with every tunnel command and put into every notification this source
     * sends.
     */
    protected short mHandle;
    protected int mCapabilityId;
    protected String mDefaultName;
    String mCustomName;
    int mContentAvailable;
    /**
     * Extension ids reported for this source; null until setSupportedExtensions runs, and
     * refreshSourceData returns early while it is null.
     */
    Set<Short> mSupportedExtensions;
    /**
     * Apart from the explicit setters, these support flags are only ever raised to true, by the
     * constructor or refreshSourceData, never cleared.
     */
    boolean mGetSetPathSupported;
    boolean mBasicTransportSupported;
    boolean mBasicBrowseSupported;
    boolean mCustomizableNameSupported;
    boolean mIsPlaySource;
    boolean mIsBrowseSource;
    /**
     * 1 for the seven capability ids listed in the constructor, 2 for any other id.
     */
    int mSourceType;
    /**
     * Last paths stored by notifyCurrentBrowsePath(String) and notifyCurrentPlayPath(String); null
     * at first and again after resetBrowsePath or resetPlayePath.
     */
    String mCurrentBrowsePath;
    String mCurrentPlayPath;

    AAMMain mMain;
    

    /**
     * Handle lists for each add or filter feature; null until the matching setter stores one, and
     * a null list makes the matching isXxxSupportedForHandle check return false.
     */
    short[] mPlayAddAtPositionSupportedForHandles;
    short[] mPlayAddSupportedForHandles;
    short[] mBrowseAddSupportedForHandles;
    short[] mBrowseAddAtPositionSupportedForHandles;
    short[] mBrowseAddAllSupportedForHandles;
    short[] mBrowseAddAllAtPositionSupportedForHandles;
    short[] mFilteringSupportedForHandles;


    boolean mRemovableMediaSupported = false;
    /**
     * Stored as received by setRemovableMediaStatusValue; 0 until then.
     */
    short mRemovableMediaStatus = 0;

    /**
     * Running flag and status change only through setAutomemoryStatus.
     */
    boolean mAutomemorySupported;
    boolean mAutomemoryRunning;
    short mAutomemoryStatus;

    boolean mHiddenSourceSupported = false;
    /**
     * 0 until known; setSourceHiddenValue sets 2 for hidden and 1 for visible, and
     * refreshSourceData sets 1 when the hidden-source extension is absent.
     */
    int mSourceVisibility = 0;
    
    
    public AAMSource(short handle, int capabilityId, String defaultName, String customName, AAMMain aam) {
        mHandle = handle;
        mCapabilityId = capabilityId;
        mDefaultName = defaultName;
        mCustomName = customName;
        mMain = aam;
        // The same seven capability ids drive both switches. For them mSourceType is 1, and basic
        // browse and transport are marked supported before any extension list arrives; every other
        // id gets type 2 and both flags stay false.
        switch (capabilityId) {
		case AATEnum.CAP_ID_SRC_PARTY:
		case AATEnum.CAP_ID_SRC_IRADIO:
		case AATEnum.CAP_ID_SRC_UPNP:
		case AATEnum.CAP_ID_SRC_USB:
		case AATEnum.CAP_ID_SRC_IPOD:
		case AATEnum.CAP_ID_SRC_PLAYLIST:
		case AATEnum.CAP_ID_SRC_AIRABLE:
			mSourceType = 1;
			break;
		default:
			mSourceType = 2;
			break;
		}
        switch(capabilityId) {
            case AATEnum.CAP_ID_SRC_PARTY:
            case AATEnum.CAP_ID_SRC_IRADIO:
            case AATEnum.CAP_ID_SRC_UPNP:
            case AATEnum.CAP_ID_SRC_USB:
            case AATEnum.CAP_ID_SRC_IPOD:
            case AATEnum.CAP_ID_SRC_PLAYLIST:
            case AATEnum.CAP_ID_SRC_AIRABLE:
            	mBasicBrowseSupported = true;
            	mBasicTransportSupported = true;
            	break;
            default:
            	break;
        }
    }

    /**
     * Caches the path, then broadcasts it; the no-argument overload re-sends whatever is cached,
     * which may be null.
     */
    public void notifyCurrentBrowsePath(String path) {
        mCurrentBrowsePath = path;
        notifyCurrentBrowsePath();
    }

    /**
     * Sent as "CurrentBrowsePath" with the source handle under "AAMPathSource", so receivers can
     * tell sources apart; the play variant below uses the same extra keys under "CurrentPlayPath".
     */
    public void notifyCurrentBrowsePath() {
        Intent intent = new Intent();
        intent.putExtra("AAMPathSource", mHandle);
        intent.putExtra("AAMPath", mCurrentBrowsePath);
        mMain.getNotification().send("CurrentBrowsePath", intent);
    }

    public void notifyCurrentPlayPath(String path) {
    	mCurrentPlayPath = path;
    	notifyCurrentPlayPath();
    }

    public void notifyCurrentPlayPath() {
        Intent intent = new Intent();
        intent.putExtra("AAMPathSource", mHandle);
        intent.putExtra("AAMPath", mCurrentPlayPath);
        mMain.getNotification().send("CurrentPlayPath", intent);
    }


    public void notifyLastValidBrowsePath(Intent intent) {
    }

    public void notifyLastValidPlayPath(Intent intent) {
        // do nothing
    }

    public void notifyCustomizedName(Intent intent) {
        // do nothing
    }

    /**
     * Every setter that reports a changed value ends here; a browse source also raises a browse
     * data change.
     */
    public void notifySingleSourceUpdated() {
        Intent intent = new Intent();
        intent.putExtra("source", mHandle);
        mMain.getNotification().send("SingleSourceUpdated", intent);
        if(isBrowseSource()) {
            mMain.getBrowse().notifyDataBrowseChanged();
        }
    }
    
    public void refreshSourceData() {
    	// Nothing happens until an extension set has arrived, so a call made before
    	// setSupportedExtensions only logs.
    	if (mSupportedExtensions == null) {
    		Log.e("AAM", "refreshSourceData SupportedExtantions is null");
    		return;
    	}
    	
	   	for (short extension : mSupportedExtensions) {
	   		// Masking the sign-extended short gives its unsigned 16-bit id, so an id held as short
	   		// -32768 compares as 32768 against the case constants.
	   		switch (extension & 0x0000FFFF) {
	   		case AATEnum.CAP_ID_EXT_BASIC_BROWSE:
	   			mBasicBrowseSupported = true;
	   			break;
	   		case AATEnum.CAP_ID_EXT_BASIC_TRANSPORT:
	   			mBasicTransportSupported = true;
	   			break;
	   		case AATEnum.CAP_ID_EXT_GET_SET_PATH:
	   			mGetSetPathSupported = true;
	   			break;
			case AATEnum.CAP_ID_EXT_CUSTOMIZABLE_NAME:
				mCustomizableNameSupported = true;
				break;
			// The flag is raised before getRemovableMediaStatus because that method sends its
			// request only when the flag is true; the automemory and hidden-source cases rely on
			// the same order.
			case AATEnum.CAP_ID_EXT_REMOVABLE_MEDIA:
		        mRemovableMediaSupported = true;
		        getRemovableMediaStatus();
		        break;
			case AATEnum.CAP_ID_EXT_AUTOMEMORY:
		        mAutomemorySupported = true;
		        requestAutomemoryStatus();
		        break;
	   		// The four add extensions share one request that carries the extension id itself as
	   		// the U16 parameter, one request per add extension present.
	   		case AATEnum.CAP_ID_EXT_BROWSE_ADD:
	   		case AATEnum.CAP_ID_EXT_PLAY_ADD:
	   		case AATEnum.CAP_ID_EXT_BROWSE_ADD_AT_POSITION:
	   		case AATEnum.CAP_ID_EXT_PLAY_ADD_AT_POSITION:
	   			// request the current mode of this extension
	   			mMain.getTunnelMain().sendCommandWithU16(mHandle, AATEnum.CMD_GET_HANDLES_SUPPORTED_FOR_ADDING, extension);
	   			break;
			// Filtering and content availability only send a request; no local flag is set for
			// them here.
			case AATEnum.CAP_ID_EXT_FILTERED_LIST:
				mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_HANDLES_SUPPORTED_FOR_FILTERING);
				break;
			case AATEnum.CAP_ID_EXT_SOURCE_CONTENT_AVAILABLE:
				mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_IS_CONTENT_AVAILABLE);
				break;
			case AATEnum.CAP_ID_EXT_HIDDEN_SOURCE:
				// hidden source
				mHiddenSourceSupported = true;
				isSourceHidden();
				break;
			default:
				break;
			}
	   	}

	   	// Once the flags are updated, the dependent play, browse and play-queue data are refreshed
	   	// and their listeners told; the play-queue browser may be absent, hence the null check.
	   	if (mIsPlaySource) {
       		mMain.getPlay().refreshPlayData();
	   		mMain.getPlay().notifyDataPlayChanged();
	    }
	   	
	   	if (mIsBrowseSource) {
	   		mMain.getBrowse().refreshBrowseData();
	   		mMain.getBrowse().notifyDataBrowseChanged();
	    }
	   	
	   	if (null != mMain.getPlayqueueBrowse()) {
	   		mMain.getPlayqueueBrowse().refreshBrowseData();
	   		mMain.getPlayqueueBrowse().notifyDataBrowseChanged();
	   	}

        // If hidden source is not supported, mark the source as visible.
        if (!mHiddenSourceSupported) {
	       	mSourceVisibility = 0x01;
	    }
    }

    /* ******************************************************
     * Getter
     * ******************************************************/
    
    public short getHandle() {
        return mHandle;
    }

    public int getCapabilityId() {
        return mCapabilityId;
    }

    public String getDefaultName() {
        return mDefaultName;
    }

    /**
     * Falls back to the default name when the custom name is null or empty.
     */
    public String getCustomName() {
        return (mCustomName != null && mCustomName.length() > 0) ?
                mCustomName : mDefaultName;
    }

    public int getContentAvailable() {
        return mContentAvailable;
    }

    public Set<Short> getSupportedExtensions() {
        return mSupportedExtensions;
    }

    public boolean isGetSetPathSupported() {
        return mGetSetPathSupported;
    }

    public boolean isBasicBrowseSupported() {
        return mBasicBrowseSupported;
    }

    public boolean isBasicTransportSupported() {
        return mBasicTransportSupported;
    }

    public boolean isCustomizableNameSupported() {
        return mCustomizableNameSupported;
    }

    public boolean isRemovableMediaSupported() { return mRemovableMediaSupported; }

    public boolean isPlaySource() {
        return mIsPlaySource;
    }

    public boolean isBrowseSource() {
        return mIsBrowseSource;
    }
    
    public int getSourceType() {
    	return mSourceType;
    }

    public short[] getPlayAddSupportedForHandles() {
        return mPlayAddSupportedForHandles;
    }

    public short[] getBrowseAddSupportedForHandles() {
        return mBrowseAddSupportedForHandles;
    }

    public short[] getBrowseAddAtPositionSupportedForHandles() {
        return mBrowseAddAtPositionSupportedForHandles;
    }

    public short[] getBrowseAddAllSupportedForHandles() {
        return mBrowseAddAllSupportedForHandles;
    }

    public short[] getBrowseAddAllAtPositionSupportedForHandles() {
        return mBrowseAddAllAtPositionSupportedForHandles;
    }
    
    public short[] getFilteringSupportedForHandles() {
        return mFilteringSupportedForHandles;
    }

    public short getRemovableMediaStatusValue() {
        return mRemovableMediaStatus;
    }

    /**
     * Linear scan comparing each short, widened to int, with capability; false while the set is
     * still null.
     */
    public boolean containExtension(int capability) {
        boolean result = false;

        if(mSupportedExtensions != null) {
            for (short extension : mSupportedExtensions) {
                if(extension == capability)
                    result = true;
            }
        }
        return result;
    }

    public boolean isPlayAddSupportedForHandle(short handle) {
        return isSupportedForHandle(mPlayAddSupportedForHandles, handle);
    }

    public boolean isPlayAddAtPositionSupportedForHandle(short handle) {
        return isSupportedForHandle(mPlayAddAtPositionSupportedForHandles, handle);
    }

    public boolean isBrowseAddSupportedForHandle(short handle) {
        return isSupportedForHandle(mBrowseAddSupportedForHandles, handle);
    }

    public boolean isBrowseAddAtPositionSupportedForHandle(short handle) {
        return isSupportedForHandle(mBrowseAddAtPositionSupportedForHandles, handle);
    }

    public boolean isBrowseAddAllSupportedForHandle(short handle) {
        return isSupportedForHandle(mBrowseAddAllSupportedForHandles, handle);
    }

    public boolean isBrowseAddAllAtPositionSupportedForHandle(short handle) {
        return isSupportedForHandle(mBrowseAddAllAtPositionSupportedForHandles, handle);
    }

    /**
     * Shared membership test: true when handle occurs anywhere in the array, false for a null or
     * empty array; the loop keeps going after a match, but the result does not change.
     */
    private boolean isSupportedForHandle(short[] supportedHandle, short handle) {
        boolean result = false;

        if(supportedHandle != null) {
            for (short h : supportedHandle) {
                if(h == handle)
                    result = true;
            }
        }
        return result;
    }

    /* ******************************************************
     * Automemory
     * ******************************************************/

    public boolean isAutomemorySupported() {
        return mAutomemorySupported;
    }

    public boolean isAutomemoryRunning() {
        return mAutomemoryRunning;
    }

    public short getAutomemoryStatus() {
        return mAutomemoryStatus;
    }

    /* ******************************************************
     * Setter
     * ******************************************************/

    protected void setAutomemoryStatus(boolean isRunning, short status) {
        // Both values are stored before the single update notification, so listeners read a
        // matching pair.
        mAutomemoryRunning = isRunning;
        mAutomemoryStatus = status;
        notifySingleSourceUpdated();
    }

    protected void setCustomName(String customName) {
        mCustomName = customName;
        notifySingleSourceUpdated();
    }

    protected void setDefaultName(String defaultName) {
        mDefaultName = defaultName;
        notifySingleSourceUpdated();
    }
    
    protected void setContentAvailable(int contentAvail) {
        mContentAvailable = contentAvail;
        notifySingleSourceUpdated();
    }

    /**
     * A null set would throw in the logging loop before anything is stored. Storing the set and
     * then calling refreshSourceData means each new extension list raises the flags again and
     * re-sends the status requests.
     */
    protected void setSupportedExtensions(Set<Short> supportedExtensions) {
        Log.d("AAM", mDefaultName + " SupportedExtantions");
        for(short s : supportedExtensions){
            Log.d("AAM", "" + s);
        }
        mSupportedExtensions = supportedExtensions;
        refreshSourceData();
    }

    protected void setGetSetPathSupported(boolean supported) {
        mGetSetPathSupported = supported;
    }

    protected void setBasicTransportSupported(boolean supported) {
        mBasicTransportSupported = supported;
    }

    protected void setCustomizableNameSupported(boolean supported) {
    	mCustomizableNameSupported = supported;
    }

    
    protected void setIsPlaySource(boolean isPlaySource) {
    	// Returns early when unchanged, so repeated calls send no extra update; setIsBrowseSource
    	// below has no such check and sends no notification.
    	if (mIsPlaySource == isPlaySource)
    		return;
    	
        this.mIsPlaySource = isPlaySource;
        notifySingleSourceUpdated();
    }
    
    protected void setIsBrowseSource(boolean isBrowseSource) {
        this.mIsBrowseSource = isBrowseSource;
    }

    /**
     * The handle-list setters notify the play or browse listeners directly rather than through
     * notifySingleSourceUpdated.
     */
    protected void setPlayAddSupportedForHandles(short[] playAddSupportedForHandles) {
        this.mPlayAddSupportedForHandles = playAddSupportedForHandles;
        mMain.getPlay().notifyDataPlayChanged();
    }

    protected void setPlayAddAtPositionSupportedForHandles(short[] playAddAtPositionSupportedForHandles) {
        this.mPlayAddAtPositionSupportedForHandles = playAddAtPositionSupportedForHandles;
        mMain.getPlay().notifyDataPlayChanged();
    }

    protected void setBrowseAddSupportedForHandles(short[] browseAddSupportedForHandles) {
        this.mBrowseAddSupportedForHandles = browseAddSupportedForHandles;
        mMain.getBrowse().notifyDataBrowseChanged();
    }

    protected void setBrowseAddAtPositionSupportedForHandles(short[] browseAddAtPositionSupportedForHandles) {
        this.mBrowseAddAtPositionSupportedForHandles = browseAddAtPositionSupportedForHandles;
        mMain.getBrowse().notifyDataBrowseChanged();
    }

    protected void setBrowseAddAllSupportedForHandles(short[] browseAddAllSupportedForHandles) {
        this.mBrowseAddAllSupportedForHandles = browseAddAllSupportedForHandles;
        mMain.getBrowse().notifyDataBrowseChanged();
    }

    protected void setBrowseAddAllAtPositionSupportedForHandles(short[] browseAddAllAtPositionSupportedForHandles) {
        this.mBrowseAddAllAtPositionSupportedForHandles = browseAddAllAtPositionSupportedForHandles;
        mMain.getBrowse().notifyDataBrowseChanged();
    }
    
    protected void setFilteringSupportedForHandles(short[] filteringSupportedForHandles) {
    	this.mFilteringSupportedForHandles = filteringSupportedForHandles;
        mMain.getBrowse().notifyDataBrowseChanged();
    }
    
    protected void setRemovableMediaStatusValue(short status) {
        mRemovableMediaStatus = status;
        notifySingleSourceUpdated();
    }
    
    
    /* ******************************************************
     * Command (Path)
     * ******************************************************/

    /**
     * Requests the current browse path if get/set path is supported.
     * @see AAMExtensionGetSetPath#getCurrentBrowsePath()
     */
    @Override
	public void getCurrentBrowsePath() {
        // Path commands are dropped until get/set path support is known, for example before
        // refreshSourceData has seen CAP_ID_EXT_GET_SET_PATH.
        if(mGetSetPathSupported)
            mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_CURRENT_BROWSE_PATH);
    }

    public String getCurrentBrowsePathValue() {
    	return mCurrentBrowsePath;
    }
    
    /**
     * Clears the cached path without broadcasting; a later notifyCurrentBrowsePath() would then
     * send null.
     */
    protected void resetBrowsePath() {
    	mCurrentBrowsePath = null;
    }

    /**
     * Requests the last valid browse path if get/set path is supported.
     * @see AAMExtensionGetSetPath#getLastValidBrowsePath()
     */
    @Override
	public void getLastValidBrowsePath() {
        if(mGetSetPathSupported)
            mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_LAST_VALID_BROWSE_PATH);
    }

    /**
     * Sets the browse path if get/set path is supported.
     * @see AAMExtensionGetSetPath#setBrowsePath(String)
     */
    @Override
	public void setBrowsePath(String path) {
        if(mGetSetPathSupported)
            mMain.getTunnelMain().sendCommandWithString(mHandle, AATEnum.CMD_SET_BROWSE_PATH, path);
    }

    public String getCurrentPlayPathValue() {
    	return mCurrentPlayPath;
    }
    
    protected void resetPlayePath() {
    	mCurrentPlayPath = null;
    }
    
    /**
     * Requests the current play path if get/set path is supported.
     * @see AAMExtensionGetSetPath#getCurrentPlayPath()
     */
    @Override
	public void getCurrentPlayPath() {
        if(mGetSetPathSupported)
            mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_CURRENT_PLAY_PATH);
    }

    /**
     * Requests the last valid play path if get/set path is supported.
     * @see AAMExtensionGetSetPath#getLastValidPlayPath()
     */
    @Override
	public void getLastValidPlayPath() {
        if(mGetSetPathSupported)
            mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_LAST_VALID_PLAY_PATH);
    }

    /**
     * Sets the play path if get/set path is supported.
     * @see AAMExtensionGetSetPath#setPlayPath(String)
     */
    @Override
	public void setPlayPath(String path) {
        if(mGetSetPathSupported) {
            mMain.getTunnelMain().sendCommandWithString(mHandle, AATEnum.CMD_SET_PLAY_PATH, path);
        }
    }


    /* ******************************************************
     * Command (Transport)
     * ******************************************************/

    @Override
	public void play() {
    }

    @Override
	public void pause() {
    }

    @Override
	public void stop() {
    }

    @Override
	public void next() {
    }

    @Override
	public void previous() {
    }

    /* ******************************************************
     * Command (Others)
     * ******************************************************/

    @Override
    public void setCustomizedName(String name){
        // Sends the name only when customizable names are supported; the stored mCustomName
        // changes only through setCustomName.
        if(mCustomizableNameSupported)
            mMain.getTunnelMain().sendCommandWithString(mHandle, AATEnum.CMD_SET_CUSTOMIZED_NAME, name);
    }

    /* ******************************************************
     * Command (Removable Media)
     * ******************************************************/

    /**
     * Requests the removable media status if removable media is supported.
     * @see AAMExtensionRemovableMedia#getRemovableMediaStatus()
     */
    @Override
    public void getRemovableMediaStatus() {
        if (mRemovableMediaSupported)
            mMain.getTunnelMain().sendCommandWithoutParams(mHandle, AATEnum.CMD_GET_REMOVABLE_MEDIA_STATUS);
    }

    /**
     * Sets the removable media system state if removable media is supported.
     * @see AAMExtensionRemovableMedia#setRemovableMediaSystemState(short)
     */
    @Override
    public void setRemovableMediaSystemState(short state) {
        // state goes out as an 8-bit parameter, and only when removable media is supported.
        if (mRemovableMediaSupported)
            mMain.getTunnelMain().sendCommandWithU8(mHandle, AATEnum.CMD_SET_REMOVABLE_MEDIA_SYSTEM_STATE,  state);
    }

    @Override
    public void startAutomemory() {
        if(mAutomemorySupported)
            mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_START_AUTOMEMORY);
    }

    @Override
    public void requestAutomemoryStatus() {
        if(mAutomemorySupported)
            mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_AUTOMEMORY_STATUS);
    }
    
    /* ******************************************************
     * Command/Notify (Hidden Source)
     * ******************************************************/
    @Override
    public void isSourceHidden() {
        // refreshSourceData calls this right after raising mHiddenSourceSupported, so visibility
        // is queried as soon as the extension is seen.
        if (mHiddenSourceSupported) {
            mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_SOURCE_HIDDEN);
        }
    }

    @Override
    public void setSourceHidden(boolean hidden) {
        if (mHiddenSourceSupported) {
            // The boolean goes out as U8 1 for hidden and 0 for visible; the stored visibility
            // changes only through setSourceHiddenValue.
            mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_SOURCE_HIDDEN,  (short)(hidden ? 1 : 0));
        }
    }

    public int getSourceVisibility() {
    	return mSourceVisibility;
    }
    
    protected void setSourceHiddenValue(boolean hidden) {
        Log.d("AAM", "setSourceHiddenValue " + hidden);
        // 2 = hidden, 1 = visible
        mSourceVisibility = hidden ? 0x02 : 0x01;
        notifySingleSourceUpdated();
    }

}
