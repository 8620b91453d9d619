/*
 * Extends the shared play state with disc data: total play times, track numbers and optional CD
 * text. A refresh sends requests with id 1 through the All helpers. When setCurrentTrackNumber
 * sees a new track number or incomplete track data, it clears the per-track values and sends
 * requests with id 2 through the Current helpers. resetPlayData, run from a source change, clears
 * both sets of values. The time and track-number setters notify listeners; the text and no-disc
 * setters only store.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;
import java.util.Set;

public class AAMPlayCD extends AAMPlay
{
	/**
	 * Both stay 0 until reported; a current-track total of 0 marks the track's data as invalid.
	 */
	int mTotalPlayTimeAll;
	int mTotalPlayTimeCurrentTrack;
	
	boolean mCDInfoSupported;
	String mCDArtist;
	String mCDTitle;
	
	boolean mNoCD;
	
	public AAMPlayCD(AAMMain middleware)
	{
		super(middleware);
	}
	
	public void playTrack(short trackNumber)
	{
		if (mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithU8(mCurrentSource.getHandle(), AATEnum.CMD_PLAY_TRACK, trackNumber);
		}

	}
	
	public int getTotalPlayTimeAll() {
		return mTotalPlayTimeAll;
	}

	public int getTotalPlayTimeCurrentTrack() {
		return mTotalPlayTimeCurrentTrack;
	}

	@Override
	public int getCurrentPlayTimeTrack() {
		return mCurrentPlayTimeTrack;
	}
	public boolean isCDInfoSupported()
	{
		return mCDInfoSupported;
	}

	public String getCDArtist() {
		return mCDArtist;
	}

	public String getCDTitle() {
		return mCDTitle;
	}

	public boolean isNoCD() {
		return mNoCD;
	}

	protected void setTotalPlayTimeAll(int totalPlayTimeAll) {
		mTotalPlayTimeAll = totalPlayTimeAll;
		notifyDataPlayChanged();
	}

	protected void setTotalPlayTimeCurrentTrack(int totalPlayTimeCurrentTrack) {
		mTotalPlayTimeCurrentTrack = totalPlayTimeCurrentTrack;
		notifyDataPlayChanged();
	}

	protected void setTotalTrackNumber(short totalTrackNumber) {
		getMetadata().setOriginalTotalTrackNumber(totalTrackNumber);
		notifyDataPlayChanged();
	}
	
	protected void setCurrentTrackNumber(short currentTrackNumber) {
		// Refetches when the number changes or the stored data is incomplete, so a repeated report
		// of the same track still fills gaps. Example: if track 3 is reported twice while its
		// total time is still 0, both reports trigger requests.
		if ((getMetadata().getOriginalTrackNumber() != currentTrackNumber) || !isCurrentTrackDataValid()) {
			getMetadata().setOriginalTrackNumber(currentTrackNumber);
			notifyDataPlayChanged();
			// Clears the previous track's time, artist and title before the new requests are sent.
			resetPlayDataCurrent();
			if (mCurrentSource != null) {
				refreshPlayCDDataCurrent();
				refreshCDInfoCurrent();
			}
		}
	}

	boolean isCurrentTrackDataValid() {
		boolean valid = true;
		// Zero total time alone makes the data invalid; artist and title are required only when CD
		// text is supported.
		if (mTotalPlayTimeCurrentTrack == 0) {
			valid = false;
		}
		else if (mCDInfoSupported) {
			if (getMetadata().getArtist() == null || getMetadata().getTitle() == null) {
				valid = false;
			}
		}
		return valid;
	}

	protected void setCDArtist(String cdArtist) {
		// The CD and track text setters store the value without notifying.
		mCDArtist = cdArtist;
	}

	protected void setCDTitle(String cdTitle) {
		mCDTitle = cdTitle;
	}

	protected void setCurrentTrackArtist(String artist) {
		getMetadata().setArtist(artist);
	}

	protected void setCurrentTrackTitle(String title) {
		getMetadata().setTitle(title);
	}

	protected void setNoCD(boolean noCD) {
		mNoCD = noCD;
	}

	@Override
	public void refreshPlayData()
	{
		super.refreshPlayData();

		Set<Short> extensions = mCurrentSource.getSupportedExtensions();
		// With no extension set, mCDInfoSupported keeps its previous value and no CD requests are
		// sent.
		if(extensions != null)
		{
			mCDInfoSupported = extensions.contains(AATEnum.CAP_ID_EXT_CD_TEXT_INFO);
			refreshPlayCDDataAll();
			refreshCDInfoAll();
		}
	}

	private void refreshPlayCDDataAll() {
		// Cleared before the requests go out; only setNoCD sets it again.
		mNoCD = false;
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(),
				AATEnum.CMD_GET_TRACK_NUMBER);

		// Same command as in refreshPlayCDDataCurrent, which differs only in sending id 2.
		short Id = 1;
		short startIndex = 0;
		mMiddleware.getTunnelMain().sendCommandWithTwoU8(
				mCurrentSource.getHandle(), AATEnum.CMD_GET_TOTAL_PLAYTIME,
				Id, startIndex);

		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(),
				AATEnum.CMD_GET_TOTAL_TRACK_NUMBER);
	}

	private void refreshCDInfoAll() {
		if (mCDInfoSupported) {
			short infoId = 1;
			short startIdx = 0;
			mMiddleware.getTunnelMain().sendCommandWithTwoU8(
					mCurrentSource.getHandle(),
					AATEnum.CMD_GET_CD_INFO, infoId, startIdx);
		}
	}

	private void refreshPlayCDDataCurrent() {
		short Id = 2;
		short startIndex = 0;
		mMiddleware.getTunnelMain().sendCommandWithTwoU8(
				mCurrentSource.getHandle(), AATEnum.CMD_GET_TOTAL_PLAYTIME,
				Id, startIndex);

		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_GET_CURRENT_PLAYTIME);

		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_PLAYING);

		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_STOPPED);

		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_PAUSED);
	}

	private void refreshCDInfoCurrent() {
		if (mCDInfoSupported) {
			short infoId = 2;
			short startIdx = 0;
			mMiddleware.getTunnelMain().sendCommandWithTwoU8(
					mCurrentSource.getHandle(),
					AATEnum.CMD_GET_CD_INFO, infoId, startIdx);
		}
	}
	
	@Override
	protected void resetPlayData()
	{
		super.resetPlayData();
		// Runs after super, so getMetadata returns the fresh object, whose track number is then
		// set to 0.
		resetPlayDataAll();
		mTotalPlayTimeCurrentTrack = 0;
	}
	
	private void resetPlayDataAll() {
		mTotalPlayTimeAll = 0;
		getMetadata().setOriginalTrackNumber(0);
		mCDArtist = null;
		mCDTitle = null;
	}
	
	private void resetPlayDataCurrent() {
		mTotalPlayTimeCurrentTrack = 0;
		// Null artist and title count as missing in isCurrentTrackDataValid when CD text is
		// supported.
		getMetadata().setArtist(null);
		getMetadata().setTitle(null);
	}
}
