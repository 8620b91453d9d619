/*
 * Sits between the library and an application's AATMainListener, passing each callback through
 * with the same arguments and returning the listener's answer where one is needed. Two callbacks
 * first update state kept on the AATMain: hostDescriptionIndicatorInfo stores the indicator in the
 * transport cache, and activeListInfo records the current list ID and row maximum. In both, the
 * state change happens before the listener is called, so the listener sees the updated values if
 * it reads them from AATMain. Every other callback leaves AATMain untouched.
 */
package com.mellelin.emaslib.tunneling;

import java.util.Set;

/**
 * Forwards all callbacks to the wrapped listener, updating the state of AATMain where needed.
 */
public class AATMainListenerBridge implements AATMainListener {
    /**
     * Used only by hostDescriptionIndicatorInfo and activeListInfo, and must be non-null before
     * either callback arrives.
     */
    AATMain mMain;
    /**
     * Receives every callback; a null listener makes any callback throw NullPointerException.
     */
    AATMainListener mListener;

    /**
     * Neither argument is checked or copied; both references are kept as given.
     */
    public AATMainListenerBridge(AATMain main, AATMainListener listener) {
        mMain = main;
        mListener = listener;
    }

    @Override
    public void errorInfo(int errorID, short internalHandle, short capabilityID, String errorText) {
        // Errors from host and device alike pass through here without filtering.
        mListener.errorInfo(errorID, internalHandle, capabilityID, errorText);
    }

    @Override
    public void settingsReply(short internalHandle, int settingCommand, byte[] settingsInfo) {
        mListener.settingsReply(internalHandle, settingCommand, settingsInfo);
    }

    @Override
    public void replyWithoutParams(short internalHandle, int eventID) {
        mListener.replyWithoutParams(internalHandle, eventID);
    }

    @Override
    public void replyWithU8(short internalHandle, int eventID, short parameterData) {
        mListener.replyWithU8(internalHandle, eventID, parameterData);
    }

    @Override
    public void replyWithU16(short internalHandle, int eventID, int parameterData) {
        mListener.replyWithU16(internalHandle, eventID, parameterData);
    }

    @Override
    public void replyWithU32(short internalHandle, int eventID, long parameterData) {
        mListener.replyWithU32(internalHandle, eventID, parameterData);
    }

    @Override
    public void replyWithString(short internalHandle, int eventID, String parameterData) {
        mListener.replyWithString(internalHandle, eventID, parameterData);
    }

    @Override
    public void replyWithRequestIdAndIp(short internalHandle, int eventID, short port, byte[] ipAddress) {
        mListener.replyWithRequestIdAndIp(internalHandle, eventID, port, ipAddress);
    }

    @Override
    public void replyWithRows(short internalHandle, int listID, AATInfoSingleRow[] singleRowArray) {
        // The row array is passed by reference, so the listener and the sender share the same
        // array.
        mListener.replyWithRows(internalHandle, listID, singleRowArray);
    }

    @Override
    public void tunnelAndDescriptionVersionInfo(short tunnelVersion, short descriptionVersion, short majorVersion) {
        // The third argument is forwarded by position, matching the interface's next-level version
        // parameter despite its name here.
        mListener.tunnelAndDescriptionVersionInfo(tunnelVersion, descriptionVersion, majorVersion);
    }

    @Override
    public void hostDescriptionInfo(AATDescriptor[] aatDescriptors) {
        mListener.hostDescriptionInfo(aatDescriptors);
    }

    @Override
    public void hostDescriptionIndicatorInfo(String indicatorName, int indicatorValue) {
        // Storing the indicator before forwarding lets the listener read the new value from the
        // cache during its own callback.
        mMain.getTransport().getCache().setDescriptionIndicator(indicatorName, indicatorValue);
        mListener.hostDescriptionIndicatorInfo(indicatorName, indicatorValue);
    }

    @Override
    public void resumeSourceInfo(short internalHandle, boolean isCurrentSource) {
        mListener.resumeSourceInfo(internalHandle, isCurrentSource);
    }

    @Override
    public void messageInfo(int messageID, String messageText, int messageType, String messageContext) {
        mListener.messageInfo(messageID, messageText, messageType, messageContext);
    }

