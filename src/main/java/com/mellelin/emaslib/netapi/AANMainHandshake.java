/*
 * Runs the opening steps of a connection to the NAIM module for an AANMain, acting as its listener
 * until the link is up. A version report arrives at APIVersionInfo, which checks it and sends the
 * API version request; a failed check or send drops AANMain back to IDLE. A success for function
 * 70001 leads to connected(), which sets CONNECTED and then passes the event on to the listener
 * that AANMain held at construction. Errors for 70000 or 70001 hand control to
 * AANMain.handleConnectionDropped, and the remaining callbacks, apart from beforeCommandSend, have
 * empty bodies.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.util.Log;

import java.util.List;

/**
 * 初期ハンドシェイク用のAANMainListenerの実装です。
 * これを利用し、バージョン確認などの初期接続手続きを行います。
 */
public class AANMainHandshake implements AANMainListener {

    /**
     * AANMain that owns this handshake; its state is moved to IDLE or CONNECTED here, and its
     * request sender and drop handler are called from here.
     */
    AANMain mMain;
    /**
     * Read from main.mListener once in the constructor, so a later change to that field on AANMain
     * is not seen by this object.
     */
    AANMainListener mListener;

    public AANMainHandshake(AANMain main) {
        mMain = main;
        mListener = main.mListener;
    }

    /**
     * Both strings go through Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException before any state change. The check passes when the reported version is
     * at least 1 and the required version is at most 1: version "3" with required "1" goes on,
     * while version "1" with required "2" sets IDLE and stops.
     */
    @Override
    public void APIVersionInfo(String version, String requiredVersion){
        // 1. Check NAIM module version:
        // In this App version 1 is supported
        if(!(1 <= Integer.parseInt(version) && 1 >= Integer.parseInt(requiredVersion))){
            Log.e("AANMain", "NAIM module version is not supported");
            mMain.setState(AANMain.NetAPIState.IDLE);
            return;
        }

        // 2. Request API version
        int ret = mMain.sendRequestAPIVersion("NAIM", Integer.toString(1));
        if (ret != 0) {
            Log.e("AANMain", "Handshake failed");
            mMain.setState(AANMain.NetAPIState.IDLE);
            return;
        }
    }

    @Override
    public void errorInfo(int funcId, String comment, int targetId, String errorDescription) {
        // Only function ids 70000 and 70001 are acted on; errors for any other id fall through the
        // switch and are dropped without logging. The comment and targetId arguments are not used.
        switch (funcId) {
            case 70000:
            case 70001:
                Log.e("NetAPI", errorDescription);
                mMain.handleConnectionDropped();
                break;
        }
    }

    @Override
    public void successInfo(int targetId, String description) {
        // A success for 70001 is the only one that completes the handshake; description is unused
        // and other ids are ignored.
        switch (targetId) {
            case 70001:
                connected();
                break;
        }
    }

    @Override
    public void connected() {
        // Move internal state to Connected so that any further commands can be accepted,
        // then forward connected to the actual mListener.
        mMain.setState(AANMain.NetAPIState.CONNECTED);
        // The null check lets the handshake finish even when AANMain had no listener at
        // construction time; the state is set first either way.
        if (mListener != null)
            mListener.connected();
    }

    // ////// 以下、beforeCommandSend以外は全て未使用 //////

    @Override
    public BeforeCommandSendResponse beforeCommandSend(int targetId) { return mListener.beforeCommandSend(targetId); }

    /**
     * From here on every callback has an empty body, so those events have no effect through this
     * class.
     */
    @Override
    public void MACAddressInfo(String macAddress) {}

    @Override
    public void viewStateInfo(int viewState, int viewList) {}

    @Override
    public void activeListInfo(AANActiveListInfo activeListInfo) {}

    @Override
    public void playInfo(AANPlayInfo playInfo) {

    }

    @Override
    public void playStateInfo(int state, boolean visible) {

    }

    @Override
    public void playtimeInfo(int playtime) {

    }

    @Override
    public void rowsInfo(List<AANInfoSingleRow> rowList) {

    }

    @Override
    public void searchInfo(int searchPattern, int searchType) {

    }

    @Override
    public void disconnected() {

    }

    @Override
    public void pingReply(String comment) {

    }

    @Override
    public void validTransportControlsInfo(AANValidTransportControls validTransportControls) {

    }

    @Override
    public void volumeInfo(int volume) {

    }

    @Override
    public void muteInfo(boolean mute) {

    }

    @Override
    public void messageInfo(String headerString, String messageString, List<AANInfoSingleRow> rowList) {

    }

    @Override
    public void bridgeCoAppVersionsInfo(String bslVersion, String appVersion, String cneVersion) {

    }

    @Override
    public void networkConnectionStatusInfo(AANNetworkConnectionStatus connectioninfo) {

    }

    @Override
    public void debugInfo(String module, int level, String text) {

    }

    @Override
    public void debugModuleListInfo(List<AANDebugModuleInfo> modules) {

    }

    @Override
    public void tunnelFromHost(byte[] tunneldata) {

    }

    @Override
    public void repeatInfo(int repeat) {
    }

    @Override
    public void randomInfo(int random) {
    }

    @Override
    public void favouritesStatusInfo(int favouritesAsyncReq, int cmdId, int listId) {

    }

    @Override
    public void asyncFavRowsInfo(List<AANInfoSingleRow> rowList) {

    }

    @Override
    public void addListItemToFavouritesReply(int status, boolean isRadio, boolean isPandora, boolean isTuneIn) {

    }

    @Override
    public void upnpMediaRendererListInfo(int numTotal, List<AANUPnPMediaRenderer> rendererlist) {

    }

    @Override
    public void upnpMediaRendererListChanged(boolean isSelectedServerPresent) {

    }

    @Override
    public void formInfo(String id, int type, String message, String smallLogo, List<AANFormButtonInfo> buttons, List<AANFormItemInfo> items) {

    }

}
