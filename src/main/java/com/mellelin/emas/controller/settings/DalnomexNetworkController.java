/*
 * Drives the Dalnomex network screen from three child settings: network, device name and energy
 * saving. reinitCurrentSetting looks each one up by capability id in the current setting group,
 * and a missing child leaves its field null, which the is*Supported checks treat as unsupported.
 * IP and WLAN editing are activity round trips: the show methods launch screens with extras built
 * from current values, and handleActivityResult applies what comes back. A WLAN result is held in
 * mNewWiFiConfiguration and opens the IP screen next. It is sent only after that screen returns
 * OK, and it is dropped if that screen returns any other result. Between start and stop, a
 * "NetworkReset" notification makes the view show reset progress.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.IpConfigurationScreen;
import com.mellelin.emas.view.settings.NetworkStatusScreen;
import com.mellelin.emas.view.settings.DalnomexNetworkScreen;
import com.mellelin.emas.view.settings.WlanConfigurationScreen;
import com.mellelin.emaslib.middleware.AAMDeviceConnection;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceName;
import com.mellelin.emaslib.middleware.setting.AAMSettingEnergySaving;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingIPConfiguration;
import com.mellelin.emaslib.middleware.setting.AAMSettingNetwork;
import com.mellelin.emaslib.middleware.setting.AAMSettingNetworkStatus;
import com.mellelin.emaslib.middleware.setting.AAMSettingWiFiConfiguration;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

/**
 * Controller for Dalnomex Logic (Network screen)
 */
public class DalnomexNetworkController extends BaseSettingsController {
    
    /**
     * These are the request codes for startActivityForResult. handleActivityResult dispatches on
     * them, so the two values must stay distinct.
     */
    public static final int CONFIGURATION_IP = 1;
    public static final int CONFIGURATION_WLAN = 2;
    
    DalnomexNetworkScreen mView;
    AAMSettingNetwork mSettingNetwork;
    AAMSettingDeviceName mSettingDeviceName;
    AAMSettingEnergySaving mSettingEnergySaving;
    /**
     * Holds the pending WLAN configuration. It is non-null only after a WLAN screen returns OK and
     * before the IP screen that follows returns.
     */
    AAMSettingWiFiConfiguration mNewWiFiConfiguration;
    
    BroadcastReceiver mNetworkResetReceiver;

