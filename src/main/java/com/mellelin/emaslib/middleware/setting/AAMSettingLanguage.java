package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * <pre>
 * Language query of the device.
 * 
 * AAMSetting is here to provide access to language information:
 * 	which language id is currently set for the device.
 * 	Also we are able to set a language for the device.
 * </pre>
 * 
 */
public class AAMSettingLanguage extends AAMSetting
{
   int mLanguageId;

   /**
    * @see AAMSetting
    */
   public AAMSettingLanguage(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_LANGUAGE);
   }

   /**
    * <pre>
    * Get the id for the current language set on the device.
    * </pre>
    * 
    * @return int The (internal) id of the language.
    */
   public int getLanguageId()
   {
      // Stays 0 until the first reply arrives.
      return mLanguageId;
   }

   /**
    * <pre>
    * Set the language for the device.
    * 
    * Note:
    * 	The language ids depend on the device, so use only values the device reports.
    * </pre>
    * 
    * @see AAMSettingLanguage#getLanguageId()
    * @param id
    *           the language id to be set into the device.
    */
   public void setLanguageId(int id)
   {
      // The cast keeps only the low 16 bits, so 65537 becomes 1. The cached id changes only when
      // the device replies.
      mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_LANGUAGE, (short) id);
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
         // Once complete, this setting is never re-queried, so a language changed on the device is
         // not picked up by refreshing.
         super.refreshSettingData();
         mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_LANGUAGE);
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
         mLanguageId = DataIS.readByte() & 0xFF;
      }
      catch (IOException e)
      {
         Log.e("AAMSettingLanguage", "settingDataArrived exception");
         return;
      }

      // Marked complete only when the read succeeded, so a failed read is queried again on refresh.
      mDataComplete = true;
   }

}// end of class
