/*
 * Holds the DAB tuner's play values: frequency, signal strength, station labels, PTY and tune
 * status. The middleware fills these in through the protected setters, and each setter calls
 * notifyDataPlayChanged. refreshPlayData asks the current source for each value by sending a
 * numbered command over the tunnel, and a change of tune status to 2 starts such a refresh.
 */
package com.mellelin.emaslib.middleware;

public class AAMPlayDAB extends AAMPlay {
	long mCurrentFrequency;
	int mSignalStrength;
	String mLabel;
	String mShortLabel;
	String mDynamicLabel;
	short mPty;
	int mTuneStatus;

	public AAMPlayDAB(AAMMain middleware) {
		super(middleware);
	}

	public long getCurrentFrequency()
	{
		return mCurrentFrequency;
	}

	public int getSignalStrength()
	{
		return mSignalStrength;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public String getShortLabel()
	{
		return mShortLabel;
	}

	public String getDynamicLabel()
	{
		return mDynamicLabel;
	}

	public short getPty()
	{
		return mPty;
	}

	public int getTuneStatus()
	{
		return mTuneStatus;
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

	protected void setLabel(String label)
	{
		mLabel = label;
		notifyDataPlayChanged();
	}

	protected void setShortLabel(String label)
	{
		mShortLabel = label;
		notifyDataPlayChanged();
	}

	protected void setDynamicLabel(String label)
	{
		mDynamicLabel = label;
		notifyDataPlayChanged();
	}

	protected void setPty(short pty)
	{
		mPty = pty;
		notifyDataPlayChanged();
	}

	protected void setTuneStatus(int tuneStatus)
	{
		// Acts only on a real change, so repeating a status neither notifies nor re-requests.
		// Moving to status 2 requests every value again.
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
		// Sends without a null check on mCurrentSource, so a source must already be selected. Tune
		// status is requested last.
		super.refreshPlayData();
		doRequestPlayData(392); // Frequency
		doRequestPlayData(394); // Signal quality
		doRequestPlayData(395); // Station label
		doRequestPlayData(396); // Station short label
		doRequestPlayData(397); // Dynamic label
		doRequestPlayData(398); // PTY
		doRequestPlayData(391); // Tune status
	}

	private void doRequestPlayData(int action)
	{
		// Every request goes to the same source handle with no parameters.
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(), action);
	}
}
