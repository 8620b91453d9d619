/*
 * Keeps the device's network state on the client side and sends network changes to it through the
 * tunnel, keyed by this setting's handle. refreshSettingData sends four queries and empties the
 * scan list. Replies come back through settingDataArrived, which picks a private handler by
 * command and stores the parsed status, IP configuration, Wi-Fi configuration, scan results or
 * Wi-Fi active flag in fields the getters return. Setters only send commands and never change
 * those fields, so a getter shows the last reply. A Wi-Fi change can be chained to a network
 * reset, which is sent only once the device answers the set-configuration command.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Network
 */
public class AAMSettingNetwork extends AAMSetting {
    /**
     * Size arguments handed to AATUtil.writeString for the SSID and passphrase fields of the Wi-Fi
     * configuration payload.
     */
    public static final int SSID_SIZE = 33;
    public static final int PASS_SIZE = 67;

    AAMSettingNetworkStatus mNetworkStatus;
    AAMSettingIPConfiguration mIpConfiguration;
    AAMSettingWiFiConfiguration mWiFiConfiguration;

    /**
     * Set by setWiFiConfigurationWithNetworkReset and read when the device answers the
     * set-configuration command; true means a reset is still owed for the last Wi-Fi change.
     */
    boolean mNetworkResetRequired;
    /**
     * Scan results, rebuilt on each available-SSID reply and emptied by refreshSettingData;
     * getAvailableSSIDs hands out this same list object.
     */
    List<AAMSettingWiFiConfiguration> mAvailableWiFiList = new ArrayList<>();

    boolean mSettingWiFiActive;

    /**
     * AAMSettingNetwork
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingNetwork(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_NETWORK);
    }

    ///////////////////////////////////////////////////////////////////////////
    // network status
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get Network Status
     * @return NetworkStatus
     */
    public AAMSettingNetworkStatus getNetworkStatus() {
        return mNetworkStatus;
    }

    ///////////////////////////////////////////////////////////////////////////
    // IP configuration
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get IP Configuration
     * @return IPConfiguration
     */
    public AAMSettingIPConfiguration getIPConfiguration() {
        return mIpConfiguration;
    }

