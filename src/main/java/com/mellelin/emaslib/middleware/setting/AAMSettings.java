/*
 * Keeps one device's registry of setting objects and routes incoming setting data and errors to
 * them. addSetting turns each device descriptor into a concrete setting through the capability-id
 * switch in constructSetting and appends it to mSettingsArray. For a few capabilities it also
 * stores the setting in a dedicated reference field. Handle and capability lookups scan that list.
 * settingsData and settingsError find the target setting, pass it the payload, and post a
 * "SettingsDataChanged" or "VolumeDataChanged" notification through the middleware once the
 * setting reports complete data and asks to notify. reset clears the list and the dedicated
 * references so the registry can be filled again.
 */
package com.mellelin.emaslib.middleware.setting;

import android.content.Intent;

import com.mellelin.emaslib.middleware.AAMDescriptor;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the complete list of settings of one device
 */
@SuppressWarnings("CanBeFinal")
public class AAMSettings {
    /**
     * Set by selectSetting and read back by getCurrentSetting; reset sets it to null.
     */
    AAMSetting mCurrentSetting;
    /**
     * Changed only through setSettingDataValid; reset leaves it as it is.
     */
    boolean mSettingDataValid;

    /**
     * Settings in the order their descriptors were added; this order decides getSettingNumber's
     * numbering and which setting getSettingForHandle returns when handles repeat.
     */
    List<AAMSetting> mSettingsArray = new ArrayList<>();

    // setting references
    AAMSettingVolumeControl mVolumeControl;
    /**
     * Shortcut references filled by constructSetting alongside the list; a later descriptor with
     * the same capability replaces the earlier reference, although both stay in the list.
     */
    AAMSettingAppVolumeLimitation       mAppVolumeLimitation;
    AAMSettingLanguage                  mLanguage;
    AAMSettingSupportedLanguages        mSupportedLanguages;
    AAMSettingDeviceName                mDeviceName;
    AAMSettingPartymodeMasterClient     mPartymodeMasterClient;
    AAMSettingPartymodeClient           mPartymodeClient;
    /**
     * Passed to every constructed setting, and used here for notifications and user-activity
     * reporting.
     */
    AAMMain                             mMiddleware;

    public AAMSettings( AAMMain middleware ) {
        mMiddleware = middleware;
    }

    public void preloadAllSettingsData(){

    }

    /**
     * to be called when settings data changes, notifies the registered listener about changes.
     *
     */
    public void notifySettingsDataChanged(short settingHandle ){
        // The handle travels as a short extra under the key "AAMSetting", so receivers must read
        // it back as a short.
        Intent intent = new Intent();
        intent.putExtra( "AAMSetting", settingHandle );
        mMiddleware.getNotification().send( "SettingsDataChanged", intent );
    }



    /**
     * to be called when the volume changes
     */
    public void notifyVolumeDataChanged(){

        Log.d("AAMSettings", "notifyVolumeDataChanged");
        // Unlike notifySettingsDataChanged, this sends no Intent, so the notification does not say
        // which value changed.
        mMiddleware.getNotification().send( "VolumeDataChanged" );

    }



    /**
     * to be called when settings data arrives
     * @param f_Handle
     * @param f_data
     */
	public void settingsData(short f_Handle, int f_ValueType, byte[] f_data) {
        Log.d( "AAMSettings", "settingsData " + f_Handle );
        // The volume control is tested before the list lookup, so its data raises
        // VolumeDataChanged and not SettingsDataChanged, even though constructSetting also puts it
        // in the list.
        if (mVolumeControl != null && mVolumeControl.getHandle() == f_Handle) {
            Log.d("AAMSettings", "volume data");
            mVolumeControl.settingDataArrived( f_ValueType, f_data );
            // Listeners are notified only when the setting reports complete data and also has
            // notification enabled; otherwise the data is stored silently.
            if( mVolumeControl.isDataComplete() && mVolumeControl.isSendNotification() ) {
                notifyVolumeDataChanged();
            }


        } else {
            AAMSetting setting = getSettingForHandle( f_Handle );
            if( setting != null ) {
                setting.settingDataArrived( f_ValueType, f_data );
                if( setting.isDataComplete() && setting.isSendNotification() ) {
                    notifySettingsDataChanged( setting.getHandle() );
                }
            } else {
                // Data for an unknown handle is only logged and then dropped.
                Log.e("AAM", "Can't find setting fo handle " + f_Handle );
            }
        }

	}

