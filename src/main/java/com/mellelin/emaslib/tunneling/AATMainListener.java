package com.mellelin.emaslib.tunneling;

import java.util.Set;

/**
 * These are callbacks for messages decoded from the tunnel, plus the hook asked before each send.
 * AATMainListenerBridge wraps an implementation and forwards every call to it.
 */
public interface AATMainListener {
    /**
     * This is the answer beforeCommandSend gives for each outgoing command. The bridge returns it
     * unchanged.
     */
    enum BeforeCommandSendResponse {
        ALLOWED,
        PENDED,
        IGNORED
    }

    /**
     * Contains information about errors received from device. Errors can be from host and device.
     * @param errorID Error ID (UI_AAT_ERROR_MSG_...)
     * @param internalHandle Internal handle of originating source
     * @param capabilityID Capability ID of originating source
     * @param errorText Error text
     */
    void errorInfo(int errorID, short internalHandle, short capabilityID, String errorText);

    /**
     * Contains setting replies for the settings command.
     * @param internalHandle Internal handle of originating source
     * @param settingCommand 57934 when reading all settings;
     *                       57935 when reading one specific setting; 57936 when writing one specific setting.
     * @param settingsInfo The array of string which has name-value pairs (all the key values use double-byte characters)
     */
    void settingsReply(short internalHandle, int settingCommand, byte[] settingsInfo);

    /**
     * This message is sent when incoming notification command doesn't have any parameters
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     */
    void replyWithoutParams(short internalHandle, int eventID);

    /**
     * Response to command 'reportBatteryLevel' or 'didRemoteControlUIChange' (BT SAP) coming from host to head unit.
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     * @param parameterData Indicates battery level (0x41)
     *                      or notifies about UI change (0 = UI not supported, 1 = UI supported).
     */
    void replyWithU8(short internalHandle, int eventID, short parameterData);

    /**
     * Response to command 'reportTimePositionSet' coming from host to head unit. (BT SAP and iPod)
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     * @param time Time in seconds.
     */
    void replyWithU16(short internalHandle, int eventID, int time);

    /**
     * Response to command 'reportVolumeChange' (BT SAP) and 'requestPlaytimeIndex' (iPod UI capability) coming from host.
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     * @param timeInMilliSecond Time in millisecond
     */
    void replyWithU32(short internalHandle, int eventID, long timeInMilliSecond);

    /**
     * Response to various commands coming from host to head unit.
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     * @param parameterData Various string like serial number, file name, vendor name or model name.
     */
    void replyWithString(short internalHandle, int eventID, String parameterData);

    /**
     * Response to command 'requestIPAddress'.
     * @param internalHandle Internal handle of originating source
     * @param eventID Command
     * @param port The port number used for Audio Streaming
     * @param ipAddress The IP address of the emulator
     */
    void replyWithRequestIdAndIp(short internalHandle, int eventID, short port, byte[] ipAddress);

    /**
     * Response to 'requestList' command.
     * @param internalHandle Internal handle of originating source
     * @param listID List ID
     * @param singleRowArray Rows as array in this instance.
     */
    void replyWithRows(short internalHandle, int listID, AATInfoSingleRow[] singleRowArray);

    /**
     * Contains information about tunnel version.
     * @param tunnelVersion The lowest version between HU and ED.
     * @param descriptionVersion The lowest version between HU and app
     * @param nextLevelVersion The lowest version between HU and ED on next (2nd) level
     */
    void tunnelAndDescriptionVersionInfo(short tunnelVersion, short descriptionVersion, short nextLevelVersion);

    /**
     * Description of head unit. To get it send AATCommand.REQUEST_HOST_DESCRIPTION command.
     * @param aatDescriptors Device description
     */
    void hostDescriptionInfo(AATDescriptor[] aatDescriptors);

    /**
     * Contains information about description indicator
     *
     * @param indicatorName Name of the indicator
     * @param indicatorValue Value of the indicator
     */
    void hostDescriptionIndicatorInfo(String indicatorName, int indicatorValue);

    /**
     * Contains information about resume source command.
     *
     * @param internalHandle Handle
     * @param isCurrentSource It is indication about current source. true are set but have no effects.
     */
    void resumeSourceInfo(short internalHandle, boolean isCurrentSource);

    /**
     * Contains information about message command. (0x2F00)
     *
     * @param messageID Message component ID
     * @param messageText Message text
     * @param messageType 0: Internal Error, 1: System Error, 2: Audio/Video Source Error
     * @param messageContext Context (for messageType 2)
     */
    void messageInfo(int messageID, String messageText,
                     int messageType, String messageContext);

    /**
     * Contains information about list of audio / video sources : available devices.
     *
     * @param listStart Zero-indexed number of first available device. 0xFFFF for "null set" (no available devices)
     * @param offset This element is irrelevant
     * @param singleSourceArray Source as array in this instance.
     */
    void sourceListInfo(short listStart, short offset, short listSizeMax, AATInfoSingleSource[] singleSourceArray);

    /**
     * Contains the description of the supported extension on HU AAL UI tunneling interface.
     * @param internalHandle Internal handle of originating source
     * @param descriptionIds IDs of supported extensions
     */
    void supportedExtensionsInfo(short internalHandle, Set<Short> descriptionIds);

