package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for setting Visibility.
 *
 */
public class AAMSettingBluetoothVisibility extends AAMSetting {

	int mVisibilityMode;

	public AAMSettingBluetoothVisibility(short handle, AAMMain a) {
		// 522 is this setting's type code.
		super(handle, a, AATEnum.CAP_ID_BLUETOOTH_VISIBILITY);
		
	}

	// Getters
	
	/**
	 * Returns current visibility mode of bluetooth phone.
	 *
	 * @return Current mode of visibility.
	 */
	public int getVisibilityMode(){
		return mVisibilityMode;
	}
	
	
	// Setters
	
	/**
	 * Set visibility of bluetooth phone.
	 *
	 * @param visibility Visibility mode to set.
	 */
	public void setVisibilityMode(int visibility){
		// No range check here. mVisibilityMode stays as it was until the next 1080 reply.
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), AATEnum.CMD_SET_BT_VISIBILITY_MODE, (short) visibility);
	
	}

	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_BT_VISIBILITY_MODE);

	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {

			// One unsigned byte, 0..255. An empty reply is logged and leaves mDataComplete unset.
			mVisibilityMode = dis.readByte() & 0xFF;
			mDataComplete = true;

		} catch (IOException e) {
			Log.e("AAMSettingBluetoothVisibility", "settingDataArrived exception");
		}

	}

}
