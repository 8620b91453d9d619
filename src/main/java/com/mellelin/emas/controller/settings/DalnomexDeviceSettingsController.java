/*
 * Lays out the Dalnomex device settings list and routes its entries to screens. initSettingOrder
 * appends (group id, capability id) pairs to mSettingOrder, and the list order is simply the order
 * of the add calls. Group id 0 appears in several separate runs between the numbered groups rather
 * than in one block. The three overrides pick a Dalnomex screen or name for the network group, the
 * control group and the short-time alarm clock capability. They pass every other case to
 * DeviceSettingsController.
 */
package com.mellelin.emas.controller.settings;

import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.ControlScreen;
import com.mellelin.emas.view.settings.DeviceSettingsScreen;
import com.mellelin.emas.view.settings.DalnomexNetworkScreen;
import com.mellelin.emas.view.settings.DalnomexShortTimeAlarmClockScreen;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.tunneling.AATEnum;

/**
 * Controller for Dalnomex Logic (device settings screen)
 */
public class DalnomexDeviceSettingsController extends DeviceSettingsController {
    
    /**
     * Group ids are plain short values shared by the mSettingOrder entries and the switch cases
     * below, so changing one moves its capabilities and its screen and name mapping together.
     */
    public static final short SETTING_GROUP_CONTROL = 6;
    public static final short SETTING_GROUP_NETWORK  = 5;

    public DalnomexDeviceSettingsController(DeviceSettingsScreen view) {
        super(view);
    }

    @Override
    protected void initSettingOrder() {
        // Each call adds a group id (first argument) and a capability id. Entries are added
        // strictly in the order written, so moving a line changes where that capability sits in
        // the list.
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 514));
        mSettingOrder.add(new DeviceSetting((short) 1, (short) 515));
        mSettingOrder.add(new DeviceSetting((short) 1, (short) 516));

        // DalnomexNetworkController looks up capabilities 545, 517 and 519 by id, so changing them
        // here does not change what that controller reads.
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NETWORK, (short) 545));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NETWORK, (short) 517));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_NETWORK, (short) 519));

        mSettingOrder.add(new DeviceSetting((short) 2, (short) 561));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 562));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 563));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 566));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 570));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 571));
        mSettingOrder.add(new DeviceSetting((short) 2, (short) 572));

        mSettingOrder.add(new DeviceSetting((short) 0, (short) 565));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 567));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 518));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 785));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 786));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 788));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 787));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 770));
        mSettingOrder.add(new DeviceSetting((short) 0, (short) 564));

        // These two capabilities are placed under SETTING_GROUP_CONTROL, which
        // getSettingGroupScreenIntent maps to ControlScreen.
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_CONTROL, (short) 568));
        mSettingOrder.add(new DeviceSetting(SETTING_GROUP_CONTROL, (short) 569));

        mSettingOrder.add(new DeviceSetting((short) 0, (short) 521));

        mSettingOrder.add(new DeviceSetting((short) 3, (short) 522));
        mSettingOrder.add(new DeviceSetting((short) 3, (short) 526));
        mSettingOrder.add(new DeviceSetting((short) 3, (short) 527));
        mSettingOrder.add(new DeviceSetting((short) 3, (short) 528));
        mSettingOrder.add(new DeviceSetting((short) 3, (short) 523));

        mSettingOrder.add(new DeviceSetting((short) 0, (short) 573));

        mSettingOrder.add(new DeviceSetting((short) 4, (short) 524));
        mSettingOrder.add(new DeviceSetting((short) 4, (short) 525));

        mSettingOrder.add(new DeviceSetting((short) 0, (short) 513));
    }

    /**
     * Only the network and control groups get Dalnomex screens; every other group id falls through to
     * the superclass.
     */
    @Override
    protected Intent getSettingGroupScreenIntent(AAMSettingGroup groupSetting) {
        // The group id constants are compile-time shorts, which lets them serve as case labels.
        // Any id without a case reaches the superclass.
        switch(groupSetting.getGroupId()){
        case SETTING_GROUP_NETWORK:
            return new Intent(mView, DalnomexNetworkScreen.class);
        case SETTING_GROUP_CONTROL:
            return new Intent(mView, ControlScreen.class);
            
        default:  
            return super.getSettingGroupScreenIntent(groupSetting);
        }
    }
    
    /**
     * Only capability 787 is redirected, to DalnomexShortTimeAlarmClockScreen; all others use the
     * superclass screen.
     */
    @Override
    protected Intent getSettingScreenIntent(AAMSetting aamSetting) {
        // Matching uses the capability id alone, so the dedicated screen opens whichever group the
        // capability is listed under.
        switch(aamSetting.getCapabilityId()){
        case AATEnum.CAP_ID_SHORT_TIME_ALARM_CLOCK:
            return new Intent(mView, DalnomexShortTimeAlarmClockScreen.class);
        default:
            return super.getSettingScreenIntent(aamSetting);
        }
    }

    /**
     * Names come from string resources for the two Dalnomex groups; other groups keep the superclass
     * name.
     */
    @Override
    protected String getGroupName(AAMSettingGroup group) {
        // Both names are read from string resources through the view, so they follow the app's
        // locale.
        switch(group.getGroupId()){
        case SETTING_GROUP_NETWORK:
            return mView.getString(R.string.setting_network);
        case SETTING_GROUP_CONTROL:
            return mView.getString(R.string.setting_group_control);
            
        default:
            return super.getGroupName(group);
        }
    }
}
