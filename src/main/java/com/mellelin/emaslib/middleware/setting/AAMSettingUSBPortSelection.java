package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the USB port selection setting for the device being connected to.
 */
public class AAMSettingUSBPortSelection extends AAMSetting
{
	/**
	 * Guarded by this object's lock. It is written only in handleUsbPorts and read only as a copy.
	 */
	List<AAMSettingUSBPortInfo> mSelectableUsbPorts = new ArrayList<AAMSettingUSBPortInfo>();
	
	public AAMSettingUSBPortSelection(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_USB_PORT_SELECTION);
	}
	
	/**
	 * Select an USB port for the device being connected.
	 */
	public void selectUsbPort(byte portId)
	{
		// Casting a byte to short keeps its sign, e.g. (byte) 0x80 is passed on as -128.
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SELECT_USB_PORT,
				(short) portId);
	}
	
	/**
	 * Get a list of selectable USB ports.
	 */
	public synchronized List<AAMSettingUSBPortInfo> getSelectableUsbPorts()
	{
		// Returns a copy, so callers can iterate without the lock while a new reply rebuilds the
		// list.
		return new ArrayList<AAMSettingUSBPortInfo>(mSelectableUsbPorts);
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_SELECTABLE_USB_PORTS); // get selectable USB ports
	}

	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        
        switch (command)
        {
        case AATEnum.CMD_GET_SELECTABLE_USB_PORTS: // selectable USB port list
        {
        	try
        	{
        		handleUsbPorts(aatStream);
				mDataComplete = true;
        	}
        	catch (IOException e) { Log.e("AAMSettingUSBPortSelection","settingDataArrived exception"); }
        }
        default:
        	break;
        }
	}

	private synchronized void handleUsbPorts(DataInputStream aatStream)
			throws IOException
	{
		// Cleared before parsing, so after an IOException the list holds only the ports read so
		// far.
		mSelectableUsbPorts.clear();
		// The count ranges from 0 to 255, e.g. 0xFF gives 255. A count of 0 leaves the list empty.
		int usbPortCount = aatStream.readByte() & 0xFF; // avoid runtime exception - treat as unsigned
		for (int i = 0; i < usbPortCount; ++i)
		{
			mSelectableUsbPorts.add(new AAMSettingUSBPortInfo(aatStream));
		}
	}
}
