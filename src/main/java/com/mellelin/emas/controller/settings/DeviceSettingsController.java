/*
 * Builds the top-level device settings list and opens the screen for the chosen entry. The
 * constructor fills mSettingOrder once with fixed group/capability pairs. Each start() asks the
 * middleware for the settings of every listed capability. Standalone settings go into mSettingList
 * in that order, and grouped ones are merged into one AAMSettingGroup per group ID; then a display
 * name for each entry is written to the view. A row index from the view maps straight back to
 * mSettingList in selectSetting. selectSetting marks the entry as the middleware's current setting
 * before it starts the matching screen activity, so view rows and mSettingList must stay in the
 * same order.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.MellelinRemoteScreen;
import com.mellelin.emas.view.settings.AutoStandbyScreen;
import com.mellelin.emas.view.settings.BasicAlarmClockScreen;
import com.mellelin.emas.view.settings.BasicDABScreen;
import com.mellelin.emas.view.settings.BluetoothScreen;
import com.mellelin.emas.view.settings.CDSettingsScreen;
import com.mellelin.emas.view.settings.DeviceInformationScreen;
import com.mellelin.emas.view.settings.DeviceNameScreen;
import com.mellelin.emas.view.settings.DeviceSettingsScreen;
import com.mellelin.emas.view.settings.EnergySavingScreen;
import com.mellelin.emas.view.settings.ExtendedAlarmClockScreen;
import com.mellelin.emas.view.settings.HeadphoneModeScreen;
import com.mellelin.emas.view.settings.IRInputScreen;
import com.mellelin.emas.view.settings.LanguageScreen;
import com.mellelin.emas.view.settings.NetworkScreen;
import com.mellelin.emas.view.settings.OnlineServicesScreen;
import com.mellelin.emas.view.settings.PartymodeClientScreen;
import com.mellelin.emas.view.settings.ShortTimeAlarmClockScreen;
import com.mellelin.emas.view.settings.SingleActiveSourceScreen;
import com.mellelin.emas.view.settings.SleepTimerScreen;
import com.mellelin.emas.view.settings.SoundScreen;
import com.mellelin.emas.view.settings.SwitchableSourcesScreen;
import com.mellelin.emas.view.settings.TimeScreen;
import com.mellelin.emas.view.settings.TriggerInScreen;
import com.mellelin.emas.view.settings.UpdateSelectSourceScreen;
import com.mellelin.emas.view.settings.UpnpAccessScreen;
import com.mellelin.emas.view.settings.UsbScreen;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;

import com.mellelin.emaslib.tunneling.AATEnum;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsController extends BaseController {
    // Device setting groups
    public static final short SETTING_GROUP_NONE = 0;
    /**
     * Group IDs above zero are merged into one AAMSettingGroup each, while SETTING_GROUP_NONE
     * means the setting gets its own row; the same IDs choose the group's name in getGroupName and
     * its screen in getSettingGroupScreenIntent.
     */
    public static final short SETTING_GROUP_TIME = 1;
    public static final short SETTING_GROUP_SOUND = 2;
    public static final short SETTING_GROUP_BLUETOOTH = 3;
    public static final short SETTING_GROUP_USB = 4;

    /**
     * Equal to the highest group ID, SETTING_GROUP_USB.
     */
    public static final short SETTING_GROUP_LAST = 4;


    /** Internal setting type. It combines group ID and capability ID. */
    class DeviceSetting {
        /**
         * One entry of the display configuration: capId is the capability the middleware is asked
         * for, and groupId decides whether its settings stand alone (SETTING_GROUP_NONE) or join a
         * group row.
         */
        public DeviceSetting(short groupId, short capId) {
            mGroupId = groupId;
            mCapId = capId;
        }
        public short getGroupId() {
            return mGroupId;
        }
        public short getCapId() {
            return mCapId;
        }
        short mGroupId;
        short mCapId;
    }


    /**
     * Fixed configuration from initSettingOrder; its order is the order of rows in the view, and a
     * capability the device does not report simply yields no row.
     */
    List<DeviceSetting> mSettingOrder = new ArrayList<>();      // Configuration
    /**
     * Rebuilt on each start(); holds plain settings and AAMSettingGroup entries, and position i
     * here is row i in the view.
     */
    List<AAMSetting> mSettingList = new ArrayList<>();          // Devce settings
    /**
     * Also serves as the Activity used for resources, intents and starting screens.
     */
    DeviceSettingsScreen mView;                                 // View


    /** Initializes controller.
     *
     * @param view is view
     */
    public DeviceSettingsController(DeviceSettingsScreen view) {
        mView = view;
        // Runs once, so mSettingOrder is filled before the first start() reads it.
        initSettingOrder();
    }

    @Override
    public void start() {
        super.start();
        // Refreshed on every start, so the list reflects the capabilities the device reports at
        // that moment.
        updateDeviceSettings();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected Activity getActivity() {
        return mView;
    }

    ///< Called when settings should be updated
    private void updateDeviceSettings() {
        // The list must be rebuilt before it is shown, because displaySettingList only reads
        // mSettingList.
        updateSettingList();
        displaySettingList();
    }

    /** Rebuilds list of device settings. */
    private void updateSettingList() {
        // Clearing first stops entries and groups from an earlier start() from appearing twice.
        mSettingList.clear();

        for (DeviceSetting item : mSettingOrder) {
            // A capability can yield several setting instances; an empty list means the device
            // lacks it, and nothing is added.
            List<AAMSetting> aamSettingList = mMiddleware.getSettings().getSettingsForCapability(item.getCapId());
            if (aamSettingList.size() > 0) {
                if (item.getGroupId() == SETTING_GROUP_NONE) {
                    mSettingList.addAll(aamSettingList);
                } else {
                    // For example, if the device reports 562 but not 561, the sound group is
                    // created while 562 is processed, so it lands after every row added for
                    // earlier entries, and 563 then joins that same group.
                    addToSettingGroup(item.getGroupId(), aamSettingList);
                }
            }
        }
    }

    /** Puts setting(s) into group. */
    private void addToSettingGroup(short groupId, List<AAMSetting> settingList) {
        // Looking the group up first keeps one entry per group ID, however many capabilities map
        // to it.
        AAMSettingGroup group = findGroup(groupId);
        if (group == null) {
            group = new AAMSettingGroup(groupId, mMiddleware);
            // A new group is appended at the current end, so its position is fixed by the first
            // member capability the device reports.
            mSettingList.add(group);
        }
        group.addChildren(settingList);
    }

    /** Returns group by group ID. */
    private AAMSettingGroup findGroup(short groupId) {
        // Linear scan of the current list; returns null when no group with this ID has been added
        // yet.
        for (AAMSetting item : mSettingList) {
            if (item instanceof AAMSettingGroup) {
                AAMSettingGroup group = (AAMSettingGroup)item;
                if (group.getGroupId() == groupId) {
                    return group;
                }
            }
        }
        return null;
    }

    /** Displays device setting list. */
    private void displaySettingList() {
        // Clearing first and counting index from zero keeps view row numbers equal to mSettingList
        // positions, which selectSetting relies on.
        mView.clearDeviceSettings();
        int index = 0;
        for (AAMSetting item : mSettingList) {
            String text;
            if (item instanceof AAMSettingGroup) {
                AAMSettingGroup group = (AAMSettingGroup)item;
                text = getGroupName(group);
            } else {
                String name = getSettingName(item);
                // A non-zero number marks one of several instances of the same setting; for
                // example, a setting named "Alarm" with number 2 is shown as "Alarm 2", while 0
                // leaves the name bare.
                int num = mMiddleware.getSettings().getSettingNumber(item);
                if (num != 0) {
                    // Add suffix to name in case of multiple setting group instances
                    text = name + " " + num;
                } else {
                    text = name;
                }
            }
            mView.addDeviceSetting(index, text);
            index++;
        }
    }

    /** Returns name for particular AAM framework settings. */
    public String getSettingName(AAMSetting setting) {
        int resourceId;

        // Each known capability maps to a string resource, and any other ID falls to
        // setting_unknown, so every setting gets some name. The sound-related IDs (basic, balance,
        // extended, app volume limitation) have no case in getSettingScreenIntent, so selecting
        // one as a standalone row starts no screen.
        switch(setting.getCapabilityId()) {
        case AATEnum.CAP_ID_DEVICE_NAME: // Device name
            resourceId = R.string.setting_device_name;
            break;

        case AATEnum.CAP_ID_DEVICE_INFORMATION: // Device information
            resourceId = R.string.setting_device_inforamtion;
            break;

        case AATEnum.CAP_ID_NETWORK: // Network
            resourceId = R.string.setting_network;
            break;

        case AATEnum.CAP_ID_LANGUAGE: // Language
            resourceId = R.string.setting_language;
            break;

        case AATEnum.CAP_ID_UPDATE: // Firmware update
            resourceId = R.string.setting_software_update;
            break;

        case AATEnum.CAP_ID_UPNP_ACCESS: // UPnP access
            resourceId = R.string.setting_upnp_access;
            break;

        case AATEnum.CAP_ID_ONLINE_STREAMING_QUALITY: // Online services
            resourceId = R.string.settings_online_services;
            break;

        case AATEnum.CAP_ID_ENERGY_SAVING: // Energy saving
            resourceId = R.string.setting_energy_saving;
            break;

        case AATEnum.CAP_ID_MELLELIN_REMOTE: // Remote
            resourceId = R.string.setting_mellelin_remote;
            break;

        case AATEnum.CAP_ID_SINGLE_ACTIVE_SOURCE: // Single active source
            resourceId = R.string.setting_single_active_source;
            break;

        case AATEnum.CAP_ID_PARTYMODE_CLIENT: // Partymode client
            resourceId = R.string.setting_partymode_client;
            break;

        case AATEnum.CAP_ID_BASIC_ALARM_CLOCK: // Basic alarm clock
            resourceId = R.string.setting_basic_alarm_clock;
            break;

        case AATEnum.CAP_ID_SHORT_TIME_ALARM_CLOCK: // Short time alarm clock
            resourceId = R.string.setting_short_time_alarm_clock;
            break;

        case AATEnum.CAP_ID_EXTENDED_ALARM_CLOCK1: // Extended alarm clock
            resourceId = R.string.setting_extended_alarm_clock;
            break;

        case AATEnum.CAP_ID_SLEEP_TIMER: // Sleep timer
            resourceId = R.string.setting_sleep_timer;
            break;

        case AATEnum.CAP_ID_CD_PLAYER_WAKEUP: // CD
            resourceId = R.string.setting_cd;
            break;

        case AATEnum.CAP_ID_AUTO_STANDBY_ON_IDLE: // Auto standby
            resourceId = R.string.setting_auto_standby;
            break;

        case AATEnum.CAP_ID_BASIC_SOUND_SETTINGS: // Basic sound settings
            resourceId = R.string.setting_basic_sound_settings;
            break;

        case AATEnum.CAP_ID_BALANCE_CONTROL: // Balance control
            resourceId = R.string.setting_balance_control;
            break;

        case AATEnum.CAP_ID_EXTENDED_SOUND_SETTINGS1: // Extended sound settings
            resourceId = R.string.setting_extended_sound_settings1;
            break;

        case AATEnum.CAP_ID_APP_VOLUME_LIMITATION: // App volume limitation
            resourceId = R.string.setting_app_volume_limitation;
            break;

        case AATEnum.CAP_ID_BASIC_DAB: // Basic DAB
            resourceId = R.string.setting_basic_dab;
            break;

        case AATEnum.CAP_ID_SWITCHABLE_SOURCES: // Switchable sources
            resourceId = R.string.setting_switchable_sources;
            break;

        case AATEnum.CAP_ID_TRIGGER_IN: // Trigger in
            resourceId = R.string.setting_trigger_in;
            break;

        case AATEnum.CAP_ID_IR_INPUT: // IR input
            resourceId = R.string.setting_ir_input;
            break;

        case AATEnum.CAP_ID_HEADPHONE_MODE: // Headphone mode
            resourceId = R.string.settings_headphone_mode;
            break;

        default:
            // ---- Unexpected ----
            resourceId = R.string.setting_unknown;
            break;
        }
        // Resolved through the view's resources, so the text follows the app's current locale.
        return mView.getResources().getString(resourceId);
    }

    /** Returns name for setting group. */
    protected String getGroupName(AAMSettingGroup setting) {
        int resourceId;

        short id = setting.getGroupId();
        // The group ID chooses the name; only the USB group's name depends on which children it
        // holds.
        switch(id) {
        case SETTING_GROUP_TIME:
            resourceId = R.string.setting_group_time;
            break;

        case SETTING_GROUP_USB:
            // getUsbSettingName returns a resource ID rather than text, so it goes through the
            // same getString call below.
            resourceId = getUsbSettingName(setting);
            break;

        case SETTING_GROUP_BLUETOOTH:
            resourceId = R.string.setting_group_bluetooth;
            break;

        case SETTING_GROUP_SOUND:
            resourceId = R.string.setting_group_sound;
            break;

        default:
            // ---- Unexpected ----
            resourceId = R.string.setting_unknown;
            break;
        }
        return mView.getResources().getString(resourceId);
    }

    /** Returns group name for USB settings group. */
    static public int getUsbSettingName(AAMSettingGroup setting) {
        int resourceId;

        // Capabilities 524 and 525 are the two USB entries configured in initSettingOrder; a null
        // child means that capability is not in this group.
        AAMSetting usbport = setting.getChildByCapId((short) 524);
        AAMSetting usbpower = setting.getChildByCapId((short) 525);

        // Calculate group name depending on settings available
        if ((usbport != null) && (usbpower != null)) {
            // With both children the general USB title is used, with only one the group is named
            // after that single setting, and with neither it falls back to setting_unknown.
            resourceId = R.string.setting_group_usb;
        } else if (usbport != null) {
            resourceId = R.string.settings_usb_port_selection_title;
        } else if (usbpower != null) {
            resourceId = R.string.settings_usb_power_mode;
        } else {
            resourceId = R.string.setting_unknown;
        }
        // Returns a resource ID, not text; being static, it can be used without a controller
        // instance.
        return resourceId;
    }

    /** Selects particular setting in the list presented by view.
     *
     * @param index is index of selected item
     */
    public void selectSetting(int index) {
        // Indexes at or past the end of the list are ignored; the index comes from the view row
        // that displaySettingList numbered in list order.
        if (index < mSettingList.size()) {
            AAMSetting item = mSettingList.get(index);

            // Must come before the screen starts: the per-setting controllers read the chosen
            // entry back through getCurrentSetting in their constructors.
            mMiddleware.getSettings().selectSetting(item);

            Intent intent;
            if (item instanceof AAMSettingGroup) {
                intent = getSettingGroupScreenIntent((AAMSettingGroup) item);
            } else {
                intent = getSettingScreenIntent(item);
           }
            // Null when the entry has no screen mapped, and then the tap does nothing.
            if (intent != null) {
                mView.startActivity(intent);
            }
        }
    }

    /** Returns intent needed to start screen for particular setting. */
    protected Intent getSettingScreenIntent(AAMSetting setting) {
        Class activityClass = null;

        // Capabilities without a case leave activityClass null, and selectSetting then starts
        // nothing.
        switch(setting.getCapabilityId()) {
        case AATEnum.CAP_ID_DEVICE_NAME: // Device name
            activityClass = DeviceNameScreen.class;
            break;

        case AATEnum.CAP_ID_DEVICE_INFORMATION: // Device information
            activityClass = DeviceInformationScreen.class;
            break;

        case AATEnum.CAP_ID_NETWORK: // Network
            activityClass = NetworkScreen.class;
            break;

        case AATEnum.CAP_ID_LANGUAGE: // Language
            activityClass = LanguageScreen.class;
            break;

        case AATEnum.CAP_ID_UPDATE: // Firmware update
            activityClass = UpdateSelectSourceScreen.class;
            break;

        case AATEnum.CAP_ID_UPNP_ACCESS: // UPnP access
            activityClass = UpnpAccessScreen.class;
            break;

        case AATEnum.CAP_ID_ONLINE_STREAMING_QUALITY: // Online services
            activityClass = OnlineServicesScreen.class;
            break;

        case AATEnum.CAP_ID_ENERGY_SAVING: // Energy saving
            activityClass = EnergySavingScreen.class;
            break;

        case AATEnum.CAP_ID_MELLELIN_REMOTE: // Remote
            activityClass = MellelinRemoteScreen.class;
            break;

        case AATEnum.CAP_ID_SINGLE_ACTIVE_SOURCE: // Single active source
            activityClass = SingleActiveSourceScreen.class;
            break;

        case AATEnum.CAP_ID_PARTYMODE_CLIENT: // Partymode client
            activityClass = PartymodeClientScreen.class;
            break;

        case AATEnum.CAP_ID_BASIC_ALARM_CLOCK: // Basic alarm clock
            activityClass = BasicAlarmClockScreen.class;
            break;

        case AATEnum.CAP_ID_SHORT_TIME_ALARM_CLOCK: // Short time alarm clock
            activityClass = ShortTimeAlarmClockScreen.class;
            break;

        case AATEnum.CAP_ID_EXTENDED_ALARM_CLOCK1: // Extended alarm clock
            activityClass = ExtendedAlarmClockScreen.class;
            break;

        case AATEnum.CAP_ID_SLEEP_TIMER: // Sleep timer
            activityClass = SleepTimerScreen.class;
            break;

        case AATEnum.CAP_ID_CD_PLAYER_WAKEUP: // CD
            activityClass = CDSettingsScreen.class;
            break;

        case AATEnum.CAP_ID_AUTO_STANDBY_ON_IDLE: // Auto standby
            activityClass = AutoStandbyScreen.class;
            break;

        case AATEnum.CAP_ID_BASIC_DAB: // Basic DAB
            activityClass = BasicDABScreen.class;
            break;

        case AATEnum.CAP_ID_SWITCHABLE_SOURCES: // Switchable sources
            activityClass = SwitchableSourcesScreen.class;
            break;

        case AATEnum.CAP_ID_TRIGGER_IN: // Trigger in
            activityClass = TriggerInScreen.class;
            break;

        case AATEnum.CAP_ID_IR_INPUT: // IR input
            activityClass = IRInputScreen.class;
            break;

        case AATEnum.CAP_ID_HEADPHONE_MODE: // Headphone mode
            activityClass = HeadphoneModeScreen.class;
            break;

        default:
            // Nothing to do
            break;
        }
        return activityClass != null ? new Intent(mView, activityClass) : null;
    }

    /** Returns intent needed to start screen for particular setting group. */
    protected Intent getSettingGroupScreenIntent(AAMSettingGroup group) {
        Class activityClass = null;

        // The group itself has already been stored as the current setting by selectSetting; an
        // unknown group ID yields no intent.
        switch(group.getGroupId()) {
        case SETTING_GROUP_SOUND:
            activityClass = SoundScreen.class;
            break;

        case SETTING_GROUP_TIME:
            activityClass = TimeScreen.class;
            break;

        case SETTING_GROUP_USB:
            activityClass = UsbScreen.class;
            break;

        case SETTING_GROUP_BLUETOOTH:
            activityClass = BluetoothScreen.class;
            break;

        default:
            // Nothing to do
            break;
        }
        return activityClass != null ? new Intent(mView, activityClass) : null;
    }

    /** Initializes list of device settings to be displayed. */
    protected void initSettingOrder() {
        // Order here is display order: SETTING_GROUP_NONE entries become their own rows, while
        // grouped entries collapse into one row placed where the first reported member falls. A
        // capability added here is only listed; it also needs a case in getSettingName and
        // getSettingScreenIntent, or a group, to get a proper name and a screen.
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 517));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 514));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_TIME, (short) 515));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_TIME, (short) 516));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 545));

        // Sound
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 561));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 562));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 563));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 566));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 570));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 571));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_SOUND, (short) 572));

        // Config consistency
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 565));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 567));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 800));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 518));

        // Alarm clocks
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 785));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 786));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 788));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 787));

        // Others
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 519));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 770));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 564));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 568));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 569));

        // Partymode settings
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 520));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 521));

        // Bluetooth
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_BLUETOOTH, (short) 522));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_BLUETOOTH, (short) 526));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_BLUETOOTH, (short) 527));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_BLUETOOTH, (short) 528));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_BLUETOOTH, (short) 523));

        // USB
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_USB, (short) 524));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_USB, (short) 525));

        // Next items
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 574));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NONE, (short) 513));
    }
}
