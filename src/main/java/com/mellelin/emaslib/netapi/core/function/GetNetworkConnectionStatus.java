/*
 * Reports the network connection status to the main listener. getStatus wraps the whole output map
 * in a ConnectionStatus, then wraps that in AANNetworkConnectionStatus. ConnectionStatus reads
 * each field from the map on demand through the static helpers of this class. The AANParserUtil
 * singleton turns the connection type and wireless security strings into int ids, and the DNS
 * servers come as a string array.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANNetworkConnectionStatus;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.Map;

public class GetNetworkConnectionStatus extends AANFunction {
    public static final String RET_DEVICE_NAME = "device_name";
    public static final String RET_IP = "ip";
    public static final String RET_NETMASK = "netmask";
    public static final String RET_DNS = "dns";
    public static final String RET_GATEWAY = "gateway";
    public static final String RET_CONNECTION = "connection";
    /**
     * Keys that start with "w_" hold the wireless details. ConnectionStatus reads them the same
     * way whatever the connection type.
     */
    public static final String RET_W_SECURITY = "w_security";
    public static final String RET_W_SIGNAL = "w_signal";
    public static final String RET_W_IBSS = "w_ibss";
    public static final String RET_W_CHANNEL = "w_channel";
    public static final String RET_W_SSID = "w_ssid";
    public static final String RET_W_BSSID = "w_bssid";

    public GetNetworkConnectionStatus() {
        super(70038, GetNetworkConnectionStatus.class.getSimpleName ());
    }

    public AANNetworkConnectionStatus getStatus() {
        // A new wrapper is built on each call, so its values always come from the current output.
        ConnectionStatus status = new ConnectionStatus(getOutput());
        return new AANNetworkConnectionStatus(status);
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.networkConnectionStatusInfo(getStatus());
        }
    }

    /**
     * Static, so it can wrap any map that has these keys, not only this function's output. It uses
     * the enclosing class only for the key constants and the value helpers.
     */
    public static class ConnectionStatus {
        AANParserUtil mParserUtil;
        Map<String, Object> mDataMap;

        public ConnectionStatus(Map<String, Object> dataMap) {
            // Keeps the map it is given without copying it, and reads from it on every getter
            // call.
            mDataMap = dataMap;
            mParserUtil = AANParserUtil.getInstance();
        }

        public String getDeviceName() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_DEVICE_NAME);
        }

        public String getIp() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_IP);
        }

        public String getNetmask() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_NETMASK);
        }

        public String[] getDns() {
            // The only field read as an array, through getStringArray.
            return GetNetworkConnectionStatus.getStringArray(mDataMap, RET_DNS);
        }

        public String getGateway() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_GATEWAY);
        }

        public int getConnection() {
            String value =
                    GetNetworkConnectionStatus.getStringValue(mDataMap, RET_CONNECTION);
            // The raw string is not kept; only the id from connectionTypeId is returned. Wireless
            // security below works the same way.
            return mParserUtil.connectionTypeId(value);
        }

        public int getWSecurity() {
            String value =
                    GetNetworkConnectionStatus.getStringValue(mDataMap, RET_W_SECURITY);
            return mParserUtil.wirelessSecurityId(value);
        }

        public int getWSignal() {
            return GetNetworkConnectionStatus.getIntValue(mDataMap, RET_W_SIGNAL);
        }

        public boolean getWIbss() {
            return GetNetworkConnectionStatus.getBoolValue(mDataMap, RET_W_IBSS);
        }

        public int getWChannel() {
            return GetNetworkConnectionStatus.getIntValue(mDataMap, RET_W_CHANNEL);
        }

        public String getWSsid() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_W_SSID);
        }

        public String getWBssid() {
            return GetNetworkConnectionStatus.getStringValue(mDataMap, RET_W_BSSID);
        }
    }
}
