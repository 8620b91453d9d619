/*
 * Converts a NetAPI connection status into the middleware's form in its constructor: address
 * strings become byte arrays through AAMDeviceConnection.stringToIp, the connection type is
 * copied, and wireless details are taken only for connection type 2. The single NetAPI security
 * code is split into two ids, a security id and a cipher id, by the two private translators. After
 * construction the values are read through getters, while protected setters allow later changes.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANNetworkConnectionStatus;

/**
 * Information regarding the network connection status, built from the NetAPI status
 */
public class AAMNetworkConnectionStatus {
    // network
    byte[] mIp;
    /**
     * Only setIpType assigns this field, and the constructor never calls it, so it reads 0 after
     * construction.
     */
    int mIpType;
    byte[] mNetmask;
    byte[] mGateway;
    byte[] mDns1;
    byte[] mDns2;
    // common
    int mConnection;
    // wireless
    int mWirelessSecurity;
    int mWirelessCipher;
    int mWirelessSignal;
    boolean mWirelessIBSSMode;
    int mWirelessChannel;
    String mWirelessSSID;
    String mWirelessBSSID;

    public AAMNetworkConnectionStatus(AANNetworkConnectionStatus networkConnectionStatus) {
        // Each address string is turned into bytes by AAMDeviceConnection.stringToIp and stored as
        // returned; getIp and the other address getters hand out that same array.
        setIp(AAMDeviceConnection.stringToIp(networkConnectionStatus.getIp()));
        setNetmask(AAMDeviceConnection.stringToIp(networkConnectionStatus.getNetmask()));
        setGateway(AAMDeviceConnection.stringToIp(networkConnectionStatus.getGateway()));
        setDns1(AAMDeviceConnection.stringToIp(networkConnectionStatus.getDns1()));
        setDns2(AAMDeviceConnection.stringToIp(networkConnectionStatus.getDns2()));
        setConnection(networkConnectionStatus.getConnection());

        // if wireless connection
        if (networkConnectionStatus.getConnection() == 2) {
            setWirelessSecurity(translateNetAPIWirelessSecurity(networkConnectionStatus.getWirelessSecurity()));
            // The cipher is derived from the same NetAPI security code as the security id, not
            // from a separate field: code 5 gives security 2 and cipher 1.
            setWirelessCipher(translateNetAPIWirelessCipher(networkConnectionStatus.getWirelessSecurity()));
            setWirelessSignal(networkConnectionStatus.getWirelessSignal());
            setWirelessIBSSMode(networkConnectionStatus.isWirelessIBSSMode());
            setWirelessChannel(networkConnectionStatus.getWirelessChannel());
            setWirelessSSID(networkConnectionStatus.getWirelessSSID());
            setWirelessBSSID(networkConnectionStatus.getWirelessBSSID());
        }
    }

    public byte[] getIp() {
        return mIp;
    }

    public int getIpType() {
        return mIpType;
    }

    public byte[] getNetmask() {
        return mNetmask;
    }

    public byte[] getGateway() {
        return mGateway;
    }

    public byte[] getDns1() {
        return mDns1;
    }

    public byte[] getDns2() {
        return mDns2;
    }

    /**
     * @return the connection type as reported by the NetAPI
     */
    public int getConnection() {
        return mConnection;
    }

    public int getWirelessSecurity() {
        return mWirelessSecurity;
    }

    public int getWirelessCipher() {
        return mWirelessCipher;
    }

    public int getWirelessSignal() {
        return mWirelessSignal;
    }

    public boolean isWirelessIBSSMode() {
        return mWirelessIBSSMode;
    }

    public int getWirelessChannel() {
        return mWirelessChannel;
    }

    /**
     * @return The wireless SSID
     */
    public String getWirelessSSID() {
        return mWirelessSSID;
    }

    public String getWirelessBSSID() {
        return mWirelessBSSID;
    }

    protected void setIp(byte[] ip) {
        this.mIp = ip;
    }

    protected void setIpType(int ipType) {
        this.mIpType = ipType;
    }

    protected void setNetmask(byte[] netmask) {
        this.mNetmask = netmask;
    }

    protected void setGateway(byte[] gateway) {
        this.mGateway = gateway;
    }

    protected void setDns1(byte[] dns1) {
        this.mDns1 = dns1;
    }

    protected void setDns2(byte[] dns2) {
        this.mDns2 = dns2;
    }

    protected void setConnection(int connection) {
        this.mConnection = connection;
    }

    protected void setWirelessSecurity(int wirelessSecurity) {
        this.mWirelessSecurity = wirelessSecurity;
    }

    protected void setWirelessCipher(int wirelessCipher) {
        this.mWirelessCipher = wirelessCipher;
    }

    protected void setWirelessSignal(int wirelessSignal) {
        this.mWirelessSignal = wirelessSignal;
    }

    protected void setWirelessIBSSMode(boolean wirelessIBSSMode) {
        this.mWirelessIBSSMode = wirelessIBSSMode;
    }

    protected void setWirelessChannel(int wirelessChannel) {
        this.mWirelessChannel = wirelessChannel;
    }

    protected void setWirelessSSID(String wirelessSSID) {
        this.mWirelessSSID = wirelessSSID;
    }

    protected void setWirelessBSSID(String wirelessBSSID) {
        this.mWirelessBSSID = wirelessBSSID;
    }

    // maps the NetAPI security type to a cipher id, -1 if there is none
    private int translateNetAPIWirelessCipher(int netApiWirelessSecurity) {
        // Codes fall into three cipher groups, 2-3 to 0, 4-6 to 1 and 7-8 to 2; code 1 and any
        // unlisted code return -1, so a type-1 network gets security 1 but cipher -1.
        switch (netApiWirelessSecurity) {
            case 2:
            case 3:
                return 0;

            case 4:
            case 5:
            case 6:
                return 1;

            case 7:
            case 8:
                return 2;
        }
        return -1;
    }

    // maps the NetAPI security type to a security id, 0 if unknown
    private int translateNetAPIWirelessSecurity(int netApiWirelessSecurity) {
        // Codes 2, 4, 5 and 7 map to 2 and codes 3, 6 and 8 map to 3, so each cipher group of the
        // other translator spans both security ids; code 1 passes through as 1.
        switch (netApiWirelessSecurity) {
            case 1:
                return 1;

            case 2:
            case 4:
            case 5:
            case 7:
                return 2;

            case 3:
            case 6:
            case 8:
                return 3;
        }
        return 0;
    }
}
