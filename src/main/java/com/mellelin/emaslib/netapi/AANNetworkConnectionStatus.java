/*
 * Flattens a GetNetworkConnectionStatus.ConnectionStatus into a plain value holder with one field
 * per item. The constructor pulls each value in through the protected setters, splitting the DNS
 * array into at most two separate entries, and the public getters read the fields back. Nothing is
 * checked or converted, so nulls and raw codes pass through as received.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetNetworkConnectionStatus;

/**
 * ネットワークの接続状況(自分のIPアドレスとか、ゲートウェイとか)を取り扱います。
 * プロパティにアクセスするには、対応するGetterを使用します。
 */
public class AANNetworkConnectionStatus {

    /**
     * Fields are package-private and the setters protected, so code in this package or a subclass
     * can change a status after construction; other code only reads it.
     */
    String mDeviceName;
    String mIp;
    String mNetmask;
    String mGateway;
    String mDns1;
    String mDns2;
    int mConnection;
    int mWirelessSecurity;
    int mWirelessSignal;
    boolean mWirelessIBSSMode;
    int mWirelessChannel;
    String mWirelessSSID;
    String mWirelessBSSID;

    /**
     * Every wireless field is copied whatever the connection value is, so a wired status still
     * carries whatever wireless values the source reported.
     */
    public AANNetworkConnectionStatus(GetNetworkConnectionStatus.ConnectionStatus pub) {
        // Move all the fields to their location.
        setDeviceName(pub.getDeviceName());
        setIp(pub.getIp());
        setNetmask(pub.getNetmask());
        setGateway(pub.getGateway());

        // Set DNS 1 and 2, if possibly present.
        String[] dnsSrv = pub.getDns();
        // A null or empty array leaves both DNS fields null. Only the first two entries are used:
        // an array {a, b, c} gives dns1 a and dns2 b and drops c, and a single entry leaves dns2
        // null.
        if (dnsSrv != null && dnsSrv.length > 0) {
            setDns1(dnsSrv[0]);

            if (dnsSrv.length > 1)
                setDns2(dnsSrv[1]);
        }

        // Take care of general stuff.
        setConnection(pub.getConnection());

        // Take care of wireless info, if possibly present.
        setWirelessSecurity(pub.getWSecurity());
        // Each shortened source getter (getWSecurity, getWSignal, getWIbss, getWChannel, getWSsid,
        // getWBssid) maps one to one onto a wireless field.
        setWirelessSignal(pub.getWSignal());
        setWirelessIBSSMode(pub.getWIbss());
        setWirelessChannel(pub.getWChannel());
        setWirelessSSID(pub.getWSsid());
        setWirelessBSSID(pub.getWBssid());
    }

    // ------------------------------------------------------------------------------------------ //
    // Getters

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getIp() {
        return mIp;
    }

    public String getNetmask() {
        return mNetmask;
    }

    public String getGateway() {
        return mGateway;
    }

    public String getDns1() {
        return mDns1;
    }

    public String getDns2() {
        return mDns2;
    }

    public int getConnection() {
        return mConnection;
    }

    public int getWirelessSecurity() {
        return mWirelessSecurity;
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

    public String getWirelessSSID() {
        return mWirelessSSID;
    }

    public String getWirelessBSSID() {
        return mWirelessBSSID;
    }

    // ------------------------------------------------------------------------------------------ //
    // Setters

    protected void setDeviceName(String deviceName) {
        // Setters are plain assignments with no validation; a null string or any int value is
        // stored as given.
        mDeviceName = deviceName;
    }

    protected void setIp(String ip) {
        mIp = ip;
    }

    protected void setNetmask(String netmask) {
        mNetmask = netmask;
    }

    protected void setGateway(String gateway) {
        mGateway = gateway;
    }

    protected void setDns1(String dns1) {
        mDns1 = dns1;
    }

    protected void setDns2(String dns2) {
        mDns2 = dns2;
    }

    protected void setConnection(int connection) {
        mConnection = connection;
    }

    protected void setWirelessSecurity(int wirelessSecurity) {
        mWirelessSecurity = wirelessSecurity;
    }

    protected void setWirelessSignal(int wirelessSignal) {
        mWirelessSignal = wirelessSignal;
    }

    protected void setWirelessIBSSMode(boolean wirelessIBSSMode) {
        mWirelessIBSSMode = wirelessIBSSMode;
    }

    protected void setWirelessChannel(int wirelessChannel) {
        mWirelessChannel = wirelessChannel;
    }

    protected void setWirelessSSID(String wirelessSSID) {
        mWirelessSSID = wirelessSSID;
    }

    protected void setWirelessBSSID(String wirelessBSSID) {
        mWirelessBSSID = wirelessBSSID;
    }
}
