/*
 * Mirrors the head unit's list of paired Bluetooth phones. refreshSettingData requests the list,
 * and the reply is parsed into new device entries that replace the old ones under the object lock.
 * Both removal methods only send requests. When the head unit answers either removal,
 * settingDataArrived calls refreshSettingData again, so the list is reloaded. getPairedDevices
 * returns a copy, so callers can iterate over it while a reply rebuilds the list.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMInfoBTDevice;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoBTDevice;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AAMSetting for paired phone devices of head unit.
 *
 */
public class AAMSettingBluetoothPairedDevices extends AAMSetting {

	/**
	 * Created in the constructor and never reassigned; it is read and rebuilt only while holding
	 * this object's lock.
	 */
	List<AAMInfoBTDevice> mPairedDevices;
	
    public AAMSettingBluetoothPairedDevices(short handle, AAMMain a) {		
		
    	super(handle, a, AATEnum.CAP_ID_BLUETOOTH_PAIRED_DEVICES);
    	mPairedDevices = new ArrayList<AAMInfoBTDevice>();
		
	}
	
    /**
	 * Removes a device from list of paired devices.
	 *
	 * @param device The device to remove.
	 */
    public void removePairedBTDevice(AAMInfoBTDevice device) {
    	
    	// The device's address bytes form the whole payload; the local list changes only after the
    	// removal reply triggers a reload.
    	mMain.getTunnelMain().sendSettingsCommand(this.getHandle(), AATEnum.CMD_REMOVE_PAIRED_BT_DEVICE, device.getBdAddr());
    }
    
    /**
	 * Removes all devices from list of paired devices.
	 */
    public void removeAllPairedBTDevices() {
    	mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_REMOVE_ALL_PAIRED_BT_DEVICES);
    }
    
	/**
	 * Returns list of paired devices.
	 *
	 * @return List of paired devices.
	 */
	public synchronized List<AAMInfoBTDevice> getPairedDevices() {
		
		// The copy is taken under the lock, so a caller never sees a list half rebuilt by
		// handlePairedBTDevices.
		return new ArrayList<AAMInfoBTDevice>(mPairedDevices);
	}
	
	@Override
	public void refreshSettingData() {

		super.refreshSettingData();

		mMain.getTunnelMain().sendCommandWithoutParams(this.getHandle(), AATEnum.CMD_GET_PAIRED_BT_DEVICES);
		
	}

	@Override
	public void settingDataArrived(int dataType, byte[] data) {

		// The streams stay null when data is null; the removal cases never read them, but the list
		// case needs a payload.
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		if (data != null) {
			 bis = new ByteArrayInputStream(data);
			 dis = new DataInputStream(bis);	
		}
		try {
			switch (dataType) {
			case AATEnum.CMD_GET_PAIRED_BT_DEVICES:
				
				handlePairedBTDevices(dis);
				// Set only after every entry is parsed; an IOException partway through skips this
				// and leaves the entries read so far in the list.
				mDataComplete=true;
				break;
			case AATEnum.CMD_REMOVE_PAIRED_BT_DEVICE:
				
				handleRemovePairedBtDevice();
				break;
			case AATEnum.CMD_REMOVE_ALL_PAIRED_BT_DEVICES:
				
				handleRemoveAllPairedBtDevices();
				break;
			}
		} catch (IOException e) {
			Log.e("AAMSettingBluetoothPairedDevices", "settingDataArrived exception");
		}

	}

	private synchronized void handlePairedBTDevices(DataInputStream dis) throws IOException{
		mPairedDevices.clear();
		// The count is an unsigned byte from 0 to 255, and zero leaves the list empty. Each
		// AATInfoBTDevice reads its fields from the same stream, so entries are consumed one after
		// another.
		int devices = dis.readByte() & 0xFF;
		for (int x = 0; x < devices; ++x) {
			AATInfoBTDevice newDevice = new AATInfoBTDevice(dis);
			AAMInfoBTDevice mDevice = new AAMInfoBTDevice(newDevice);
			mPairedDevices.add(mDevice);
		}
	}
	
	/**
	 * refreshSettingData only sends a request, so the reloaded list arrives later as a separate
	 * reply.
	 */
	synchronized void handleRemovePairedBtDevice(){
		// Reload the list after a removal
		refreshSettingData();
	}
	
	synchronized void handleRemoveAllPairedBtDevices(){
		// Reload the list after a removal
		refreshSettingData();
	}
	
}
