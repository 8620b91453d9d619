/*
 * Keeps a cached copy of the head unit's clock and sends new times to it through the tunnel.
 * refreshSettingData asks for the time with a request that has no parameters, and the reply
 * arrives later through settingDataArrived. That method decodes the reply into a new
 * AAMSettingBasicTimeInfo and marks the data complete. setHostTime encodes a time in the same
 * field order as the reply and sends it as a settings command. It does not touch the cached value,
 * so getHostTime shows the new time only after the next reply.
 */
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
 * Implements AAMSetting for setting the time of head unit.
 *
 */
public class AAMSettingBasicTime extends AAMSetting {
	
	/**
	 * Null until the first reply is decoded; each later reply replaces the whole object.
	 */
	AAMSettingBasicTimeInfo mHostTime;
	
	public AAMSettingBasicTime(short handle, AAMMain a) {		
		super(handle, a, AATEnum.CAP_ID_BASIC_TIME);
		
	}
	
	// Getters
	
	/**
	 * Returns head unit current system time.
	 *
	 * @return System time of head unit.
	 */
	public AAMSettingBasicTimeInfo getHostTime() {
		
		return mHostTime;
		
	}
	
	// Setters
	
	/**
	 * Change time in head unit.
	 *
	 * @param time The time to set.
	 */
	public void setHostTime(AAMSettingBasicTimeInfo time) {
		// time must not be null, because it is read here for the log before anything is encoded.
		Log.d("AAMSettingBasicTime" , "setHostTime "+time.getYear() + "-"
										+ time.getMonth() + "-"
										+ time.getDay() + " "
										+ time.getHour() + ":"
										+ time.getMinute() + ":"
										+ time.getSecond());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// Seven bytes: hour, minute and second take one byte each, the year takes two bytes
			// big-endian, then month and day follow; writeByte keeps only the low eight bits of
			// each value.
			dos.writeByte(time.getHour());
			dos.writeByte(time.getMinute());
			dos.writeByte(time.getSecond());
			dos.writeShort(time.getYear());
			dos.writeByte(time.getMonth());
			dos.writeByte(time.getDay());
			mMain.getTunnelMain().sendSettingsCommand(this.getHandle(),
					AATEnum.CMD_SET_TIME, bos.toByteArray());

		} catch (IOException e) {
			Log.e("AAMSettingBasicTime", "setHostTime exception");
		}
		
	}
	
	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(),
				AATEnum.CMD_GET_TIME);

	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			// Any dataType is decoded as a time reply, in the same order setHostTime writes. A
			// payload shorter than seven bytes throws EOFException, which is caught below and
			// leaves the previous mHostTime and completion flag unchanged.
			byte hours = dis.readByte();
			byte minutes = dis.readByte();
			byte seconds = dis.readByte();
			short year = dis.readShort();
			byte month = dis.readByte();
			byte day = dis.readByte();
			mHostTime = new AAMSettingBasicTimeInfo(hours, minutes,
					seconds, year, month, day);
			mDataComplete = true;
			Log.d("AAMSettingBasicTime", "IN "+year + "-"
										+ month + "-"
										+ day + " "
										+ hours + ":"
										+ minutes + ":"
										+ seconds);
		} catch (IOException e) {
			Log.e("AAMSettingBasicTime", "settingDataArrived exception");
		}

	}
}
