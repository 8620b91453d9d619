package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AAMSettingDefaultVolume extends AAMSetting {
	
	int mDefaultVolume;
	int mDefaultVolumeMin;
	int mDefaultVolumeMax;
	
	/**
	 * Lets another setting type reuse the same 1071/1072 requests and reply layout. The
	 * two-argument form uses 570.
	 */
	public AAMSettingDefaultVolume(short handle, AAMMain a,	short settingType) {
		super(handle, a, settingType);
		
	}
	public AAMSettingDefaultVolume(short handle, AAMMain a) {
		super(handle, a, AATEnum.CAP_ID_DEFAULT_VOLUME);
		
	}
	
	// Getters
	
	/**
	 * Returns current default volume.
	 *
	 * @return Current default volume.
	 */
	public int getDefaultVolume() {

		return mDefaultVolume;
		
	}
	
	/**
	 * Returns minimum acceptable default volume.
	 *
	 * @return Minimum default volume.
	 */
	public int getDefaultVolumeMin() {

		return mDefaultVolumeMin;
		
	}
	
	/**
	 * Returns maximum acceptable default volume.
	 *
	 * @return Maximum default volume.
	 */
	public int getDefaultVolumeMax() {

		return mDefaultVolumeMax;
		
	}
	
	// Setters
	
	/**
	 * Set the value of default volume in head unit.
	 *
	 * @param defaultVolume The value of default volume to set.
	 */
	public void setDefaultVolume(int defaultVolume) {
		// Logged before the comparison, so skipped calls are logged too. The cached value changes
		// on a sent 1072 request and on a 1071 reply.
		Log.i("AAMSettingDefaultVolume","Volume "+defaultVolume);
		if (defaultVolume == mDefaultVolume) return;
		
		mMain.getTunnelMain().sendCommandWithU16(this.getHandle(), AATEnum.CMD_SET_DEFAULT_VOLUME, defaultVolume);
		mDefaultVolume = defaultVolume;
		
	}
	
	@Override
	public void refreshSettingData() {

		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_DEFAULT_VOLUME);
		
	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		// There is no try here because the handler catches its own read failure. Other data types
		// are ignored.
		switch (dataType) {
		    case AATEnum.CMD_GET_DEFAULT_VOLUME:
			handleGetDefaultVolume(dis);
			break;
		}
		
	}
	private void handleGetDefaultVolume(DataInputStream dis) {
		try {
			// Reads three signed big-endian shorts widened to int, so 0xFFF6 becomes -10. A reply
			// cut short keeps the fields read so far and does not set mDataComplete.
			mDefaultVolume =  dis.readShort();
			mDefaultVolumeMin =  dis.readShort();
			mDefaultVolumeMax =  dis.readShort();
			mDataComplete= true;
		} catch (IOException e) {
			Log.e("AAMSettingDefaultVolume", "handleGetDefaultVolume");
		}
		
	}

}
