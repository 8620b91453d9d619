package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements AAMSetting for setting Codecs.
 *
 */
public class AAMSettingBluetoothCodecs extends AAMSetting {

	int mMode;

	public AAMSettingBluetoothCodecs(short handle, AAMMain a) {
		// 526 is this setting's type code.
		super(handle, a, AATEnum.CAP_ID_BLUETOOTH_CODEC_SELECTION);
		
	}
	
	// Getters
	
	/**
	 * Returns current mode of codecs.
	 *
	 * @return Current mode of codecs.
	 */
	public int getMode() {
		
		return mMode;
		
	}
	
	// Setters
	
	/**
	 * Set mode of codecs
	 *
	 * @param mode Mode of codecs to set.
	 */
	public void setMode(int mode) {
		
		// No range check. mMode stays unchanged until the next 1092 reply.
		mMain.getTunnelMain().sendCommandWithU8(this.getHandle(), AATEnum.CMD_SET_SELECTED_BT_CODEC, (short) mode);
		
	}
	
	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_SELECTED_BT_CODEC);
		
	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			// Every reply is read as one unsigned mode byte, 0..255, whatever its data type.
			mMode = dis.readByte() & 0xFF;
		} catch (IOException e) {
			Log.e("AAMSettingBluetoothCodecs", "settingDataArrived exception");
			return;
		}
		mDataComplete=true;
		
	}
}
