/*
 * Ties the Bluetooth settings screen to a group of middleware Bluetooth settings.
 * reinitCurrentSetting picks five child settings out of the current setting group. A child that is
 * absent stays null, so its is...Supported method returns false and updateScreen skips that
 * section. updateScreen copies each supported setting whose data is complete into the view, and
 * rebuilds the paired-device list together with mCurrentDisplayList so a row index can be mapped
 * back to a device. start must run before stop and before any pairing reply arrives, because it
 * creates the refresh timer and registers the two notification receivers that stop later
 * unregisters.
 */
package com.mellelin.emas.controller.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.BluetoothScreen;
import com.mellelin.emaslib.middleware.AAMInfoBTDevice;
import com.mellelin.emaslib.middleware.setting.AAMSettingBluetoothBaseVolume;
import com.mellelin.emaslib.middleware.setting.AAMSettingBluetoothCodecs;
import com.mellelin.emaslib.middleware.setting.AAMSettingBluetoothPairedDevices;
import com.mellelin.emaslib.middleware.setting.AAMSettingBluetoothSourceSelection;
import com.mellelin.emaslib.middleware.setting.AAMSettingBluetoothVisibility;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.util.ParseUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothController extends BaseSettingsController {
    
    /**
     * Time to wait, in milliseconds, between a pairing response reply and the paired-device
     * refresh it schedules.
     */
    private static final int BT_PAIRED_DEVICES_REFRESH_DELAY = 2000; // ms

    private static final String TAG = "BluetoothController";
    
    BluetoothScreen mView;
    
    AAMSettingBluetoothVisibility mVisibilitySetting;
    AAMSettingBluetoothCodecs mCodecSetting;
    AAMSettingBluetoothBaseVolume mBaseVolumeSetting;
    AAMSettingBluetoothSourceSelection mSourceSelectionSetting;

    AAMSettingBluetoothPairedDevices mPairedDevicesSetting;
    
    /**
     * Holds the devices in the same order as the rows added to the view, so a row index from the
     * screen selects the matching device in removePairedDevice.
     */
    ArrayList<AAMInfoBTDevice> mCurrentDisplayList = new ArrayList<AAMInfoBTDevice>();
    
    BroadcastReceiver mBtConnectionStateReceiver;
    BroadcastReceiver mBtPairingResponseReplyReceiver;
    Timer mRefreshTimer;
    
    /**
     * The receivers read mPairedDevicesSetting only when a notification arrives, not when they are
     * built, so they use whatever reinitCurrentSetting last stored.
     */
    public BluetoothController(BluetoothScreen view) {
        this.mView = view;
        
        this.reinitCurrentSetting();
        
        this.mBtConnectionStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Refresh the paired devices list when a connection state change 
                // is reported.
                if(isPairedDevicesSupported()) {
                    mPairedDevicesSetting.refreshSettingData();
                }
            }
        };
        
        // Refresh the paired device list with a delay after a
        // pairing response reply has been received.
        this.mBtPairingResponseReplyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(isPairedDevicesSupported()) {
                    // Each reply schedules a one-shot task on the shared timer, so the refresh runs on
                    // that timer's background thread once the delay has passed.
                    mRefreshTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mPairedDevicesSetting.refreshSettingData();
                        }
                        
                    }, BT_PAIRED_DEVICES_REFRESH_DELAY);
                }
            }
        };
        
    }

    /**
     * Starts the controller and registers the Bluetooth notification receivers.
     */
    @Override
    public void start() {
        super.start();
        // A new Timer is made on every start because stop cancels the previous one, and a
        // cancelled Timer rejects further schedule calls with IllegalStateException.
        mRefreshTimer = new Timer();
        mMiddleware.getNotification().receive(mBtConnectionStateReceiver, "BTConnectionStateChanged");
        mMiddleware.getNotification().receive(mBtPairingResponseReplyReceiver, "BTPairingResponseReply");
    }

    /**
     * Stops the controller and unregisters the Bluetooth notification receivers.
     */
    @Override
    public void stop() {
        super.stop();
        mMiddleware.getNotification().cancelReceive(mBtConnectionStateReceiver);
        mMiddleware.getNotification().cancelReceive(mBtPairingResponseReplyReceiver);
        // Cancelling the timer drops any refreshes still waiting out their delay, so none of them
        // start after the controller stops; a refresh already running may still finish.
        mRefreshTimer.cancel();
    }

    
    @Override
    BaseSettingsScreen getView() {
        return this.mView;
    }
    
    @Override
    protected void reinitCurrentSetting() {
        // The current setting must be a group at this point, or the cast throws
        // ClassCastException. Each getChildByCapId result is stored as it is, and a null child
        // makes the matching is...Supported check return false.
        AAMSettingGroup btSetting = (AAMSettingGroup)mMiddleware.getSettings().getCurrentSetting();
        this.mVisibilitySetting = (AAMSettingBluetoothVisibility)btSetting.getChildByCapId((short) 522);
        this.mCodecSetting = (AAMSettingBluetoothCodecs)btSetting.getChildByCapId((short) 526);
        this.mBaseVolumeSetting = (AAMSettingBluetoothBaseVolume)btSetting.getChildByCapId((short) 527); 
        this.mSourceSelectionSetting = (AAMSettingBluetoothSourceSelection)btSetting.getChildByCapId((short) 528);
        this.mPairedDevicesSetting = (AAMSettingBluetoothPairedDevices)btSetting.getChildByCapId((short) 523);
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();
        
        // Each section is guarded twice: the support check avoids a null setting, and
        // isDataComplete keeps values that have not fully arrived off the screen, so the view
        // keeps its previous content for that section.
        if(this.isVisibilitySupported()) {
            if(mVisibilitySetting.isDataComplete()) {
                mView.setVisibilityMode(mVisibilitySetting.getVisibilityMode());
            }
        }
        
        if(this.isCodecModeSupported()) {
            if(mCodecSetting.isDataComplete()) {
                mView.setCodecMode(mCodecSetting.getMode());
            }
        }
        
        if(this.isBaseVolumeSupported()) {
            if(mBaseVolumeSetting.isDataComplete()) {
                int min = mBaseVolumeSetting.getDefaultVolumeMin();
                int max = mBaseVolumeSetting.getDefaultVolumeMax();
                int volume = mBaseVolumeSetting.getDefaultVolume();
                mView.setBaseVolume(min, max, volume);
            }
        }
        
        if(this.isSourceSelectionSupported()) {
            if(mSourceSelectionSetting.isDataComplete()) {
                mView.setSourceSelection(mSourceSelectionSetting.isEnabled());
            }
        }
        
        if(this.isPairedDevicesSupported()) {
            if(mPairedDevicesSetting.isDataComplete()) {
                updatePairedDevices();
            }
        }
    }
    
    private void updatePairedDevices() {
        // Repopulate the devices list and the current display list that
        // is being passed to an unpair request.
        mView.clearPairedDevices();
        mCurrentDisplayList.clear();
        for(AAMInfoBTDevice item: mPairedDevicesSetting.getPairedDevices()) {
            // The raw address is formatted for display only; the device object stored in
            // mCurrentDisplayList is the same item, which is later passed to the unpair request.
            String friendlyAddr = ParseUtils.formatBluetoothAddress(item.getBdAddr());
            mView.addPairedDevice(item.getFriendlyName(), friendlyAddr);
            mCurrentDisplayList.add(item);
        }
    }
    
    /**
     * These checks are public so callers can test for support before using the setters below,
     * which use the fields without checking them.
     */
    public boolean isVisibilitySupported() {
        return this.mVisibilitySetting != null;
    }
    
    public boolean isCodecModeSupported() {
        return this.mCodecSetting != null;
    }
    
    public boolean isBaseVolumeSupported() {
        return this.mBaseVolumeSetting != null;
    }
    
    public boolean isSourceSelectionSupported() {
        return this.mSourceSelectionSetting != null;
    }
    
    public boolean isPairedDevicesSupported() {
        return this.mPairedDevicesSetting != null;
    }
    
    /**
     * Like the other setters, this passes the user's choice straight to the middleware setting.
     * The matching support check must be true first, or the call throws NullPointerException.
     */
    public void setVisibilityMode(int mode) {
        mVisibilitySetting.setVisibilityMode(mode);
    }
    
    public void setCodecMode(int mode) {
        mCodecSetting.setMode(mode);
    }
    
    public void setBaseVolume(int volume) {
        mBaseVolumeSetting.setDefaultVolume(volume);
    }
    
    public void setSourceSelection(boolean enabled) {
        mSourceSelectionSetting.setEnabled(enabled);
    }
    
    public void removeAllPairedDevices() {
        mPairedDevicesSetting.removeAllPairedBTDevices();
    }
    
    /**
     * index must be a row position from the latest updatePairedDevices pass, and a value outside 0
     * to size minus one throws IndexOutOfBoundsException. Example: with three devices listed,
     * index 2 removes the third device shown.
     */
    public void removePairedDevice(int index) {
        Log.d(TAG, "removePairedDevice: " + index);
        mPairedDevicesSetting.removePairedBTDevice(mCurrentDisplayList.get(index));
    }

}
