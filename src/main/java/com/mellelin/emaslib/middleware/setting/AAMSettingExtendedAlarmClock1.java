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
import java.util.List;

/**
 * The Class AAMSettingExtendedAlarmClock1 represents the Extended Alarm Clock V1 Setting.
 * It provides the functionality to set the basic alarm time, enable/disable the alarm by weekdays and
 * to configure the alarm source.
 *
 * It is a standardized setting and has the capability 786 (0x0312).
 * {@link #refreshSettingData()} requests all information from the device.
 * Object of type {@link AAMSettingActiveWeekdays} are using to represent weekday settings.
 * {@link AAMSettingAlarmSource} represents instances of selectable alarm sources.
 */
public class AAMSettingExtendedAlarmClock1 extends AAMSettingBasicAlarmClock {
    /**
     * Set from the device's start/stop replies (1556/1557), not when those commands are sent.
     */
    boolean mAlarmTestRunning;
    AAMSettingActiveWeekdays mActiveWeekdays;
    /**
     * Cleared and refilled on each sources reply, so the list returned by the getter changes in
     * place.
     */
    List<AAMSettingAlarmSource> mAlarmSourceList = new ArrayList<>();
    AAMSettingAlarmSource mActiveAlarmSource;
    int mVolume;
    int mVolumeMin;
    int mVolumeMax;

    public AAMSettingExtendedAlarmClock1(short handle, AAMMain main) {
        super(handle, main);
        // Replaces the capability ID stored by the basic alarm clock constructor, which takes
        // none.
        mCapabilityId = AATEnum.CAP_ID_EXTENDED_ALARM_CLOCK1;
    }

    /** Returns a list of alarm sources, where each elemnt is of type {@link com.mellelin.emaslib.middleware.setting.AAMSettingAlarmSource}*/
    public List<AAMSettingAlarmSource> getAlarmSourceList(){
        return mAlarmSourceList;
    }

    /** Returns the actual alarm clock source.*/
    public AAMSettingAlarmSource getActiveAlarmSource(){
        return mActiveAlarmSource;
    }

    /** Returns the actual alarm clock volume. */
    public int getVolume(){
        return  mVolume;
    }

    /** Returns the minimum value for alarm clock volume.*/
    public int getVolumeMin(){
        return mVolumeMin;
    }

    /** Returns the maximum value for alarm clock volume.*/
    public int getVolumeMax(){
        return mVolumeMax;
    }

    /** Returns the actual alarm clock weekdays settings.*/
    public AAMSettingActiveWeekdays getActiveWeekdays(){
        return mActiveWeekdays;
    }

    /** Returns if the alarm test is currently running. */
    public boolean isAlarmTestRunning(){
        return mAlarmTestRunning;
    }

    /**
     * Sends the given alarm clock source to the device.
     * @param alarmSource an object of type {@link AAMSettingAlarmSource}
     */
    public void setActiveAlarmSource(AAMSettingAlarmSource alarmSource){
        // Payload is 4 bytes, two big-endian 16-bit values; e.g. handle 3 and suffix 1 give 00 03
        // 00 01.
        ByteArrayOutputStream streamForData = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(streamForData);
        try {
            dataOutputStream.writeShort(alarmSource.getHandle()); //value to set handle
            dataOutputStream.writeShort(alarmSource.getSuffix()); //value to set suffix
            mMain.getTunnelMain().sendSettingsCommand(getHandle(), AATEnum.CMD_SET_ACTIVE_ALARM_SOURCE, streamForData.toByteArray());
        }
        catch(IOException exception){
            Log.e("AAMSettingExtendedAlarmClock1", "setActiveAlarmSource exception");
        }
    }