    @Override
    public void sourceListInfo(short listStart, short offset, short listSizeMax, AATInfoSingleSource[] singleSourceArray) {
        // listStart, offset and listSizeMax arrive as signed shorts, so a 0xFFFF start reaches the
        // listener as -1.
        mListener.sourceListInfo(listStart, offset, listSizeMax, singleSourceArray);
    }

    @Override
    public void supportedExtensionsInfo(short internalHandle, Set<Short> descriptionIds) {
        mListener.supportedExtensionsInfo(internalHandle, descriptionIds);
    }

    @Override
    public void signalStrengthInfo(short internalHandle, int strength) {
        mListener.signalStrengthInfo(internalHandle, strength);
    }

    @Override
    public void activeListInfo(short internalHandle, int listID, long rowMax, long rowOffset, int rowVisible, String listTitle) {
        // List ID and row maximum are recorded before forwarding; rowOffset, rowVisible and
        // listTitle are not stored and reach only the listener.
        mMain.setCurrentListId(listID);
        mMain.setRowMax(rowMax);
        mListener.activeListInfo(internalHandle, listID, rowMax, rowOffset, rowVisible, listTitle);
    }

    @Override
    public void searchListInfo(short internalHandle, long rowMax, long listID) {
        mListener.searchListInfo(internalHandle, rowMax, listID);
    }

    @Override
    public void handlesSupportedForAdding(short channelID, short capabilityID, short[] internalHandles) {
        mListener.handlesSupportedForAdding(channelID, capabilityID, internalHandles);
    }

    @Override
    public void handlesSupportedForFiltering(short internalHandle, short[] internalHandles) {
        mListener.handlesSupportedForFiltering(internalHandle, internalHandles);
    }

    @Override
    public void totalPlaytimeInfo(short internalHandle, short hours, short minutes, long seconds) {
        mListener.totalPlaytimeInfo(internalHandle, hours, minutes, seconds);
    }

    @Override
    public void CDInfoInfo(short cdHandle, short currentTrackNumber, short maxCDNumber, long maxSongCount, String albumName, String artistName) {
        mListener.CDInfoInfo(cdHandle, currentTrackNumber, maxCDNumber, maxSongCount, albumName, artistName);
    }

    @Override
    public void dataToHost(byte[] message) {
        // The same byte array is handed on; the bridge neither copies nor inspects it.
        mListener.dataToHost(message);
    }

    @Override
    public BeforeCommandSendResponse beforeCommandSend(int tunnelFamilyId) {
        // The listener's ALLOWED, PENDED or IGNORED choice is returned unchanged; the bridge adds
        // no default, so a null answer passes through too.
        return mListener.beforeCommandSend(tunnelFamilyId);
    }

    @Override
    public void automemoryStatusInfo(short internalHandle, boolean available, short status) {
        mListener.automemoryStatusInfo(internalHandle, available, status);
    }

    @Override
    public void addCompleteListReply(short internalHandle, long isQueueFull, boolean isItemFinished, boolean isItemAdded, boolean isItemRejected) {
        mListener.addCompleteListReply(internalHandle, isQueueFull, isItemFinished, isItemAdded, isItemRejected);
    }

    @Override
    public void isConnected(short internalHandle, boolean isConnected, AATInfoBTDevice aatInfoBTDevice) {
        mListener.isConnected(internalHandle, isConnected, aatInfoBTDevice);
    }

    @Override
    public void pairingRequest(short internalHandle, int subCommandId, AATInfoBTDevice aatInfoBTDevice, String passKey) {
        mListener.pairingRequest(internalHandle, subCommandId, aatInfoBTDevice, passKey);
    }

    @Override
    public void metaInfoInfo(short internalHandle, AATInfoMetadata aatInfoMetadata) {
        mListener.metaInfoInfo(internalHandle, aatInfoMetadata);
    }

    @Override
    public void playqueueInfo(AATInfoPlayqueue information) {
        // The play queue object reaches the listener as received, without being cached on AATMain.
        mListener.playqueueInfo(information);
    }
}