    /**
     * Set IP Configuration
     * @param configuration IP Configuration
     */
    public void setIPConfiguration(AAMSettingIPConfiguration configuration) {
        // Payload order is the DHCP flag as one byte, then IP, netmask, gateway, DNS1 and DNS2 as
        // raw arrays; with the 4-byte arrays used on the read side this is 1 + 5 × 4 = 21 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(configuration.isDhcp());
            dos.write(configuration.getIp());
            dos.write(configuration.getNetmask());
            dos.write(configuration.getGateway());
            dos.write(configuration.getDns1());
            dos.write(configuration.getDns2());
            mMain.getTunnelMain().sendSettingsCommand(getHandle(), 0x412, baos.toByteArray());
        } catch (IOException e) {
            Log.e("AAMSettingNetwork", "setIPConfiguration exception");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // WiFi
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get Wi-Fi Configuration
     * @return WiFiConfiguration
     */
    public AAMSettingWiFiConfiguration getWiFiConfiguration() {
        return mWiFiConfiguration;
    }

    /**
     * Set Wi-Fi Configuration
     * @param configuration Wi-Fi configuration
    */
    public void setWiFiConfiguration(AAMSettingWiFiConfiguration configuration) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Payload order is security byte, cipher byte, SSID field, WEP key index byte,
            // passphrase field, with both strings encoded as cp1252.
            dos.writeByte(configuration.getSecurity());
            dos.writeByte(configuration.getCipher());
            AATUtil.writeString(dos, configuration.getSSID(), "cp1252", SSID_SIZE);
            dos.writeByte(configuration.getWEPKeyIndex());
            AATUtil.writeString(dos, configuration.getPassphrase(), "cp1252", PASS_SIZE);
            mMain.getTunnelMain().sendSettingsCommand(getHandle(), 0x414, baos.toByteArray());
            // Cleared after a plain send so the device's reply to this command does not trigger a
            // reset; a reset pending from an earlier call is dropped as well.
            mNetworkResetRequired = false;
        } catch (IOException e) {
            Log.e("AAMSettingNetwork", "setWiFiConfiguration exception");
        }
    }

    /**
     * Set Wi-Fi Configuration with auto network reset at end.
     * @param configuration WiFiConfiguration
     */
    public void setWiFiConfigurationWithNetworkReset(AAMSettingWiFiConfiguration configuration) {
        // Order matters: setWiFiConfiguration clears the flag, so it must be raised afterwards;
        // handleSetWifiConfiguration then sends the reset when the device replies.
        setWiFiConfiguration(configuration);
        mNetworkResetRequired = true;
    }

    /**
     * Reset Network
     */
    public void resetNetwork() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_RESET_NETWORK);
    }

    /**
     * Load available Wi-Fi
     */
    public void loadAvailableSSIDs() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_AVAILABLE_SSIDS);
    }

    /**
     * Get available Wi-Fi list
     * @return List
     */
    public List<AAMSettingWiFiConfiguration> getAvailableSSIDs() {
        return mAvailableWiFiList;
    }

    /**
     * Notify available Wi-Fi SSID
     */
    public void notifyAvailableSSIDs() {
        mMain.getNotification().send("AvailableSSIDs");
    }

    /**
     * Notify network reset
     */
    public void notifyNetworkReset() {
        mMain.getNotification().send("NetworkReset");
    }

    /**
     * Check Wi-Fi is active state
     * @return boolean
     */
    public boolean isSettingWiFiActive() {
        return mSettingWiFiActive;
    }

    /**
     * Set Wi-Fi setting active state
     * @param active active
     */
    public void setSettingWiFiActive(boolean active) {
        // Sends 1 or 0 as an unsigned byte; mSettingWiFiActive changes only when a later
        // CMD_IS_WIFI_ACTIVE reply is read.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_WIFI_ACTIVE, (short) (active?1:0));
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        // Network Status
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_NETWORK_STATUS);
        // IP Config
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_IP_CONFIGURATION);
        // WiFi Config
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_WIFI_CONFIGURATION);
        // Setting WiFi Active
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_WIFI_ACTIVE);
        // The scan list is not among the queries above, so it is emptied here and filled again
        // only after loadAvailableSSIDs gets a reply.
        mAvailableWiFiList.clear();
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        // dis stays null when no payload came; only the reset and set-configuration handlers do
        // not read from it.
        DataInputStream dis = null;
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
        }
        try {
            switch (command) {
                case AATEnum.CMD_GET_IP_CONFIGURATION: handleIpConfigurationData(dis); break;
                case AATEnum.CMD_GET_WIFI_CONFIGURATION: handleWiFiConfigurationData(dis); break;
                case AATEnum.CMD_GET_AVAILABLE_SSIDS: handleAvailableSsidData(dis); break;
                case AATEnum.CMD_GET_NETWORK_STATUS: handleNetworkStatusData(dis); break;
                case AATEnum.CMD_RESET_NETWORK: handleNetworkReset(); break;
                case AATEnum.CMD_IS_WIFI_ACTIVE: handleWiFiActiveData(dis); break;
                case AATEnum.CMD_SET_WIFI_CONFIGURATION: handleSetWifiConfiguration(); break;
                default: // ignore
                    break;
            }
        } catch (IOException e) {
            Log.e("AAMSettingNetwork", "settingDataArrived exception");
        }
    }

    private void handleNetworkStatusData(DataInputStream dis) throws IOException {
        // Masking keeps the unsigned value, so 0xFF gives 255 instead of -1. Layout: used network
        // byte, IP connection status byte, then IP, subnet mask and gateway as 4 bytes each, 14
        // bytes in all.
        short usedNetwork = (short) (dis.readByte() & 0xFF);
        short ipConnectionStatus = (short) (dis.readByte() & 0xFF);
        byte[] ip = new byte[4];
        dis.read(ip);
        byte[] subnetMask = new byte[4];
        dis.read(subnetMask);
        byte[] gateway = new byte[4];
        dis.read(gateway);
        mNetworkStatus = new AAMSettingNetworkStatus(usedNetwork, ipConnectionStatus, ip, subnetMask, gateway);
    }

    private void handleIpConfigurationData(DataInputStream dis) throws IOException {
        // Layout mirrors setIPConfiguration: one DHCP byte, non-zero meaning true, then five
        // 4-byte addresses.
        boolean dhcp = dis.readBoolean();
        byte[] ip = new byte[4];
        dis.read(ip);
        byte[] subnetMask = new byte[4];
        dis.read(subnetMask);
        byte[] gateway = new byte[4];
        dis.read(gateway);
        byte[] dns1 = new byte[4];
        dis.read(dns1);
        byte[] dns2 = new byte[4];
        dis.read(dns2);
        mIpConfiguration = new AAMSettingIPConfiguration(dhcp, ip, subnetMask, gateway, dns1, dns2);
    }

    private void handleWiFiConfigurationData(DataInputStream dis) throws IOException {
        mWiFiConfiguration = new AAMSettingWiFiConfiguration(dis);
    }

    private void handleWiFiActiveData(DataInputStream dis) throws IOException {
        // CMD_IS_WIFI_ACTIVE is the last of the four queries refreshSettingData sends, so its
        // reply is the one that marks the data complete.
        mSettingWiFiActive = dis.readBoolean();
        mDataComplete = true;
    }

    private void handleAvailableSsidData(DataInputStream dis) throws IOException {
        // Cleared first so a new scan replaces the previous results rather than extending them.
        mAvailableWiFiList.clear();
        // Count is an unsigned 16-bit big-endian value, e.g. bytes 0x00 0x03 give 3; each entry is
        // then built from the same stream in turn.
        int count = dis.readShort() & 0xFFFF;
        for (int i = 0; i < count; ++i) {
            mAvailableWiFiList.add(new AAMSettingWiFiConfiguration(dis));
        }
        notifyAvailableSSIDs();
    }

    private void handleNetworkReset() {
        notifyNetworkReset();
    }

    private void handleSetWifiConfiguration() {
        // Sends the reset only for a change made with setWiFiConfigurationWithNetworkReset, and
        // clears the flag so one reply yields one reset.
        if (mNetworkResetRequired) {
            resetNetwork();
            mNetworkResetRequired = false;
        }
    }
}