    /**
     * Sends the given alarm clock volume to the device.
     * @param volume the volume value, which has to be in the allowed range given by {@link #getVolumeMin()} and {@link #getVolumeMax()}
     */
    public void setVolume(int volume){
        // No range check here; the caller must keep the value between getVolumeMin() and
        // getVolumeMax().
        mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_SET_ALARM_VOLUME, volume);
    }

    /**
     * Sends the given alarm clock weekdays settings to the device.
     * @param activeWeekdays an object of type {@link AAMSettingActiveWeekdays}
     */
    public void setActiveWeekdays(AAMSettingActiveWeekdays activeWeekdays){
        Log.d("AAMSettingExtendedAlarmClock1", "setActiveWeekdays " + activeWeekdays.getBitfield());
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_ACTIVE_DAYS, activeWeekdays.getBitfield());
    }


    /**
     * Requests the actual device to start the alarm test sequence.
     * The test can be stopped by using {@link #stopAlarmTest()}.
     */
    public void startAlarmTest(){
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_START_ALARM_TEST);
    }

    /**
     * Requests the actual device to stop the alarm test sequence.
     */
    public void stopAlarmTest(){
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_STOP_ALARM_TEST);
    }

    /** Requests all alarm clock data from the actual device. */
    @Override
    public void refreshSettingData() {
        // Starts the chain: sources (1551), then active source (1552), then volume (1554) and
        // active days (1558).
        super.refreshSettingData();

        //send first request
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ALARM_SOURCES);
    }

    /**
     * Method is used to receive a new data byte array from therelated setting of the connected device.
     * @param command the ID of the command, that caused the registered callback, for which the array is delivered
     * @param data the data content
     */
    @Override
    public void settingDataArrived(int command, byte data[]) {
        //('data' can be null!)
        DataInputStream dataInputStream = null;
        // Null data is acceptable for replies that carry no payload, such as 1556 and 1557.
        // Handlers that read the stream need a non-null array, and a NullPointerException there is
        // not caught below.
        if(data!=null) {
            ByteArrayInputStream streamForData = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(streamForData);
        }

        try {
            //handle all commands according to the tunneling specification for the actual capability ID
            switch (command) {
                //handle command for get alarm sources command
                case AATEnum.CMD_GET_ALARM_SOURCES: {
                    handleAlarmSourcesData(dataInputStream);
                    break;
                }
                //handle command for get active alarm source command
                case AATEnum.CMD_GET_ACTIVE_ALARM_SOURCE: {
                    handleActiveAlarmSourceData(dataInputStream);
                    break;
                }
                //handled by the basic alarm clock
                case AATEnum.CMD_IS_ALARM_ENABLED: {
                    // Saved and restored so that only the active days reply marks this setting
                    // complete.
                    boolean previousDataComplete = mDataComplete; // the following command does not change the completeness state
                    super.settingDataArrived(command, data);
                    mDataComplete = previousDataComplete;
                    break;
                }
                //handled by the basic alarm clock
                case AATEnum.CMD_GET_ALARM_TIME: {
                    boolean previousDataComplete = mDataComplete; // the following command does not change the completeness state
                    super.settingDataArrived(command, data);
                    mDataComplete = previousDataComplete;
                    break;
                }
                //handle command for alarm volume arrived command
                case AATEnum.CMD_GET_ALARM_VOLUME: {
                    handleAlarmVolumeData(dataInputStream);
                    break;
                }
                case AATEnum.CMD_START_ALARM_TEST: {
                    mAlarmTestRunning = true;
                    break;
                }
                case AATEnum.CMD_STOP_ALARM_TEST: {
                    mAlarmTestRunning = false;
                    break;
                }
                //handle command for get active days command
                case AATEnum.CMD_GET_ACTIVE_DAYS: {
                    handleActiveDaysData(dataInputStream);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (IOException exception) {
            Log.e("AAMSettingExtendedAlarmClock1", "settingDataArrived exception");
        }
    }

    /**
     * An early end of data leaves a partial list and stops the chain, because the 1552 request is
     * never sent.
     */
    private void handleAlarmSourcesData (DataInputStream dataInputStream) throws IOException{
        //we received a list of alarm clock sources
        //all alarm clock sources are read and stored in the sources list
        mAlarmSourceList.clear();

        // Unsigned 16-bit count, 0..65535. A count of 0 gives an empty list but still continues
        // the chain.
        int sourcesCount = (int)(dataInputStream.readShort() & 0xFFFF);
        //read and register alarm clock sources
        for(int sourceIndex=0; sourceIndex<sourcesCount; sourceIndex++) {
            short source = dataInputStream.readShort();
            // The first value stays signed; the second is masked, so 0xFFFF gives 65535.
            int target = (int)(dataInputStream.readShort() & 0xFFFF);

            //register alarm clock source information
            mAlarmSourceList.add(new AAMSettingAlarmSource(source, target));
        }

        //send Get Source Index request
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ACTIVE_ALARM_SOURCE);
    }

    /**
     * Both follow-up requests go out together. Completion depends only on the days reply, so the
     * volume reply may arrive after mDataComplete is already true.
     */
    private void handleActiveAlarmSourceData (DataInputStream dataInputStream) throws IOException{
        //we received the alarm clock source
        //all data read, then create alarm source object and set it in settings
        short source = dataInputStream.readShort();
        int target = (int)(dataInputStream.readShort() & 0xFFFF);
        mActiveAlarmSource = new AAMSettingAlarmSource(source, target);

        //send Get Volume request
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ALARM_VOLUME);

        //send request Active Days
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ACTIVE_DAYS);
    }

    /**
     * Six bytes in this order: current, minimum, maximum, each unsigned 16-bit.
     */
    private void handleAlarmVolumeData (DataInputStream dataInputStream) throws IOException{
        //we received an alarm clock volume value
        //all volume data read, then store volumes values in the settings object
        mVolume = (int)(dataInputStream.readShort() & 0xFFFF);
        mVolumeMin = (int)(dataInputStream.readShort() & 0xFFFF);
        mVolumeMax = (int)(dataInputStream.readShort() & 0xFFFF);
    }

    /**
     * The single weekday byte is passed on unmasked as a signed byte.
     */
    private void handleActiveDaysData (DataInputStream dataInputStream) throws IOException{
        //we received the state of the single week days
        //all data read, then create active days class object and set it in settings
        mActiveWeekdays = new AAMSettingActiveWeekdays(dataInputStream.readByte());

        // The last step of the refresh chain.
        mDataComplete = true; //we are complete
    }
}
