/*
 * Passes each callback from the network layer on to the listener that AANMain held when this
 * bridge was built, and keeps AANMain's own records in step on the way. Most methods forward their
 * arguments unchanged. Three differ: disconnected sets AANMain to IDLE and does not reach the
 * listener, activeListInfo records the list id and total count on AANMain before forwarding, and
 * favouritesStatusInfo records the favourite count before forwarding. Because AANMain is updated
 * first, a listener that reads those values from AANMain during its callback already sees the new
 * ones.
 */
package com.mellelin.emaslib.netapi;

import java.util.List;

public class AANMainListenerBridge implements AANMainListener {

    /**
     * AANMain whose state, current list handle, row maximum and favourite count this bridge
     * updates.
     */
    AANMain mMain;
    /**
     * Copied from main.mListener in the constructor; every forwarding call goes to this copy, so
     * replacing the field on AANMain afterwards does not redirect this bridge.
     */
    AANMainListener mListener;

    public AANMainListenerBridge(AANMain main) {
        mMain = main;
        mListener = main.mListener;
    }

    @Override
    public void APIVersionInfo(String version, String requiredVersion) {
        mListener.APIVersionInfo(version, requiredVersion);
    }

    @Override
    public void pingReply(String comment) {
        mListener.pingReply(comment);
    }

    @Override
    public void disconnected() {
        // Only the state changes here; the listener's own disconnected method is not called from
        // this bridge.
        mMain.setState(AANMain.NetAPIState.IDLE);
    }

    @Override
    public void viewStateInfo(int viewState, int viewList) {
        mListener.viewStateInfo(viewState, viewList);
    }

    @Override
    public void activeListInfo(AANActiveListInfo activeListInfo) {
        // Both values are stored before forwarding, so AANMain already holds the new list handle
        // and row maximum when the listener runs.
        mMain.setCurrentListHandle(activeListInfo.getListId());
        mMain.setRowMax(activeListInfo.getTotalCount());
        mListener.activeListInfo(activeListInfo);
    }

    @Override
    public void rowsInfo(List<AANInfoSingleRow> rowList) {
        mListener.rowsInfo(rowList);
    }

    @Override
    public void searchInfo(int numTotal, int numSearch) {
        mListener.searchInfo(numTotal, numSearch);
    }

    @Override
    public void playInfo(AANPlayInfo playInfo) {
        mListener.playInfo(playInfo);
    }

    @Override
    public void playStateInfo(int state, boolean isVisible) {
        mListener.playStateInfo(state, isVisible);
    }

    @Override
    public void randomInfo(int mode) {
        mListener.randomInfo(mode);
    }

    @Override
    public void repeatInfo(int mode) {
        mListener.repeatInfo(mode);
    }

    @Override
    public void validTransportControlsInfo(AANValidTransportControls validTransportControls) {
        mListener.validTransportControlsInfo(validTransportControls);
    }

    @Override
    public void volumeInfo(int volume) {
        mListener.volumeInfo(volume);
    }

    @Override
    public void muteInfo(boolean isMuted) {
        mListener.muteInfo(isMuted);
    }

    @Override
    public void messageInfo(String messageInfoGroup, String message, List<AANInfoSingleRow> rowList) {
        mListener.messageInfo(messageInfoGroup, message, rowList);
    }

    @Override
    public void bridgeCoAppVersionsInfo(String bslVersion, String appVersion, String cneVersion) {
        mListener.bridgeCoAppVersionsInfo(bslVersion, appVersion, cneVersion);
    }

    @Override
    public void networkConnectionStatusInfo(AANNetworkConnectionStatus networkConnectionStatus) {
        mListener.networkConnectionStatusInfo(networkConnectionStatus);
    }

    @Override
    public void MACAddressInfo(String macAddress) {
        mListener.MACAddressInfo(macAddress);
    }

    @Override
    public void debugModuleListInfo(List<AANDebugModuleInfo> moduleInfoList) {
        mListener.debugModuleListInfo(moduleInfoList);
    }

    @Override
    public void debugInfo(String module, int level, String text) {
        mListener.debugInfo(module, level, text);
    }

    @Override
    public void tunnelFromHost(byte[] data) {
        mListener.tunnelFromHost(data);
    }

    @Override
    public void playtimeInfo(int trackTime) {
        mListener.playtimeInfo(trackTime);
    }

    /**
     * Unlike the handshake listener, this connected does not touch AANMain's state; it only
     * forwards.
     */
    @Override
    public void connected() {
        mListener.connected();
    }

    /**
     * Parameter names differ from the interface, but each argument is passed on in the same
     * position, so the listener receives funcId, comment, error code and description in the order
     * declared there.
     */
    @Override
    public void errorInfo(int errorCode, String detail, int subCode, String message) {
        mListener.errorInfo(errorCode, detail, subCode, message);
    }

    @Override
    public void successInfo(int targetId, String description) {
        mListener.successInfo(targetId, description);
    }

    /**
     * The listener's answer, ALLOWED, PENDED or IGNORED, is returned to the caller as is; this
     * bridge adds no rule of its own.
     */
    @Override
    public BeforeCommandSendResponse beforeCommandSend(int targetId) {
        return mListener.beforeCommandSend(targetId);
    }

    @Override
    public void favouritesStatusInfo(int favItemCount, int asyncFavListCount, int numMax) {
        // Only the first count is kept on AANMain; asyncFavListCount and numMax go to the listener
        // but are not stored.
        mMain.setFavItemCount(favItemCount);
        mListener.favouritesStatusInfo(favItemCount, asyncFavListCount, numMax);
    }

    @Override
    public void asyncFavRowsInfo(List<AANInfoSingleRow> rowList) {
        mListener.asyncFavRowsInfo(rowList);
    }

    @Override
    public void addListItemToFavouritesReply(int status, boolean isInternetRadio, boolean isPandora, boolean isLastFmTuneIn) {
        mListener.addListItemToFavouritesReply(status, isInternetRadio, isPandora, isLastFmTuneIn);
    }

    @Override
    public void upnpMediaRendererListInfo(int numTotal, List<AANUPnPMediaRenderer> rendererInfoList) {
        // numTotal is forwarded as given and is not checked against the size of rendererInfoList.
        mListener.upnpMediaRendererListInfo(numTotal, rendererInfoList);
    }

    @Override
    public void upnpMediaRendererListChanged(boolean isMediaRendererUnavailable) {
        mListener.upnpMediaRendererListChanged(isMediaRendererUnavailable);
    }

    @Override
    public void formInfo(String title, int formType, String description, String closeString, List<AANFormButtonInfo> buttons, List<AANFormItemInfo> fieldItems) {
        mListener.formInfo(title, formType, description, closeString, buttons, fieldItems);
    }

}