    /**
     * Contains information about iPhone signal strength
     * @param internalHandle Internal handle of originating source
     * @param strength Signal strength: 0-5.
     */
    void signalStrengthInfo(short internalHandle, int strength);

    /**
     * Contains information about current active list. (0x2000)
     * @param internalHandle Internal handle of originating source
     * @param listID List Identifier
     * @param rowMax Maximum number of rows available
     * @param rowOffset (iPhone) Row number of the first visible row. All the MS Windows Mobile systems have to return value as 0.
     * @param rowVisible (iPhone) Maximum rows visible
     * @param listTitle A string providing the context for rows (e.g.: “AutoView”)
     */
    void activeListInfo(short internalHandle, int listID, long rowMax, long rowOffset, int rowVisible, String listTitle);

    /**
     * Contains information about search list.
     *
     * @param internalHandle Internal handle of originating source
     * @param rowMax Maximum number of rows available
     * @param listID List ID
     */
    void searchListInfo(short internalHandle, long rowMax, long listID);

    /**
     * E.g. with [0x0A, 0x00, 0x65, 0x01, 0x03, 0xFF, 0x0A, 0x01, 0x0C, 0x01, 0x70] value for "Playlist" capability ID
     *  sources with handles 0x03, 0x0A, 0x0C and 0x70 can add to the playlist
     *
     * @param channelID TunnelFamily.F_2_CORE flag is used to indicate that you can add to the default playlist
     * It is also the channel.
     * @param capabilityID Capability ID (UI_CAPABILITY_...)
     * @param internalHandles Source number of the media server entity that supports adding the content to the different lists
     *                        indicated by channel & capability ID available in a generic media format specified by 'media format' indicator
     */
    void handlesSupportedForAdding(short channelID, short capabilityID, short[] internalHandles);

    /**
     * Contains information when a message arrives, about which listed is currently becomes filtered. {@link TunnelFamily#FILTER where to use}
     * @param internalHandle Internal handle of originating source
     * @param internalHandles Handles of sources which are being filtered
     */
    void handlesSupportedForFiltering(short internalHandle, short[] internalHandles);

    /**
     * Contains information about total playtime.
     *
     * @param internalHandle Internal handle of originating source
     * @param hours Hours of total playtime. Returns 0xFFFF, if the duration cannot get accurately.
     * @param minutes Minutes of total playtime. Returns 0xFF, if the duration cannot get accurately.
     * @param seconds Seconds of total playtime. Returns 0xFF, if the duration cannot get accurately.
     */
    void totalPlaytimeInfo(short internalHandle, short hours, short minutes, long seconds);

    /**
     * Contains information about CD management
     *
     * @param cdHandle CD handle
     * @param currentTrackNumber Current track number
     * @param maxCDNumber Max CD number
     * @param maxSongCount Max song count
     * @param albumName Album name
     * @param artistName Artist name
     */
    void CDInfoInfo(short cdHandle, short currentTrackNumber, short maxCDNumber, long maxSongCount, String albumName, String artistName);

    /**
     * Sends raw bytes from packet to host.
     * @param message Data to send
     */
    void dataToHost(byte[] message);

    /**
     * Called just before command is sent over wire.
     * @param tunnelFamilyId Family ID off being sent command
     * @return How command will be sent.
     */
    BeforeCommandSendResponse beforeCommandSend(int tunnelFamilyId);

    /**
     * This event is triggered when status of automemory changes.
     * @param internalHandle Internal handle of originating source
     */
    void automemoryStatusInfo(short internalHandle, boolean available, short status);

    /**
     * Contains information on CHANNEL_TYPE_CORE addCompletedListReply reply which is sent by the source while adding items to the playqueue
     * @param internalHandle: Internal handle of originating source
     * @param isQueueFull Indicates state of queue
     * @param isItemFinished Indicates that no more of the items need to be sent
     * @param isItemAdded Indicates to head unit that the current passed item has been added to the play queue
     * @param isItemRejected Returns true if adding of this item to the play queue is rejected
     */
    void addCompleteListReply(short internalHandle, long isQueueFull, boolean isItemFinished, boolean isItemAdded, boolean isItemRejected);

    /**
     * Contains information about is connected.
     *
     * @param internalHandle Internal handle of originating source
     * @param isConnected true if connected otherwise false
     * @param aatInfoBTDevice Bluetooth device information value
     */
    void isConnected(short internalHandle, boolean isConnected, AATInfoBTDevice aatInfoBTDevice);

    /**
     * Contains information about pairing request.
     *
     * @param internalHandle Internal handle of originating source
     * @param subCommandId Subcomponent ID
     * @param aatInfoBTDevice Bluetooth device information
     * @param passKey Passkey which will be null when pairing has finished
     */
    void pairingRequest(short internalHandle, int subCommandId, AATInfoBTDevice aatInfoBTDevice, String passKey);

    /**
     * Contains metadata information.
     *
     * @param internalHandle Internal handle
     * @param aatInfoMetadata Metadata information
     */
    void metaInfoInfo(short internalHandle, AATInfoMetadata aatInfoMetadata);

    /**
     * Sent by HU to head unit on changing the play queue.
     * Once this message is received, App server can use ADD_COMPLETE_LIST_REPLY for monitoring playqueue.
     *
     * @param information Information about playqueue.
     */
    void playqueueInfo(AATInfoPlayqueue information);
}
