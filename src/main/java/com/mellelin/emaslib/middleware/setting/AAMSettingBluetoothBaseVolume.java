package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for setting handsfree base volume.
 *
 */
public class AAMSettingBluetoothBaseVolume extends AAMSetting {

	boolean mEnabled;
	int mDefaultVolume;
	int mDefaultVolumeMin;
	int mDefaultVolumeMax;

	public AAMSettingBluetoothBaseVolume(short handle, AAMMain a) {
		// 527 is this setting's type code.
		super(handle, a, AATEnum.CAP_ID_BLUETOOTH_DEFAULT_VOLUME);
		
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
	
	/**
	 * Use of default volume status.
	 *
	 * @return True if default volume is set and used.
	 */
	public boolean isEnabled() {

		return mEnabled;
		
	}
	
	// Setters
	
	/**
	 * Set the value of default volume in head unit.
	 *
	 * @param defaultVolume The value of default volume to set.
	 */
	public void setDefaultVolume(int defaultVolume) {

		// Skips the request when it matches the cached value. mDefaultVolume changes only when a
		// 1094 reply arrives.
		if (defaultVolume == mDefaultVolume) return;
		
		mMain.getTunnelMain().sendCommandWithU16(this.getHandle(), AATEnum.CMD_SET_DEFAULT_BT_VOLUME, defaultVolume);
		
	}
	
	/**
	 * Toggle the use of default volume in head unit.
	 *
	 * @param enabled True to enable default volume setting.
	 */
	public void setEnabled(boolean enabled) {

		// Always sends, with no comparison to mEnabled. 1 enables and 0 disables.
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), AATEnum.CMD_ENABLE_DEFAULT_BT_VOLUME, (short) (enabled ? 0x01 : 0x00));
		
	}
	
	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		// Requests the enabled flag first and then the volume with its range. Only the volume
		// reply sets mDataComplete.
		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_IS_DEFAULT_BT_VOLUME_ENABLED);
		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_DEFAULT_BT_VOLUME);
		
	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		// There is no try here because each handler catches its own read failure. Other data types
		// are ignored.
		switch (dataType) {
		    case AATEnum.CMD_GET_DEFAULT_BT_VOLUME:
			handleGetDefaultVolume(dis);
			break;
		    case AATEnum.CMD_IS_DEFAULT_BT_VOLUME_ENABLED:
			handleIsDefaultVolumeEnabled(dis);
			break;
		}
		
	}

	private void handleIsDefaultVolumeEnabled(DataInputStream dis)  {
		try {
			// Any nonzero byte reads as true.
			mEnabled =  dis.readBoolean();
		} catch (IOException e) {
			Log.e("AAMSettingBluetoothBaseVolume", "handleIsDefaultVolumeEnabled");
		}
		
	}

	private void handleGetDefaultVolume(DataInputStream dis) {
		try {
			// Reads three signed big-endian shorts widened to int, so 0xFFFF becomes -1. Each
			// field is stored as soon as it is read. A reply cut after 2 bytes updates only the
			// volume and leaves mDataComplete unset.
			mDefaultVolume =  dis.readShort();
			mDefaultVolumeMin =  dis.readShort();
			mDefaultVolumeMax =  dis.readShort();
			mDataComplete= true;
		} catch (IOException e) {
			Log.e("AAMSettingBluetoothBaseVolume", "handleGetDefaultVolume");
		}
	}
}
