package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <pre>
 * This class represents the information about the level-adjustable sources of the device
 * and allows to set their level adjustment.
 * </pre>
 *
 */
public class AAMSettingLevelAdjustment extends AAMSetting
{
   private static final String TAG = "AAMSettingLevelAdjustment";

   /*
    * the adjustable sources in arrival order, keyed by source handle
    */
   LinkedHashMap<Short, AAMSettingAdjustableSourceInfo> mAdjustableSourceInfo = new LinkedHashMap<Short, AAMSettingAdjustableSourceInfo>();

   /**
    * @see AAMSetting
    */
   public AAMSettingLevelAdjustment(short handle, AAMMain main)
   {
      super(handle, main, AATEnum.CAP_ID_LEVEL_ADJUSTMENT);
   }

   /**
    * <pre>
    * This list represents the sources and their level-adjustment information reported by the device.
    *
    * The returned list is a copy, eventhough the info might 'change' asynchronous to a call of this function.
    * </pre>
    *
    * @return List&lt; AAMSettingAdjustableSourceInfo &gt; The level-adjustable sources.
    */
   public synchronized List<AAMSettingAdjustableSourceInfo> getAdjustableSourceInfoList()
   {
      // A new list is built under the same lock as the parsers, in arrival order. The info objects
      // themselves are shared, so later adjustments show up in them.
      return new ArrayList<AAMSettingAdjustableSourceInfo>(this.mAdjustableSourceInfo.values());
   }

   /**
    * <pre>
    * Setup a new level adjustment for one of the sources.
    *
    * This will immediately send the set command to the device.
    * </pre>
    *
    * @param sourceHandle
    * @param adjustment
    */
   public void setLevelAdjustment(short sourceHandle, byte adjustment)
   {
      // Payload is the source handle as a big-endian 16-bit value, then a signed adjustment byte.
      // The cached adjustment changes only when the device replies with 1090.
      ByteArrayOutputStream ArrOS = new ByteArrayOutputStream();
      DataOutputStream DataOS = new DataOutputStream(ArrOS);

      try
      {
         DataOS.writeShort(sourceHandle);
         DataOS.writeByte(adjustment);

         mMain.getTunnelMain().sendSettingsCommand(getHandle(), AATEnum.CMD_SET_LEVEL_ADJUSTMENT, ArrOS.toByteArray());
      }
      catch (IOException e)
      {
         Log.e(TAG, "setMaxAppVolume exception");
      }
   }

   /**
    * @see AAMSetting#refreshSettingData()
    */
   @Override
   public void refreshSettingData()
   {

      super.refreshSettingData();

      mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_LEVEL_ADJUSTABLE_SOURCES);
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

         // Command 1089 replaces the whole source list, and 1090 updates a single source.
         case AATEnum.CMD_GET_LEVEL_ADJUSTABLE_SOURCES:

            try
            {
               handleLevelAdjustableSources(DataIS);
               // Set only after the full list has parsed. On failure, the map keeps the entries
               // read so far and the data stays incomplete.
               mDataComplete = true;

            }
            catch (IOException e)
            {
               Log.e(TAG, "settingDataArrived exception");
            }

            break;

         case AATEnum.CMD_GET_LEVEL_ADJUSTMENT:

            try
            {
               handleLevelAdjustment(DataIS);
            }
            catch (IOException e)
            {
               Log.e(TAG, "settingDataArrived exception");
            }

            break;

         default:
            break;
      }
   }

   /**
    * parse input and update mAdjustableSourceInfo
    */
   private synchronized void handleLevelAdjustableSources(DataInputStream DataIS) throws IOException
   {
      // Cleared before parsing, so old and new sources are never mixed. The lock keeps readers
      // from seeing a half-built map.
      mAdjustableSourceInfo.clear();

      // The count is unsigned, from 0 to 65535. A count of 0 leaves the map empty and still marks
      // the data complete.
      int iLength = DataIS.readShort() & 0xFFFF;

      for (int i = 0; i < iLength; i++)
      {
         // each entry describes one adjustable source
         AAMSettingAdjustableSourceInfo info = new AAMSettingAdjustableSourceInfo(DataIS);

         // A repeated handle replaces the earlier entry, but it keeps the earlier position in the
         // insertion order.
         mAdjustableSourceInfo.put(info.getHandle(), info);
      }
   }

   /**
    * Parse input and update the adjustment of the matching source
    */
   private synchronized void handleLevelAdjustment(DataInputStream DataIS) throws IOException
   {
      // Read as a signed short to match the Short keys used when the map was filled.
      short sourceHandle = DataIS.readShort();
      byte adjustment = DataIS.readByte();

      AAMSettingAdjustableSourceInfo stored = mAdjustableSourceInfo.get(sourceHandle);
      // An adjustment for a source that is not in the map is dropped.
      if (stored != null)
      {
         stored.setCurrentAdjustment(adjustment);
      }
   }

}// end of class
