/*
 * Holds the FM tuner's state: scanning flag, frequency, signal strength, programme service name,
 * PTY, radio text and tune status. The public scan, step and tune methods send tunnel commands to
 * the current source. The protected setters store the reported values and each notifies listeners.
 * A change of tune status to 2 triggers refreshPlayData, which re-requests every value.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMPlayFM extends AAMPlay {
	boolean mScanning;
	long mCurrentFrequency;
	int mSignalStrength;
	String mProgramServiceName;
	short mPty;
	String mRadioText;
	int mTuneStatus;

	public AAMPlayFM(AAMMain middleware) {
		super(middleware);
	}

	public void scanUp()
	{
		// With no source selected, the command is dropped and nothing is reported.
		if (mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_SCAN_UP);
		}
	}

	public void scanDown()
	{
		if (mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_SCAN_DOWN);
		}
	}

	public void stepUp()
	{
		if (mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_STEP_UP);
		}
	}

	public void stepDown()
	{
		if (mCurrentSource != null) {
			mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), AATEnum.CMD_STEP_DOWN);
		}
	}

	public void tuneToFrequency(long frequency)
	{
		if (mCurrentSource != null) {
			// The frequency is passed through sendCommandWithU32, so it is sent as the command's
			// single numeric parameter.
			mMiddleware.getTunnelMain().sendCommandWithU32(mCurrentSource.getHandle(), AATEnum.CMD_SET_CURRENT_FREQUENCY, frequency);
		}
	}

	public boolean isScanning()
	{
		return mScanning;
	}

	public long getCurrentFrequency()
	{
		return mCurrentFrequency;
	}

	public int getSignalStrength()
	{
		return mSignalStrength;
	}

	public String getProgramServiceName()
	{
		return mProgramServiceName;
	}

	public short getPty()
	{
		return mPty;
	}

	public String getRadioText()
	{
		return mRadioText;
	}

	public int getTuneStatus()
	{
		return mTuneStatus;
	}

	protected void setScanning(boolean scanning)
	{
		mScanning = scanning;
		notifyDataPlayChanged();
	}

	protected void setCurrentFrequency(long frequency)
	{
		mCurrentFrequency = frequency;
		notifyDataPlayChanged();
	}

	protected void setSignalStrength(int strength)
	{
		mSignalStrength = strength;
		notifyDataPlayChanged();
	}

	protected void setProgramServiceName(String name)
	{
		mProgramServiceName = name;
		notifyDataPlayChanged();
	}

	protected void setPty(short pty)
	{
		mPty = pty;
		notifyDataPlayChanged();
	}

	protected void setRadioText(String text)
	{
		mRadioText = text;
		notifyDataPlayChanged();
	}

	protected void setTuneStatus(int tuneStatus)
	{
		// Compares with the stored status first, so duplicates are ignored. Only the transition
		// into 2 starts a full refresh.
		if (mTuneStatus != tuneStatus) {
			mTuneStatus = tuneStatus;
			notifyDataPlayChanged();

			if (tuneStatus == 2) {
				refreshPlayData();
			}
		}
	}

	@Override
	public void refreshPlayData() {
		// Unlike the scan and step methods, this does not check mCurrentSource, so it expects a
		// selected source.
		super.refreshPlayData();
		doRequestPlayData(386); // Scanning
		doRequestPlayData(392); // Frequency
		doRequestPlayData(394); // Signal quality
		doRequestPlayData(399); // Station service name
		doRequestPlayData(398); // PTY
		doRequestPlayData(400); // Dynamic label
		doRequestPlayData(391); // Tune status
	}

	private void doRequestPlayData(int action)
	{
		// Shared by all the requests above; each is a parameterless command addressed to the
		// current source's handle.
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), action);
	}
}
