/*
 * Keeps the playback state for the currently selected source and turns user actions into commands
 * for that source. setCurrentSource attaches a source: it clears the play marker on the sources,
 * resets metadata when the handle changes, and calls refreshPlayData. refreshPlayData rereads the
 * source's supported extensions and then queries each supported value. Values come back through
 * the protected setters and handlers, which store them and broadcast a change through the
 * middleware's notification. Transport, repeat and random commands go either over the tunnel,
 * addressed by source handle, or over the net API, depending on the source type and the extension
 * flags.
 */
package com.mellelin.emaslib.middleware;

import android.content.Intent;

import com.mellelin.emaslib.middleware.extension.AAMExtensionAudioChannelInfo;
import com.mellelin.emaslib.middleware.extension.AAMExtensionAudioSeek;
import com.mellelin.emaslib.middleware.extension.AAMExtensionBasicTransport;
import com.mellelin.emaslib.middleware.extension.AAMExtensionExtendedTransport;
import com.mellelin.emaslib.middleware.extension.AAMExtensionExtendedTransportRepeat;
import com.mellelin.emaslib.middleware.extension.AAMExtensionMetaInfo;
import com.mellelin.emaslib.middleware.extension.AAMExtensionPlayAdd;
import com.mellelin.emaslib.middleware.extension.AAMExtensionPlayAddAtPosition;
import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds all generic play data, like Play state, play progress etc.
 *
 */
