package com.mellelin.emaslib.middleware.setting;

/**
 * Network Status
 */
public class AAMSettingNetworkStatus {
    /**
     * Set once in the constructor. The arrays are stored and returned as the same objects, not
     * copies, so changing a returned array changes this status. The two shorts hold unsigned
     * bytes, 0 to 255.
     */
    short mUsedNetwork;
    short mIpConnectionStatus;
    byte[] mIp;
    byte[] mSubnetMask;
    byte[] mGateway;

    /**
     * AAMSettingNetworkStatus
     * @param usedNetwork Network Usage
     * @param ipConnectionStatus IP Status
     * @param ip IP
     * @param subnetMask Subnet Mask
     * @param gateway Gateway
     */
    public AAMSettingNetworkStatus(short usedNetwork, short ipConnectionStatus, byte[] ip, byte[] subnetMask, byte[] gateway) {
        mUsedNetwork = usedNetwork;
        mIpConnectionStatus = ipConnectionStatus;
        mIp = ip;
        mSubnetMask = subnetMask;
        mGateway = gateway;
    }

    /**
     * Get Network Used
     * @return Network Used
     */
    public short getUsedNetwork() {
        return mUsedNetwork;
    }

    /**
     * Get IP Status
     * @return IP Status
     */
    public short getIpConnectionStatus() {
        return mIpConnectionStatus;
    }

    /**
     * Get IP
     * @return IP
     */
    public byte[] getIp() {
        return mIp;
    }

    /**
     * Get subnet Mask
     * @return Subnet Mask
     */
    public byte[] getSubnetMask() {
        return mSubnetMask;
    }

    /**
     * Get Gateway
     * @return Gateway
     */
    public byte[] getGateway() {
        return mGateway;
    }
}
