package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class manages the volume setting.
 */
public class AAMSettingVolumeControl extends AAMSetting
{
	/**
	 * Milliseconds, as Timer.schedule expects.
	 */
	private final static int SET_VOLUME_TIMEOUT = 5000;
	
	int mVolume;
	int mVolumeMin;
	int mVolumeMax;
	boolean mMuted;
	
	// some data for the set volume operation
	boolean mVolumeRequestRunning;
	Timer mSetVolumeTimeoutTimer;
	int mVolumeRequest;
	int mVolumeSent;
	
	public AAMSettingVolumeControl(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_VOLUME_CONTROL);
	}
	
	/**
	 * Get the volume.
	 */
	public int getVolume()
	{
		return mVolume;
	}
	
	/**
	 * Get minimum value for volume setting.
	 */
	public int getVolumeMin()
	{
		return mVolumeMin;
	}
	
	/**
	 * Get maximum value for volume setting.
	 */
	public int getVolumeMax()
	{
		return mVolumeMax;
	}
	
	/**
	 * Get whether volume is muted.
	 */
	public boolean isMuted()
	{
		return mMuted;
	}
	
	/**
	 * Set the volume.
	 * @param volume Volume to set.
	 */
	public synchronized void setVolume(int volume)
	{
		Log.i("AAMSettingVolumeControl","Volume " + volume);
		
		// Compared against the last confirmed volume, not against a pending request.
		if (volume == mVolume && !mVolumeRequestRunning)
			return; // nothing to do here
		// While a request runs, only the latest value is kept. E.g. setting 10, 11 and 12 quickly
		// sends 10, then 12 after the reply.
		if (!mVolumeRequestRunning)
			doSetVolume(volume); // no request running → execute it directly
		// store requested value
		mVolumeRequest = volume;
	}
	
	private void doSetVolume(int volume)
	{
		setVolumeRequestRunning(true);
		mVolumeSent = volume;
		
		mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_SET_VOLUME, volume); // set volume
	}
	
	/**
	 * Returns whether the setVolume operation is still running.
	 * This can be the case when setVolume was called in quick succession.
	 */
	public boolean isSetVolumeRunning()
	{
		return mVolumeRequestRunning;
	}
	
	/**
	 * Mute or unmute the sound.
	 */
	public void setMuted(boolean muted)
	{
		// Stored before sending, unlike the volume, which changes only on a reply.
		mMuted = muted;
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_MUTE,
				(short) (muted ? 1 : 0));
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_VOLUME); // get volume
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_MUTE); // get mute state
	}
	
	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        
        switch (command)
        {
        case AATEnum.CMD_GET_VOLUME: // volume
        	handleGetVolume(aatStream);
        	break;
        case AATEnum.CMD_IS_MUTE: // mute state
        	handleIsMute(aatStream);
        	break;
        }        
	}
	
	private synchronized void handleGetVolume(DataInputStream aatStream)
	{
		try
		{
			// The volume must be read first: the reply holds volume, min and max as signed 16-bit
			// values. Only the mute reply sets mDataComplete.
			handleSetVolumeReply(aatStream.readShort());
			mVolumeMin = aatStream.readShort();
			mVolumeMax = aatStream.readShort();
		}
		catch (IOException e)
		{
			Log.e("AAMSettingVolume","handleGetVolume");
		}
	}
	
	private void handleSetVolumeReply(int volume)
	{
		boolean requestRunning = mVolumeRequestRunning;
		setVolumeRequestRunning(false);
		
		if (!requestRunning && mVolumeRequest == mVolume)
			mVolumeRequest = volume; // volume has not been touched by us in the meantime → update it so
		else if (mVolumeRequest != volume)
		{
			Log.i("AAMSettingVolumeControl", "updatedValue " + mVolumeRequest);
			doSetVolume(mVolumeRequest); // our value is still different, apply it directly
		}
		
		// Must come after the checks above, because they compare against the previous confirmed
		// volume.
		mVolume = volume;
	}
	
	private void handleIsMute(DataInputStream aatStream)
	{
		try
		{
			mMuted = aatStream.readBoolean();
			mDataComplete = true;
		}
		catch (IOException e) { Log.e("AAMSettingVolume","handleIsMute"); }
	}

	@Override
	public synchronized void settingError(int command, short errorCode)
	{
		// A failed set counts as finished: the pending value is reset to the confirmed volume, so
		// it is not sent again.
		switch (command)
		{
		case AATEnum.CMD_SET_VOLUME: // set volume
			// this actually means the setVolume call has finished
			mVolumeRequest = mVolume;
			setVolumeRequestRunning(false);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Starts the timeout timer only on a false-to-true change and cancels it only on a
	 * true-to-false change. Repeated calls with the same value do nothing.
	 */
	private void setVolumeRequestRunning(boolean volumeRequestRunning)
	{
		if (volumeRequestRunning != mVolumeRequestRunning)
		{
			mVolumeRequestRunning = volumeRequestRunning;
			if (mVolumeRequestRunning)
			{
				mSetVolumeTimeoutTimer = new Timer(); // start timer
				mSetVolumeTimeoutTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// Uses the same lock as setVolume and settingError. The flag is cleared
						// through setVolumeRequestRunning, which also cancels this timer.
						synchronized (AAMSettingVolumeControl.this)
						{
							Log.e("AAMSettingVolume", "setVolume timeout");
							if (mVolumeRequestRunning)
							{
								setVolumeRequestRunning(false); // stop waiting for the reply
								if (mVolumeRequest != mVolumeSent)
									doSetVolume(mVolumeRequest); // a newer value was requested meanwhile
							}
						}
					}
				}, SET_VOLUME_TIMEOUT);
			}
			else
			{
				mSetVolumeTimeoutTimer.cancel(); // stop timer
				mSetVolumeTimeoutTimer = null;
			}
		}
	}
}
