/*
 * Carries the security type, cipher and SSID of one available WLAN network as plain values set in
 * the constructor. No decoding or checking is done on them here.
 */
package com.mellelin.emaslib.middleware.setting;

/**
 * A information element for an available WLAN network.
 */
public class AAMSettingAvailableWLANInfo {
    int mSecurity;
    int mCipher;
    String mSSID;

    public AAMSettingAvailableWLANInfo(int security, int cipher, String ssid) {
        mSecurity = security;
        mCipher = cipher;
        mSSID = ssid;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public int getCipher() {
        return mCipher;
    }

    public String getSSID() {
        return mSSID;
    }
}
