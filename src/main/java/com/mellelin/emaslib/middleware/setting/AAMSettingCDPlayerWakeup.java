package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for configuring behavior of CD Player wakeup.
 *
 */
public class AAMSettingCDPlayerWakeup extends AAMSetting {

	int mWakeupMode;

	public AAMSettingCDPlayerWakeup(short handle, AAMMain a) {

		// 521 is this setting's type code.
		super(handle, a, AATEnum.CAP_ID_CD_PLAYER_WAKEUP);
	}

	// Getters
	
	/**
	 * Returns current mode of CD Player wakeup.
	 *
	 * @return Current mode of CD Player wakeup.
	 */
	public int getWakeupMode() {
		
		return mWakeupMode;
	}

	// Setters
	
	/**
	 * Change current mode of CD Player wakeup.
	 *
	 * @param mode The mode to set.
	 */
	public void setWakeupMode(int mode) {
		
		// No range check here. mWakeupMode stays as it was until the next 1078 reply.
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), AATEnum.CMD_SET_CD_PLAYER_WAKEUP_MODE, (short) mode);
	}

	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(),
				AATEnum.CMD_GET_CD_PLAYER_WAKEUP_MODE);

	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {

			// One unsigned byte, 0..255. An empty reply is logged and leaves mDataComplete unset.
			mWakeupMode = dis.readByte() & 0xFF;
			mDataComplete = true;

		} catch (IOException e) {
			Log.e("AAMSettingCDPlayerWakeup", "settingDataArrived exception");
		}

	}
}
