package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for setting basic sound parameters.
 *
 */
public class AAMSettingBasicSound extends AAMSetting {

	/**
	 * Cached values as last reported by the head unit. They change only when a 1053 reply is
	 * parsed, never in the setters.
	 */
	short mBass;
	short mTreble;
	short mMiddle;
	short mBassMin;
	short mBassMax;
	short mTrebleMin;
	short mTrebleMax;
	short mMiddleMin;
	short mMiddleMax;
	int mAvailableSettings;
	
	public AAMSettingBasicSound(short handle, AAMMain a) {		
		// 562 is this setting's type code for AAMSetting.
		super(handle, a, AATEnum.CAP_ID_BASIC_SOUND_SETTINGS);
		
	}
	
	// Getters
	
	/**
	 * Returns available settings for basic sound.
	 *
	 * @return Integer value representing available sound settings.
	 */
	public int getAvailableSettings() {

		return mAvailableSettings;

	}

	/**
	 * Returns current value of bass setting.
	 *
	 * @return Current value of bass setting.
	 */
	public int getBass() {

		return mBass;
		
	}
	
	/**
	 * Returns maximum acceptable value of bass setting.
	 *
	 * @return Maximum acceptable value of bass setting.
	 */
	public int getBassMax() {
		
		return mBassMax;
		
	}
	
	/**
	 * Returns minimum acceptable value of bass setting.
	 *
	 * @return Minimum acceptable value of bass setting.
	 */
	public int getBassMin() {
		
		return mBassMin;
		
	}
	
	/**
	 * Returns current value of middle setting.
	 *
	 * @return Current value of middle setting.
	 */
	public int getMiddle() {
		
		return mMiddle;
		
	}
	
	/**
	 * Returns maximum acceptable value of middle setting.
	 *
	 * @return Maximum acceptable value of middle setting.
	 */
	public int getMiddleMax() {
		
		return mMiddleMax;
		
	}
	
	/**
	 * Returns minimum acceptable value of middle setting.
	 *
	 * @return Minimum acceptable value of middle setting.
	 */
	public int getMiddleMin() {
		
		return mMiddleMin;
		
	}
	
	/**
	 * Returns current value of treble setting.
	 *
	 * @return Current value of treble setting.
	 */
	public int getTreble() {
		
		return mTreble;
		
	}
	
	/**
	 * Returns maximum acceptable value of treble setting.
	 *
	 * @return Maximum acceptable value of treble setting.
	 */
	public int getTrebleMax() {
		
		return mTrebleMax;
		
	}
	
	/**
	 * Returns minimum acceptable value of treble setting.
	 *
	 * @return Minimum acceptable value of treble setting.
	 */
	public int getTrebleMin() {
		
		return mTrebleMin;
		
	}
	
	// Setters
	
	/**
	 * Set the value of bass in head unit.
	 *
	 * @param bass The value of bass to set.
	 */
	public void setBass(int bass) {
		
		// Skips the request when the value equals the cached one. mBass is not updated here; the
		// head unit's next 1053 reply updates it.
		if (bass != mBass) {
		
			setSoundSetting(1, bass);
			
		}
		
	}
	
	/**
	 * Set the value of middle in head unit.
	 *
	 * @param middle The value of middle to set.
	 */
	public void setMiddle(int middle) {
		
		if (middle != mMiddle) {
		
			setSoundSetting(3, middle);
			
		}
		
	}
	
	/**
	 * Set the value of treble in head unit.
	 *
	 * @param treble The value of treble to set.
	 */
	public void setTreble(int treble) {
		
		if (treble != mTreble) {
		
			setSoundSetting(2, treble);
			
		}
		
	}
	
	// Setting data send/receive
	/**
	 * Set basic sound as given parameter.
	 */
	private void setSoundSetting(int mode, int value) {
		
		// Payload is 3 bytes: the mode (1 bass, 2 treble, 3 middle), then the value as a
		// big-endian 16-bit short. For example, bass -3 is sent as 01 FF FD.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeByte(mode);
			dos.writeShort(value);
			mMain.getTunnelMain().sendSettingsCommand(this.getHandle(), AATEnum.CMD_SET_SOUND_SETTING, bos.toByteArray());

		} catch (IOException e) {
			Log.e("AAMSettingBasicSound", "setSoundSetting exception");
		}
		
	}
	
	@Override
	public void refreshSettingData() {
		
		super.refreshSettingData();
		
		// Asks for the available sound settings first.
		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_SUPPORTED_SOUND_SETTINGS);
			
	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		
		try {
			// Other data types are ignored. A payload that is too short ends in the catch and
			// leaves the cached fields unchanged.
			switch (dataType) {
			case AATEnum.CMD_GET_SUPPORTED_SOUND_SETTINGS:
				handleSupportedSoundSettings(dis);
				break;
			case AATEnum.CMD_GET_SOUND_SETTING:
				handleSoundSetting(dis);
				break;
			}
		} catch (IOException e) {
			Log.e("AAMSettingBasicSound", "settingDataArrived exception");
		}
		
	}
	/**
	 * Treble is requested last because its reply is the one that sets mDataComplete. The & 0xFF
	 * reads the flag as 0..255.
	 */
	private void handleSupportedSoundSettings(DataInputStream dis) throws IOException {
		// Requests bass, middle (only when available) and treble
		mAvailableSettings = dis.readByte() & 0xFF;
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_SOUND_SETTING, (short) 1);
		// Middle is requested only when the head unit reports exactly 2. Any other value leaves
		// mMiddle and its range untouched.
		if(mAvailableSettings == 2)
		{
			mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_SOUND_SETTING, (short) 3);
		}
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_SOUND_SETTING, (short) 2);
	}

	/**
	 * Reply is 7 bytes: a mode byte, then value, min and max as signed big-endian shorts. All four
	 * are read before anything is stored. An unknown mode is read and then dropped.
	 */
	private void handleSoundSetting(DataInputStream dis) throws IOException
	{
		int mode  = dis.readByte() & 0xFF;
		short value = dis.readShort();
		short min = dis.readShort();
		short max = dis.readShort();
		
		switch (mode)
		{
		case 1:
			mBass = value;
			mBassMax = max;
			mBassMin = min;
			break;
		case 2:
			mTreble = value;
			mTrebleMax = max;
			mTrebleMin = min;
			// Treble is the last setting requested, so its arrival marks the data as complete.
			mDataComplete = true;
			break;
		case 3:
			mMiddle = value;
			mMiddleMax = max;
			mMiddleMin = min;
			break;
		}
	}
}
