package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for automatically selecting handsfree source.
 *
 */
public class AAMSettingBluetoothSourceSelection extends AAMSetting {

	boolean mEnabled;

	public AAMSettingBluetoothSourceSelection(short handle, AAMMain a) {

		// 528 is this setting's type code.
		super(handle, a, AATEnum.CAP_ID_BLUETOOTH_PV_AUTO_SWITCH);
		
	}

	// Getters
	
	/**
	 * Returns current enabled status of this setting.
	 *
	 * @return Returns true if this setting is enabled.
	 */
	public boolean isEnabled() {
		
		return mEnabled;
		
	}

	// Setters
	
	/**
	 * Change current enabled status of this setting.
	 *
	 * @param enabled Enable or disable this setting.
	 */
	public void setEnabled(boolean enabled) {
		
		// Sends 1 or 0 on every call, even when the value matches mEnabled. mEnabled changes only
		// on the next 1098 reply.
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), AATEnum.CMD_SET_BT_AUTO_PV_SWITCH, (short) (enabled ? 0x01 : 0x00));
		
	}

	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain()
				.sendCommandWithoutParams(this.getHandle(),
						AATEnum.CMD_GET_BT_AUTO_PV_SWITCH);

	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {

			// Any nonzero byte reads as true. An empty reply leaves mEnabled and mDataComplete
			// unchanged.
			mEnabled = dis.readBoolean();
			mDataComplete = true;

		} catch (IOException e) {
			Log.e("AAMSettingBluetoothSourceSelection", "settingDataArrived exception");
		}

	}
}
