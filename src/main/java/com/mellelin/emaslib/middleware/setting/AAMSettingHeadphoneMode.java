package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * <pre>
 * Query of headphone mode capability.
 * 
 * AAMSetting is here to provide access to headphonemode capability information:
 * 	Whether it's enabled.
 * 	Also allow to set this headphone mode
 * </pre>
 * 
 */
public class AAMSettingHeadphoneMode extends AAMSetting
{
   boolean mHeadphoneModeEnabled;

   /**
    * @see AAMSetting
    */
   public AAMSettingHeadphoneMode(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_HEADPHONE_MODE);
   }

   /**
    * <pre>
    * Returns whether the headphone mode is enabled.
    * </pre>
    * 
    * @return true if the headphone mode is enabled.
    */
   public boolean isHeadphonemodeEnabled()
   {
      return mHeadphoneModeEnabled;
   }

   /**
    * Enable or disable the headphone mode.
    * 
    * @param enabled
    */
   public void setHeadphonemodeEnabled(boolean enabled)
   {
      // Sends a single byte, 1 for enabled and 0 for disabled. The cached flag changes only when
      // the device reports back.
      mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_HEADPHONE_MODE_ENABLED, (short) (enabled ? 1 : 0));
   }

   /**
    * @see AAMSetting#refreshSettingData()
    */
   @Override
   public void refreshSettingData()
   {
      super.refreshSettingData();
      mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_HEADPHONE_MODE_ENABLED);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void settingDataArrived(int command, byte[] data)
   {
      // Every reply is read as one boolean, where any nonzero byte means true.
      ByteArrayInputStream ByteIS = new ByteArrayInputStream(data);
      DataInputStream DataIS = new DataInputStream(ByteIS);

      try
      {
         // get headphone enabled value
         mHeadphoneModeEnabled = DataIS.readBoolean();
         // Set only after a successful read. An empty payload is logged and leaves the data
         // incomplete.
         mDataComplete = true;

      }
      catch (IOException e)
      {
         Log.e("AAMSettingHeadphoneMode", "settingDataArrived exception");
      }

   }

}// end of class
