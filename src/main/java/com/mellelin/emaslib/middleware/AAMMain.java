/*
 * Connects the app to an audio host and keeps a local model of that host for the UI. Discovery
 * finds devices. The NetAPI link carries its own commands plus the tunnel frames relayed by
 * dataToHost and tunnelFromHost. Three inner listeners route each reply or error to the helper
 * that owns the data, mostly by looking up the source for the reply's handle. A connection runs a
 * handshake tracked in mInitState and then requests master; until the app is master,
 * beforeCommandSend allows, pends or ignores each command by four command sets. Host state changes
 * pass through setState, which runs leave and enter handlers, picks the play handler and
 * broadcasts StateChanged.
 */
package com.mellelin.emaslib.middleware;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.mellelin.emaslib.R;
import com.mellelin.emaslib.discovery.AADInfoSingleDevice;
import com.mellelin.emaslib.discovery.AADMain;
import com.mellelin.emaslib.discovery.AADMainListener;
import com.mellelin.emaslib.mediacontroller.MediaController;
import com.mellelin.emaslib.mediaserver.HttpServer;
import com.mellelin.emaslib.mediaserver.MediaServer;
import com.mellelin.emaslib.middleware.setting.AAMSettingAppVolumeLimitation;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceName;
import com.mellelin.emaslib.middleware.setting.AAMSettingLanguage;
import com.mellelin.emaslib.middleware.setting.AAMSettingPartymodeClient;
import com.mellelin.emaslib.middleware.setting.AAMSettingPartymodeMasterClient;
import com.mellelin.emaslib.middleware.setting.AAMSettingSupportedLanguages;
import com.mellelin.emaslib.middleware.setting.AAMSettingSwitchableSources;
import com.mellelin.emaslib.middleware.setting.AAMSettingVolumeControl;
import com.mellelin.emaslib.middleware.setting.AAMSettings;
import com.mellelin.emaslib.netapi.AANActiveListInfo;
import com.mellelin.emaslib.netapi.AANDebugModuleInfo;
import com.mellelin.emaslib.netapi.AANFormButtonInfo;
import com.mellelin.emaslib.netapi.AANFormItemInfo;
import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.netapi.AANMain;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANNetworkConnectionStatus;
import com.mellelin.emaslib.netapi.AANPlayInfo;
import com.mellelin.emaslib.netapi.AANUPnPMediaRenderer;
import com.mellelin.emaslib.netapi.AANValidTransportControls;
import com.mellelin.emaslib.tunneling.AATDescriptor;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoBTDevice;
import com.mellelin.emaslib.tunneling.AATInfoMetadata;
import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.tunneling.AATInfoSingleRow;
import com.mellelin.emaslib.tunneling.AATInfoSingleSource;
import com.mellelin.emaslib.tunneling.AATMain;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AAMMain {
    static final boolean HTTP_RESTRICT_IP = false;

    /**
     * Minimum gap in milliseconds between two user activity commands sent by sendUserActivityInfo.
     * It is a mutable static, so a change applies to every instance at once.
     */
    public static int USER_ACTIVITY_SEND_PERIOD = 5000;
    /**
     * Starting value of mBusyOnNotificationDelay. setBusy(true) waits this many milliseconds on a
     * new thread before sending the Busy notification, unless setBusyOnNotificationDelay changed
     * the value.
     */
    public static final int DEFAULT_BUSY_NOTIFICATION_DELAY = 50;
    
    Context mContext;
    AAMNotification mNotification;
    AAMDeviceConnection mDeviceConnection;
    AAMDeviceConnectionCheck mDeviceConnectionCheck;
    AAMSources mSources;
    AAMBrowse mBrowse;
    AAMBrowseAsync mBrowseBackground;
    AAMPlaySeDMP mPlaySeDMP;
    AAMPlayDMR mPlayDMR;
    AAMPlay mPlayAuxInput;
    AAMPlayCD mPlayCD;
    AAMPlayDAB mPlayDAB;
    AAMPlayFM mPlayFM;
    AAMPlayBluetooth mPlayBluetooth;
    AAMPlayEDS mPlayEDS;
    AAMSettings mSettings;
    AAMDataResume mDataResume;
    AAMMessage mMessage;
    AAMPartymode mPartymode;
    AAMForm mForm;
    AADMain mDiscoveryMain;
    AANMain mNetAPIMain;
    AATMain mTunnelMain;
    
    /**
     * Last state reported by the host through CMD_GET_CURRENT_STATE. It starts at 0,
     * disconnected() sets it back to 0, and setState runs no leave or enter handlers when the new
     * value is 0. Many branches compare it with bare numbers; for example, handleNewState sends 1
     * to handleStandbyState.
     */
    short mCurrentState;
    /**
     * State last asked for by switchToState. Only handleRequestNewStateError reads it, to decide
     * what to reset when the request fails. The initial 255 matches none of its cases, so such an
     * error before any request changes nothing.
     */
    short mRequestingState;
    int mInstanceIdentifier;
    // Play handler of the current play source
    AAMPlay mCurrentPlay;
    // Delay in ms before a busy notification is sent
    int mBusyOnNotificationDelay = DEFAULT_BUSY_NOTIFICATION_DELAY;
    int mMasterWaitThreadSleep;
    /**
     * Busy flag, set from the CMD_IS_SEDMP_BUSY reply and cleared on disconnect. notifyBusy reads
     * it when it runs, not when setBusy was called.
     */
    boolean mBusy;
    int mBusySource; 
    
    /**
     * Only stored and read back through enablePlayqueueShadow and isPlayqueueShadowEnabled;
     * nothing in this class branches on it.
     */
    boolean mPlayqueueShadowEnabled;
    /**
     * Separate browse of the playqueue, created or dropped by setPlayqueueBrowseSupported. Every
     * path here that feeds it checks for null first, so null simply turns the playqueue browse
     * off.
     */
    AAMBrowsePlayqueue mPlayqueueBrowse;

    /**
     * Plugins keyed by the name given to addPlugin. The NetAPI listener tells each of them about
     * connect and disconnect.
     */
    Map<String, AAMPlugin> mPluginMap = new HashMap<String, AAMPlugin>();
    AAMStatusBarNotificationBuilder mStatusBarNotificationBuilder;
    MediaServer mMediaServer;
    MediaController mMediaController;
    boolean mMediaControllerEnabled;
    
    /**
     * Commands that may be sent while the app is not master; both beforeCommandSend methods check
     * these sets first. They hold the handshake queries, volume, mute, the source list and a few
     * status queries.
     */
    Set<Integer> mTunnelWithoutMasterCommandList = new HashSet<>();
    Set<Integer> mNetAPIWithoutMasterCommandList = new HashSet<>();

    /**
     * Commands that, while the app is not master, make beforeCommandSend call requestMaster and
     * return PENDED. handleConnectedMaster later calls completePendingCommand on both links. A
     * command in neither set is IGNORED while the app is not master.
     */
    Set<Integer> mTunnelRequestMasterCommandList = new HashSet<>();
    Set<Integer> mNetAPIRequestMasterCommandList = new HashSet<>();
    
    /**
     * Remote control manufacturers keyed by manufacturer id. initRemoteManufacturers fills it once
     * and getRemoteManufacturer reads it.
     */
    SparseArray<AAMRemoteManufacturerInfo> mRemoteManufacturerMap = new SparseArray<>();

    /**
     * Stored from the CMD_GET_SHADOW_STATE reply, which handleSettingsState asks for; nothing else
     * here reads it.
     */
    short mShadowState;

    /**
     * Handshake progress. connected() sets 1 and asks for the tunnel version. The version reply
     * moves 1 to 2 and asks for the description indicator. The indicator reply moves 2 to 3, asks
     * for description, source list and state, then requests master. handleConnectedMaster resets
     * it to 0, and handleFormState and handleRequestMasterError check it.
     */
    short mInitState;
    
    // 1: background browse on, 2: background browse off
    int mBrowseBackgroundState = 2;

    /**
     * Receives tunnel replies, which usually carry a source handle. Each reply is routed by
     * command id to the source, play handler, browse or setting that owns the data. Replies for
     * handles with no known source are mostly dropped.
     */
    class TunnelHandler implements AATMainListener {

        @Override
        public void replyWithoutParams(short handle, int cmd) {
            // Commands acknowledged without data. A pairing response ack goes to a Bluetooth
            // source, and playqueue acks go to the playqueue source with the command id, so it can
            // tell which of its requests finished. Other ids are ignored.
            switch (cmd) {
            case AATEnum.CMD_PAIRING_RESPONSE:
                handlePairingResponseReply(handle);
                break;
            case AATEnum.CMD_PLAY_LIST_ITEM:
            case AATEnum.CMD_SET_PLAYQUEUE_INFO:
                handlePlayqueueReply(handle, cmd);
                break;
            }
        }

        private void handlePlayqueueReply(short handle, int cmd) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourcePlayqueue) {
                ((AAMSourcePlayqueue) source).replyPlayqueueTunnelCommand(cmd);
            }
        }

        private void handlePairingResponseReply(short handle) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourceBluetooth) {
                ((AAMSourceBluetooth) source).notifyPairingResponseReply();
            }
        }

        @Override
        public void replyWithString(short handle, int cmd, String value) {
            // Name and path replies are resolved by handle. The DAB label and FM text replies go
            // straight to mPlayDAB and mPlayFM without checking the handle, so they update those
            // handlers even when another source is playing.
            switch (cmd) {
            case AATEnum.CMD_GET_DEFAULT_NAME:
                handleDefaultName(handle, value);
                break;
            case AATEnum.CMD_GET_CURRENT_BROWSE_PATH:
                handleCurrentBrowsePath(handle, value);
                break;
            case AATEnum.CMD_GET_CURRENT_PLAY_PATH:
                handleCurrentPlayPath(handle, value);
                break;
            case AATEnum.CMD_GET_CUSTOMIZED_NAME:
                handleCustomizedName(handle, value);
                break;
            case AATEnum.CMD_GET_LABEL:
                mPlayDAB.setLabel(value);
                break;
            case AATEnum.CMD_GET_SHORT_LABEL:
                mPlayDAB.setShortLabel(value);
                break;
            case AATEnum.CMD_GET_DYNAMIC_LABEL:
                mPlayDAB.setDynamicLabel(value);
                break;
            case AATEnum.CMD_GET_PROGRAM_SERVICE_NAME:
                mPlayFM.setProgramServiceName(value);
                break;
            case AATEnum.CMD_GET_RADIO_TEXT:
                mPlayFM.setRadioText(value);
                break;
            }
        }

        /**
         * Picks the play handler for the source the host reports as playing and makes it current.
         * Example: a handle whose source has CAP_ID_SRC_FM_RADIO gives mPlayFM, which first gets
         * the source and then becomes the handler getPlay returns. An unknown handle, or a
         * capability outside the switch, leaves the current handler unchanged.
         */
        private void handleGetPlaySourceReply(short handle) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                Log.i("AAM", "PlaySource: " + source.getCustomName());
                AAMPlay play = null;
                switch (source.getCapabilityId()) {
                case AATEnum.CAP_ID_SRC_IRADIO:
                case AATEnum.CAP_ID_SRC_UPNP:
                case AATEnum.CAP_ID_SRC_USB:
                case AATEnum.CAP_ID_SRC_IPOD:
                case AATEnum.CAP_ID_SRC_PLAYLIST:
                case AATEnum.CAP_ID_SRC_AIRABLE:
                    play = getSeDMPPlaySource();
                    break;
                case AATEnum.CAP_ID_SRC_AUX_INPUT:
                    play = mPlayAuxInput;
                    break;
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    play = mPlayDAB;
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    play = mPlayFM;
                    break;
                case AATEnum.CAP_ID_SRC_CD_PLAYER:
                    play = mPlayCD;
                    break;
                case AATEnum.CAP_ID_SRC_BLUETOOTH:
                    play = mPlayBluetooth;
                    break;
                case AATEnum.CAP_ID_SRC_EDS:
                    play = mPlayEDS;
                    break;
                }
                if (play != null) {
                    play.setCurrentSource(source);
                    setCurrentPlay(play);
                }
            }
        }

        /**
         * Network sources share one handler choice: with the media controller enabled and the host
         * not in state 6, mPlayDMR is used; otherwise mPlaySeDMP is used. handlePrevStateSeDMPPlay
         * makes a matching switch when the host leaves state 6.
         */
        private AAMPlay getSeDMPPlaySource() {
            if (isMediaControllerEnabled() && mCurrentState != 6) {
                return mPlayDMR;
            }
            return mPlaySeDMP;
        }

        /**
         * Sets the browse source even when the handle is unknown, in which case the browse gets
         * null. getBrowse may return the background browse at that moment.
         */
        private void handleGetBrowseSourceReply(short handle) {
            AAMSource source = getSources().getSourceForHandle(handle);
            getBrowse().setCurrentSource(source);
            // activate playqueue fav play fix
            AAMSourcePlayqueue sourcePlayqueue = getSources().getPlayqueueSource();
            // Starts the favourite play index helper of the playqueue source whenever a browse
            // source is reported. handlePrevStateSeDmpBrowse stops it again when the host leaves
            // state 7.
            if (sourcePlayqueue != null) {
                sourcePlayqueue.getFavPlayIndexFix().start();
            }
        }

        @Override
        public void replyWithU32(short handle, int cmd, long value) {
            // Unsigned 32 bit replies arrive as long. Play time is narrowed to int, while sample
            // rate and bitrate keep the long. All three go to whichever handler getPlay returns,
            // not to the one matching the handle.
            switch (cmd) {
            case AATEnum.CMD_GET_CURRENT_PLAYTIME:
                getPlay().setCurrentPlayTimeTrack((int) value);
                break;
            case AATEnum.CMD_GET_ROW_COUNT_FILTERED_FOR_HANDLE:
                getBrowse().setRowCountFilteredForHandle(value);
                break;
            case AATEnum.CMD_GET_CURRENT_FREQUENCY:
                handleCurrentFrequency(handle, value);
                break;
            case AATEnum.CMD_GET_CURRENT_SAMPLERATE:
                getPlay().setSamplerate(value);
                break;
            case AATEnum.CMD_GET_CURRENT_BITRATE:
                getPlay().setBitrate(value);
                break;
            }
        }

        /**
         * Only DAB and FM sources have a frequency; a known handle of another capability, or an
         * unknown handle, is ignored. PTY, tune status and signal strength below follow the same
         * pattern.
         */
        private void handleCurrentFrequency(short handle, long value) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                int id = source.getCapabilityId();
                switch (id) {
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    mPlayDAB.setCurrentFrequency(value);
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    mPlayFM.setCurrentFrequency(value);
                    break;
                }
            }
        }

        @Override
        public void replyWithU16(short handle, int cmd, int value) {
            // For these two commands the 16 bit value is the source handle, not a setting. It is
            // cast to short and looked up like any other handle.
            switch (cmd) {
            case AATEnum.CMD_GET_PLAY_SOURCE:
                handleGetPlaySourceReply((short) value);
                break;
            case AATEnum.CMD_GET_BROWSE_SOURCE:
                handleGetBrowseSourceReply((short) value);
                break;
            }
        }

        @Override
        public void replyWithU8(short handle, int cmd, short value) {
            // Boolean replies arrive as 0 or non-zero bytes and are turned into booleans here;
            // state and shadow state values pass through unchanged. Random, repeat, seeking and
            // channel info go to the current play handler, whatever the reply handle.
            switch (cmd) {
            case AATEnum.CMD_GET_CURRENT_STATE:
                setState(value);
                break;
            case AATEnum.CMD_GET_SHADOW_STATE:
                setShadowState(value);
                break;
            case AATEnum.CMD_IS_SEDMP_BUSY:
                setBusy(value != 0);
                break;
            case AATEnum.CMD_IS_SOURCE_HIDDEN:
                handleSourceHidden(handle, value != 0);
                break;
            case AATEnum.CMD_IS_SCANNING:
                handleScanning(handle, value != 0);
                break;
            case AATEnum.CMD_GET_REMOVABLE_MEDIA_STATUS:
                handleRemovableMediaStatus(handle, value);
                break;
            case AATEnum.CMD_GET_PTY:
                handlePTY(handle, value);
                break;
            case AATEnum.CMD_IS_TUNED:
                handleTuned(handle, value);
                break;
            case AATEnum.CMD_GET_TRACK_NUMBER:
                mPlayCD.setCurrentTrackNumber(value);
                break;
            case AATEnum.CMD_GET_TOTAL_TRACK_NUMBER:
                mPlayCD.setTotalTrackNumber(value);
                break;
            case AATEnum.CMD_GET_RANDOM:
                getPlay().handleRandom(value);
                break;
            case AATEnum.CMD_GET_REPEAT:
                getPlay().handleRepeat(value);
                break;
            case AATEnum.CMD_IS_CONTENT_AVAILABLE:
                handleContentAvailable(handle, value != 0);
                break;
            case AATEnum.CMD_GET_AUX_TYPE:
                handleAuxType(handle, value);
                break;
            case AATEnum.CMD_IS_PLAYING:
            case AATEnum.CMD_IS_STOPPED:
            case AATEnum.CMD_IS_PAUSED:
                handlePlayStatus(cmd, value != 0);
                break;
            case AATEnum.CMD_IS_SEEKING:
                getPlay().setSeeking(value != 0);
                break;
            case AATEnum.CMD_GET_CURRENT_CHANNEL_INFO:
                getPlay().handleAudioChannelInfo(value);
                break;
            }
        }

        private void handleAuxType(short handle, short auxType) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourceAuxInput) {
                ((AAMSourceAuxInput) source).setAuxType(auxType);
            }

        }

        private void handleContentAvailable(short handle, boolean available) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                // Stored as a tri-value: available gives 2 and not available gives 1.
                source.setContentAvailable(available ? 2 : 1);
            }
        }

        private void handleScanning(short handle, boolean scanning) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                int id = source.getCapabilityId();
                switch (id) {
                // DAB keeps its scanning flag on the source, found by capability and then cast,
                // while FM keeps it on mPlayFM.
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    ((AAMSourceDAB) source).setScanning(scanning);
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    mPlayFM.setScanning(scanning);
                    break;
                }
            }
        }

        private void handlePTY(short handle, short value) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                int id = source.getCapabilityId();
                switch (id) {
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    mPlayDAB.setPty(value);
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    mPlayFM.setPty(value);
                    break;
                }
            }
        }

        private void handleTuned(short handle, short value) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                int id = source.getCapabilityId();
                switch (id) {
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    mPlayDAB.setTuneStatus(value);
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    mPlayFM.setTuneStatus(value);
                    break;
                }
            }
        }

        private void handleRemovableMediaStatus(short handle, short value) {
            Log.d("AAM", "RemovableMediaStatus " + value);
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.setRemovableMediaStatusValue(value);
            }
        }

        private void handlePlayStatus(int cmd, boolean status) {
            Log.i("AAM", "handlePlayStatus " + cmd);
            Log.i("AAM", "status " + status);

            // Only a true answer changes anything: playing sets play state 2, stopped sets 1 and
            // paused sets 3. A false answer leaves the play state as it was.
            if (status) {
                switch (cmd) {
                case AATEnum.CMD_IS_PLAYING:
                    getPlay().setPlayState(2);
                    break;
                case AATEnum.CMD_IS_STOPPED:
                    getPlay().setPlayState(1);
                    break;
                case AATEnum.CMD_IS_PAUSED:
                    getPlay().setPlayState(3);
                    break;
                }
            }
        }

        private void handleSourceHidden(short handle, boolean status) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source == null) {
                return;
            }
            source.setSourceHiddenValue(status);

        }

        /**
         * A handle with no source may belong to the switchable-sources setting being edited. The
         * name is forwarded there only while that setting is current; otherwise it is dropped.
         * handleDefaultName below works the same way.
         */
        private void handleCustomizedName(short handle, String name) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.setCustomName(name);
            } else {
                // Handle AAM Source Settings_UI/Switchable sources
                if (getSettings().getCurrentSetting() instanceof AAMSettingSwitchableSources) {
                    AAMSettingSwitchableSources switchableSources = (AAMSettingSwitchableSources) getSettings()
                            .getCurrentSetting();
                    switchableSources.handleCustomizedName(handle, name);

                }
            }
        }

        private void handleDefaultName(short handle, String name) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.setDefaultName(name);
            } else {
                // Handle AAM Source Settings_UI/Switchable sources
                if (getSettings().getCurrentSetting() instanceof AAMSettingSwitchableSources) {
                    AAMSettingSwitchableSources switchableSources = (AAMSettingSwitchableSources) getSettings()
                            .getCurrentSetting();
                    switchableSources.handleDefaultName(handle, name);

                }
            }
        }

        private void handleCurrentBrowsePath(short handle, String path) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.notifyCurrentBrowsePath(path);
            }
        }

        private void handleCurrentPlayPath(short handle, String path) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.notifyCurrentPlayPath(path);
            }
        }

        private void handleGetBrowseSourceError(short errorCode) {
            switch (errorCode) {
            // Only error 6 is handled: it marks the browse data invalid with value 3. Other codes
            // are ignored.
            case 6:
                getBrowse().setBrowseDataValid(3);
                break;
            }
        }

        @Override
        public void settingsReply(short handle, int cmd, byte[] data) {
            // Settings replies are passed on as raw bytes with their handle and command id;
            // AAMSettings decodes them.
            getSettings().settingsData(handle, cmd, data);
        }

        @Override
        public void tunnelAndDescriptionVersionInfo(short tunnelMajor, short tunnelMinor,
                short descriptionFormat) {
            Log.d("AAM", "tunnelAndDescriptionVersion");
            Log.d("AAM", "Major: " + tunnelMajor);
            Log.d("AAM", "Minor: " + tunnelMinor);
            Log.d("AAM", "DescriptorFormat: " + descriptionFormat);

            AAMInfoSingleDeviceExtended device = getDeviceConnection()
                    .getConnectedDevice();
            if (device != null) {
                device.setVersionTunnelMajor(tunnelMajor);
                device.setVersionTunnelMinor(tunnelMinor);
                device.setVersionTunnelDescriptorFormat(descriptionFormat);
            }

            // Only the handshake's own version request advances mInitState. A version reply at any
            // other time just refreshes the stored version numbers.
            if (mInitState == 1) {
                mInitState = 2;

                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_HOST_DESCRIPTION_INDICATOR);
            }
        }

        @Override
        public void hostDescriptionInfo(AATDescriptor[] descriptor) {
            // Descriptors are stored once per connected device: when the device already has a
            // list, later replies are ignored.
            if (getDeviceConnection().getConnectedDevice() != null && getDeviceConnection().getConnectedDevice().getDescriptors() == null) {
                List<AAMDescriptor> descriptors = new ArrayList<>();
                for (AATDescriptor tdescriptor : descriptor) {
                    Log.d("AAM", "CapId: 0x" + Integer.toHexString(tdescriptor.getCapabilityId()) + " Handle: 0x"
                            + Integer.toHexString(tdescriptor.getHandle()));
                    descriptors.add(new AAMDescriptor(tdescriptor.getCapabilityId(), tdescriptor.getHandle()));
                }

                getDeviceConnection().getConnectedDevice().setDescriptors(descriptors);
            }

        }

        @Override
        public void hostDescriptionIndicatorInfo(String hostMac,
                int hostDescriptionId) {
            // Either check may disconnect. Returning here stops the handshake from going on with a
            // device other than the one selected.
            if (handleDescriptionIndicatorMac(hostMac)) return;
            if (handleDescriptionIndicatorId(hostDescriptionId)) return;
            
            // While mInitState is 2, these are sent in this order: host description, source list,
            // current state, then a master request. The three queries are in the without-master
            // set, so they go out at once.
            if (mInitState == 2) {
                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_HOST_DESCRIPTION);
                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_SOURCE_LIST);
                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_CURRENT_STATE);
                mInitState = 3;
                getDeviceConnection().requestMaster();
            }
        }

        private boolean handleDescriptionIndicatorMac(
                String hostMac) {
            AAMInfoSingleDeviceExtended connectedDevice = getDeviceConnection().getConnectedDevice();
            // A device with a known MAC must answer with that MAC. Otherwise the connecting device
            // is flagged with setUnexpectedIp(true) and the link is dropped. A device without a
            // stored MAC adopts the reported one.
            if (connectedDevice.getMac() != null) {
                if (!connectedDevice.getMac().equals(hostMac)) {
                    // not the device we want to connect with
                    Log.e("AAM", "Unexpected MAC: " + hostMac);                           
                    Log.e("AAM", "Waiting for MAC " + connectedDevice.getMac());                                                   
                    getDeviceConnection().getConnectingDevice().setUnexpectedIp(true);
                    getDeviceConnection().disconnect();
                    return true;
                }
            } else {
                connectedDevice.setMac(hostMac);
            }
            return false;
        }

        private boolean handleDescriptionIndicatorId(int hostDescriptionId) {
            AAMInfoSingleDeviceExtended connectedDevice = getDeviceConnection().getConnectedDevice();
            // A stored descriptor id of 0 accepts any id and stores it; a non-zero stored id must
            // match exactly, or the connection is closed. Example: stored 0 and reported 12 stores
            // 12; stored 12 and reported 13 disconnects.
            if (connectedDevice.getDescriptorId() == 0 || hostDescriptionId == connectedDevice.getDescriptorId()) {
                connectedDevice.setDescriptorId(hostDescriptionId);
                return false;
            }
            getDeviceConnection().disconnect();
            return true;
        }

        @Override
        public void isConnected(short handle, boolean connected,
                AATInfoBTDevice device) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourceBluetooth) {
                AAMSourceBluetooth src = (AAMSourceBluetooth) source;
                src.setIsConnected(connected);
                // A null device clears the stored device info instead of wrapping it.
                src.setConnectedDeviceInfo(device != null ? new AAMInfoBTDevice(device) : null);
                src.notifyConnectionStateChanged();
            }
        }

        @Override
        public void pairingRequest(short handle, int requestType,
                AATInfoBTDevice device, String passkey) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourceBluetooth) {
                ((AAMSourceBluetooth) source).notifyPairingRequest(requestType,
                        new AAMInfoBTDevice(device), passkey);
            }
        }

        @Override
        public void resumeSourceInfo(short handle, boolean playResume) {
            Log.d("AAM", "resumeSourceInfo SourceHandle: " + handle);
            // Resume data is marked valid only for a known source; an unknown handle leaves
            // earlier resume data as it is.
            AAMSource cachedSource = getSources().getSourceForHandle(handle);
            if (cachedSource != null) {
                AAMDataResume resume = getDataResume();
                resume.setCurrentSource(cachedSource);
                resume.setPlayResume(playResume);
                resume.setResumeDataValid(true);
            }
        }

        @Override
        public void messageInfo(int messageID, String headline, int dismissOption, String text) {
            // Only take the message if no valid one is present
            if (!mMessage.isMessageValid()) {
                // The numeric tunnel id is stored as a string, so tunnel and NetAPI messages share
                // one id field. The single text becomes a one-row array.
                mMessage.setMessageId(Integer.toString(messageID));
                mMessage.setHeadline(headline);
                mMessage.setDismissOption(dismissOption);

                AAMInfoSingleRow row = new AAMInfoSingleRow();
                row.setText(text);
                List<AAMInfoSingleRow> rowArray = new ArrayList<AAMInfoSingleRow>();
                rowArray.add(row);
                mMessage.setMessageRowArray(rowArray);
                mMessage.setMessageValid(true);
                
                // Send Notification
                mMessage.notifyMessageChanged();
            }
        }

        @Override
        public void sourceListInfo(short hostState, short masterPreset, short preset,
                AATInfoSingleSource[] sources) {
            // The source list is taken once per connection. connected() and disconnected() clear
            // the array, so the next connection's list is accepted.
            if (getSources().getSourceArray().size() != 0) {
                return;
            }

            getSources().setSourceArray(sources);
            // hostState is handed on as a handle, so the play handler is chosen exactly as for a
            // CMD_GET_PLAY_SOURCE reply.
            handleGetPlaySourceReply(hostState);
        }

        @Override
        public void supportedExtensionsInfo(short srcHandle,
                Set<Short> extHandles) {
            AAMSource source = getSources().getSourceForHandle(srcHandle);
            if (source != null) {
                // Extensions are stored only the first time. This matches loadSupportedExtentions,
                // which asks only for sources without them.
                if (source.getSupportedExtensions() == null) {
                    source.setSupportedExtensions(extHandles);
                }
            } else {
                Log.e("AAM", "supportedExtensionsInfo unknown handle " + srcHandle);
            }
        }

        @Override
        public void signalStrengthInfo(short handle, int signalStrength) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                int id = source.getCapabilityId();
                switch (id) {
                case AATEnum.CAP_ID_SRC_DAB_RADIO:
                    mPlayDAB.setSignalStrength(signalStrength);
                    break;
                case AATEnum.CAP_ID_SRC_FM_RADIO:
                    mPlayFM.setSignalStrength(signalStrength);
                    break;
                }
            }
        }

        @Override
        public void activeListInfo(short handle, int listId,
                long listCount, long selectionHint, int browseDepth, String path) {
            // Builds the list header for the browse; the path string becomes the title.
            AAMActiveListInfo activeListInfo = new AAMActiveListInfo();
            activeListInfo.setListId(listId);
            activeListInfo.setTotalCount(listCount);
            activeListInfo.setSelectionHint(selectionHint);
            activeListInfo.setBrowseDepth(browseDepth);
            activeListInfo.setTitle(path);
            getBrowse().setActiveListInfo(activeListInfo);
        }

        @Override
        public void replyWithRows(short handle, int listId,
                AATInfoSingleRow[] rows) {
            Log.d("AAM", "replyWithRows Count: " + rows.length);
            Log.d("AAM", "replyWithRows Row Number: " + rows[0].getRowNumber());
               
            List<AAMInfoSingleRow> rowData = new ArrayList<AAMInfoSingleRow>();
            for (AATInfoSingleRow tempRow : rows) {
                rowData.add(new AAMInfoSingleRow(tempRow));
            }

            // Rows are converted first and then dropped unless they belong to the current browse
            // source. This keeps rows for another source out of the list.
            AAMSource source = getBrowse().getCurrentSource();
            
            // Only process the rows of the current browse source
            if (source != null && handle == source.getHandle())  {
                getBrowse().addRowData(rowData);
            }
        }

        @Override
        public void searchListInfo(short handle, long listId,
                long listCount) {
            // List id and count arrive as long and are narrowed to int for the browse.
            getBrowse().searchReply((int) listId, (int) listCount);
        }

        @Override
        public void replyWithRequestIdAndIp(short handle, int cmd, short requestId, byte[] ip) {
            // The master-role replies carry a request id and an IP byte array; each goes to the
            // matching method of the device connection.
            switch (cmd) {
            case AATEnum.CMD_ASSIGN_MASTER:
                getDeviceConnection().assignedMaster(requestId, ip);
                break;
            case AATEnum.CMD_REQUEST_RESIGN_MASTER:
                getDeviceConnection().requestedResignMaster(requestId, ip);
                break;
            case AATEnum.CMD_RESIGN_MASTER:
                getDeviceConnection().resignedMaster(requestId, ip);
                break;
            }
        }

        @Override
        public void errorInfo(int errCmd, short handle, short errorNumber,
                String errorText) {
            Log.e("AAM", "Tunnel error");
            Log.e("AAM", "Command: " + errCmd);
            Log.e("AAM", "Handle: " + handle);
            Log.e("AAM", "ErrorCode: " + errorNumber);
            Log.e("AAM", "Description: " + errorText);
            // Errors are routed by the failing command. Any command not listed falls to
            // handleSettingsError, which lets AAMSettings claim it first.
            switch (errCmd) {
            case AATEnum.CMD_GET_TUNNEL_AND_DESCRIPTION_VERSION:
                handleTunnelAndDescriptionVersionError();
                break;
            case AATEnum.CMD_REQUEST_MASTER:
                handleRequestMasterError(errorNumber);
                break;
            case AATEnum.CMD_PLAY_LIST_ITEM:
            case AATEnum.CMD_GET_PLAYQUEUE_INFO:
            case AATEnum.CMD_SET_PLAYQUEUE_INFO:
                handlePlayqueueError(handle, errCmd);
                break;
            case AATEnum.CMD_GET_CURRENT_BROWSE_PATH:
                handleCurrentBrowsePathError(handle, errorNumber);
                break;
            case AATEnum.CMD_GET_CURRENT_PLAY_PATH:
                handleCurrentPlayPathError(handle, errorNumber);
                break;
            case AATEnum.CMD_GET_CURRENT_SAMPLERATE:
                handleGetCurrentSamplerateError(errorNumber);
                break;
            case AATEnum.CMD_GET_META_INFO:
                getPlay().setMetadata(new AAMMetadataInfo());
                break;
            case AATEnum.CMD_GET_CURRENT_PLAYTIME:
                getPlay().setCurrentPlayTimeSupported(false);
                break;
            case AATEnum.CMD_GET_TOTAL_TRACK_NUMBER:
                handleTotalTrackNumberError(errorNumber);
                break;
            case AATEnum.CMD_REQUEST_NEW_STATE:
                handleRequestNewStateError(errorNumber);
                break;
            case AATEnum.CMD_GET_PLAY_SOURCE:
                handleGetPlaySourceError(errorNumber);
                break;
            case AATEnum.CMD_GET_BROWSE_SOURCE:
                handleGetBrowseSourceError(errorNumber);
                break;
            default:
                handleSettingsError(handle, errCmd, errorNumber);
                break;
            }
        }

        private void handlePlayqueueError(short handle, int errCmd) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourcePlayqueue) {
                ((AAMSourcePlayqueue) source).replyPlayqueueTunnelCommandError(errCmd);
            }
        }

        private void handleCurrentBrowsePathError(short handle, short errorCode) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.notifyCurrentBrowsePath(null);
            }
        }

        private void handleCurrentPlayPathError(short handle, short errorCode) {
            AAMSource source = getSources().getSourceForHandle(handle);
            if (source != null) {
                source.notifyCurrentPlayPath(null);
            }
        }

        private void handleGetCurrentSamplerateError(short errorCode) {
            // Error 94 on the sample rate query marks the sample rate as unlocked; no error is
            // raised.
            if (errorCode == 94) {
                getPlay().setSamplerateUnlocked(true);
            }
            
        }

        private void handleTotalTrackNumberError(short errorCode) {
            // Error 22 on the track count query sets the CD handler's no-CD flag and tells
            // listeners.
            if (errorCode == 22) {
                mPlayCD.setNoCD(true);
                mPlayCD.notifyDataPlayChanged();
            }
            
        }

        private void handleGetPlaySourceError(short errorCode) {
            // Error 5 clears the play source, and error 104 switches to a party mode source on the
            // SeDMP handler. Other codes are ignored.
            switch (errorCode) {
            case 5:
                getPlay().setCurrentSource(null);
                break;
            case 104:
                setPartymodePlaySource();
                break;
            }
        }

        private void handleRequestNewStateError(short errorCode) {
            // Only error 4 is handled, and what is reset depends on the requested state: 3 or 6
            // clears the play source, while 4 or 7 marks browse data invalid with 3.
            if (errorCode == 4) {
                switch (mRequestingState) {
                case 3:
                case 6:
                    getPlay().setCurrentSource(null);
                    break;
                case 4:
                case 7:
                    getBrowse().setBrowseDataValid(3);
                    break;
                }
            }
        }

        private void handleRequestMasterError(short errorCode) {
            // Only error -4 during a master request counts. If the handshake is waiting for master
            // (mInitState 3) and the host is not in state 12, the request is retried. Otherwise
            // the connection state drops to 2 and two error notifications go out.
            if (mDeviceConnection.getConnectionState() == AAMEnum.CONNECTION_STATE_REQUESTING_MASTER
                    && errorCode == -4) {
                if (mInitState == 3 && mCurrentState != 12) {
                    // Retry once while the connection is being initialized
                    mDeviceConnection.retryRequestMaster();
                } else {
                    mDeviceConnection.setConnectionState(2);
                    getNotification().sendError(6, errorCode);
                    getNotification().sendError(3, 5);
                }
            }
        }

        private void handleTunnelAndDescriptionVersionError() {
            getDeviceConnection().disconnect();
        }

        /**
         * Settings get the first chance. An error they do not claim is sent as a notification of
         * type 6 with the error number.
         */
        private void handleSettingsError(short handle, int errCmd, short errorNumber) {
            if (!getSettings().settingsError(handle, errCmd, errorNumber)) {
                getNotification().sendError(6, errorNumber);
            }
        }

        @Override
        public BeforeCommandSendResponse beforeCommandSend(int cmd) {
            // While the app is master or in the master grace period, every command is allowed.
            // Otherwise the tunnel sets decide. Example: CMD_GET_VOLUME is allowed; CMD_PLAY calls
            // requestMaster and is pended; CMD_GET_PLAY_SOURCE, which is in neither set, is
            // ignored.
            BeforeCommandSendResponse result = BeforeCommandSendResponse.ALLOWED;
            int state = getDeviceConnection().getConnectionState();
            if (state != AAMEnum.CONNECTION_STATE_CONNECTED_MASTER && state != AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_GRACE_PERIOD) {
                if (!mTunnelWithoutMasterCommandList.contains(cmd)) {
                    if (mTunnelRequestMasterCommandList.contains(cmd)) {
                        getDeviceConnection().requestMaster();
                        result = BeforeCommandSendResponse.PENDED;
                    } else {
                        result = BeforeCommandSendResponse.IGNORED;
                    }
                }
            }
            return result;
        }

        @Override
        public void automemoryStatusInfo(short srcHandle, boolean automemoryMode,
                short freePresets) {
            AAMSource source = getSources().getSourceForHandle(srcHandle);
            if (source != null) {
                source.setAutomemoryStatus(automemoryMode, freePresets);
            }
        }

        @Override
        public void addCompleteListReply(short handle, long listId,
                boolean keepPartyMode, boolean keepPartySession, boolean partyModeOn) {
            AAMSource source = getBrowse().getCurrentSource();
            // The reply counts only for the source currently being browsed.
            if (source != null && handle == source.getHandle()) {
                getBrowse().addCompleteListInfo((int) listId, keepPartyMode,
                        keepPartySession, partyModeOn);
            }
        }

        @Override
        public void handlesSupportedForAdding(short srcHandle, short hCapId,
                short[] supportingHandles) {
            Log.d("AAM", "handlesSupportedForAdding");
            Log.d("AAM", "Handle: " + srcHandle);
            Log.d("AAM", "CapId: " + hCapId);
            for (short h : supportingHandles) {
                Log.d("AAM", "" + h);
            }
            AAMSource source = getSources().getSourceForHandle(srcHandle);
            if (source != null) {
                // Each extension capability stores its own set of handles that can receive
                // content. An unexpected capability id is only logged.
                switch (hCapId) {
                case AATEnum.CAP_ID_EXT_BROWSE_ADD:
                    source.setBrowseAddSupportedForHandles(supportingHandles);
                    break;
                case AATEnum.CAP_ID_EXT_PLAY_ADD:
                    source.setPlayAddSupportedForHandles(supportingHandles);
                    break;
                case AATEnum.CAP_ID_EXT_BROWSE_ADD_AT_POSITION:
                    source.setBrowseAddAtPositionSupportedForHandles(supportingHandles);
                    break;
                case AATEnum.CAP_ID_EXT_BROWSE_ADD_ALL:
                    source.setBrowseAddAllSupportedForHandles(supportingHandles);
                    break;
                case AATEnum.CAP_ID_EXT_BROWSE_ADD_ALL_AT_POSITION:
                    source.setBrowseAddAllAtPositionSupportedForHandles(supportingHandles);
                    break;
                case AATEnum.CAP_ID_EXT_PLAY_ADD_AT_POSITION:
                    source.setPlayAddAtPositionSupportedForHandles(supportingHandles);
                    break;
                default:
                    Log.e("AAM", "unexpected CAP_ID " + hCapId);
                }
            }
        }

        @Override
        public void handlesSupportedForFiltering(short srcHandle,
                short[] supportingHandles) {
            Log.d("AAM", "handlesSupportedForFiltering");
            Log.d("AAM", "Handle: " + srcHandle);
            for (short h : supportingHandles) {
                Log.d("AAM", "" + h);
            }
            AAMSource source = getSources().getSourceForHandle(srcHandle);
            if (source != null) {
                source.setFilteringSupportedForHandles(supportingHandles);
            }
        }

        @Override
        public void dataToHost(byte[] data) {
            // Tunnel frames travel inside the NetAPI link; tunnelFromHost passes incoming frames
            // the other way.
            getNetAPIMain().sendTunnelToHost(data);
        }

        @Override
        public void totalPlaytimeInfo(short srcHandle, short scope,
                short trackId, long playTime) {
            Log.d("AAM", "totalPlaytimeInfo");
            Log.d("AAM", "Scope: " + scope);
            Log.d("AAM", "Track: " + trackId);
            Log.d("AAM", "Playtime: " + playTime);
            // Scope 1 is stored as the whole-disc play time and scope 2 as the current track's;
            // other scopes are ignored. CDInfoInfo below uses the same scopes for disc and track
            // names.
            switch (scope) {
            case 1:
                mPlayCD.setTotalPlayTimeAll((int) playTime);
                break;
            case 2:
                mPlayCD.setTotalPlayTimeCurrentTrack((int) playTime);
                break;
            }
        }

        @Override
        public void CDInfoInfo(short srcHandle, short scope, short trackNbr,
                long playTime, String trackName, String trackArtist) {
            Log.d("AAM", "CDInfoInfo");
            Log.d("AAM", "Scope: " + scope);
            Log.d("AAM", "Track: " + trackNbr);
            Log.d("AAM", "Playtime: " + playTime);
            Log.d("AAM", "Title: " + trackName);
            Log.d("AAM", "Artist: " + trackArtist);
            
            switch (scope) {
            case 1:
                mPlayCD.setCDTitle(trackName);
                mPlayCD.setCDArtist(trackArtist);
                mPlayCD.notifyDataPlayChanged();
                break;
            case 2:
                mPlayCD.setCurrentTrackTitle(trackName);
                mPlayCD.setCurrentTrackArtist(trackArtist);
                mPlayCD.notifyDataPlayChanged();
                break;
            }
        }

        @Override
        public void metaInfoInfo(short handle, AATInfoMetadata metaInfo) {
            // Metadata counts only for the source of the current play handler; a reply for another
            // handle is dropped.
            AAMSource currentSource = mCurrentPlay.getCurrentSource();
            if (currentSource != null && currentSource.getHandle() == handle) {
                mCurrentPlay.setMetadata(new AAMMetadataInfo(metaInfo));
            }
        }
				
        @Override
        public void playqueueInfo(AATInfoPlayqueue info) {
            AAMSourcePlayqueue playqueue = getSources().getPlayqueueSource();
            if (playqueue != null) {
                playqueue.replyGetPlayqueueInfoCommand(info);
            }
        }

    }

    /**
     * Receives NetAPI events and passes each to the matching helper. These include connect and
     * disconnect, tunnel frames, browse rows, play information, errors, messages, forms, and the
     * favourites and party mode lists.
     */
    class NetAPIHandler implements AANMainListener {
        @Override
        public void activeListInfo(AANActiveListInfo info) {
            // NetAPI list headers are used only in state 7. Background browsing is turned off
            // first, so getBrowse returns the foreground browse, which then receives the header.
            if (mCurrentState == 7) {
                activateBrowseBackground(2);
                getBrowse().setActiveListInfo(new AAMActiveListInfo(info));
            }
            
        }

        @Override
        public void rowsInfo(List<AANInfoSingleRow> rows) {

            List<AAMInfoSingleRow> rowData = new ArrayList<AAMInfoSingleRow>();
            for (AANInfoSingleRow tempRow : rows) {
                rowData.add(new AAMInfoSingleRow(tempRow));
            }
            // Unlike tunnel rows, NetAPI rows are not checked against a handle; they go to
            // whichever browse getBrowse returns.
            getBrowse().addRowData(rowData);
        }

        @Override
        public void searchInfo(int listId, int listCount) {
            getBrowse().searchReply(listId, listCount);            
        }

        @Override
        public void playInfo(AANPlayInfo playInfo) {
            Log.d("AAM", "playInfo");
            Log.d("AAM", "repeat " + playInfo.getRepeat());
            Log.d("AAM", "ContentBrowser " + playInfo.getContentBrowser());
            mPlaySeDMP.updatePlayInfo(playInfo);
        }

        @Override
        public void playStateInfo(int state, boolean resumed) {
            // A resumed state is taken as is. A non-resumed one clears the state to 0 only when it
            // equals the current one. Example: with current state 2, (2, false) gives 0, while (3,
            // false) leaves 2.
            if (resumed) {
                getPlay().setPlayState(state);
            // Otherwise reset the play state only if it is the given one
            } else if (getPlay().getPlayState() == state) {
                getPlay().setPlayState(0);
            }
            // Stopped state 1 is also reported, with the resumed flag, to the playqueue's
            // favourite play index helper.
            if ((state == 1) && (getSources().getPlayqueueSource() != null)) {
                getSources().getPlayqueueSource().getFavPlayIndexFix().playStateIsStopped(resumed);
            }
        }

        @Override
        public void playtimeInfo(int playTime) {
            mPlaySeDMP.setCurrentPlayTimeTrack(playTime);
        }

        /**
         * Repeat, mute, volume and random reports from NetAPI are ignored in this class.
         */
        @Override
        public void repeatInfo(int repeat) {
        }

        @Override
        public void muteInfo(boolean mute) {
        }

        @Override
        public void volumeInfo(int volume) {
        }

        @Override
        public void randomInfo(int random) {
        }

        @Override
        public void networkConnectionStatusInfo(
                AANNetworkConnectionStatus networkConnectionStatus) {
            // The NetAPI status is wrapped in the app's own type before the device connection
            // stores it.
            mDeviceConnection.setConnectionStatus(new AAMNetworkConnectionStatus(networkConnectionStatus));         
        }

        @Override
        public void connected() {
            // Clear sources at initial connection
            getSources().getSourceArray().clear();
            // Change state
            getDeviceConnection().setConnectionState(2);
            
            // The host IP string is turned into bytes, so the tunnel knows both endpoints before
            // its first command.
            byte[] ip = AAMDeviceConnection.stringToIp(mDeviceConnection.getConnectedDevice().getIp());
            getTunnelMain().connected(mDeviceConnection.getAppIp(), ip);
            // Send tunnel and description version
            mInitState = 1;
            // First step of the handshake; the reply arrives in
            // TunnelHandler.tunnelAndDescriptionVersionInfo.
            getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_TUNNEL_AND_DESCRIPTION_VERSION);
            
            //inform each registered plugin the streamer got connected
            for (AAMPlugin plugin : mPluginMap.values()) {
                // Plugins hear of the connection only after the first handshake command has been
                // sent.
                plugin.setStreamerConnected(true);
            }
        }

        @Override
        public void disconnected() {
            // Teardown order: state 0 first, so no state handlers run, then the tunnel and
            // connection state, then the sources, so the next source list is accepted. Busy, party
            // mode, the media server, the HTTP server and the media controller follow.
            Log.d("AAM", "disconnected");
            setState((short) 0);
            mTunnelMain.disconnected();
            mDeviceConnection.setConnectionState(0);
            getSources().getSourceArray().clear();
            setBusy(false);
            mPartymode.reset();
            // Unlike handleStandbyState, this stops the servers whatever the playMyFiles
            // preference says.
            stopMediaServer();
            stopHttpServer();
            stopMediaController();
            //inform each plugin about the connection loss
            for (AAMPlugin plugin : mPluginMap.values()) {
                plugin.setStreamerConnected(false);
            }
        }

        @Override
        public void tunnelFromHost(byte[] frame) {
            mTunnelMain.dataFromHost(frame);
        }

        @Override
        public void errorInfo(int errorId, String error,
                int errorNumber, String errorText) {
            Log.e("AAM", "NetAPI error");
            Log.e("AAM", "CommandId: " + errorId);
            Log.e("AAM", "CommandString: " + error);
            Log.e("AAM", "ErrorCode: " + errorNumber);
            Log.e("AAM", "Description: " + errorText);
            // Command 70043 with error 1 closes the connection. Command 70049 also fails the
            // pending add-complete-list before the switch below reports it to the playqueue.
            if (errorId == 70043 && errorNumber == 1) {
                getDeviceConnection().disconnect();
            } else if (errorId == 70049) {
                getBrowse().addCompleteListError(errorNumber);
            }

            // Ids 70049 to 70053 go to the playqueue source instead of a general error
            // notification. Every other id sends a notification of type 1 with the number and the
            // id.
            switch (errorId) {
            case 70049:
            case 70050:
            case 70051:
            case 70052:
            case 70053:
                handlePlayqueueErrorInfo(errorId);
                break;
            default:
                getNotification().sendError(1, errorNumber, errorId);
            }
        }

        @Override
        public void successInfo(int commandId, String commandString) {
            // Success of 70043 is passed to the tunnel as tunnelToHostReplied, and 70050 to 70053
            // complete playqueue requests. 70049 completes through addListItemToFavouritesReply
            // instead.
            switch (commandId) {
            case 70043:
                getTunnelMain().tunnelToHostReplied();
                break;
            case 70050:
            case 70051:
            case 70052:
            case 70053:
                handlePlayqueueSuccessInfo(commandId);
            }
            
        }

        @Override
         public void messageInfo(String messageID, String headline,
                 List<AANInfoSingleRow> rowArray) {
            // Only take the message if no valid one is present
            if (!mMessage.isMessageValid()) {
                mMessage.setMessageId(messageID);
                mMessage.setHeadline(headline);
                // NetAPI messages carry no dismiss option, so 0xFF is stored in its place.
                mMessage.setDismissOption(0xFF);
                List<AAMInfoSingleRow> rowData = new ArrayList<AAMInfoSingleRow>();
                for (AANInfoSingleRow tempRow : rowArray) {
                    rowData.add(new AAMInfoSingleRow(tempRow));
                }
                mMessage.setMessageRowArray(rowData);
                mMessage.setMessageValid(true);
                
                // Send Notification
                mMessage.notifyMessageChanged();
            }
        }

        @Override
        public void viewStateInfo(int oldViewState, int newViewState) {
            // Only leaving view state 5 matters: the form is reloaded if the host is in state 13.
            switch (oldViewState) {
            case 5:
                handleViewStateForm();
                break;
            }
        }

        private void handleViewStateForm() {
            if (mCurrentState == 13) {
                mForm.refreshFormData();
            }
        }        

        @Override
        public BeforeCommandSendResponse beforeCommandSend(int cmd) {
            // Same decision as the tunnel version, using the NetAPI command sets keyed by numeric
            // command id.
            BeforeCommandSendResponse result = BeforeCommandSendResponse.ALLOWED;
            int state = getDeviceConnection().getConnectionState();
            if (state != AAMEnum.CONNECTION_STATE_CONNECTED_MASTER && state != AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_GRACE_PERIOD) {
                if (!mNetAPIWithoutMasterCommandList.contains(cmd)) {
                    if (mNetAPIRequestMasterCommandList.contains(cmd)) {
                        getDeviceConnection().requestMaster();
                        result = BeforeCommandSendResponse.PENDED;
                    } else {
                        result = BeforeCommandSendResponse.IGNORED;
                    }
                }
            }
            return result;
        }

        @Override
        public void favouritesStatusInfo(int itemCount, int maxItems,
                int freeFavouriteNumber) {
            Log.d("AAM", "favouritesStatusInfo");
            Log.d("AAM", "ItemCount=" + itemCount);
            Log.d("AAM", "MaxItems=" + maxItems);
            Log.d("AAM", "FavNumber=" + freeFavouriteNumber);
            
            AAMSourcePlayqueue sourcePlayqueue = getSources().getPlayqueueSource();
            
            if (sourcePlayqueue != null) {
                sourcePlayqueue.setFavouritesStatusInfo(
                        itemCount, maxItems, freeFavouriteNumber);
                //only browse if rowCount differs
                if (mPlayqueueBrowse != null && mPlayqueueBrowse.getBrowseRowCount() != itemCount) {
                    // A changed favourites count starts a new list on the playqueue browse with
                    // the next id. Example: list id 4 holding 10 rows and a report of 12 items
                    // give list id 5 with a total of 12.
                    int listId = mPlayqueueBrowse.getListId() + 1;
                    AAMActiveListInfo activeListInfo = new AAMActiveListInfo();
                    activeListInfo.setTitle(sourcePlayqueue.getCustomName());
                    activeListInfo.setListId(listId);
                    activeListInfo.setTotalCount(itemCount);
                    mPlayqueueBrowse.setActiveListInfo(activeListInfo);
                }                
            }
        }

        @Override
        public void asyncFavRowsInfo(List<AANInfoSingleRow> rows) {
            Log.d("AAM", "asyncFavRowsInfo count=" + rows.size());
            List<AAMInfoSingleRow> converted = new ArrayList<>();
            for (AANInfoSingleRow row : rows) {
                converted.add(new AAMInfoSingleRow(row));
            }
            
            // The same converted rows may go to both the background browse and the playqueue
            // browse; the playqueue source gets the unconverted rows.
            if (mBrowseBackgroundState == 1) {
                Log.d("AAM", "BROWSE_BACKGROUND_ON");
                mBrowseBackground.addRowData(converted);
            }
            
            if (mPlayqueueBrowse != null) {
                mPlayqueueBrowse.addRowData(converted);
            }
            
            AAMSourcePlayqueue source = getSources().getPlayqueueSource();
            if (source != null) {
                source.replyAsyncFavRowsInfo(rows);
            }
        }

        @Override
        public void addListItemToFavouritesReply(int listId,
                boolean keepPartyMode, boolean keepPartySession,
                boolean partyModeOn) {
            // Completes playqueue request 70049, then hands the list result to the foreground
            // browse directly, bypassing getBrowse.
            handlePlayqueueSuccessInfo(70049);
            mBrowse.addCompleteListInfo(listId, keepPartyMode, keepPartySession, partyModeOn);
            
        }

        private void handlePlayqueueSuccessInfo(int cmdId) {
            AAMSourcePlayqueue source = getSources().getPlayqueueSource();
            if (source != null) {
                source.replyPlayqueueNetAPICommand(cmdId);
            }
        }

        private void handlePlayqueueErrorInfo(int errorId) {
            AAMSourcePlayqueue source = getSources().getPlayqueueSource();
            if (source != null) {
                source.replyPlayqueueNetAPICommandError(errorId);
            }
        }

        @Override
        public void debugInfo(String module, int level, String text) {
        }

        @Override
        public void debugModuleListInfo(List<AANDebugModuleInfo> modules) {
        }

        @Override
        public void APIVersionInfo(String version, String requiredVersion) {
        }

        @Override
        public void bridgeCoAppVersionsInfo(String bslVersion,
                String appVersion, String cneVersion) {
        }

        @Override
        public void pingReply(String testText) {
        }

        @Override
        public void MACAddressInfo(String MAC) {
            Log.d("AAMMain", "MAC " + MAC);
        }

        @Override
        public void upnpMediaRendererListInfo(int listId,
                List<AANUPnPMediaRenderer> mediaRendererList) {
            Log.d("AAM", "upnpMediaRendererListInfo count=" + mediaRendererList.size());
            List<AAMUPnPMediaRenderer> converted = new ArrayList<>();
            for (AANUPnPMediaRenderer renderer : mediaRendererList) {
                converted.add(new AAMUPnPMediaRenderer(renderer));
            }

            // Party mode gets the renderers together with the list id; a later change event only
            // tells party mode that the list changed.
            getPartymode().setMediaRendererList(listId, converted);
        }

        @Override
        public void upnpMediaRendererListChanged(boolean changed) {
            getPartymode().mediaRendererListChanged();
        }

        @Override
        public void validTransportControlsInfo(
                AANValidTransportControls transportControls) {
        }

        @Override
        public void formInfo(String formId, int formService, String formTitle,
                String formDescription,
                List<AANFormButtonInfo> formButtonArray,
                List<AANFormItemInfo> formItemArray) {
            // Fills the whole form before setFormValid(true) and the change notification, so the
            // notification follows a complete update.
            AAMForm form = getForm();
            form.setId(formId);
            form.setService(formService);
            form.setTitle(formTitle);
            form.setDescription(formDescription);
            
            List<AAMFormButtonInfo> rowData = new ArrayList<>();
            for (AANFormButtonInfo button : formButtonArray) {
                rowData.add(new AAMFormButtonInfo(button));
            }
            form.setFormButtons(rowData);
            
            List<AAMFormItemInfo> items = new ArrayList<>();
            for (AANFormItemInfo item : formItemArray) {
                items.add(new AAMFormItemInfo(item));
            }
            form.setFormItems(items);
            form.setFormValid(true);
            form.notifyFormChanged();
        }

    }

    /**
     * Turns discovery results into the app's device type.
     */
    class DiscoveryHandler implements AADMainListener {

        @Override
        public void deviceTableUpdated(AADInfoSingleDevice[] devices) {

            List<AAMInfoSingleDevice> detectedDevices = new ArrayList<AAMInfoSingleDevice>();
            for (AADInfoSingleDevice d : devices) {
                detectedDevices.add(new AAMInfoSingleDevice(d));
            }
            // The connection check reports its results through DeviceConnectionCheckListener,
            // while cleanupDiscoveredDevices receives the whole current list.
            mDeviceConnectionCheck.checkDeviceConnection(detectedDevices);
            mDeviceConnection.cleanupDiscoveredDevices(detectedDevices);
        }
    }

    class DeviceConnectionCheckListener implements
            AAMDeviceConnectionCheck.ConnectionCheckListener {

        @Override
        public void deviceConnectionResult(AAMInfoSingleDevice device,
                AAMDeviceConnectionCheck.CheckResult result) {
            // Only a successful check adds the device; devices that fail are not added here.
            if (result == AAMDeviceConnectionCheck.CheckResult.SUCCESS) {
                // Notify AAM connection about the new connectable device.
                mDeviceConnection.addDiscoveredDevice(device);
            }
        }
    }

    /**
     * Builds every module and helper at once, with mCurrentPlay starting on the SeDMP handler, and
     * registers for the DeviceConnectionChanged notification. The command sets and the
     * manufacturer table are filled last.
     */
    public AAMMain(Context context, int instanceIdentifier) {
        // Set context
        mContext = context;
        mInstanceIdentifier = instanceIdentifier;
        // Initialize values
        mCurrentState = 0;
        mRequestingState = 255;

        // Create Module objects
        mDiscoveryMain = new AADMain(context, "MediaRenderer");
        // Each module gets its listener right after creation, before any connection can produce
        // events.
        mDiscoveryMain.setListener(new DiscoveryHandler());

        // Create NetApiMain
        mNetAPIMain = new AANMain();
        mNetAPIMain.setListener(new NetAPIHandler());

        // Create TunnelMain
        mTunnelMain = new AATMain(mContext);
        mTunnelMain.setListener(new TunnelHandler());
        mMediaServer = new MediaServer(context);
        mMediaController = new MediaController(context);

        // Set the internal modules
        mNotification = new AAMNotification(context);
        mDeviceConnection = new AAMDeviceConnection(this);

        mDeviceConnectionCheck = new AAMDeviceConnectionCheck(this,
                new DeviceConnectionCheckListener());
        mSources = new AAMSources(this);
        mBrowse = new AAMBrowse(this);
        mBrowseBackground = new AAMBrowseAsync(this);
        
        mPlaySeDMP = new AAMPlaySeDMP(this);
        mPlayDMR = new AAMPlayDMR(this);
        mPlayAuxInput = new AAMPlay(this);
        mPlayCD = new AAMPlayCD(this);
        mPlayDAB = new AAMPlayDAB(this);
        mPlayFM = new AAMPlayFM(this);
        mPlayBluetooth = new AAMPlayBluetooth(this);
        mPlayEDS = new AAMPlayEDS(this);
        
        mSettings = new AAMSettings(this);
        mDataResume = new AAMDataResume();
        mMessage = new AAMMessage(this);
        mPartymode = new AAMPartymode(this);
        mForm = new AAMForm(this);
        // Set default play source;
        mCurrentPlay = mPlaySeDMP;

        // Connection state 4 runs handleConnectedMaster; any other state in this notification is
        // ignored.
        mNotification.receive(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("AAMConnectionState", 0);
                if (state == 4) {
                    handleConnectedMaster();
                }
            }
        }, "DeviceConnectionChanged");

        // Both beforeCommandSend methods read these sets, so they are filled before the
        // constructor returns.
        initCommandsWithoutMaster();
        initCommandsRequestMaster();
        initRemoteManufacturers();
    }

    // Commands that may be sent without being master
    private void initCommandsWithoutMaster() {
        // NetAPI commands are listed by bare numeric id, tunnel commands by AATEnum constant.
        mNetAPIWithoutMasterCommandList.add(70000);
        mNetAPIWithoutMasterCommandList.add(70001);
        mNetAPIWithoutMasterCommandList.add(70002);
        mNetAPIWithoutMasterCommandList.add(70040);
        mNetAPIWithoutMasterCommandList.add(70003);
        mNetAPIWithoutMasterCommandList.add(70032);
        mNetAPIWithoutMasterCommandList.add(70031);
        mNetAPIWithoutMasterCommandList.add(70034);
        mNetAPIWithoutMasterCommandList.add(70033);
        mNetAPIWithoutMasterCommandList.add(70004);
        mNetAPIWithoutMasterCommandList.add(70043);
        mNetAPIWithoutMasterCommandList.add(70057);
        mNetAPIWithoutMasterCommandList.add(70013);
        mNetAPIWithoutMasterCommandList.add(70060);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_TUNNEL_AND_DESCRIPTION_VERSION);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_HOST_DESCRIPTION);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_HOST_DESCRIPTION_INDICATOR);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_CURRENT_STATE);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_SHADOW_STATE);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_REQUEST_MASTER);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_VOLUME);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_SET_VOLUME);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_IS_MUTE);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_SET_MUTE);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_SOURCE_LIST);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_UPDATE_STATE);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_IS_ALARM_ENABLED);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_IS_SLEEP_TIMER_RUNNING);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_IS_SHORT_TIMER_RUNNING);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_IS_SOURCE_HIDDEN);
        mTunnelWithoutMasterCommandList.add(AATEnum.CMD_GET_HEADPHONE_MODE_ENABLED);
    }

    // Commands that make the app request the master role before they are sent
    private void initCommandsRequestMaster() {
        // NetAPIHandler.errorInfo also routes the ids 70049 to 70053 listed here to the playqueue.
        mNetAPIRequestMasterCommandList.add(70005);
        mNetAPIRequestMasterCommandList.add(70006);
        mNetAPIRequestMasterCommandList.add(70009);
        mNetAPIRequestMasterCommandList.add(70010);
        mNetAPIRequestMasterCommandList.add(70011);
        mNetAPIRequestMasterCommandList.add(70012);
        mNetAPIRequestMasterCommandList.add(70014);
        mNetAPIRequestMasterCommandList.add(70016);
        mNetAPIRequestMasterCommandList.add(70018);
        mNetAPIRequestMasterCommandList.add(70020);
        mNetAPIRequestMasterCommandList.add(70021);
        mNetAPIRequestMasterCommandList.add(70022);
        mNetAPIRequestMasterCommandList.add(70023);
        mNetAPIRequestMasterCommandList.add(70025);
        mNetAPIRequestMasterCommandList.add(70026);
        mNetAPIRequestMasterCommandList.add(70027);
        mNetAPIRequestMasterCommandList.add(70036);
        mNetAPIRequestMasterCommandList.add(70042);
        mNetAPIRequestMasterCommandList.add(70048);
        mNetAPIRequestMasterCommandList.add(70049);
        mNetAPIRequestMasterCommandList.add(70050);
        mNetAPIRequestMasterCommandList.add(70051);
        mNetAPIRequestMasterCommandList.add(70052);
        mNetAPIRequestMasterCommandList.add(70053);
        mNetAPIRequestMasterCommandList.add(70056);
        mNetAPIRequestMasterCommandList.add(70059);
        mNetAPIRequestMasterCommandList.add(70062);
        mNetAPIRequestMasterCommandList.add(70061);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_POWER_STATE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_REQUEST_NEW_STATE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_DISMISS_MESSAGE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_USER_ACIVITY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SELECT_SOURCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_SCAN);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SCAN_UP);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SCAN_DOWN);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_STEP_UP);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_STEP_DOWN);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_CURRENT_FREQUENCY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PLAY_TRACK);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PLAY_LIST_ITEM);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SELECT_AND_ENTER_ROW);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_BROWSE_PARENT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_GO_HOME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PLAY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_STOP);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PAUSE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PREVIOUS);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_NEXT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_SEEK_SPEED);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_SEEK_DECREASING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_SEEK_INCREASING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_STOP_SEEK);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_BROWSE_PATH);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_PLAY_PATH);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_REPEAT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_RANDOM);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_CUSTOMIZED_NAME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_LIST_ITEM);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_CURRENT_PLAYBACK);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_DELETE_LIST_ITEM);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_DELETE_COMPLETE_LIST);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_NEW_LIST_ITEM_TEXT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SEARCH_LIST);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_LIST_ITEM_AT_POSITION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_CURRENT_PLAYBACK_AT_POSITION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SELECT_AND_ENTER_ROW_FILTERED_FOR_HANDLE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_MOVE_ROW);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SELECT_AND_PLAY_ROW);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_REMOVABLE_MEDIA_SYSTEM_STATE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_AUTOMEMORY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_CHANNEL_PREFERENCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_COMPLETE_LIST);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ADD_COMPLETE_LIST_AT_POSITION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_LANGUAGE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_TIME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DAYLIGHT_SAVING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DEVIATION_UTC);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DEVICE_NAME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_UPNP_ACCESS_ALLOWED);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ENERGY_SAVING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_IP_CONFIGURATION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_WIFI_CONFIGURATION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_RESET_NETWORK);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_WIFI_ACTIVE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_BALANCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_SOUND_SETTING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_EXTENDED_SOUND_SETTING1);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_BAND);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_SINGLE_ACTIVE_SOURCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_MAX_APP_VOLUME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SWITCH_SOURCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_IR_INPUT_LOCATION);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_TRIGGER_IN);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DEFAULT_VOLUME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DEFAULT_VOLUME_STATUS);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_AUTO_STANDBY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_UPDATE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ALARM_ENABLED);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ALARM_TIME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ACTIVE_ALARM_SOURCE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ALARM_VOLUME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_ALARM_TEST);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_STOP_ALARM_TEST);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ACTIVE_DAYS);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_SHORT_TIME_ALARM_MINUTES);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_SLEEP_TIMER_MINUTES);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_START_PAIRING);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_DELETE_PAIRED_REMOTES);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_REINITIALIZE_RF_MODULE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_PM_MASTER_ENABLED);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_PM_CLIENT_VISIBLE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_DISCONNECT_DEVICE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PAIRING_RESPONSE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_CD_PLAYER_WAKEUP_MODE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_BT_VISIBILITY_MODE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_REMOVE_PAIRED_BT_DEVICE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_REMOVE_ALL_PAIRED_BT_DEVICES);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SELECT_USB_PORT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_USB_POWER_MODE);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_LEVEL_ADJUSTMENT);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_PLAIN_KEY);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_GET_PLAYQUEUE_INFO);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_PLAYQUEUE_INFO);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_SELECTED_BT_CODEC);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_DEFAULT_BT_VOLUME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_ENABLE_DEFAULT_BT_VOLUME);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_BT_AUTO_PV_SWITCH);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_HEADPHONE_MODE_ENABLED);
        mTunnelRequestMasterCommandList.add(AATEnum.CMD_SET_ONLINE_STREAMING_QUALITY);
    }

    private void initRemoteManufacturers() {
        // Each entry maps a manufacturer id to a name resource and holds its products, each a
        // product id with its own name resource. The same id is used in the info and as the map
        // key.
        AAMRemoteManufacturerInfo info = new AAMRemoteManufacturerInfo(337, R.string.remote_manufacturer_ta);
        info.addProduct(1, R.string.remote_manufacturer_ta_fd100_8mb);
        info.addProduct(2, R.string.remote_manufacturer_ta_fd100_32mb);
        mRemoteManufacturerMap.put(337, info);
        info = new AAMRemoteManufacturerInfo(7777, R.string.remote_manufacturer_cyrus);
        info.addProduct(1, R.string.remote_manufacturer_cyrus_nremote);
        mRemoteManufacturerMap.put(7777, info);
        info = new AAMRemoteManufacturerInfo(2306, R.string.remote_manufacturer_dalnomex);
        info.addProduct(1712, R.string.remote_manufacturer_dalnomex_s208);
        mRemoteManufacturerMap.put(2306, info);
        info = new AAMRemoteManufacturerInfo(748, R.string.remote_manufacturer_ec);
        info.addProduct(1, R.string.remote_manufacturer_ec_mremote);
        mRemoteManufacturerMap.put(748, info);
        info = new AAMRemoteManufacturerInfo(52428, R.string.remote_manufacturer_mellelin);
        info.addProduct(1, R.string.remote_manufacturer_mellelin_mremote);
        mRemoteManufacturerMap.put(52428, info);
        info = new AAMRemoteManufacturerInfo(400, R.string.remote_manufacturer_avm);
        info.addProduct(1, R.string.remote_manufacturer_avm_mremote);
        mRemoteManufacturerMap.put(400, info);
        info = new AAMRemoteManufacturerInfo(500, R.string.remote_manufacturer_lyravox);
        info.addProduct(1, R.string.remote_manufacturer_lyravox_mremote);
        mRemoteManufacturerMap.put(500, info);
    }

    /**
     * Returns null for an id not in the table, as SparseArray.get does.
     */
    public AAMRemoteManufacturerInfo getRemoteManufacturer(int manufacturerId) {
        return mRemoteManufacturerMap.get(manufacturerId);
    }

    public void clearCache() {
        getTunnelMain().clearCache();
    }

    public void addPlugin(String pluginName, AAMPlugin plugin) {
        // A second plugin under the same name replaces the first.
        mPluginMap.put(pluginName, plugin);
    }
    
    /**
     * Returns the plugin registered under the given name.
     * 
     * @param name name the plugin was added with
     * @param kind expected class of the plugin
     * @return the plugin, or null if none is registered under that name
     */
    public <T extends AAMPlugin> T getPlugin(String name, Class<T> kind) {
        // A missing name gives null, while a plugin of another type makes Class.cast throw
        // ClassCastException.
        return kind.cast(mPluginMap.get(name));
    }
    
    /**
     * Sets instance of AAMStatusBarNotificationBuilder
     * @param builder
     */
    public void setStatusBarNotificationBuilder(AAMStatusBarNotificationBuilder builder) {
        // Must be set before startHttpServer runs, since that method builds its foreground
        // notification from this builder.
        mStatusBarNotificationBuilder = builder;
    }
    
    
    /**
     * Enable the Shadow Playqueue capability.
     */
    public void enablePlayqueueShadow() {
        mPlayqueueShadowEnabled = true;
    }
    
    /**
     * Checks if the Shadow Playqueue is enabled or not. 
     * @return true if enabled, false if disabled.
     */
    public boolean isPlayqueueShadowEnabled() {
        return mPlayqueueShadowEnabled;
    }

    // Get & Set methods
    public Context getContext() {
        return mContext;
    }
    
    public AAMNotification getNotification() {
        return mNotification;
    }
    
    public AAMDeviceConnection getDeviceConnection() {
        return mDeviceConnection;
    }
    
    public AAMDeviceConnectionCheck getDeviceConnectionCheck() {
        return mDeviceConnectionCheck;
    }
    
    public AAMSources getSources() {
        return mSources;
    }
    
    /**
     * Returns the handler chosen by the last source reply or state change, or the SeDMP handler
     * set in the constructor.
     */
    public AAMPlay getPlay() {
        return mCurrentPlay;
    }
    
    public AAMBrowse getBrowse() {
        // Background state 1 routes all browse traffic to mBrowseBackground, including tunnel and
        // NetAPI rows; state 2 uses mBrowse.
        if (mBrowseBackgroundState == 1) {
            return mBrowseBackground; 
        } else {
            return mBrowse;            
        }
    }
    
    public void activateBrowseBackground(int state) {
        // A repeated value is ignored, so BackgroundBrowse is sent only on a real change.
        if (state == mBrowseBackgroundState) {
            return;
        }
        mBrowseBackgroundState = state;
        // Turning background browsing off while the host is in a browse state resumes loading on
        // the foreground browse, which received no rows while the background one was active.
        if (mBrowseBackgroundState == 2) {
            short currentState = getCurrentState();
            if (currentState == AAMEnum.STATE_BROWSE || currentState == AAMEnum.STATE_SE_DMP_BROWSE) {
                getBrowse().loadNextRows();
            }
        }
        getNotification().send("BackgroundBrowse");
    }
    
    public AAMBrowse getPlayqueueBrowse() {
        return mPlayqueueBrowse;
    }
    
    public void setPlayqueueBrowseSupported(boolean isSupported) {
        // Each call with true builds a new playqueue browse, dropping the previous one and its
        // rows.
        mPlayqueueBrowse = isSupported ? new AAMBrowsePlayqueue(this) : null;
    }

    public AAMSettings getSettings() {
        return mSettings;
    }
    
    public AAMDataResume getDataResume() {
        return mDataResume;
    }
    
    public AAMMessage getMessage() {
        return mMessage;
    }
    
    public AADMain getDiscoveryMain() {
        return mDiscoveryMain;
    }
    
    public AANMain getNetAPIMain() {
        return mNetAPIMain;
    }
    
    public AATMain getTunnelMain() {
        return mTunnelMain;
    }

    public AAMPartymode getPartymode() {
        return mPartymode;
    }
    
    public AAMForm getForm() {
        return mForm;
    }

    protected MediaServer getMediaServer() {
        return mMediaServer;
    }

    public short getCurrentState() {
        return mCurrentState;
    }
    
    public int getInstanceIdentifier() {
        return mInstanceIdentifier;
    }
    
    public void setInstanceIdentifier(int instanceIdentifier) {
        mInstanceIdentifier = instanceIdentifier;
    }

    public boolean isBusy() {
        return mBusy;
    }
    
    public int getBusySource() {
        return mBusySource;
    }
    
    public int getBusyOnNotificationDelay() {
        return mBusyOnNotificationDelay;
    }
    
    public void setBusyOnNotificationDelay(int milliseconds) {
        mBusyOnNotificationDelay = milliseconds;
    }

    public int getMasterWaitThreadSleep() {
        return mMasterWaitThreadSleep;
    }

    public int getBackgroundBrowseState() {
        return mBrowseBackgroundState;
    }

    /**
     * Switches the power of the Audio Host on or off.
     */
    public void setPower(boolean powerOn) {
        // Sends 1 for power on and 2 for power off; the command is in the request-master set.
        getTunnelMain().sendCommandWithU8((short) -1, AATEnum.CMD_SET_POWER_STATE, powerOn ? (short) 1 : (short) 2);
    }

    public void setMasterWaitThreadSleep(int masterWaitThreadSleep) {
        mMasterWaitThreadSleep = masterWaitThreadSleep;
    }

    /**
     * Requests the other side to switch to a new state. Ignored if the new
     * state equals the current state or the current state is standby.
     * 
     * @param newState
     *            State to request.
     */
    public void switchToState(short newState) {
        // Only the requested value is kept here; mCurrentState changes only when the host reports
        // its state through setState.
        if (newState == mCurrentState || mCurrentState == 1) {
            return;
        }
        mRequestingState = newState;

        getTunnelMain().sendCommandWithU8((short) -1, AATEnum.CMD_REQUEST_NEW_STATE, newState);
    }

    public void notifyStateChanged(short prevState, short newState) {
        // Listeners get both states as short extras. A refresh through handleCurrentStateUpdate
        // sends the same value for both.
        Intent intent = new Intent();
        intent.putExtra("AAMPreviousState", prevState);
        intent.putExtra("AAMNewState", newState);

        getNotification().send("StateChanged", intent);
    }
    
    public void notifyBusy() {
        Intent intent = new Intent();
        intent.putExtra("AAMBusy", mBusy);
        getNotification().send("Busy", intent);
    }

    public void setBusy(boolean busy) {
        // Setting busy delays the notification by getBusyOnNotificationDelay() ms on a new thread;
        // clearing it notifies at once. notifyBusy reads mBusy when it runs, so if busy is cleared
        // within the delay, both notifications report false. An interrupted sleep still notifies.
        mBusy = busy;
        if (busy) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // delay the busy notification
                    try {
                        Thread.sleep(getBusyOnNotificationDelay());
                    } catch (InterruptedException e) {
                    }
                    notifyBusy();
                }
            }).start();        
        } else {
            notifyBusy();
        }
    }

    /**
     * Send user activity Info if
     * 1.) USER_ACTIVITY Send Period is expired
     * 2.) Currently a Master session
     */
    public void sendUserActivityInfoIfMaster() {
        // Outside a master session nothing is sent, and the timestamp stays unchanged.
        int connectionState = getDeviceConnection().getConnectionState();

        //Send Useractivity Info only in Master Session
        if (connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
            sendUserActivityInfo();
        }
    }
    
    /**
     * Time of the last user activity command. It starts at construction, so the first command can
     * go out only USER_ACTIVITY_SEND_PERIOD ms later.
     */
    Date mLastUserActivity = new Date();

    /**
     * Send the User Activity Info if USER_ACTIVITY_SEND_PERIOD expired
     */
    public void sendUserActivityInfo() {
        Date currentDate = new java.util.Date();

        // Example with a period of 5000: a call 3000 ms after the last send does nothing, and one
        // at 6000 ms sends CMD_USER_ACIVITY and becomes the new reference. Exactly 5000 ms is not
        // enough, since the test is strictly greater.
        long time = currentDate.getTime() - mLastUserActivity.getTime();

        if (time > USER_ACTIVITY_SEND_PERIOD) {
            // Send User-Activity-Info
            Log.i("AAMMain", "USER_ACIVITY");
            mLastUserActivity = currentDate;
            getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_USER_ACIVITY);
        }
    }

    protected void setState(short newState) {
        Log.d("AAM", "STATE: " + newState);
        // A new state invalidates browse data. Unless the new state is 0, it runs the leave
        // handler for the old state before the enter handler for the new one, then notifies. A
        // repeated state skips invalidation and only refreshes play and browse states.
        short prevState = mCurrentState;
        if (newState != prevState) {
            // Set the state
            mCurrentState = newState;
            // getBrowse may return the background browse here, depending on
            // mBrowseBackgroundState.
            getBrowse().setBrowseDataValid(0);
            // disconnected() sets state 0. Without this check, going from state 1 to 0 would run
            // handlePowerOn during a disconnect; listeners are still notified.
            if (mCurrentState != 0) {
                handlePrevState(prevState);
                handleNewState(prevState, mCurrentState);
            }
            notifyStateChanged(prevState, mCurrentState);
        } else {
            // Same-state reports matter only for play and browse states, whose handlers ask again
            // for the current source.
            handleCurrentStateUpdate();
        }
    }

    protected void handlePrevState(int prevState) {
        // Leaving state 1, which handleNewState treats as standby, runs handlePowerOn before the
        // other leave handlers and the enter handler.
        if (prevState == 1) {
            handlePowerOn();
        }
        switch (prevState) {
        case 6:
            handlePrevStateSeDMPPlay();
            break;
        case 7:
            handlePrevStateSeDmpBrowse();
            break;
        case 9:
        case 10:
            handlePrevStateResuming();
            break;
        }
    }

    private void handlePrevStateSeDMPPlay() {
        // When the host leaves state 6 for any state but 3 and the media controller is enabled,
        // the SeDMP play data is copied to the DMR handler, which becomes current. Entering 3
        // keeps SeDMP.
        if (isMediaControllerEnabled()
                && mCurrentState != 3) {
            mPlayDMR.copyFrom(mPlaySeDMP);
            setCurrentPlay(mPlayDMR);
        }
    }

    private void handlePrevStateSeDmpBrowse() {
        // Stops the favourite play index helper started in handleGetBrowseSourceReply.
        AAMSourcePlayqueue source = getSources().getPlayqueueSource();
        if (source != null) {
            source.getFavPlayIndexFix().stop();
        }        
    }

    private void handlePrevStateResuming() {
        AAMSourcePlayqueue source = getSources().getPlayqueueSource();
        if (source != null) {
            source.handleLeaveResumingState();
        }
    }

    private void setCurrentPlay(AAMPlay play) {
        // Source-driven handler changes pass through here; setPartymodePlaySource assigns
        // mCurrentPlay directly instead.
        mCurrentPlay = play;
        
        if (isMediaControllerEnabled()) {
            boolean isDmrPlay = play instanceof AAMPlayDMR;
        }
    }

    /**
     * Handles a new State. Does the actual work to do on arriving at a new
     * state
     * 
     * @param prevState
     *            Previous state
     * @param newState
     *            New state
     */
    protected void handleNewState(short prevState, short newState) {
        // Play states 3 and 6 share a handler, as do browse states 4 and 7; for 5 and 8,
        // handleMessageState chooses between tunnel and NetAPI. States not listed, such as 2 or
        // 12, have no enter work.
        switch (newState) {
        case 1:
            handleStandbyState(prevState);
            break;
        case 3:
        case 6:
            handlePlayState();
            break;
        case 4:
        case 7:
            handleBrowseState();
            break;
        case 5:
        case 8:
            handleMessageState(prevState);
            break;
        case 9:
        case 10:
            handleResumingState();
            break;
        case 11:
            handleSettingsState();
            break;
        case 13:
            handleFormState();
            break;
        }
    }

    private void handleCurrentStateUpdate() {
        // Only play and browse states are refreshed. Old and new state are passed as equal, and
        // listeners are told even though nothing changed.
        if (mCurrentState == 3
                || mCurrentState == 4
                || mCurrentState == 6
                || mCurrentState == 7) {
            handleNewState(mCurrentState, mCurrentState);
            notifyStateChanged(mCurrentState, mCurrentState);
        }
    }

    protected void setShadowState(short newShadowState) {
        Log.d("AAM", "Shadow STATE: " + newShadowState);
        // A repeated value is dropped; no notification is sent in either case.
        if (newShadowState == mShadowState) {
            return;
        }
        mShadowState = newShadowState;
    }

    private void handlePowerOn() {
        // Runs on leaving state 1, and when master is granted outside state 1. It asks for missing
        // source extensions, refreshes the settings party mode depends on, and passes each present
        // one to party mode. It then starts the file servers if allowed, starts the media
        // controller and attaches the playqueue browse.
        loadSupportedExtentions();
        // Fetch partymode settings after Power-on
        AAMSettingAppVolumeLimitation volumeLimitation = getSettings()
                .getAppVolumeLimitation();
        if (volumeLimitation != null) {
            volumeLimitation.refreshSettingData();
            getPartymode().setVolumeLimitationSetting(volumeLimitation);
        }
        AAMSettingVolumeControl volumeControl = getSettings().getVolumeControl();
        if (volumeControl != null) {
            volumeControl.refreshSettingData();
            getPartymode().setVolumeControlSetting(volumeControl);
        }
        AAMSettingDeviceName settingDeviceName = getSettings().getDeviceName();
        if (settingDeviceName != null) {
            settingDeviceName.setSendNotification(true);
            settingDeviceName.refreshSettingData();
            getPartymode().setDeviceNameSetting(settingDeviceName);
        }
        AAMSettingPartymodeClient partymodeClient = getSettings().getPartymodeClient();
        if (partymodeClient != null) {
            partymodeClient.refreshSettingData();
            getPartymode().setPartymodeClient(partymodeClient);
        }
        AAMSettingPartymodeMasterClient partymodeMasterClient = getSettings().getPartymodeMasterClient();
        if (partymodeMasterClient != null) {
            partymodeMasterClient.refreshSettingData();
            getPartymode().setPartymodeMasterClient(partymodeMasterClient);
        }
        
        // Serving local files needs the playMyFiles preference (default true) and read permission:
        // READ_MEDIA_AUDIO from API 33, READ_EXTERNAL_STORAGE before that. Without the permission
        // nothing starts and no request is made. The HTTP server starts before the media server,
        // which is given the HTTP server's address.
        if (getPlayMyFilesPreference()) {
            if (Build.VERSION.SDK_INT >= 33) {
                String permission = Manifest.permission.READ_MEDIA_AUDIO;
                if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                    startHttpServer();
                    startMediaServer();
                }
            } else {
                String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                    startHttpServer();
                    startMediaServer();
                }
            }
        }

        
        // Start MediaController if settings allow
        startMediaController();
        // Needs the source list, so it runs last; with no playqueue source, the browse stays
        // without a source.
        initPlayqueueBrowse();
    }

    private void handleStandbyState(short prevState) {
        // The servers are stopped only if the preference allowed starting them;
        // stopMediaController checks its own flag.
        if (getPlayMyFilesPreference()) {
            stopMediaServer();
            stopHttpServer();
        }
        stopMediaController();
    }

    private void handlePlayState() {
        // Switched to play but no play source info was given yet,
        // we wait until we get the play path or an error.
        getPlay().setSourceLoading(true);
        // The reply goes to TunnelHandler.replyWithU16, and errors go to handleGetPlaySourceError.
        getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_PLAY_SOURCE);
    }

    private void handleBrowseState() {
        // Switched to the browse categories or browse list,
        // we wait until we get the browse path or an error.
        mBrowse.requestCurrentSource();
    }

    private void handleMessageState(short prevState) {
        // Download Message Data
        getMessage().refreshMessageData();
        
        // A non-master app coming from state 12 requests master instead of fetching. Once master
        // is granted, handleConnectedMaster calls this method again with the current state as
        // prevState, which is not 12, so the fetch happens then.
        if (getDeviceConnection().getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_NON_MASTER
                && prevState == 12) {
            getDeviceConnection().requestMaster();
        } else {        
            // State 5 fetches over the tunnel, and state 8 fetches over NetAPI with command 70035.
            switch (mCurrentState) {
            case 5:
                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_MESSAGE);
                break;
            case 8:
                getNetAPIMain().sendCommandWithoutParams(70035);
                break;
            }
        }
    }

    private void handleResumingState() {
        // Download Resume Data
        getDataResume().refreshResumeData();
        // Wait for Sourcehandle and bool (is PlaySource or not) and wait for resumeSourceInfoReply
        getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_RESUME_SOURCE);
    }

    private void handleSettingsState() {
        // The reply is only stored by setShadowState.
        getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_SHADOW_STATE);
    }
        
    private void handleFormState() {
        // Skip while the connection is still being initialized
        if (mInitState != 0) {
            return;
        }
        
        // During the handshake the form is skipped, because handleConnectedMaster refreshes it for
        // state 13 once master is granted.
        getForm().refreshFormData();
    }

    private void loadSupportedExtentions() {
        // Only sources without extension data are asked. A non-zero result from the send is logged
        // as an error, and the loop goes on.
        for (AAMSource src : getSources().getSourceArray()) {
            if (src.getSupportedExtensions() == null) {
                int commadId = getTunnelMain().sendCommandWithoutParams(
                        src.getHandle(), AATEnum.CMD_GET_SUPPORTED_EXTENSIONS);
                if (commadId != 0) {
                    Log.e("AAM", "CMD_GET_SUPPORTED_EXTENSIONS error " + commadId);
                }
            }
        }
    }

    private void setPartymodePlaySource() {
        // Error 104 on the play source query leads here, and each call builds a new party mode
        // source.
        mCurrentPlay = mPlaySeDMP;
        AAMSourcePartymode source = new AAMSourcePartymode(this);
        mCurrentPlay.setCurrentSource(source);
    }

    private void handleConnectedMaster() {
        // Replays the enter handler for the current state now that master-only commands can go
        // out. It then loads the language settings and runs handlePowerOn unless the host is in
        // state 1.
        switch (mCurrentState) {
        case 6:
        case 3:
            handlePlayState();
            break;
        case 4:
        case 7:
            handleBrowseState();
            break;
        case 8:
        case 5:
            handleMessageState(mCurrentState);
            break;
        case 13:
            getForm().refreshFormData();
            break;
        }
        
        refreshHostLanguage();

        if (mCurrentState != 1) {
            handlePowerOn();
        }
        
        // Send pending NetAPI and tunnel commands
        getNetAPIMain().completePendingCommand();
        // Pended NetAPI commands are flushed before tunnel ones, after the handlers above have
        // sent their own requests; mInitState returns to 0 last.
        getTunnelMain().completePendingCommand();
        
        // reset init state
        mInitState = 0;
    }

    private void refreshHostLanguage() {
        // Both settings are optional; each one present reloads from the host.
        AAMSettingLanguage language = getSettings().getLanguage();
        if (language != null) {
            language.refreshSettingData();
        }
        AAMSettingSupportedLanguages languages = getSettings().getSupportedLanguages();
        if (languages != null) {
            languages.refreshSettingData();
        }
    }
    
    public void startHttpServer() {
        Log.d("AAM", "startHttpServer");
        Log.d("AAM", "allow ip: " + getDeviceConnection().getConnectedDevice().getIp());
        // Starts the HTTP service with the host IP as the address it should allow and a foreground
        // notification from mStatusBarNotificationBuilder. A connected device must exist.
        Intent intent = new Intent(mContext, HttpServer.class);
        intent.putExtra(HttpServer.KEY_ALLOW_IP, AAMDeviceConnection.stringToIp(getDeviceConnection().getConnectedDevice().getIp()));
        intent.putExtra("notification",
                mStatusBarNotificationBuilder.buildHttpServerForegroundNotification());
        mContext.startService(intent);
    }
    
    public void stopHttpServer() {
        Log.d("AAM", "stopHttpServer");
        mContext.stopService(new Intent(mContext, HttpServer.class));
    }

    public void startMediaServer() {
        Log.d("AAM", "startMediaServer");
        String ip = getIpAddress(getDeviceConnection().getAppIp());
        String httpServer = String.format(Locale.US, "%s:%d", ip, HttpServer.PORT);
        Log.d("AAM", "http server: " + httpServer);
        mMediaServer.start(Build.MODEL, httpServer);
    }
    
    public void addMyFilesSource() {
        // My Files needs a UPnP source that supports get and set path; otherwise no local source
        // is added.
        AAMSource source = getSources().getFirstSourceByCap(AATEnum.CAP_ID_SRC_UPNP);
        if (source != null && source.isGetSetPathSupported()) {
            getSources().addLocalSource(new AAMSourceMyFiles(this));
        }
    }
    
    public static String getIpAddress(byte[] bytes) {
        String address = "";
        int length = bytes.length;
        // dots are only placed after the first three bytes
        int remaining = 4;
        for (int i = 0; i < length; i++) {
            address += bytes[i] & 0xFF;
            if (--remaining > 0) {
                address += ".";
            }
        }
        return address;
    }

    public void stopMediaServer() {
        Log.d("AAM", "stopMediaServer");
        // A server that never started is not stopped.
        if (mMediaServer.isStarted()) {
            mMediaServer.stop();
        }        
    }

    public boolean getPlayMyFilesPreference() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An unset preference counts as true, so the servers start by default when permission
        // allows.
        return preferences.getBoolean("playMyFiles", true);
    }
    
    public void setMediaCotrollerEnabled(boolean enabled) {
        mMediaControllerEnabled = enabled;
    }

    public boolean isMediaControllerEnabled() {
        return mMediaControllerEnabled;
    }
    
    public MediaController getMediaController() {
        return mMediaController;
    }

    private void startMediaController() {
        // Nothing happens unless setMediaCotrollerEnabled turned the controller on. Outside states
        // 3 and 6 the play source is requested, so handleGetPlaySourceReply can move network
        // sources to the DMR handler.
        if (isMediaControllerEnabled()) {
            mMediaController.start();
            
            // Request the play source when not in a play state
            if (mCurrentState != 6
                    && mCurrentState != 3) {
                getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_GET_PLAY_SOURCE);
            }
        }
    }

    private void stopMediaController() {
        if (isMediaControllerEnabled()) {
            mMediaController.stop();
        }
    }

    private void initPlayqueueBrowse() {
        // Only attaches a source; the playqueue browse gets its rows from favouritesStatusInfo and
        // asyncFavRowsInfo.
        if (mPlayqueueBrowse != null) {
            AAMSourcePlayqueue playqueueSource = getSources().getPlayqueueSource();
            if (playqueueSource != null) {
                mPlayqueueBrowse.setCurrentSource(playqueueSource);
            }            
        }
    }

    public void notifyError(Intent i) {
    }

}
