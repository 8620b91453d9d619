/*
 * Records which transport actions are currently allowed, as one boolean per action. The
 * constructor copies them from a GetValidTransportControls.ValidTransportControls. The setters are
 * protected, so outside this package and its subclasses the flags are read-only.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetValidTransportControls;

public class AANValidTransportControls {
	boolean mPlay;
	boolean mStop;
	boolean mPause;
	boolean mNext;
	boolean mPrevious;
	/**
	 * The scaninc and scandec flags come from getIsScanInc and getIsScanDec.
	 */
	boolean mScaninc;
	boolean mScandec;
	/**
	 * The setrepeat and setrandom flags say whether setting repeat and random is allowed. They
	 * come from getIsSetRepeat and getIsSetRandom.
	 */
	boolean mSetrepeat;
	boolean mSetrandom;
	
	/**
	 * Each flag is read once here and stored. Later changes to info are not reflected. The stop
	 * flag is stored through seStop.
	 */
	public AANValidTransportControls(GetValidTransportControls.ValidTransportControls info) {
		setPlay(info.getIsPlay());
		seStop(info.getIsStop());
		setPause(info.getIsPause());
		setNext(info.getIsNext());
		setPrevious(info.getIsPrevious());
		setScaninc(info.getIsScanInc());
		setScandec(info.getIsScanDec());
		setSetrepeat(info.getIsSetRepeat());
		setSetrandom(info.getIsSetRandom());
	}

	public boolean isPlay() {
		return mPlay;
	}

	public boolean isStop() {
		return mStop;
	}

	public boolean isPause() {
		return mPause;
	}

	public boolean isNext() {
		return mNext;
	}

	public boolean isPrevious() {
		return mPrevious;
	}

	public boolean isScaninc() {
		return mScaninc;
	}

	public boolean isScandec() {
		return mScandec;
	}

	public boolean isSetrepeat() {
		return mSetrepeat;
	}

	public boolean isSetrandom() {
		return mSetrandom;
	}

	protected void setPlay(boolean play) {
		this.mPlay = play;
	}

	protected void seStop(boolean stop) {
		this.mStop = stop;
	}

	protected void setPause(boolean pause) {
		this.mPause = pause;
	}

	protected void setNext(boolean next) {
		this.mNext = next;
	}

	protected void setPrevious(boolean previous) {
		this.mPrevious = previous;
	}

	protected void setScaninc(boolean scaninc) {
		this.mScaninc = scaninc;
	}

	protected void setScandec(boolean scandec) {
		this.mScandec = scandec;
	}

	protected void setSetrepeat(boolean setrepeat) {
		this.mSetrepeat = setrepeat;
	}

	protected void setSetrandom(boolean setrandom) {
		this.mSetrandom = setrandom;
	}
}