public class AAMPlay implements AAMExtensionAudioSeek, AAMExtensionExtendedTransport,
	AAMExtensionExtendedTransportRepeat, AAMExtensionBasicTransport, AAMExtensionPlayAdd,
	AAMExtensionPlayAddAtPosition, AAMExtensionAudioChannelInfo, AAMExtensionMetaInfo
{
	/**
	 * Set once in the constructor; provides the notification sender, the source list and both
	 * command channels.
	 */
	AAMMain mMiddleware;
	
	///Notification
	public void notifyPlayStateChanged()
	{
		// Without a source there is no handle to tag the broadcast with, so nothing is sent.
		if(mCurrentSource == null)
			return;
		Intent i = new Intent();
		i.putExtra("AAMPlayStateSource", mCurrentSource.getHandle());
		i.putExtra("AAMNewPlayState", mPlayState);
		mMiddleware.getNotification().send("PlayStateChanged", i);
	}
	public void notifyDataPlayChanged()
	{
		// While a source is loading this is a no-op. setCurrentSource clears the loading flag
		// before its own final notification, so that notification still goes out.
		if(mSourceLoading == false)
			mMiddleware.getNotification().send("DataPlayChanged");
	}
	public void notifyCurrentPlayTimeChanged(int newPlayTime)
	{
		if(mCurrentSource == null)
			return;
		Intent i = new Intent();
		i.putExtra("AAMPlayTimeSource", mCurrentSource.getHandle());
		i.putExtra("AAMNewPlayTIme", newPlayTime);
		mMiddleware.getNotification().send("PlayTimeChanged", i);
	}
	
	///Play status and data
	AAMSource mCurrentSource;
	boolean mPlayViewSupported = false;
	boolean mPlayDataValid = false;
	int mPlayState;
	/**
	 * Gates notifyDataPlayChanged; set through setSourceLoading and cleared by setCurrentSource.
	 */
	boolean mSourceLoading = false;
	boolean mSeeking = false;
	/**
	 * Turned on as soon as any play time arrives through setCurrentPlayTimeTrack.
	 */
	boolean mCurrentPlayTimeSupported;
	int mCurrentPlayTimeTrack;
	
	/**
	 * Starts as an empty object, so getMetadata is non-null before any source is set.
	 * resetPlayData and setMetadata replace the object rather than clearing it, so code holding an
	 * earlier reference keeps the old values.
	 */
	AAMMetadataInfo mMetadata = new AAMMetadataInfo();
	
	///Methods to get status / data
	public AAMSource getCurrentSource() {
		return mCurrentSource;
	}

	public boolean isPlayViewSupported() {
		return mPlayViewSupported;
	}
	
	public boolean isPlayDataValid() {
		return mPlayDataValid;
	}

	public int getPlayState() {
		return mPlayState;
	}
	
	public boolean isSourceLoading() {
		return mSourceLoading;
	}
	
	public boolean isSeeking() {
		return mSeeking;
	}
	
	///Setter methods for the extensions
	protected void setCurrentSource(AAMSource newSource)
	{
		// Drops the play marker from the sources before the new source is marked below.
		mMiddleware.getSources().clearIsPlaySource();
		// Read before mCurrentSource is overwritten; when no source was set, this is 0.
		short oldHandle = getCurrentSourceHandle();
		short newHandle = 0;
		mCurrentSource = newSource;
		mSourceLoading = false;
		if(mCurrentSource != null)
		{
			newHandle = mCurrentSource.getHandle();
			mPlayViewSupported = true;
			mCurrentSource.setIsPlaySource(true);
			// Metadata is kept when the same handle is selected again, except for sources with the
			// Airable capability id, which are reset every time. Example: switching from handle 3
			// to handle 5 resets it; selecting 5 again keeps it.
			if (oldHandle != newHandle || mCurrentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE) {
				resetPlayData();
			}
			// Runs on every non-null selection, even for an unchanged handle, so the extension
			// flags and device values are queried again.
			refreshPlayData();
		}
		else
		{
			mPlayViewSupported = false;
		}
		// Sent for both attach and detach; mSourceLoading was cleared above, so the notification
		// is not suppressed.
		notifyDataPlayChanged();
	}
	
	private short getCurrentSourceHandle() {
		if(mCurrentSource != null) {
			return mCurrentSource.getHandle();
		}
		else {
			// Because 0 stands for no source, a new source whose handle is 0 compares equal to
			// none and does not trigger a reset on its own.
			return 0;
		}
	}
	
	protected void setPlayDataValid(boolean playDataValid)
	{
		mPlayDataValid = playDataValid;
	}
	protected void setCurrentPlayTimeTrack(int currentPlayTimeTrack) {
		// Receiving any play time implies support, so the flag is set here without a separate
		// call.
		mCurrentPlayTimeSupported = true;
		mCurrentPlayTimeTrack = currentPlayTimeTrack;
		notifyCurrentPlayTimeChanged(currentPlayTimeTrack);
	}
	public int getCurrentPlayTimeTrack() {
		return mCurrentPlayTimeTrack;
	}
	
	protected void setCurrentPlayTimeSupported(boolean currentPlayTimeSupported) {
		mCurrentPlayTimeSupported = currentPlayTimeSupported;
		// The notification carries only the time, so the last stored time is re-sent to signal the
		// flag change.
		notifyCurrentPlayTimeChanged(mCurrentPlayTimeTrack);
	}
	public boolean isCurrentPlayTimeSupported() {
		return mCurrentPlayTimeSupported;
	}
	
	protected void setPlayState(int newPlayState)
	{
		mPlayState = newPlayState;
		notifyPlayStateChanged();
	}
	protected void setPlayViewSupported(boolean playViewSupported)
	{
		mPlayViewSupported = playViewSupported;
		notifyDataPlayChanged();
	}
	protected void setSourceLoading(boolean sourceLoading)
	{
		// Only stores the flag; while it is true, notifyDataPlayChanged sends nothing.
		mSourceLoading = sourceLoading;
	}
	
	protected void setSeeking(boolean seeking)
	{
		mSeeking = seeking;
	}
	
	public AAMPlay(AAMMain middleware)
	{
		mMiddleware = middleware;
		// getAddSupportedForHandles returns this same list, so changes made through that reference
		// show up here.
		mAddSupportedForHandles = new ArrayList<Short>();
	}
	
	/**
	 * Requires a non-null current source. Extension flags are reread first because every query
	 * below is gated on them. Random, repeat and samplerate are asked for only on type-2 sources,
	 * while bitrate, channel info and metadata are asked for on any type. The method only sends
	 * requests and stores no values itself.
	 */
	public void refreshPlayData()
	{
		refreshSupportedExtensions();
		
		if (mCurrentSource.getSourceType() == 2) {
			if (mExtendedTransportSupported) {
				mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_GET_RANDOM);
			}
			// Repeat is queried when either extension is present, matching setRepeatOnly, which
			// needs only the repeat extension.
			if (mExtendedTransportSupported || mExtendedTransportRepeatSupported) {
				mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_GET_REPEAT);
			}
			if (mSamplerateInfoSupported) {
				mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
						AATEnum.CMD_GET_CURRENT_SAMPLERATE);
			}
		}

		if (mBitrateInfoSupported) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
					AATEnum.CMD_GET_CURRENT_BITRATE);
		}

		if (mAudioChannelInfoSupported) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
					AATEnum.CMD_GET_CURRENT_CHANNEL_INFO);
		}

		if (mMetadataInfoSupported) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
					AATEnum.CMD_GET_META_INFO);
		}
	}
	
	public boolean addCurrentTrackToStoredPlayqueue()
	{
		boolean ret = false;
		// Needs both a playqueue source and stream URL support; otherwise it returns false and
		// sends nothing.
		AAMSourcePlayqueue feat = mMiddleware.getSources().getPlayqueueSource();
		if (feat != null && isStreamUrlSupported())
		{
			AANAddFavItemInfo info = getCurrentTrackInfo();
			feat.addURIToStoredPlayqueue(info);
			ret = true;
		}
		return ret;
	}
	
	private AANAddFavItemInfo getCurrentTrackInfo() {
		AANAddFavItemInfo info = new AANAddFavItemInfo();
		info.setStreamURL(getStreamUrl());
		AAMMetadataInfo metadata = getMetadata();
		if (metadata != null) {
			info.setFormat(metadata.getAudioFormat());
			info.setAlbum(metadata.getAlbum());
			info.setArtist(metadata.getArtist());
			info.setComposer(metadata.getComposer());
			info.setConductor(metadata.getConductor());
			// The date is copied only when the metadata reports its data as available.
			if(metadata.isDataAvailable() == true) {
				info.setDate(metadata.getDate());
			}
			info.setDuration(metadata.getTotalTimeInSeconds());
			info.setGenre(metadata.getGenre());
			info.setPerformer(metadata.getPerfomer());
			info.setTitle(metadata.getTitle());
			// The album art URL is added only when the middleware's current play object is an
			// AAMPlaySeDMP.
			if (mMiddleware.mCurrentPlay instanceof AAMPlaySeDMP) {
				info.setAlbumArtURL(((AAMPlaySeDMP) mMiddleware.mCurrentPlay).getAlbumArtUrl());
			}
		}
		return info;
	}
	
	///Extensions
	boolean mBasicTransportSupported;
	/**
	 * Hold the last values reported back through handleRepeat and handleRandom, not the values
	 * last requested.
	 */
	int mRepeat;
	int mRandom;
	
	boolean mExtendedTransportSupported;
	
	boolean mExtendedTransportRepeatSupported;

	boolean mAudioSeekSupported;
	int mSeekSpeed;
	
	boolean mSamplerateInfoSupported;
	boolean mSamplerateUnlocked;
	long mSamplerate;
	
	boolean mBitrateInfoSupported;
	long mBitrate;

	boolean mStreamUrlSupported;
	String mStreamUrl;

	boolean mAudioChannelInfoSupported;
	short mAudioChannelInfo;
	
	boolean mMetadataInfoSupported;
	
	List<Short> mAddSupportedForHandles;
	
	protected void refreshSupportedExtensions()
	{
		// Basic transport support is read from the source itself, not from the extension set.
		mBasicTransportSupported = mCurrentSource.isBasicTransportSupported();
		Set<Short> extensions = mCurrentSource.getSupportedExtensions();
		// A null set turns every extension flag off, so flags from a previous source can't linger.
		if(extensions != null)
		{
			mExtendedTransportSupported = extensions.contains(AATEnum.CAP_ID_EXT_EXTENDED_TRANSPORT);
			mAudioSeekSupported = extensions.contains(AATEnum.CAP_ID_EXT_AUDIO_SEEK);
			mExtendedTransportRepeatSupported = extensions.contains(AATEnum.CAP_ID_EXT_EXTENDED_TRANSPORT_REPEAT);
			mSamplerateInfoSupported = extensions.contains(AATEnum.CAP_ID_EXT_SAMPLERATE_INFO);
			mBitrateInfoSupported = extensions.contains(AATEnum.CAP_ID_EXT_BITRATE_INFO);
			mAudioChannelInfoSupported = extensions.contains(AATEnum.CAP_ID_EXT_AUDIO_CHANNEL_INFO);
			mMetadataInfoSupported = extensions.contains(AATEnum.CAP_ID_EXT_META_INFO);
		}
		else {
			mExtendedTransportSupported = false;
			mAudioSeekSupported = false;
			mExtendedTransportRepeatSupported = false;
			mSamplerateInfoSupported = false;
			mBitrateInfoSupported = false;
			mAudioChannelInfoSupported = false;
			mMetadataInfoSupported = false;
		}
	}
	
	protected void resetPlayData() {
		// The object is replaced, so an override must call super before using getMetadata.
		mMetadata = new AAMMetadataInfo();
	}
	
	public List<Short> getAddSupportedForHandles() {
		return mAddSupportedForHandles;
	}

	public int getRepeat() {
		return mRepeat;
	}

	public int getRandom() {
		return mRandom;
	}

	public boolean isAudioSeekSupported() {
		return mAudioSeekSupported;
	}
	
	public boolean isBasicTransportSupported() {
		return mBasicTransportSupported;
	}

	public boolean isExtendedTransportSupported() {
		return mExtendedTransportSupported;
	}
	
	public boolean isExtendedTransportRepeatSupported() {
		return mExtendedTransportRepeatSupported;
	}
	
	public int getSeekSpeed() {
		return mSeekSpeed;
	}
	
	@Override
	public void play()
	{
		// Each transport action pairs a net API command id for type-1 sources with a tunnel
		// command for type-2 sources; basicTransportCommand picks one.
		basicTransportCommand(70014, AATEnum.CMD_PLAY);
	}
	
	@Override
	public void stop()
	{
		basicTransportCommand(70016, AATEnum.CMD_STOP);
	}
	@Override
	public void pause()
	{
		basicTransportCommand(70018, AATEnum.CMD_PAUSE);
	}
	@Override
	public void next()
	{
		basicTransportCommand(70020, AATEnum.CMD_NEXT);
	}
	@Override
	public void previous()
	{
		basicTransportCommand(70021, AATEnum.CMD_PREVIOUS);
	}

	@Override
	public void setSeekSpeed(int speed) {
		if (isAudioSeekSupported() && mCurrentSource != null) {
			// The int speed is narrowed to short for the U8 command.
			mMiddleware.getTunnelMain().sendCommandWithU8(
					mCurrentSource.getHandle(),
					AATEnum.CMD_SET_SEEK_SPEED, (short) speed);
		}
	}
	
	@Override
	public void startSeekIncreasing() {
		if (isAudioSeekSupported() && mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(
					mCurrentSource.getHandle(),
					AATEnum.CMD_START_SEEK_INCREASING);
		}
	}
	
	@Override
	public void startSeekDecreasing() {
		if (isAudioSeekSupported() && mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(
					mCurrentSource.getHandle(),
					AATEnum.CMD_START_SEEK_DECREASING);
		}
	}
	
	@Override
	public void stopSeek() {
		if (isAudioSeekSupported() && mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(
					mCurrentSource.getHandle(),
					AATEnum.CMD_STOP_SEEK);
		}
	}
	
	@Override
	public void setRepeat(int repeat) {
		if (mCurrentSource == null) {
			return;
		}
		// Without extended transport, repeat falls back to the net API for any source type.
		// setRandom and setRepeatOnly fall back only for type-1 sources.
		if (mExtendedTransportSupported) {
			mMiddleware.getTunnelMain().sendCommandWithU8(mCurrentSource.getHandle(),
					AATEnum.CMD_SET_REPEAT, (short) repeat);
		}
		else {
			mMiddleware.getNetAPIMain().sendSetRepeat(repeat);
		}
	}

	@Override
	public void setRandom(int random) {
		if (mCurrentSource == null) {
			return;
		}
		// Sources of other types without extended transport get no command.
		if (mExtendedTransportSupported) {
			mMiddleware
					.getTunnelMain()
					.sendCommandWithU8(mCurrentSource.getHandle(),
							AATEnum.CMD_SET_RANDOM,
							(short) random);
		} else if (mCurrentSource.getSourceType() == 1) {
			mMiddleware
				.getNetAPIMain()
				.sendCommandWithInteger(
						70027,
						random);
		}
	}

	@Override
	public void setRepeatOnly(int repeat) {
		if (mCurrentSource == null) {
			return;
		}
		// Gated on the repeat-only extension, not on full extended transport.
		if (mExtendedTransportRepeatSupported) {
			mMiddleware.getTunnelMain().sendCommandWithU8(mCurrentSource.getHandle(),
					AATEnum.CMD_SET_REPEAT, (short) repeat);
		}
		else {
			if (mCurrentSource.getSourceType() == 1) {
				mMiddleware.getNetAPIMain().sendSetRepeat(repeat);
			}
		}
	}

	@Override
	public void addCurrentPlayback(short targetHandle) {
		Log.d("AAMPlay", "addCurrentPlayback to handle " + targetHandle);

		AAMSource target = mMiddleware.getSources().getSourceForHandle(targetHandle);

		// A playqueue target is filled locally at position 0; any other handle gets a tunnel
		// command.
		if (target instanceof AAMSourcePlayqueue) {
			((AAMSourcePlayqueue) target).addNowPlaying(0);
		} else {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(targetHandle,
					AATEnum.CMD_ADD_CURRENT_PLAYBACK);
		}
	}

	@Override
	public void addCurrentPlayback(short targetHandle, long row) {
		Log.d("AAMPlay", "addCurrentPlayback to handle " + targetHandle + " at row " + row);

		AAMSource target = mMiddleware.getSources().getSourceForHandle(targetHandle);

		// The playqueue path takes the row as an int, while the tunnel path sends it as a U32.
		if (target instanceof AAMSourcePlayqueue) {
			((AAMSourcePlayqueue) target).addNowPlaying((int)row);
		}
		else {
			mMiddleware.getTunnelMain().sendCommandWithU32(targetHandle,
					AATEnum.CMD_ADD_CURRENT_PLAYBACK_AT_POSITION, row);
		}
	}

	/**
	 * Does nothing unless basic transport is supported and a source is set. Type 1 sends the net
	 * API id with no handle, type 2 sends the tunnel command to the source handle, and other types
	 * are ignored. Example: play() on a type-2 source sends CMD_PLAY to its handle.
	 */
	void basicTransportCommand(int netAPICommand, int tunnelCommand) {
		if (mBasicTransportSupported && mCurrentSource != null) {
			switch (mCurrentSource.getSourceType()) {
			case 1:
				mMiddleware.getNetAPIMain().sendCommandWithoutParams(netAPICommand);
				break;
			case 2:
				mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
						tunnelCommand);
				break;
			default:
				break;
			}
		}
	}

	protected void handleRepeat(short repeat) {
		mRepeat = repeat;
		notifyDataPlayChanged();
	}

	protected void handleRandom(short random) {
		mRandom = random;
		notifyDataPlayChanged();
	}

	protected void setSamplerate(long samplerate) {
		Log.i("AAMpLay", "setSamplerate " + samplerate);
		mSamplerate = samplerate;
		// A new samplerate clears the unlocked flag, so setSamplerateUnlocked must come after
		// setSamplerate for its value to stick.
		mSamplerateUnlocked = false;
		notifyDataPlayChanged();
	}
	
	protected void setSamplerateUnlocked(boolean samplerateUnlocked) {
		mSamplerateUnlocked = samplerateUnlocked;
		notifyDataPlayChanged();
	}
	
	public long getSamplerate() {
		return mSamplerate;
	}

	public boolean isSamplerateUnlocked() {
		return mSamplerateUnlocked;
	}

	public boolean isSamplerateInfoSupported() {
		return mSamplerateInfoSupported;
	}

	public boolean isBitrateInfoSupported() {
		return mBitrateInfoSupported;
	}

	protected void setBitrate(long bitrate) {
		mBitrate = bitrate;
		notifyDataPlayChanged();
	}
	
	public long getBitrate() {
		return mBitrate;
	}

	public boolean isStreamUrlSupported() {
		return mStreamUrlSupported;
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	public boolean isAudioChannelInfoSupported() {
		return mAudioChannelInfoSupported;
	}
	
	public void handleAudioChannelInfo(short audioChannelInfo) {
		mAudioChannelInfo = audioChannelInfo;
		notifyDataPlayChanged();
	}
	
	public short getAudioChannelInfo() {
		return mAudioChannelInfo;
	}
	
	@Override
	public void setChannelPreference(short channelPref) {
		if (mAudioChannelInfoSupported && mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithU8(mCurrentSource.getHandle(),
					AATEnum.CMD_SET_CHANNEL_PREFERENCE, channelPref);
		}
	}
	
	@Override
	public void requestMetaInfo() {
		if (mMetadataInfoSupported && mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
					AATEnum.CMD_GET_META_INFO);
		}
	}

	public boolean isMetadataInfoSupported() {
		return mMetadataInfoSupported;
	}

	public AAMMetadataInfo getMetadata() {
		return mMetadata;
	}

	protected void setMetadata(AAMMetadataInfo metaInfo) {
		mMetadata = metaInfo;
		notifyDataPlayChanged();
	}
	
	public void sendPlainKey(int command) {
		if (mCurrentSource != null) {
			// Sent over the tunnel whatever the source type or extension flags; only a missing
			// source blocks it.
			mMiddleware.getTunnelMain().sendPlainKey(mCurrentSource.getHandle(), command, 1);
		}
	}

}
