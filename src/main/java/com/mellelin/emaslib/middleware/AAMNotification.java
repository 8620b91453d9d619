/*
 * Wraps LocalBroadcastManager so middleware notifications stay inside the app process: send turns
 * a notification name into the intent action and broadcasts it, receive registers a receiver for
 * the same action, and cancelReceive removes the receiver again. Sender and receiver must pass the
 * identical name string, because matching is done on the concatenated action with no separator.
 * sendError is the only sender here that fills extras itself, putting source, code and operation
 * id. The remaining constants are notification names and extra keys that senders and receivers
 * share.
 */
package com.mellelin.emaslib.middleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Names of the notifications the middleware sends as local broadcasts, and the keys of their
 * extras<br>
 * The action of each broadcast is {@link #BASE_NAME} followed by the notification name
 */
public class AAMNotification {
    protected final static String BASE_NAME = "AAMNotification";

    /**
     * Only used to look up the LocalBroadcastManager on each send, receive and cancel call; that
     * manager is one instance per process, so separate AAMNotification objects reach the same
     * receivers.
     */
    Context mContext;

    public AAMNotification(Context context) {
        mContext = context;
    }

    /**
     * Sets the action on the caller's intent itself, replacing any action it had, then broadcasts
     * it with whatever extras it already carries. For example send(BUSY, i) broadcasts with action
     * "AAMNotificationBusy".
     */
    public void send(final String notificationName, Intent intent) {
        intent.setAction(BASE_NAME + notificationName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sends the notification with no extras.
     */
    public void send(final String notificationName) {
        send(notificationName, new Intent());
    }

    /**
     * Reports an error that belongs to no operation by using 0 as the operation id.
     */
    public void sendError(int source, int code) {
        sendError(source, code, 0);
    }

    public void sendError(int source, int code, int operationId) {
        // The Intent here only carries the three int extras; send adds the prefixed ERROR action
        // before broadcasting.
        Intent extras = new Intent();
        extras.putExtra(KEY_ERROR_SOURCE, source);
        extras.putExtra(KEY_ERROR_CODE, code);
        extras.putExtra(KEY_OPERATION_ID, operationId);

        send(ERROR, extras);
    }

    /**
     * Use this method to receive notifications from the middleware
     *
     * @param receiver         the receiver that gets the notification
     * @param notificationName the name of the notification to receive
     */
    public void receive(BroadcastReceiver receiver, String notificationName) {
        // Builds the action exactly as send does, so receive(ERROR) matches sendError broadcasts,
        // whose action is "AAMNotificationError".
        String absoluteName = BASE_NAME + notificationName;
        // Each call adds one more filter for the receiver, so one receiver can listen to several
        // notifications and must then tell them apart by the intent's action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(absoluteName));
    }

    /**
     * Cancels all notifications subscribed for the given receiver
     *
     * @param receiver the receiver which should not receive any more notifications
     */
    public void cancelReceive(BroadcastReceiver receiver) {
        // Drops every filter the receiver was registered with through receive, not just one
        // notification name.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * Values such as this one are notification names for send and receive, while the KEY_
     * constants name extras inside the broadcast intent.
     */
    public static final String BUSY = "Busy";

    public static final String FORM_CHANGED = "FormChanged";

    /**
     * Sent by {@link #sendError(int, int, int)} with the int extras {@link #KEY_ERROR_SOURCE},
     * {@link #KEY_ERROR_CODE} and {@link #KEY_OPERATION_ID}
     */
    public static final String ERROR = "Error";

    /**
     * @see #ERROR
     */
    public static final String KEY_ERROR_SOURCE = "AAMErrorSource"; // int

    /**
     * @see #ERROR
     */
    public static final String KEY_ERROR_CODE = "AAMErrorCode"; // int

    /**
     * @see #ERROR
     */
    public static final String KEY_OPERATION_ID = "AAMOperationID"; // int

    /**
     * sendError does not put this key, so an ERROR broadcast from sendError carries no value under
     * it.
     */
    public static final String KEY_ERROR_DESCRIPTION = "AAMErrorDescription";

    public static final String DATA_SOURCE_CHANGED = "DataSourceChanged";
    public static final String KEY_UPDATE_SOURCE_ID = "AAMUpdateSourceId";
    public static final String KEY_UPDATE_SOURCE_INFO_ERROR = "AAMUpdateSourceInfoError";

    public static final String BACKGROUND_BROWSE = "BackgroundBrowse";
    public static final String UPDATE_STATE = "UpdateState";
    public static final String KEY_UPDATE_STATE = "AAMUpdateState";
    public static final String KEY_BUSY = "AAMBusy";
    public static final String KEY_BUSY_SOURCE = "AAMBusySource";

    public static final String DEVICE_CONNECTION_CHANGED = "DeviceConnectionChanged";
    public static final String DEVICE_NAME_CHANGED = "DeviceNameChanged";

    public static final String CONNECTION_STATUS_REFRESHED = "ConnectionStatusRefreshed";
    public static final String KEY_CONNECTION_STATE = "AAMConnectionState";

    public static final String PLAY_TIME_CHANGED = "PlayTimeChanged";

    public static final String KEY_NEW_PLAY_TIME = "AAMNewPlayTIme";

    public static final String PLAY_STATE_CHANGED = "PlayStateChanged";

    public static final String DATA_PLAY_CHANGED = "DataPlayChanged";

    /**
     * The value reads Playqueue rather than Playlist; receivers match on the value, so the action
     * is "AAMNotificationPlayqueueItemsAdded".
     */
    public static final String PLAYLIST_ITEMS_ADDED = "PlayqueueItemsAdded";

    public static final String PLAYLIST_INFO_UPDATED = "PlayqueueInfoUpdated";

    /**
     * The value contains a space, which stays in the action "AAMNotificationCustomized Name", so
     * listeners must use this constant rather than a retyped name.
     */
    public static final String CUSTOMIZED_NAME = "Customized Name";
    public static final String KEY_CUSTOMIZED_NAME = "AAMCustomizedName";
    public static final String KEY_CUSTOMIZED_NAME_SOURCE = "AAMCustomizedNameSource";

    public static final String DATA_BROWSE_CHANGED = "DataBrowseChanged";

    public static final String PLAYQUEUE_DATA_BROWSE_CHANGED = "PlayqueueDataBrowseChanged";

    public static final String SEARCH_FINISHED = "SearchFinished";

    public static final String CURRENT_BROWSE_PATH = "CurrentBrowsePath";

    public static final String LAST_VALID_BROWSE_PATH = "LastValidBrowsePath";

    /**
     * Unlike most keys this one has no AAM prefix; extra keys only need to be distinct within one
     * intent.
     */
    public static final String KEY_SOURCE = "source";
    public static final String PATH = "Path";
    public static final String KEY_PATH = "AAMPath";
    public static final String KEY_PATH_SOURCE = "AAMPathSource";

    public static final String SINGLE_SOURCE_UPDATED = "SingleSourceUpdated";

    public static final String NETWORk_RESET = "NetworkReset";

    public static final String LAST_VALID_PLAY_PATH = "LastValidPlayPath";

    public static final String CURRENT_PLAY_PATH = "CurrentPlayPath";
    public static final String MESSAGE_CHANGED = "MessageChanged";
    public static final String STATE_CHANGED = "StateChanged";

    /**
     * These keys carry the AAM prefix, unlike KEY_PM_STATE and KEY_PM_PREV_STATE, so the two pairs
     * cannot collide inside one intent.
     */
    public static final String KEY_NEW_STATE = "AAMNewState";
    public static final String KEY_PREV_STATE = "AAMPreviousState";

    public static final String KEY_NEW_PLAY_STATE = "AAMNewPlayState";

    public static final String AVAILABLE_SSIDS = "AvailableSSIDs";

    public static final String UPDATE_SOURCE_INFO = "UpdateSourceInfo";
    public static final String KEY_UPDATE_SOURCE_INFO = "AAMUpdateSourceInfo";

    public static final String PLAYLIST_LOAD_PROGRESS = "PlayqueueLoadProgress";
    /**
     * These two keys are plain words without the AAM prefix, so no other extra in the same intent
     * may reuse them.
     */
    public static final String KEY_PLAYLIST_LOAD_TOTAL = "total";
    public static final String KEY_PLAYLIST_LOAD_CURRENT = "current";

    public static final String VOLUME_DATA_CHANGED = "VolumeDataChanged";

    public static final String KEY_PLAY_TIME_SOURCE = "AAMPlayTimeSource";

    public static final String KEY_PLAY_STATE_SOURCE = "AAMPlayStateSource";


    /**
     * The four KEY_BT_PAIRING_REQUEST_ constants that follow are documented as extras of this
     * notification.
     */
    public static final String BT_PAIRING_REQUEST = "BTPairingRequest";

    /**
     * @see #BT_PAIRING_REQUEST
     */
    public static final String KEY_BT_PAIRING_REQUEST_DEVICE_INFO = "deviceInfo";

    /**
     * @see #BT_PAIRING_REQUEST
     */
    public static final String KEY_BT_PAIRING_REQUEST_SOURCE_HANDLE = "handle";

    /**
     * @see #BT_PAIRING_REQUEST
     */
    public static final String KEY_BT_PAIRING_REQUEST_TYPE = "type";

    /**
     * @see #BT_PAIRING_REQUEST
     */
    public static final String KEY_BT_PAIRING_REQUEST_PIN = "pin";

    public static final String DISCOVERED_DEVICES_CHANGED = "DiscoveredDevicesChanged";

    public static final String BT_PAIRING_RESPONSE_REPLY = "BTPairingResponseReply";

    public static final String BT_CONNECTION_STATE_CHANGED = "BTConnectionStateChanged";


    public static final String KEY_PLAYLIST_NON_PLAYABLE_ITEMS = "NonPlayableItems";

    public static final String KEY_PLAYLIST_ADDED_ITEMS_COUNT = "AddedItemsCount";

    public static final String KEY_PLAYLIST_INTERNAL_ERROR = "InternalError";

    public static final String KEY_PLAYLIST_FULL = "Full";

    public static final String PLAYLIST_FAV_STATUS_UPDATED = "PlayqueueFavStatusUpdated";

    public static final String SETTINGS_DATA_CHANGED = "SettingsDataChanged";
    public static final String KEY_SETTING = "AAMSetting";
    public static final String KEY_SETTING_VOLUME = "AAMSettingVolume";

    public static final String KEY_AVALIABLE_WLANS = "AAMAvaliableWLANs";

    /**
     * Signals that the state of the Persistence Manager changed
     */
    public static final String PM_STATE_CHANGED = "PmStateChanged";
    /**
     * Pairs with KEY_PM_PREV_STATE further down; both keys lack the AAM prefix that most other
     * keys carry.
     */
    public static final String KEY_PM_STATE = "PmState";

    public static final String PM_MEDIA_RENDERER_LIST_CHANGED = "PmMediaRendererListChanged";

    public static final String KEY_NUMBER_FOUND_DEVICES = "AAMNumberFoundDevices";
    public static final String KEY_FOUND_DEVICE_INFO = "AAMFoundDeviceInfo";
    public static final String KEY_OPERATION = "AAMOperation";

    /**
     * @see #PM_STATE_CHANGED
     */
    public static final String KEY_PM_PREV_STATE = "PmPrevState";
    public static final String KEY_FOUND_ROW = "AAMFoundRow";
    public static final String KEY_LAST_SEARCHED_ROW = "AAMLastSearchedRow";

    public static final String KEY_SEARCHED_SOURCE = "AAMSearchedSource";
}