    /**
     * Returns true when the handle matched a setting. Errors for the volume control are found here
     * too, through getSettingForHandle, but they raise SettingsDataChanged and not
     * VolumeDataChanged.
     */
    public boolean settingsError( short handle, int errorClass, short errorCode ) {
        AAMSetting setting = getSettingForHandle( handle );
        if( setting != null ) {
            setting.settingError( errorClass, errorCode );
            if( setting.isDataComplete() && setting.isSendNotification() ) {
                notifySettingsDataChanged( setting.getHandle() );
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports user activity first, then records the setting as current before asking it to refresh
     * its data. A null argument fails at the log call with a NullPointerException.
     */
    public void selectSetting( AAMSetting f_Setting ) {
        Log.d("AAMSettings", "selectSetting " + f_Setting.getHandle() );
        mMiddleware.sendUserActivityInfo();

        setCurrentSetting( f_Setting );
        f_Setting.refreshSettingData();
    }

    /**
     * Unchecked cast to whatever type the caller asks for; a wrong T fails with ClassCastException
     * where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends AAMSetting> T getCurrentSetting() {
        return (T) mCurrentSetting;
    }

    public boolean isSettingDataValid() {
        return mSettingDataValid;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect every lookup in this
     * class.
     */
    public List<AAMSetting> getSettingsArray() {
        return mSettingsArray;
    }

    public AAMSettingVolumeControl getVolumeControl() {
        return mVolumeControl;
    }

    public AAMSettingAppVolumeLimitation getAppVolumeLimitation() {
        return mAppVolumeLimitation;
    }

    public AAMSettingLanguage getLanguage() {
        return mLanguage;
    }

    public AAMSettingSupportedLanguages getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public AAMSettingDeviceName getDeviceName() {
        return mDeviceName;
    }

    public AAMSettingPartymodeMasterClient getPartymodeMasterClient() {
        return mPartymodeMasterClient;
    }

    public AAMSettingPartymodeClient getPartymodeClient() {
        return mPartymodeClient;
    }

    // local setters

    protected void setCurrentSetting( AAMSetting f_Setting ) {
        mCurrentSetting = f_Setting;
    }

    protected void setSettingDataValid( boolean f_Valid ) {
        mSettingDataValid = f_Valid;
    }

    /**
     * Only sets the reference and does not add to mSettingsArray; getSettingForHandle still finds
     * it through its fallback check.
     */
    public void setVolumeControl( AAMSettingVolumeControl f_volumeControl ) {
        mVolumeControl = f_volumeControl;
    }


    /**
     * Descriptors whose capability id has no case in constructSetting produce null and are skipped
     * silently.
     */
    public void addSetting( AAMDescriptor setting ) {
        AAMSetting aanSetting = constructSetting( setting );
        if( aanSetting != null ) {
            mSettingsArray.add( aanSetting );
        }
    }

    /**
     * Builds a new list on each call, in registry order; it is empty when no setting has that
     * capability.
     */
    public List<AAMSetting> getSettingsForCapability( int capabilityId ) {
        List<AAMSetting> settingsArray = new ArrayList<>();

        for(AAMSetting setting : mSettingsArray ) {
           if( setting.getCapabilityId() == capabilityId ) {
               settingsArray.add( setting );
           }
        }

        return settingsArray;
    }

    /**
     * Scans the list first, so the first setting with a matching handle wins. The volume-control
     * check afterwards covers one set by setVolumeControl that was never added to the list.
     */
    public AAMSetting getSettingForHandle( short handle ) {
        for(AAMSetting setting : mSettingsArray ) {
           if( setting.getHandle() == handle ) {
               return setting;
           }
        }

        if( mVolumeControl != null && mVolumeControl.getHandle() == handle ) {
            return mVolumeControl;
        }

        return null;
    }


    // maps the capability id reported by the device to its setting class
    private AAMSetting constructSetting( AAMDescriptor setting ) {
        AAMSetting retVal = null;

        // There is no default branch, so an unmapped capability id leaves retVal null.
        switch (setting.getCapabilityId() ) {
            case AATEnum.CAP_ID_BALANCE_CONTROL:
                retVal = new AAMSettingBalanceControl( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BASIC_ALARM_CLOCK:
                retVal = new AAMSettingBasicAlarmClock( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BASIC_DAB:
                retVal = new AAMSettingBasicDAB( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BASIC_SOUND_SETTINGS:
                retVal = new AAMSettingBasicSound( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BASIC_TIME:
                retVal = new AAMSettingBasicTime( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BLUETOOTH_VISIBILITY:
                retVal = new AAMSettingBluetoothVisibility( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BLUETOOTH_PAIRED_DEVICES:
                retVal = new AAMSettingBluetoothPairedDevices( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BLUETOOTH_CODEC_SELECTION:
                retVal = new AAMSettingBluetoothCodecs( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BLUETOOTH_DEFAULT_VOLUME:
                retVal = new AAMSettingBluetoothBaseVolume( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_BLUETOOTH_PV_AUTO_SWITCH:
                retVal = new AAMSettingBluetoothSourceSelection( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_CD_PLAYER_WAKEUP:
                retVal = new AAMSettingCDPlayerWakeup( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_DEFAULT_VOLUME:
                retVal = new AAMSettingDefaultVolume( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_DEVICE_INFORMATION:
                retVal = new AAMSettingDeviceInformation( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_DEVICE_NAME:
                // The chained assignment stores the new setting both in its shortcut field and as
                // the return value; the same pattern is used for language, party mode, supported
                // languages, volume control and app volume limitation.
                retVal = mDeviceName = new AAMSettingDeviceName( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_NETWORK:
                retVal = new AAMSettingNetwork( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_ENERGY_SAVING:
                retVal = new AAMSettingEnergySaving( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_EXTENDED_ALARM_CLOCK1:
                retVal = new AAMSettingExtendedAlarmClock1( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_EXTENDED_SOUND_SETTINGS1:
                retVal = new AAMSettingExtendedSound1( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_HEADPHONE_MODE:
                retVal = new AAMSettingHeadphoneMode( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_IR_INPUT:
                retVal = new AAMSettingIRInput( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_TRIGGER_IN:
                retVal = new AAMSettingTriggerIn( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_LANGUAGE:
                retVal = mLanguage = new AAMSettingLanguage( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_LEVEL_ADJUSTMENT:
                retVal = new AAMSettingLevelAdjustment( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_NTP_TIME:
                retVal = new AAMSettingNTPTime( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_ONLINE_STREAMING_QUALITY:
                retVal = new AAMSettingOnlineStreamingQuality( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_PARTYMODE_CLIENT:
                retVal = mPartymodeClient = new AAMSettingPartymodeClient( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_PARTYMODE_MASTER_CLIENT:
                retVal = mPartymodeMasterClient = new AAMSettingPartymodeMasterClient(
                        setting.getHandle(), mMiddleware );
                break;
            case AATEnum.CAP_ID_AUTO_STANDBY_ON_IDLE:
                retVal = new AAMSettingAutoStandby( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SHORT_TIME_ALARM_CLOCK:
                retVal = new AAMSettingShortTimeAlarmClock( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SINGLE_ACTIVE_SOURCE:
                retVal = new AAMSettingSingleActiveSource( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SLEEP_TIMER:
                retVal = new AAMSettingSleepTimer( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SUPPORTED_LANGUAGES:
                retVal = mSupportedLanguages = new AAMSettingSupportedLanguages( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SWITCHABLE_DEFAULT_VOLUME:
                retVal = new AAMSettingSwitchableDefaultVolume( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_SWITCHABLE_SOURCES:
                retVal = new AAMSettingSwitchableSources( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_UPDATE:
                retVal = new AAMSettingUpdate( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_UPNP_ACCESS:
                retVal = new AAMSettingUpnpAccess( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_USB_POWER_MODE:
                retVal = new AAMSettingUSBPowerMode( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_USB_PORT_SELECTION:
                retVal = new AAMSettingUSBPortSelection( setting.getHandle(),
                        mMiddleware );
                break;
            // The volume control ends up both in the list and in mVolumeControl, which is why
            // settingsData checks mVolumeControl before the list.
            case AATEnum.CAP_ID_VOLUME_CONTROL:
                retVal = mVolumeControl = new AAMSettingVolumeControl( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_APP_VOLUME_LIMITATION:
                retVal = mAppVolumeLimitation = new AAMSettingAppVolumeLimitation( setting.getHandle(),
                        mMiddleware );
                break;
            case AATEnum.CAP_ID_MELLELIN_REMOTE:
                retVal = new AAMSettingMellelinRemote( setting.getHandle(),
                        mMiddleware );
                break;
        }

        return retVal;
    }



    /**
     * Returns the setting's 1-based position among settings with the same capability, or 0 when it
     * is the only one or is not in the list. Example: three alarm-clock settings added with
     * handles 5, 9 and 12 give 2 for handle 9; a lone DAB setting gives 0.
     */
    public int getSettingNumber( AAMSetting f_Setting ) {
        List<AAMSetting> settings = getSettingsForCapability( f_Setting.getCapabilityId() );

        if (settings.size() > 1) {
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getHandle() == f_Setting.getHandle() ) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Resets all settings for this device
     */
    public void reset() {
        // mSettingDataValid is not cleared here, so it keeps its last value across a reset.
        mCurrentSetting = null;
        mSettingsArray.clear();
        mVolumeControl = null;
        mAppVolumeLimitation = null;
        mLanguage = null;
        mSupportedLanguages = null;
        mDeviceName = null;
        mPartymodeMasterClient = null;
        mPartymodeClient = null;
    }

}
