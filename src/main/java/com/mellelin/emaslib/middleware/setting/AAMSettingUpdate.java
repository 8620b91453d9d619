package com.mellelin.emaslib.middleware.setting;

import android.content.Intent;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the available update sources and the update progress. Per-source version info is not
 * stored; it is passed on as a notification.
 */
public class AAMSettingUpdate extends AAMSetting
{
	// error codes
	public static final int ERROR_INVALID_SOURCE = 71;
	/**
	 * These two codes become UpdateSourceInfo error notifications. Any other code is handed to the
	 * base class.
	 */
	public static final int ERROR_NO_FILE = 72;
	
	int[] mUpdateSources;
	int mUpdateState;
	int mSelectedUpdateSource;
	int mPercentageDoneTotal;
	int mDetail;
	
	public AAMSettingUpdate(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_UPDATE);
	}
	
	/**
	 * Start an update for a specified update source.
	 * The update source id must in be in the list of valid ids obtained by getUpdateSources().
	 * @param updateSourceId Update source id.
	 */
	public void startUpdate(int updateSourceId)
	{
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_START_UPDATE, (short) updateSourceId);
	}
	
	/**
	 * Get update information for a specified update source.
	 * Result is sent via notification.
	 * @param updateSourceId Update source id.
	 */
	public void getUpdateInfo(int updateSourceId)
	{
		// The reply is not stored; handleUpdateInfoData passes it on as an UpdateSourceInfo
		// notification.
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_UPDATE_INFO, (short) updateSourceId);
	}
	
	/**
	 * Notify update source information for the update source with the specified id.
	 * @param updateSourceId Update source id.
	 * @param updateSourceInfo Update source information.
	 */
	public void notifyUpdateSourceInfo(int updateSourceId, AAMSettingUpdateInfo updateSourceInfo)
	{
		Intent intent = new Intent();
		intent.putExtra("AAMUpdateSourceId", updateSourceId);
		// The info's own Bundle is attached, so receivers read it with the same keys through
		// AAMSettingUpdateInfo(Bundle).
		intent.putExtra("AAMUpdateSourceInfo", updateSourceInfo.getBundle());
		mMain.getNotification().send("UpdateSourceInfo", intent);
	}
	
	/**
	 * Notify update source information error.
	 * Result is sent via notification.
	 * @param errorCode The error code.
	 */
	public void notifyUpdateSourceInfoError(int errorCode)
	{
		Intent intent = new Intent();
		intent.putExtra("AAMUpdateSourceInfoError", errorCode);
		// Shares the notification name with a successful info reply. Receivers tell them apart by
		// which extra is present.
		mMain.getNotification().send("UpdateSourceInfo", intent);
	}
	
	/**
	 * Notify update state.
	 * Result is sent via notification.
	 */
	public void notifyUpdateState()
	{
		Intent intent = new Intent();
		intent.putExtra("AAMUpdateState", mUpdateState);
		mMain.getNotification().send("UpdateState", intent);
	}
	
	public int[] getUpdateSources()
	{
		// Null until the first 1543 reply. The internal array is returned, not a copy.
		return mUpdateSources;
	}
	
	public int getUpdateState()
	{
		return mUpdateState;
	}
	
	public int getSelectedUpdateSource()
	{
		return mSelectedUpdateSource;
	}
	
	public int getPercentageDoneTotal()
	{
		return mPercentageDoneTotal;
	}
	
	public int getDetail()
	{
		return mDetail;
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_UPDATE_SOURCES); // get update sources
	}

	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        switch (command)
        {
        case AATEnum.CMD_GET_UPDATE_SOURCES: // update sources
        	try { handleUpdateSourcesData(aatStream); } catch(IOException e) { Log.e("AAMSettingAutoStandby","settingDataArrived exception"); }
        	break;
        case AATEnum.CMD_GET_UPDATE_INFO: // update source info
        	try { handleUpdateInfoData(aatStream); } catch(IOException e) { Log.e("AAMSettingAutoStandby","settingDataArrived exception"); }
        	break;
        case AATEnum.CMD_GET_UPDATE_STATE: // update state indication
        	try { handleUpdateStateData(aatStream); } catch (IOException e) { Log.e("AAMSettingAutoStandby","settingDataArrived exception"); }
        	break;
        default:
        	break;
        }
	}

	private void handleUpdateSourcesData(DataInputStream aatStream)
			throws IOException
	{
		// The count and each source id are unsigned bytes from 0 to 255. A count of 0 gives an
		// empty array.
		int updateSourceCount = aatStream.readByte() & 0xFF;
        mUpdateSources = new int[updateSourceCount];
        for (int i = 0; i < updateSourceCount; ++i)
        {
        	int updateSource = aatStream.readByte() & 0xFF;
        	mUpdateSources[i] = updateSource;
        }
        mDataComplete = true;
	}

	/**
	 * Wire order: source id byte, major and minor as 16-bit values, 16-bit year, month and day
	 * bytes, then a string suffix. This reply does not set mDataComplete.
	 */
	private void handleUpdateInfoData(DataInputStream aatStream)
			throws IOException
	{
		AAMSettingUpdateInfo updateInfo = new AAMSettingUpdateInfo();
		int updateSourceId = aatStream.readByte() & 0xFF;
		updateInfo.setVersionMajor(aatStream.readShort());
		updateInfo.setVersionMinor(aatStream.readShort());
		updateInfo.setYear(aatStream.readShort());
		updateInfo.setMonth(aatStream.readByte());
		updateInfo.setDay(aatStream.readByte());
		updateInfo.setSuffix(AATUtil.readString(aatStream));
		notifyUpdateSourceInfo(updateSourceId, updateInfo);
	}

	/**
	 * Stores all progress fields first, then notifies. The notification carries only the state;
	 * the other fields are read through the getters.
	 */
	private void handleUpdateStateData(DataInputStream aatStream)
			throws IOException
	{
		mSelectedUpdateSource = aatStream.readByte() & 0xFF;
        mUpdateState = aatStream.readByte() & 0xFF;
        mPercentageDoneTotal = aatStream.readByte();
        mDetail = aatStream.readShort();
        notifyUpdateState();
	}
	
	/**
	 * Errors are matched by code alone, whatever command caused them.
	 */
	@Override
	public void settingError(int command, short errorCode)
	{
		switch (errorCode)
		{
		case ERROR_INVALID_SOURCE:
			notifyUpdateSourceInfoError(ERROR_INVALID_SOURCE);
			break;
		case ERROR_NO_FILE:
			notifyUpdateSourceInfoError(ERROR_NO_FILE);
			break;
		default:
			super.settingError(command, errorCode);
			break;
		}
	}
	
}
