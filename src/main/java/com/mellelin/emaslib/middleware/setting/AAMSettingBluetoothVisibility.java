package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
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
		super(handle, a, (short) 522);
		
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
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), 1081, (short) visibility);
	
	}

	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), 1080);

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
