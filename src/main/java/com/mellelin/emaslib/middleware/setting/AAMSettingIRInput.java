package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * <pre>
 * IR remotecontol input capability query.
 * 	
 * AAMSetting is here to provide access to IR-remote control information:
 * 	Which input location is used.
 * 	Also we are able to set the IR remote control input location.
 * </pre>
 * 
 */
public class AAMSettingIRInput extends AAMSetting
{
   int mInputLocation;

   /**
    * @see AAMSetting
    */
   public AAMSettingIRInput(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_IR_INPUT);
   }

   /**
    * <pre>
    * Reads where the IR remotecontrol input is taken from.
    * </pre>
    * 
    * @return int The input location reported by the device.
    */
   public int getInputLocation()
   {
      return mInputLocation;
   }

   /**
    * Set the IR input location.
    * 
    * @see AAMSettingIRInput#getInputLocation()
    * @param value
    */
   public void setInputLocation(int value)
   {
      // The cast keeps only the low 16 bits, so 65537 becomes 1. The cached location changes only
      // when the device replies.
      mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_IR_INPUT_LOCATION, (short) value);
   }

   /**
    * @see AAMSetting#refreshSettingData()
    */
   @Override
   public void refreshSettingData()
   {
      // only refresh if the data is not complete yet
      if (!mDataComplete)
      {
         // Once complete, later refreshes send nothing, so a changed location is not re-read by
         // refreshing.
         super.refreshSettingData();
         mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_IR_INPUT_LOCATION);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void settingDataArrived(int command, byte[] data)
   {
      ByteArrayInputStream ByteIS = new ByteArrayInputStream(data);
      DataInputStream DataIS = new DataInputStream(ByteIS);

      try
      {
         // Read as an unsigned byte, giving a range of 0 to 255.
         mInputLocation = DataIS.readByte() & 0xFF;
      }
      catch (IOException e)
      {
         Log.e("AAMSettingIRInput", "settingDataArrived exception");
         mDataComplete = false;
         return;
      }

      // Marked complete only when the read succeeded.
      mDataComplete = true;
   }

}
