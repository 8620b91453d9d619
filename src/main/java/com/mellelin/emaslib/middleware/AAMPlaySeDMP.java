/*
 * Holds the play data of a networked player source. Most values arrive together in an AANPlayInfo
 * snapshot, which updatePlayInfo copies field by field before sending a single change
 * notification. The protected setters here store values without notifying. Refreshing sends a
 * network API request for sources of type 1 and, for UPnP sources that support it, fetches the
 * current play path. Seeking and item actions are forwarded to the network API.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.mediaserver.MediaServer;
import com.mellelin.emaslib.netapi.AANPlayInfo;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.Map;

public class AAMPlaySeDMP extends AAMPlay {

	/**
	 * Overwrites every field, including a new metadata object, from the snapshot, then notifies
	 * once at the end.
	 */
	public void updatePlayInfo(AANPlayInfo aanPlayInfo) {
		mCurrentPlayTimeTrack = aanPlayInfo.getPlayTime();
		mFavNumber = aanPlayInfo.getFavouritesIndex();
		// The snapshot carries integers; any non-zero value means the feature is present, and only
		// 0 means it is absent.
		mSeek2TimeSupported = (aanPlayInfo.getSeek2Time() != 0);
		mNextAvailable = (aanPlayInfo.getNextAvailable() != 0);
		mSamplerate = aanPlayInfo.getSamplerate();
		// The snapshot always carries these values, so the support flags are set unconditionally.
		mSamplerateInfoSupported = true;
		mBitrate = aanPlayInfo.getBitrate();
		mChannels = aanPlayInfo.getChannels();
		mType = aanPlayInfo.getType();
		mAlbumArtUrl = aanPlayInfo.getAlbumArtUrl();
		mStreamUrlSupported = true;
		mStreamUrl = aanPlayInfo.getStreamUrl();
		mPlayState = aanPlayInfo.getPlayState();
		mRepeat = aanPlayInfo.getRepeat();
		mRandom = aanPlayInfo.getRandom();

		mSourceName = aanPlayInfo.getSourceName();
		mContentBrowser = aanPlayInfo.getContentBrowser();
		mAiabType = aanPlayInfo.getAiabType();
		mAiabService = aanPlayInfo.getAiabService();
		mAiabId = aanPlayInfo.getAiabId();
		mItemActions = aanPlayInfo.getItemActions();

		mMetadata = new AAMMetadataInfo(aanPlayInfo);

		notifyDataPlayChanged();
	}

	int mType;
	int mFavNumber;
	boolean mSeek2TimeSupported;
	int mChannels;
	String mAlbumArtUrl;
	String mSourceName;
	int mContentBrowser;
	int mAiabType;
	int mAiabService;
	String mAiabId;
	Map<String, String> mItemActions;
	boolean mNextAvailable;

	public AAMPlaySeDMP(AAMMain middleware) {
		super(middleware);
	}

	public int getFavNumber() {
		return mFavNumber;
	}
	public boolean isSeek2TimeSupported() {
		return mSeek2TimeSupported;
	}

	public boolean isNextAvailable() {
		return mNextAvailable;
	}

	public int getChannels() {
		return mChannels;
	}

	public int getType() {
		return mType;
	}

	public String getAlbumArtUrl() {
		return mAlbumArtUrl;
	}

	public String getSourceName()
	{
		return mSourceName;
	}

	public int getContentBrowser()
	{
		return mContentBrowser;
	}

	public int getAiabType()
	{
		return mAiabType;
	}

	public int getAiabService()
	{
		return mAiabService;
	}

	public String getAiabId()
	{
		return mAiabId;
	}

	public Map<String, String> getItemActions()
	{
		return mItemActions;
	}

	protected void setFavNumber(int favNumber) {
		mFavNumber = favNumber;
	}

	protected void setChannels(int channels) {
		mChannels = channels;
	}

	protected void setType(int type) {
		mType = type;
	}

	protected void setAlbumArtUrl(String url) {
		mAlbumArtUrl = url;
	}

	protected void setSourceName(String name)
	{
		mSourceName = name;
	}

	protected void setContentBrowser(int cb)
	{
		mContentBrowser = cb;
	}

	@Override
	protected void resetPlayData() {
		// The base reset runs first, then the source's play path is reset as well.
		super.resetPlayData();

		mCurrentSource.resetPlayePath();
	}

	@Override
	public void refreshPlayData() {
		super.refreshPlayData();

		// Source type 1 also gets network API command 70013; every other source type skips it.
		if (mCurrentSource.getSourceType() == 1) {
			mMiddleware.getNetAPIMain().sendCommandWithoutParams(70013);
		}

		updatePlayPath();
	}

	private void updatePlayPath() {
		// Both conditions must hold: a UPnP capability id and get/set path support.
		if (mCurrentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_UPNP
			&& mCurrentSource.isGetSetPathSupported())
		{
			mCurrentSource.getCurrentPlayPath();
		}
	}


	@Override
	public boolean isAudioSeekSupported() {
		boolean audioSeekSupported = super.isAudioSeekSupported();
		// Seeking also needs a known track length. For example, with base support but a total time
		// of 0, the method returns false.
		boolean audioSeekTrackAvailable = (mMetadata != null) && (mMetadata.getTotalTimeInSeconds() != 0);

		return audioSeekSupported && audioSeekTrackAvailable;
	}

	public boolean isMyFile()
	{
		// True only while the local media server is running and its name equals the source name
		// reported in the play info.
		MediaServer ms = mMiddleware.getMediaServer();
		return (ms.isStarted() && (ms.getName() != null) && ms.getName().equals(mSourceName));
	}

	public void seek2time(int seconds)
	{
		Log.d("AAMPlaySeDMP", "seek2time " + seconds);
		// The log line is written even when seeking is unsupported, in which case nothing is sent.
		if (mSeek2TimeSupported) {
			mMiddleware.getNetAPIMain().sendCommandWithInteger(70056, seconds);
		}
	}

	public void invokeItemAction(String action)
	{
		Log.d("AAMPlaySeDMP", "invokeItemAction " + action);
		// The two leading arguments are always 0; only the action string varies.
		mMiddleware.getNetAPIMain().sendInvokeItemAction(0, 0, action);
	}
}
