/*
 * Shows and edits the USB settings of the selected setting group, which may hold a port-selection
 * child, a power-mode child, both or neither. A missing child stays null and its part of the
 * screen is skipped. Refreshes pass the selectable ports as index-aligned name and id-string lists
 * plus the selected id, and show the power mode; user choices go straight to the children.
 */
package com.mellelin.emas.controller.settings;

import android.util.Log;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.UsbScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingUSBPortInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingUSBPortSelection;
import com.mellelin.emaslib.middleware.setting.AAMSettingUSBPowerMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsbController extends BaseSettingsController {

    private static final String TAG = "UsbController";

    UsbScreen mView;

    AAMSettingUSBPortSelection mPortSelectionSetting;

    AAMSettingUSBPowerMode mPowerModeSetting;

    public UsbController(UsbScreen usbScreen)
    {
        super();

        mView = usbScreen;

        // Resolves the title and both children at construction, so they are in place before the
        // first refresh.
        reinitCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        AAMSettingGroup setting = (AAMSettingGroup) mMiddleware.getSettings().getCurrentSetting();

        mView.setTitle(DeviceSettingsController.getUsbSettingName(setting));

        // capability ids of the USB port selection and USB power mode children
        mPortSelectionSetting = (AAMSettingUSBPortSelection) setting.getChildByCapId((short) 524);
        mPowerModeSetting = (AAMSettingUSBPowerMode) setting.getChildByCapId((short) 525);
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        // The null check runs first, so a group without this child is never dereferenced.
        if (isPortSelectionSupported() && mPortSelectionSetting.isDataComplete()) {
            updatePortSelectionDevices();
        }

        if (isPowerModeSupported() && mPowerModeSetting.isDataComplete()) {
            mView.setPowerMode(mPowerModeSetting.getPowerMode());
        }
    }

    private void updatePortSelectionDevices() {
        List<String> devices = new ArrayList<>();
        List<String> valuesOfDevices = new ArrayList<>();
        // Stays -1 when no port reports itself selected; if several do, the last one in iteration
        // order wins.
        byte currentDevice = -1;

        Iterator<AAMSettingUSBPortInfo> iter = mPortSelectionSetting.getSelectableUsbPorts().iterator();
        while (iter.hasNext()) {
            AAMSettingUSBPortInfo port = iter.next();

            devices.add(port.getFriendlyName());
            // Ids become strings index-aligned with the names, so ports Front with id 1 and Rear
            // with id 2 give [Front, Rear] and ["1", "2"].
            valuesOfDevices.add(Integer.toString(port.getPortId()));

            if (port.isSelected()) {
                currentDevice = port.getPortId();
            }
        }

        mView.setPortSelection(currentDevice, devices, valuesOfDevices);
    }

    public boolean isPortSelectionSupported() {
        return mPortSelectionSetting != null;
    }

    public boolean isPowerModeSupported() {
        return mPowerModeSetting != null;
    }

    public void selectPort(int portId) {
        Log.d(TAG, "selectPort " + portId);

        // Narrowed to byte to match the byte port ids listed above; callers must check
        // isPortSelectionSupported first, since the child may be null.
        mPortSelectionSetting.selectUsbPort((byte)portId);
    }

    public void setPowerMode(int powerMode) {
        Log.d(TAG, "setPowerMode " + powerMode);

        // Callers must check isPowerModeSupported first, since the child may be null.
        mPowerModeSetting.setPowerMode(powerMode);
    }
}