    public DalnomexNetworkController(DalnomexNetworkScreen view) {
        mView = view;

        // The children are resolved in the constructor so the fields are set before start. This
        // requires mMiddleware to be set up already when this body runs.
        reinitCurrentSetting();  
        
        // The receiver is built once, so start and stop register and cancel the same instance.
        mNetworkResetReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                mView.showResetProgress(R.string.device_reset_text);
            }
        };
    }
    
    @Override
    public void start() {
        super.start();
        
        // The receiver is registered after super.start() and cancelled in stop, so reset progress
        // is shown only while the controller is started.
        mMiddleware.getNotification().receive(mNetworkResetReceiver, "NetworkReset");
    }
    
    @Override
    public void stop() {
        super.stop();
        
        mMiddleware.getNotification().cancelReceive(mNetworkResetReceiver);
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        // The current setting must be an AAMSettingGroup, or this cast throws. Each child cast
        // then assumes the capability id maps to that setting type.
        AAMSettingGroup generalSettingGroup = (AAMSettingGroup)mMiddleware.getSettings().getCurrentSetting();
        mSettingNetwork = (AAMSettingNetwork)generalSettingGroup.getChildByCapId((short) 545);
        mSettingDeviceName = (AAMSettingDeviceName)generalSettingGroup.getChildByCapId((short) 517);
        mSettingEnergySaving = (AAMSettingEnergySaving)generalSettingGroup.getChildByCapId((short) 519);
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();

        // Each updater checks its own child, so one missing or incomplete setting does not block
        // the others.
        updateDeviceName();
        updateNetworkSettings();
        updateEnergySaving();
    }

    private void updateDeviceName() {
        // Until the device name data is complete, the view keeps whatever it showed before.
        if(isDeviceNameSupported() && mSettingDeviceName.isDataComplete()) {
            mView.setDeviceName(mSettingDeviceName.getDeviceName());
        }
    }
    
    private void updateNetworkSettings() {
        if(isNetworkSupported() && mSettingNetwork.isDataComplete()) {
            // Each sub-configuration enables its entry only when present; for example, a null WiFi
            // configuration leaves the WLAN entry off.
            if(mSettingNetwork.getNetworkStatus() != null) {
                mView.enableNetworkStatus();
            }
            
            if(mSettingNetwork.getIPConfiguration() != null) {
                mView.enableIpSettings();
            }
            
            if(mSettingNetwork.getWiFiConfiguration() != null) {
                mView.enableWlanSettings();
            }
            
            // always enabled
            mView.enableResetNetwork();
        }
    }
    
    private void updateEnergySaving() {
        if(isQuickStartFunctionSupported() && mSettingEnergySaving.isDataComplete()) {
            // The switch is the inverse of the energy saving flag: energy saving true shows quick
            // start as off.
            mView.setQuickStartFunction(!mSettingEnergySaving.isEnergySaving());
        }
    }
    
    public String getEnergySavingWarningMessage(){
        String name = mMiddleware.getDeviceConnection().getConnectedDevice().getFriendlyName();
        // A null or empty friendly name is replaced by a generic device word from resources before
        // it is formatted into the warning text.
        if(name == null || name.length() == 0){
            name = mView.getResources().getString(R.string.setting_energy_saving_warning_msg_device);
        }
        return mView.getResources().getString(R.string.setting_energy_saving_warning_msg, name);
    }
    
    public void showNetworkInfo() {
        Intent showNetworkStatusActivity = new Intent(mView, NetworkStatusScreen.class);
        
        // Expects a non-null network status; updateNetworkSettings enables the status entry only
        // in that case.
        AAMSettingNetworkStatus networkStatus = mSettingNetwork.getNetworkStatus();
        
        showNetworkStatusActivity.putExtra("used_network", networkStatus.getUsedNetwork());
        // Builds two lines, the network type label and the IP mode label. For example, used
        // network 2 and status 2 give the wireless label, a newline, then the DHCP label.
        showNetworkStatusActivity.putExtra("connection", prepareConnectionInfo(networkStatus));
        showNetworkStatusActivity.putExtra("ipAddress", AATUtil.ipToString(networkStatus.getIp()));
        showNetworkStatusActivity.putExtra("subnetMask", AATUtil.ipToString(networkStatus.getSubnetMask()));
        showNetworkStatusActivity.putExtra("gatewayIp", AATUtil.ipToString(networkStatus.getGateway()));
        // The MAC address comes from the connected device, not from the network status.
        showNetworkStatusActivity.putExtra("macAddress", mMiddleware.getDeviceConnection().getConnectedDevice().getMac());
        
        mView.startActivity(showNetworkStatusActivity);
    }
    
    private String prepareConnectionInfo(AAMSettingNetworkStatus networkStatus) {
        String usedNetwork = getUsedNetworkString(networkStatus.getUsedNetwork());
        String ipConnectionStatus = getIpConnectionStatusString(networkStatus.getIpConnectionStatus());
        
        return usedNetwork + "\n" + ipConnectionStatus;
    }
    
    private String getUsedNetworkString(int usedNetwork) {
        String usedNetworkString = "";
        // Maps 1 to wired and 2 to wireless; any other value gets the unknown label. The empty
        // initial value is always overwritten.
        switch (usedNetwork) {
        case 1:
            usedNetworkString = mView.getResources().getString(R.string.settings_network_connection_wired);
            break;
        case 2:
            usedNetworkString = mView.getResources().getString(R.string.settings_network_connection_wireless);
            break;
        default:
            usedNetworkString = mView.getResources().getString(R.string.setting_unknown);
        }
        
        return usedNetworkString;
    }
    
    private String getIpConnectionStatusString(int ipConnectionStatus) {
        String ipConnectionStatusString = "";
        // Maps 1 to manual, 2 to DHCP and 3 to auto; anything else is shown as unknown.
        switch (ipConnectionStatus) {
        case 1:
            ipConnectionStatusString = mView.getResources().getString(R.string.settings_network_connection_ip_manual);
            break;
        case 2:
            ipConnectionStatusString = mView.getResources().getString(R.string.settings_network_connection_ip_dhcp);
            break;
        case 3:
            ipConnectionStatusString = mView.getResources().getString(R.string.settings_network_connection_ip_auto);
            break;
        default:
            ipConnectionStatusString = mView.getResources().getString(R.string.setting_unknown);
        }
        
        return ipConnectionStatusString;
    }
    
    public void showIpSettings() {
        Intent showIpConfigurationActivity = new Intent(mView, IpConfigurationScreen.class);
        
        // Expects a non-null IP configuration, which is the condition under which the IP entry is
        // enabled. This method is also reached after a WLAN result.
        AAMSettingIPConfiguration ipConfiguration = mSettingNetwork.getIPConfiguration();

        showIpConfigurationActivity.putExtra("dhcp", ipConfiguration.isDhcp());
        showIpConfigurationActivity.putExtra("ip", AATUtil.ipToString(ipConfiguration.getIp()));
        showIpConfigurationActivity.putExtra("subnetMask", AATUtil.ipToString(ipConfiguration.getNetmask()));
        showIpConfigurationActivity.putExtra("gateway", AATUtil.ipToString(ipConfiguration.getGateway()));
        showIpConfigurationActivity.putExtra("dns1", AATUtil.ipToString(ipConfiguration.getDns1()));
        showIpConfigurationActivity.putExtra("dns2", AATUtil.ipToString(ipConfiguration.getDns2()));
        
        // The result comes back through handleActivityResult under CONFIGURATION_IP.
        mView.startActivityForResult(showIpConfigurationActivity, CONFIGURATION_IP);
    }
    
    public void showWlanSettings() {
        Intent showWlanConfigurationActivity = new Intent(mView, WlanConfigurationScreen.class);
        
        // Wired (used network 1) is passed as isLan; a missing network status counts as not wired.
        AAMSettingNetworkStatus networkStatus = mSettingNetwork.getNetworkStatus();
        showWlanConfigurationActivity.putExtra("isLan", 
                networkStatus != null && networkStatus.getUsedNetwork() == 1);

        AAMSettingWiFiConfiguration wifiConfiguration = mSettingNetwork.getWiFiConfiguration();

        showWlanConfigurationActivity.putExtra("security", wifiConfiguration.getSecurity());
        showWlanConfigurationActivity.putExtra("cipher", wifiConfiguration.getCipher());
        showWlanConfigurationActivity.putExtra("ssid", wifiConfiguration.getSSID());
        // The "wepKey" extra carries the key index only; no password is sent out. The entered key
        // comes back under "password".
        showWlanConfigurationActivity.putExtra("wepKey", wifiConfiguration.getWEPKeyIndex());

        mView.startActivityForResult(showWlanConfigurationActivity, CONFIGURATION_WLAN);
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes are ignored on OK. On any other result, only the IP request needs
        // cleanup, because a WLAN result that is not OK never sets mNewWiFiConfiguration.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CONFIGURATION_IP:
                updateIpConfiguration(data);
                break;
            case CONFIGURATION_WLAN:
                updateWlanConfiguration(data);
                break;
            }
        } else if (requestCode == CONFIGURATION_IP) {
            cancelIpConfiguration();
        }
    }

    private void updateIpConfiguration(Intent data) {
        // A missing "dhcp" extra defaults to true. Missing address extras come back as null
        // strings and are passed on to stringToIp as they are.
        boolean dhcp = data.getBooleanExtra("dhcp", true);
        String ip = data.getStringExtra("ip");        
        Log.d("NteworkController", "updateIpConfiguration IP: " + ip);
        String subnetMask = data.getStringExtra("subnetMask");
        String gateway = data.getStringExtra("gateway");
        String dns1 = data.getStringExtra("dns1");
        String dns2 = data.getStringExtra("dns2");
        
        AAMSettingIPConfiguration ipConfiguration = new AAMSettingIPConfiguration(
                dhcp, 
                AAMDeviceConnection.stringToIp(ip), 
                AAMDeviceConnection.stringToIp(subnetMask), 
                AAMDeviceConnection.stringToIp(gateway), 
                AAMDeviceConnection.stringToIp(dns1), 
                AAMDeviceConnection.stringToIp(dns2));
        
        // The IP configuration is sent first. Then the pending WLAN configuration goes through
        // setWiFiConfigurationWithNetworkReset, or, if there is none, resetNetwork is called.
        // Clearing the pending value stops a later IP-only change from resending it.
        mSettingNetwork.setIPConfiguration(ipConfiguration);

        if (mNewWiFiConfiguration != null) {
            mSettingNetwork.setWiFiConfigurationWithNetworkReset(mNewWiFiConfiguration);
            mNewWiFiConfiguration = null;
        } else {
            resetNetwork();
        }
    }
    
    private void cancelIpConfiguration() {
        mNewWiFiConfiguration = null;
    }

    private void updateWlanConfiguration(Intent data) {
        String ssid = data.getStringExtra("ssid");
        // Missing extras default to security 0, cipher 1 and key index 0.
        short security = data.getShortExtra("security", (short)0);
        short cipher = data.getShortExtra("cipher", (short)1);
        short wepKey = data.getShortExtra("wepKey", (short)0);
        String key = data.getStringExtra("password");

        mNewWiFiConfiguration = new AAMSettingWiFiConfiguration(security, cipher, ssid, wepKey, key);
        
        // The WLAN change is only stored here. The IP screen opens next, and its result decides
        // whether the change is sent or dropped.
        showIpSettings();
    }

    public void resetNetwork() {
        mSettingNetwork.resetNetwork();
    }

    public void updateWiFiActive(boolean checked) {
        mSettingNetwork.setSettingWiFiActive(checked);
    }

    public void changeDeviceName(String name) {
        mSettingDeviceName.setDeviceName(name);
    }

    public void enableQuickStartFunction(boolean checked) {
        // The checkbox is inverted, matching updateEnergySaving: checked quick start stores energy
        // saving false.
        mSettingEnergySaving.setEnergySaving(!checked);
    }

    public boolean isNetworkSupported() {
        return mSettingNetwork != null;
    }

    public boolean isDeviceNameSupported() {
        return mSettingDeviceName != null;
    }

    public boolean isQuickStartFunctionSupported() {
        return mSettingEnergySaving != null;
    }
    
}
