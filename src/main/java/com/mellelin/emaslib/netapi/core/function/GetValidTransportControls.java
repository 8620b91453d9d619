/*
 * Reads which transport controls the reply allows and hands them to the main listener. The reply's
 * output map is wrapped in ValidTransportControls, whose getters each read one boolean under one
 * of the RET_ keys. getValue wraps that object in AANValidTransportControls, and complete forwards
 * the result when a listener is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANValidTransportControls;
import com.mellelin.emaslib.netapi.core.AANFunction;

import java.util.Map;

public class GetValidTransportControls extends AANFunction {		
	public static final String RET_PLAY = "play";
	public static final String RET_STOP = "stop";
	public static final String RET_PAUSE = "pause";
	public static final String RET_NEXT = "next";
	public static final String RET_PREVIOUS = "previous";
	public static final String RET_SCANINC = "scaninc";
	public static final String RET_SCANDEC = "scandec";
	public static final String RET_SETREPEAT = "setrepeat";
	public static final String RET_SETRANDOM = "setrandom";

	public static class ValidTransportControls {
		/**
		 * Holds the map it was given, not a snapshot, so the getters read whatever the map
		 * contains when they are called.
		 */
		Map<String, Object> mRowMap;
		
		public ValidTransportControls(Map<String, Object> rowMap) { 
			mRowMap = rowMap;
		}
		public boolean getIsPlay() { return getBoolValue(mRowMap, RET_PLAY); }
		public boolean getIsStop() { return getBoolValue(mRowMap, RET_STOP); }
		public boolean getIsPause() { return getBoolValue(mRowMap, RET_PAUSE); }
		public boolean getIsNext() { return getBoolValue(mRowMap, RET_NEXT); }
		public boolean getIsPrevious() { return getBoolValue(mRowMap, RET_PREVIOUS) ; }
		public boolean getIsScanInc() { return getBoolValue(mRowMap, RET_SCANINC); }
		public boolean getIsScanDec() { return getBoolValue(mRowMap, RET_SCANDEC); }
		public boolean getIsSetRepeat() { return getBoolValue(mRowMap, RET_SETREPEAT); }
		public boolean getIsSetRandom() { return getBoolValue(mRowMap, RET_SETRANDOM) ; }
	}

	public GetValidTransportControls() {
		super(70030, GetValidTransportControls.class.getSimpleName());
	}
	
	/**
	 * Builds new wrappers around getOutput() on every call, so two calls return distinct objects
	 * over the same map.
	 */
	public AANValidTransportControls getValue() {
		ValidTransportControls state = new ValidTransportControls(getOutput());
		return new AANValidTransportControls(state);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		// Without a listener the reply is dropped without any log.
		if (l != null) {
			l.validTransportControlsInfo(getValue());
		}
	}
}
