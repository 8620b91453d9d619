/*
 * Mirrors five sound settings of one device, each addressed by a setting id from 1 to 5 and held
 * as a current value, a minimum, a maximum and a list of options. refreshSettingData resets a
 * ready counter, clears every option list and sends one GET request per id. Each GET reply stores
 * the three values and, while that setting's list is empty, asks for its options. Each options
 * reply refills the list and counts one finished setting, as does any error on either GET command,
 * and the fifth count marks the data complete. The setters only send a SET command; the cached
 * fields change only when a GET reply is parsed.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AAMSettingExtendedSound1 extends AAMSetting
{

   /**
    * Each setting keeps its current value with its bounds, all read as unsigned 16-bit numbers
    * from 0 to 65535, plus the options the device lists for it.
    */
   int mSubwooferId;
   int mSubwooferIdMin;
   int mSubwooferIdMax;
   List<AAMSettingExtendedSound1OptionInfo> mSubwooferOptions = new ArrayList<AAMSettingExtendedSound1OptionInfo>();

   int mPositionId;
   int mPositionIdMin;
   int mPositionIdMax;
   List<AAMSettingExtendedSound1OptionInfo> mPositionOptions = new ArrayList<AAMSettingExtendedSound1OptionInfo>();

   int mLoudspeakerId;
   int mLoudspeakerIdMin;
   int mLoudspeakerIdMax;
   List<AAMSettingExtendedSound1OptionInfo> mLoudspeakerOptions = new ArrayList<AAMSettingExtendedSound1OptionInfo>();

   int mLimiterId;
   int mLimiterIdMin;
   int mLimiterIdMax;
   List<AAMSettingExtendedSound1OptionInfo> mLimiterOptions = new ArrayList<AAMSettingExtendedSound1OptionInfo>();

   int mAmbientSoundId;
   int mAmbientSoundIdMin;
   int mAmbientSoundIdMax;
   List<AAMSettingExtendedSound1OptionInfo> mAmbientSoundOptions = new ArrayList<AAMSettingExtendedSound1OptionInfo>();

   /**
    * Counts finished settings in the current round; refreshSettingData resets it to zero, and only
    * handleSettingReady raises it.
    */
   byte mSettingsReady;

   public AAMSettingExtendedSound1(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_EXTENDED_SOUND_SETTINGS1);
   }

   public int getSubwooferId()
   {
      return mSubwooferId;
   }

   public int getSubwooferIdMax()
   {
      return mSubwooferIdMax;
   }

   public int getSubwooferIdMin()
   {
      return mSubwooferIdMin;
   }

   public List<AAMSettingExtendedSound1OptionInfo> getSubwooferOptions()
   {
      return mSubwooferOptions;
   }

   public int getPositionId()
   {
      return mPositionId;
   }

   public int getPositionIdMax()
   {
      return mPositionIdMax;
   }

   public int getPositionIdMin()
   {
      return mPositionIdMin;
   }

   public List<AAMSettingExtendedSound1OptionInfo> getPositionOptions()
   {
      return mPositionOptions;
   }

   public int getLoudspeakerId()
   {
      return mLoudspeakerId;
   }

   public int getLoudspeakerIdMax()
   {
      return mLoudspeakerIdMax;
   }

   public int getLoudspeakerIdMin()
   {
      return mLoudspeakerIdMin;
   }

   public List<AAMSettingExtendedSound1OptionInfo> getLoudspeakerOptions()
   {
      return mLoudspeakerOptions;
   }

   public int getLimiterId()
   {
      return mLimiterId;
   }

   public int getLimiterIdMax()
   {
      return mLimiterIdMax;
   }

   public int getLimiterIdMin()
   {
      return mLimiterIdMin;
   }

   public List<AAMSettingExtendedSound1OptionInfo> getLimiterOptions()
   {
      return mLimiterOptions;
   }

   public int getAmbientSoundId()
   {
      return mAmbientSoundId;
   }

   public int getAmbientSoundIdMax()
   {
      return mAmbientSoundIdMax;
   }

   public int getAmbientSoundIdMin()
   {
      return mAmbientSoundIdMin;
   }

   public List<AAMSettingExtendedSound1OptionInfo> getAmbientSoundOptions()
   {
      return mAmbientSoundOptions;
   }

   public void setSubwooferId(int id)
   {
      // The numbers 1 to 5 passed here are the same setting ids that refreshSettingData requests
      // and that both reply handlers switch on.
      setSoundSetting((short) 1, id);
   }

   public void setPositionId(int id)
   {
      setSoundSetting((short) 2, id);
   }

   public void setLoudspeakerId(int id)
   {
      setSoundSetting((short) 3, id);
   }

   public void setLimiterId(int id)
   {
      setSoundSetting((short) 4, id);
   }

   public void setAmbientSoundId(int id)
   {
      setSoundSetting((short) 5, id);
   }

   /**
    * Payload is one byte of setting id followed by the value as two big-endian bytes, so only the
    * low 16 bits of id are sent; for example 70000 goes out as 4464.
    */
   private void setSoundSetting(short captype, int id)
   {
      ByteArrayOutputStream ArrOS = new ByteArrayOutputStream();
      DataOutputStream DataOS = new DataOutputStream(ArrOS);

      try
      {
         DataOS.writeByte(captype);
         DataOS.writeShort(id);

         mMain.getTunnelMain().sendSettingsCommand(getHandle(), AATEnum.CMD_SET_EXTENDED_SOUND_SETTING1, ArrOS.toByteArray());
      }
      catch (IOException e)
      {
         Log.e("AAMSettingExtendedSound1", "setIPConfiguration exception");
      }

   }

   @Override
   public void refreshSettingData()
   {
      super.refreshSettingData();

      // Reset before the requests go out, so that replies to this round count from zero.
      mSettingsReady = 0;

      // Emptying the lists makes each GET reply below request its options again, since that
      // request is sent only while the list is empty.
      mSubwooferOptions.clear();
      mPositionOptions.clear();
      mLoudspeakerOptions.clear();
      mLimiterOptions.clear();
      mAmbientSoundOptions.clear();

      // One request per setting id, each carrying the id as a single unsigned byte.
      mMain.getTunnelMain().sendCommandWithU8(
            getHandle(),
            AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1,
            (short) 1);

      mMain.getTunnelMain().sendCommandWithU8(
            getHandle(),
            AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1,
            (short) 2);

      mMain.getTunnelMain().sendCommandWithU8(
            getHandle(),
            AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1,
            (short) 3);

      mMain.getTunnelMain().sendCommandWithU8(
            getHandle(),
            AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1,
            (short) 4);

      mMain.getTunnelMain().sendCommandWithU8(
            getHandle(),
            AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1,
            (short) 5);
   }

   @Override
   public void settingDataArrived(int command, byte[] data)
   {
      ByteArrayInputStream ByteIS = new ByteArrayInputStream(data);
      DataInputStream DataIS = new DataInputStream(ByteIS);

      // A parse failure is only logged and does not count the setting as finished, so a malformed
      // reply keeps the data from becoming complete.
      switch (command)
      {
         case AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1:
            try
            {
               handleSoundSettingData(DataIS);
            }
            catch (IOException e)
            {
               Log.e("AAMSettingExtendedSound1", "settingDataArrived exception " + e.getMessage());
            }
            ;
            break;

         case AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS:
            try
            {
               handleSoundSettingOptionsData(DataIS);
            }
            catch (IOException e)
            {
               Log.e("AAMSettingExtendedSound1", "settingDataArrived exception " + e.getMessage());
            }
            ;
            break;

         default:
            break;
      }

   }

   private void handleSoundSettingData(DataInputStream DataIS) throws IOException
   {
      Log.d("AAMSettingExtendedSound1", "handleSoundSettingData");

      // The first byte selects the setting; readByte is signed, so a byte above 127 becomes
      // negative and falls to the default case.
      short settingId = (short) DataIS.readByte();
      Log.d("AAMSettingExtendedSound1", "settingId " + settingId);
      switch (settingId)
      {
         case 1:
            // Masking with 0xFFFF keeps the value unsigned; for example, the bytes FF FE give
            // 65534 rather than -2.
            mSubwooferId = (DataIS.readShort() & 0xFFFF);
            mSubwooferIdMin = (DataIS.readShort() & 0xFFFF);
            mSubwooferIdMax = (DataIS.readShort() & 0xFFFF);

            // The value reply does not count toward readiness; only the options reply or an error
            // on either GET command advances the counter.
            if (mSubwooferOptions.size() == 0)
            {
               // now get parameter options of settingId
               mMain.getTunnelMain().sendCommandWithU8(
                     getHandle(),
                     AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS,
                     (short) 1);
            }
            break;

         case 2:
            mPositionId = (DataIS.readShort() & 0xFFFF);
            mPositionIdMin = (DataIS.readShort() & 0xFFFF);
            mPositionIdMax = (DataIS.readShort() & 0xFFFF);

            if (mPositionOptions.size() == 0)
            {
               // now get parameter options of settingId
               mMain.getTunnelMain().sendCommandWithU8(
                     getHandle(),
                     AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS,
                     (short) 2);
            }
            break;

         case 3:
            mLoudspeakerId = (DataIS.readShort() & 0xFFFF);
            mLoudspeakerIdMin = (DataIS.readShort() & 0xFFFF);
            mLoudspeakerIdMax = (DataIS.readShort() & 0xFFFF);

            if (mLoudspeakerOptions.size() == 0)
            {
               // now get parameter options of settingId
               mMain.getTunnelMain().sendCommandWithU8(
                     getHandle(),
                     AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS,
                     (short) 3);
            }
            break;

         case 4:
            mLimiterId = (DataIS.readShort() & 0xFFFF);
            mLimiterIdMin = (DataIS.readShort() & 0xFFFF);
            mLimiterIdMax = (DataIS.readShort() & 0xFFFF);

            if (mLimiterOptions.size() == 0)
            {
               // now get parameter options of settingId
               mMain.getTunnelMain().sendCommandWithU8(
                     getHandle(),
                     AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS,
                     (short) 4);
            }
            break;

         case 5:
            mAmbientSoundId = (DataIS.readShort() & 0xFFFF);
            mAmbientSoundIdMin = (DataIS.readShort() & 0xFFFF);
            mAmbientSoundIdMax = (DataIS.readShort() & 0xFFFF);

            if (mAmbientSoundOptions.size() == 0)
            {
               // now get parameter options of settingId
               mMain.getTunnelMain().sendCommandWithU8(
                     getHandle(),
                     AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS,
                     (short) 5);
            }
            break;

         default:
            // Thrown to the catch in settingDataArrived, which logs it; the counter is left
            // unchanged.
            throw new IOException("unknown settingId " + settingId);
      }

   }

   private void handleSoundSettingOptionsData(DataInputStream DataIS) throws IOException
   {
      Log.d("AAMSettingExtendedSound1", "handleSoundSettingOptionsData");

      List<AAMSettingExtendedSound1OptionInfo> list = null;

      int iId;
      String sDescription;

      short settingId = (short) DataIS.readByte();
      Log.d("AAMSettingExtendedSound1", "settingId " + settingId);
      // The default case throws, so list is never null when it reaches clear below.
      switch (settingId)
      {
         case 1:
            list = mSubwooferOptions;
            break;

         case 2:
            list = mPositionOptions;
            break;

         case 3:
            list = mLoudspeakerOptions;
            break;

         case 4:
            list = mLimiterOptions;
            break;

         case 5:
            list = mAmbientSoundOptions;
            break;

         default:
            // there is nothing we can do ...
            throw new IOException("Unknown setting ID");

      }

      // The reply replaces the whole list rather than adding to the existing entries.
      list.clear();

      // Reads pairs of an unsigned 16-bit id and a string until no bytes remain; a truncated last
      // entry throws, which keeps the entries already added and skips the readiness count.
      while (DataIS.available() != 0)
      {
         iId = (DataIS.readShort() & 0xFFFF);

         sDescription = AATUtil.readString(DataIS);

         Log.d("AAMSettingExtendedSound1", "option " + iId + " " + sDescription);

         list.add(new AAMSettingExtendedSound1OptionInfo(iId, sDescription));
      }

      // Each options reply counts one finished setting, whichever id it carried.
      handleSettingReady();
   }

   @Override
   public void settingError(int command, short errorCode)
   {

      // Only the two GET commands are handled here; a failing SET command falls through to the
      // base class.
      switch (command)
      {
         case AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1:
         case AATEnum.CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS:

            Log.d("AAMSettingExtendedSound1", "settingError");

            // a failed request still counts as one finished setting
            handleSettingReady();
            break;

         default:

            // Every other command keeps the base class's error handling.
            super.settingError(command, errorCode);
            break;
      }

   }

   protected void handleSettingReady()
   {
      // one more setting finished; all five make the data complete
      mSettingsReady += 1;

      // Set when the counter reaches exactly 5, for example after four options replies and one GET
      // error; this method never clears the flag.
      if (mSettingsReady == 5)
      {
         mDataComplete = true;
      }
   }

}
