package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * <pre>
 * Query of the ntp daylightsaving status and UTC-deviation offset.
 * 
 * AAMSetting is here to provide access to the date and time information:
 * 	It gets information about daylightsaving and the UTC-deviation offset.
 * 	Also we are allowed to set daylightsaving enabled or disabled and set the UTC-deviation offset
 * </pre>
 * 
 */
public class AAMSettingNTPTime extends AAMSetting
{
   boolean mDaylightSaving;
   int mDeviationUTC;

   /**
    * @see AAMSetting
    */
   public AAMSettingNTPTime(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_NTP_TIME);
   }

   /**
    * <pre>
    * Get whether the daylight saving time is enabled on the device.
    * </pre>
    * 
    * @return <code>true</code> if there is an daylight saving time currently enabled on the device, else <code>false</code>
    */
   public boolean isDaylightSaving()
   {
      return mDaylightSaving;
   }

   /**
    * <pre>
    * Get the currently applied UTC deviation offset for this device.
    * </pre>
    * 
    * @return the offset from UTC
    */
   public int getDeviationUTC()
   {
      return mDeviationUTC;
   }

   /**
    * <pre>
    * Set the enabled state of daylight saving time on the currently queried device.
    * 
    * </pre>
    * 
    * @see AAMSettingNTPTime#isDaylightSaving()
    * @param enabled
    */
   public void setDaylightSaving(boolean enabled)
   {
      // Sends a single byte, 1 for enabled and 0 for disabled. The cached flag changes only on a
      // 1031 reply.
      mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_DAYLIGHT_SAVING, (short) (enabled ? 1 : 0));
   }

   /**
    * <pre>
    * Set a new UTC deviation offset for this device.
    * </pre>
    * 
    * @see AAMSettingNTPTime#getDeviationUTC()
    * @param deviation
    *           the new offset from UTC
    */
   public void setDeviationUTC(int deviation)
   {
      // Sent as a full 32-bit value, so negative offsets go out in two's complement.
      mMain.getTunnelMain().sendCommandWithU32(getHandle(), AATEnum.CMD_SET_DEVIATION_UTC, deviation);
   }

   /**
    * @see AAMSetting#refreshSettingData()
    */
   @Override
   public void refreshSettingData()
   {
      super.refreshSettingData();

      // Two separate requests are sent. Completion is set only by the 1033 reply, so it does not
      // wait for the daylight saving reply.
      mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_DAYLIGHT_SAVING);
      mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_DEVIATION_UTC);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void settingDataArrived(int command, byte[] data)
   {
      ByteArrayInputStream ByteIS = new ByteArrayInputStream(data);
      DataInputStream DataIS = new DataInputStream(ByteIS);

      switch (command)
      {

         case AATEnum.CMD_IS_DAYLIGHT_SAVING:

            try
            {
               // Any nonzero byte means true. On failure, the previous flag is kept.
               mDaylightSaving = DataIS.readBoolean();
            }
            catch (IOException e)
            {
               Log.e("AAMSettingNTPTime", "settingDataArrived exception");
            }
            ;
            break;

         case AATEnum.CMD_GET_DEVIATION_UTC:

            try
            {
               // Signed 32-bit big-endian, so negative offsets come back negative. Completion is
               // set only if this read succeeds.
               mDeviationUTC = DataIS.readInt();
               mDataComplete = true;
            }
            catch (IOException e)
            {
               Log.e("AAMSettingNTPTime", "settingDataArrived exception");
            }
            ;
            break;

         // Any other command is ignored.
         default:
            break;
      }
   }

}// end of class
