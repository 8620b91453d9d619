/*
 * Lists the version and date of each component reported by the current device-information setting,
 * and offers a way into the software update screens. updateScreen clears the list and then, once
 * the setting's data is complete, walks the twelve component identifiers in order. For each one,
 * addComponentItem asks getComponentVersion first and adds a row with a title and date only when a
 * version exists. The three switch methods share the same identifier set, so a new component needs
 * an entry in the array and a case in each of them. softwareUpdate selects the first setting for
 * the update capability and opens the update source screen.
 */
package com.mellelin.emas.controller.settings;

import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.DeviceInformationScreen;
import com.mellelin.emas.view.settings.UpdateSelectSourceScreen;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceInformation;

import com.mellelin.emaslib.tunneling.AATEnum;
import java.util.List;

public class DeviceInformationController extends BaseSettingsController {
    
    DeviceInformationScreen mView;
    
    AAMSettingDeviceInformation mSetting;
    
    public DeviceInformationController(DeviceInformationScreen view) {
        this.mView = view;
        
        this.mSetting = (AAMSettingDeviceInformation)mMiddleware.getSettings().getCurrentSetting();
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();
        
        // The list is cleared before the completeness check, so while data is incomplete it stays
        // empty instead of showing old rows.
        mView.clear();
        
        if(this.mSetting.isDataComplete()) {

            // Component identifiers, in display order
            short[] types = {
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12
            };
            // Rows follow the array order. Example: if only the main and CD versions are non-null,
            // two rows appear, with main first.
            for(int i = 0; i < types.length; i++) {
                addComponentItem(types[i]);
            }
        }
        
    }
    
    /**
     * A null version means no row is added. The title and date are looked up only for components
     * that will be shown, and a null date is passed to the view unchanged.
     */
    private void addComponentItem(short component) {
        String version = getComponentVersion(component);
        if(version != null) {
            String title = getComponentTitle(component);
            String date = getComponentDate(component);
            mView.addComponent(title, version, date);
        }
    }
    
    /**
     * Maps an identifier to a localized title through the view's resources. An unknown identifier
     * returns null, but the array in updateScreen contains only handled identifiers.
     */
    private String getComponentTitle(short component) {
        int resourceId;
        switch(component) {
        case 1:
            resourceId = R.string.version_component_identifier_main;
            break;
        case 2:
            resourceId = R.string.version_component_identifier_hostboard;
            break;
        case 3:
            resourceId = R.string.version_component_identifier_sedmpimage;
            break;
        case 4:
            resourceId = R.string.version_component_identifier_sedmpbsl;
            break;
        case 5:
            resourceId = R.string.version_component_identifier_sedmpcne;
            break;
        case 6:
            resourceId = R.string.version_component_identifier_rfmodule;
            break;
        case 7:
            resourceId = R.string.version_component_identifier_audioboard;
            break;
        case 8:
            resourceId = R.string.version_component_identifier_dabboard;
            break;
        case 9:
            resourceId = R.string.version_component_identifier_fmboard;
            break;
        case 10:
            resourceId = R.string.version_component_identifier_cd;
            break;
        case 11:
            resourceId = R.string.version_component_identifier_dabfmmodule;
            break;
        case 12:
            resourceId = R.string.version_component_identifier_bluetoothmodule;
            break;
        default:
            return null;
        }
        return this.mView.getResources().getString(resourceId);
    }
    
    /**
     * A null result, whether for an unknown identifier or from the setting itself, is what keeps a
     * component's row off the list.
     */
    private String getComponentVersion(short component) {
        switch(component) {
        case 1:
            return mSetting.getVersionMain();
        case 2:
            return mSetting.getVersionHostBoard();
        case 3:
            return mSetting.getVersionSeDMPImage();
        case 4:
            return mSetting.getVersionSeDMPBSL();
        case 5:
            return mSetting.getVersionSeDMPCNE();
        case 6:
            return mSetting.getVersionRFModule();
        case 7:
            return mSetting.getVersionAudioBoard();
        case 8:
            return mSetting.getVersionDABBoard();
        case 9:
            return mSetting.getVersionFMBoard();
        case 10:
            return mSetting.getVersionCD();
        case 11:
            return mSetting.getVersionDABFMModule();
        case 12:
            return mSetting.getVersionBluetoothModule();
        default:
            return null;
        }
    }
    
    /**
     * Same mapping as getComponentVersion, but for dates. The result is not checked, so a
     * component with a version but no date is still listed.
     */
    private String getComponentDate(short component) {
        switch(component) {
        case 1:
            return mSetting.getDateMain();
        case 2:
            return mSetting.getDateHostBoard();
        case 3:
            return mSetting.getDateSeDMPImage();
        case 4:
            return mSetting.getDateSeDMPBSL();
        case 5:
            return mSetting.getDateSeDMPCNE();
        case 6:
            return mSetting.getDateRFModule();
        case 7:
            return mSetting.getDateAudioBoard();
        case 8:
            return mSetting.getDateDABBoard();
        case 9:
            return mSetting.getDateFMBoard();
        case 10:
            return mSetting.getDateCD();
        case 11:
            return mSetting.getDateDABFMModule();
        case 12:
            return mSetting.getDateBluetoothModule();
        default:
            return null;
        }
    }

    @Override
    BaseSettingsScreen getView() {
        return this.mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        this.mSetting = (AAMSettingDeviceInformation)mMiddleware.getSettings().getCurrentSetting();
    }
    
    public void softwareUpdate() {
        // When several settings share the update capability, only the first is used. With none,
        // the method returns without selecting anything or opening a screen.
        List<AAMSetting> settings = mMiddleware.getSettings().getSettingsForCapability(AATEnum.CAP_ID_UPDATE);
        if(settings.size() > 0) {
            mMiddleware.getSettings().selectSetting(settings.get(0));
            // The setting is selected before the screen is launched, so the middleware's current
            // setting already points at it when that screen starts.
            mView.startActivity(new Intent(this.mView, UpdateSelectSourceScreen.class));
        }
    }

}
