package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the switchable sources setting.
 */
public class AAMSettingSwitchableSources extends AAMSetting
{
	/**
	 * Rebuilt from scratch on every 1064 reply and kept in the order the device sent the handles.
	 * Holds inserted and not-inserted sources alike.
	 */
	List<AAMSettingSwitchableSourceInfo> mSwitchableSources = new ArrayList<AAMSettingSwitchableSourceInfo>();
	// sources that are not contained within the source list (e.g. they are not
	// currently inserted) - these need a special treatment (for switching them)
	List<AAMSettingSwitchableSourceInfo> mPendingDataSources = new ArrayList<AAMSettingSwitchableSourceInfo>();
	
	public AAMSettingSwitchableSources(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_SWITCHABLE_SOURCES);
	}
	
	/**
	 * Get list of switchable sources.
	 * @return List of switchable sources.
	 */
	public List<AAMSettingSwitchableSourceInfo> getSwitchableSources()
	{
		return mSwitchableSources;
	}
	
	/**
	 * Manipulate the enabled state of a source in the setting GUI.
	 * The value is not sent to the actual device, for this
	 * call doPendingSourceSwitches() after calling this method.
	 * @param sourceHandle Handle of the source.
	 * @param enabled The enabled state to set
	 */
	public void switchSource(short sourceHandle, boolean enabled)
	{
		// An unknown handle is ignored without notice, so the call does nothing until a list reply
		// has arrived.
		AAMSettingSwitchableSourceInfo sourceInfo = getSourceForHandle(sourceHandle);
		if (sourceInfo != null)
		{
			sourceInfo.setEnabledGUI(enabled);
		}
	}
	
	/**
	 * Perform pending enabled switches in the setting GUI.
	 */
	public void doPendingSourceSwitches()
	{
        int pendingSourceChanges = 0;

        List<AAMSettingSwitchableSourceInfo> sources = mSwitchableSources;
        for (AAMSettingSwitchableSourceInfo source : sources)
        {
            // Only sources whose GUI state differs from the device state are sent, so a call with
            // no changes sends nothing.
            if (source.isCurrentlyEnabled() != source.isEnabledGUI())
            {
                // set enabled state of a switchable source
                mMain.getTunnelMain().sendCommandWithU8AndU16(getHandle(), AATEnum.CMD_SWITCH_SOURCE,
                                                              (short) (source.isEnabledGUI() ? 1 : 0), source.getHandle());
                ++pendingSourceChanges;
            }
        }

        // The apply command goes out once, after all single switches, and only if at least one
        // switch was sent.
        if (pendingSourceChanges > 0)
        {
            // apply the switches sent before
            mMain.getTunnelMain().sendCommandWithoutParams(
                    getHandle(), AATEnum.CMD_DO_PENDING_SOURCE_SWITCHES);
        }
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_SWITCHABLE_SOURCE_LIST); // get switchable sources
	}

	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        
        switch (command)
        {
        case AATEnum.CMD_GET_SWITCHABLE_SOURCE_LIST: // switchable source list
        	try { handleSwitchableSourceListData(aatStream); } catch(IOException e) { Log.e("AAMSettingSwitchableSources","settingDataArrived exception"); }
        	break;
        default:
        	break;
        }
	}

	/**
	 * Reply layout: an unsigned 16-bit count, then that many 16-bit handles. If the data ends
	 * early, the IOException is logged by the caller and mDataComplete keeps its old value.
	 */
	private void handleSwitchableSourceListData(DataInputStream aatStream)
			throws IOException
	{
		mSwitchableSources.clear();
		mPendingDataSources.clear();
		
    	// Masking reads the count as unsigned, e.g. bytes FF FF give 65535 instead of -1.
    	int sourceCount = aatStream.readShort() & 0xFFFF;
    	for (int i = 0; i < sourceCount; ++i)
        {
    		short sourceHandle = aatStream.readShort();
			AAMSettingSwitchableSourceInfo sourceInfo = new AAMSettingSwitchableSourceInfo(sourceHandle);
    		doAddSwitchableSource(sourceInfo);
        }
    	
        // Complete at once only if every source was already inserted. Otherwise completion waits
        // until doPendingDataSourceCompleted empties the pending list.
        mDataComplete = (mPendingDataSources.size() == 0);
	}

	/**
	 * Add a switchable source and gather additional info.
	 * @param sourceInfo Switchable source
	 */
	private void doAddSwitchableSource(AAMSettingSwitchableSourceInfo sourceInfo)
	{
		// An inserted source takes its names from the source list and counts as enabled. Any other
		// source starts disabled and stays pending until name data arrives.
		AAMSource sourceInfoCurrentlyInserted = mMain.getSources().getSourceForHandle(sourceInfo.getHandle());
		if (sourceInfoCurrentlyInserted != null)
		{
			sourceInfo.setDefaultName(sourceInfoCurrentlyInserted.getDefaultName());
			sourceInfo.setCustomName(sourceInfoCurrentlyInserted.getCustomName());
			sourceInfo.setCurrentlyEnabled(true); // enabled by definition
			sourceInfo.setEnabledGUI(true); // default = fetched enabled state
		}
		else
		{
			// we don't know the info here, because source is currently not
			// inserted
			// -> get data via tunneling (default name, customized name)
			mMain.getTunnelMain().sendCommandWithoutParams(sourceInfo.getHandle(), AATEnum.CMD_GET_DEFAULT_NAME);
	        mMain.getTunnelMain().sendCommandWithoutParams(sourceInfo.getHandle(), AATEnum.CMD_GET_CUSTOMIZED_NAME);
			// The two requests above are sent to the source's own handle, not to this setting's
			// handle.
			sourceInfo.setCurrentlyEnabled(false); // a priori false
			sourceInfo.setEnabledGUI(false); // and set so in the setting, too
			// -> also register for data arrival
			mPendingDataSources.add(sourceInfo);
		}
		
		mSwitchableSources.add(sourceInfo);
	}

	/**
	 * Get switchable source info for a source handle.
	 * @param sourceHandle Handle of the switchable source.
	 * @return Switchable source info, or null if source not found.
	 */
	private AAMSettingSwitchableSourceInfo getSourceForHandle(short sourceHandle)
	{
		for (AAMSettingSwitchableSourceInfo source : mSwitchableSources)
        {
            if (source.getHandle() == sourceHandle)
            	return source;
        }
		return null;
	}
	
	/**
	 * Handle the arrival of the "default name" information for pending sources.
	 * @param sourceHandle Handle of the source for which the information was received.
	 * @param name The name received.
	 */
	public void handleDefaultName(short sourceHandle, String name)
	{
		// Names for sources that were never pending are accepted too; removing them from the
		// pending list then has no effect.
		AAMSettingSwitchableSourceInfo sourceInfo = getSourceForHandle(sourceHandle);
		if (sourceInfo != null)
		{
			sourceInfo.setDefaultName(name);
			doPendingDataSourceCompleted(sourceInfo);
		}
	}
	
	/**
	 * Handle the arrival of the "customized name" information for pending sources.
	 * @param sourceHandle Handle of the source for which the information was received.
	 * @param name The name received.
	 */
	public void handleCustomizedName(short sourceHandle, String name)
	{
		AAMSettingSwitchableSourceInfo sourceInfo = getSourceForHandle(sourceHandle);
		if (sourceInfo != null)
		{
			sourceInfo.setCustomName(name);
			doPendingDataSourceCompleted(sourceInfo);
		}
	}
	
	/**
	 * Connect a received piece of data for a switchable source to the corresponding
	 * SwitchableSourceInfo.
	 * @param sourceInfo SwitchableSourceInfo to which the received data shall be attached.
	 */
	private void doPendingDataSourceCompleted(AAMSettingSwitchableSourceInfo sourceInfo)
	{
		// The first name reply for a source ends its pending state, whether it is the default or
		// the custom name. Once the list is empty, every further name reply sends a notification
		// again while notifications are enabled.
		mPendingDataSources.remove(sourceInfo);
		
		if (mPendingDataSources.size() == 0)
			mDataComplete = true; // we have now got all that we needed
		
		if (mDataComplete && isSendNotification())
		{
			mMain.getSettings().notifySettingsDataChanged(getHandle());
		}
	}
}
