/*
 * Tracks what a UPnP AV renderer is playing and passes track metadata, transport state and
 * playback position on to registered listeners. start queries media info and transport state once
 * and subscribes to LastChange events, and both paths feed the same metadata and transport-state
 * handlers. While the state is PLAYING, a one-second timer polls GetPositionInfo and, between
 * replies, advances a local elapsed-seconds counter so that listeners see a ticking position. stop
 * cancels the timer and ends the subscription. The service and renderer given to the constructor
 * are replaced by the ones passed to start.
 */
package com.mellelin.emaslib.mediacontroller;

import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;

/**
 * Media Controller
 */
public class AVTransport {
    /**
     * Period of both the position poll and the local one-second increment.
     */
    static final int PLAYTIME_UPDATE_PERIOD = 1000; // ms
    static final String TAG = "AVTransportController";

    /**
     * Each pattern captures the content of the first matching element only; "." does not match
     * line breaks, and an opening tag with attributes does not match.
     */
    static final Pattern TITLE_PATTERN = Pattern.compile("<dc:title>(.+?)</dc:title>");
    static final Pattern ARTIST_PATTERN = Pattern.compile("<upnp:artist>(.+?)</upnp:artist>");
    static final Pattern ALBUM_PATTERN = Pattern.compile("<upnp:album>(.+?)</upnp:album>");
    static final Pattern ALBUM_ART_PATTERN = Pattern.compile("<upnp:albumArtURI>(.+?)</upnp:albumArtURI>");

    /**
     * Copy-on-write list: listeners are notified from timer and UPnP callback threads.
     */
    private List<AVTransportListener> mListener = new CopyOnWriteArrayList<>();
    private RemoteService mRemoteService;
    private AndroidUpnpService mUpnpService;

    private Timer mPlaytimeUpdateTimer;
    /**
     * Position state is shared between the timer thread and UPnP callback threads, so it is read
     * and written only in synchronized methods.
     */
    private int mTrackElapsedSeconds;
    private int mTrackDuration;
    /**
     * False from each timer start until the first position reply arrives; while false, the local
     * counter neither ticks nor notifies.
     */
    private boolean mPlaytimeValid;
    /**
     * Non-null only between subscribe and unsubscribe; the event handler checks it to drop late
     * events.
     */
    private SubscriptionCallback mSubscriptionCallback;

    public interface AVTransportListener {
        void onMetaDataChange(TrackMetaData metaData);
        void onTransportStateChange(TransportState transportState);
        void onPositionInfoChange(int elapsedSeconds, int duration);
    }

    public void addListener(AVTransportListener listener) {
        mListener.add(listener);
    }

    public void removeListener(AVTransportListener listener) {
        mListener.remove(listener);
    }

    public AVTransport(AndroidUpnpService upnpService, RemoteService remoteService) {
        mUpnpService = upnpService;
        mRemoteService = remoteService;
    }

    public void start(AndroidUpnpService upnpService, RemoteService remoteService) {
        mUpnpService = upnpService;
        mRemoteService = remoteService;
        // All three requests run asynchronously, and their results arrive later on jUPnP callback
        // threads.
        updateMediaInfo();
        updateTransportState();
        subscribeForLastChangeEvents();
    }

    public void stop() {
        stopPlaytimeUpdate();
        unsubscribeForLastChangeEvents();
    }

    private void updateMediaInfo() {
        // Get the media information of the currently loaded media
        GetMediaInfo getMediaInfo = new GetMediaInfo(mRemoteService) {
            @Override
            public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
                handleMediaInfoChange(mediaInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "GetMediaInfo failure: " + defaultMsg);
            }
        };
        mUpnpService.getControlPoint().execute(getMediaInfo);
    }

    private void handleMediaInfoChange(MediaInfo mediaInfo) {
        // Extract the media information, which is required for display, and notify the listeners
        if (mediaInfo.getCurrentURIMetaData() != null)
            handleCurrentMetaDataChange(mediaInfo.getCurrentURIMetaData());
    }

    private void handleCurrentMetaDataChange(String metaDataXMLString) {
        Log.d(TAG, "handleCurrentMetaDataChange");

        // Fields whose pattern does not match are left unset.
        TrackMetaData trackMetaData = new TrackMetaData();
        Matcher m;

        m = TITLE_PATTERN.matcher(metaDataXMLString);
        if(m.find()) {
            // Html.fromHtml turns escaped entities, for example &amp; into &, into plain text. The
            // album art URI below is kept as captured.
            trackMetaData.setTitle(Html.fromHtml(m.group(1)).toString());
        }

        m = ARTIST_PATTERN.matcher(metaDataXMLString);
        if(m.find()) {
            trackMetaData.setArtist(Html.fromHtml(m.group(1)).toString());
        }

        m = ALBUM_PATTERN.matcher(metaDataXMLString);
        if(m.find()) {
            trackMetaData.setAlbum(Html.fromHtml(m.group(1)).toString());
        }

        m = ALBUM_ART_PATTERN.matcher(metaDataXMLString);
        if(m.find()) {
            trackMetaData.setAlbumArtUri(m.group(1));
        }
        // Listeners are notified even when no pattern matched.
        notifyMetaDataChange(trackMetaData);
    }

    private void updateTransportState() {
        // Get the transport info like play/pause/stop
        GetTransportInfo getTransportInfo = new GetTransportInfo(mRemoteService)
        {
            @Override
            public void received(ActionInvocation actionInvocation, TransportInfo transportInfo)
            {
                handleTransportStateChange(transportInfo.getCurrentTransportState());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.e(TAG, "GetTransportInfo failure: " + defaultMsg);
            }
        };
        mUpnpService.getControlPoint().execute(getTransportInfo);
    }

    private void handleTransportStateChange(TransportState transportState) {
        Log.d(TAG, "handleTransportStateChange");

        // Listeners hear the new state before the position timer is started or stopped.
        notifyTransportStateChange(transportState);
        if (transportState == TransportState.PLAYING) {
            // Run a timer to (re-)query the elapsed track time frequently if current device state
            // is PLAYING
            startPlaytimeUpdate();
        } else {
            // Any state other than PLAYING, including a paused one, stops the position polling.
            stopPlaytimeUpdate();
        }
    }

    private synchronized void startPlaytimeUpdate() {
        // Repeated PLAYING events keep the running timer instead of restarting it.
        if(mPlaytimeUpdateTimer == null) {
            // Marking the counter invalid ensures the first reply after a start is always passed
            // on.
            mPlaytimeValid = false;
            mPlaytimeUpdateTimer = new Timer();
            mPlaytimeUpdateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onPlaytimeUpdate();
                }
            }, 0, PLAYTIME_UPDATE_PERIOD);
        }
    }

    protected synchronized void onPlaytimeUpdate() {
        // The request is asynchronous, so this tick still uses the previous value and the reply
        // corrects it later.
        requestPositionInfo();
        if(mPlaytimeValid) {
            // The counter stops at the duration; when the duration is 0 (unknown), it never
            // advances locally.
            if( mTrackElapsedSeconds < mTrackDuration ) {
                ++mTrackElapsedSeconds;
            }
            notifyPostitionInfoChange(mTrackElapsedSeconds, mTrackDuration);
        }
    }

    private void requestPositionInfo() {
        GetPositionInfo getPositionInfo = new GetPositionInfo(mRemoteService)
        {
            @Override
            public void received(ActionInvocation actionInvocation, PositionInfo positionInfo)
            {
                handlePositionInfoReceived(positionInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.e(TAG, "GetPositionInfo failure: " + defaultMsg);
            }
        };
        mUpnpService.getControlPoint().execute(getPositionInfo);
    }

    protected synchronized void handlePositionInfoReceived(PositionInfo positionInfo) {
        // A duration of "NOT_IMPLEMENTED" becomes 0; otherwise, for example, "0:03:20" gives 200
        // seconds.
        mTrackDuration = positionInfo.getTrackDuration().equals("NOT_IMPLEMENTED") ? 0 : (int)positionInfo.getTrackDurationSeconds();
        int elapsedSeconds = (int)positionInfo.getTrackElapsedSeconds();

        // A reply overrides the local counter only when it drifts by more than one second: with
        // the counter at 41, a reply of 42 is ignored, while a reply of 44 sets the counter to 44
        // and notifies listeners.
        if(!mPlaytimeValid || Math.abs(mTrackElapsedSeconds - elapsedSeconds) > 1) {
            mTrackElapsedSeconds = elapsedSeconds;
            notifyPostitionInfoChange(elapsedSeconds, mTrackDuration);
        }

        mPlaytimeValid = true;
    }

    private synchronized void stopPlaytimeUpdate() {
        if(mPlaytimeUpdateTimer != null) {
            mPlaytimeUpdateTimer.cancel();
            mPlaytimeUpdateTimer = null;
        }
    }

    private void subscribeForLastChangeEvents() {
        mSubscriptionCallback = new SubscriptionCallback(mRemoteService)
        {
            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus)
            {
                Log.d(TAG, "SubscriptionCallback ended");
            }

            @Override
            protected void established(GENASubscription subscription)
            {
                Log.d(TAG, "SubscriptionCallback established");
            }

            @Override
            protected void eventReceived(GENASubscription subscription)
            {
                Log.d(TAG, "SubscriptionCallback eventReceived");
                try {
                    // Ignore events which arrive after unsubscribing.
                    if (mSubscriptionCallback == null) {
                        return;
                    }

                    Map<String, StateVariableValue> currentValues=subscription.getCurrentValues();
                    // A missing LastChange value throws NullPointerException here, which the catch
                    // below turns into a dropped event.
                    String lastChange = currentValues.get("LastChange").toString();

                    LastChange avTransportLastChange = new LastChange(new AVTransportLastChangeParser(), lastChange);

                    // Instance ID 0 is the only transport instance read.
                    AVTransportVariable.CurrentTrackMetaData metaDatav = avTransportLastChange.getEventedValue(0,AVTransportVariable.CurrentTrackMetaData.class);
                    if (metaDatav != null && metaDatav.getValue()!=null) {
                        handleCurrentMetaDataChange(metaDatav.getValue());
                    }

                    AVTransportVariable.TransportState trasportStatev=avTransportLastChange.getEventedValue(0, AVTransportVariable.TransportState.class);

                    if(trasportStatev!=null)
                        handleTransportStateChange(trasportStatev.getValue());
                } catch (Exception ex) {
                    // Any parse or lookup failure is printed, and the rest of that event is
                    // skipped.
                    ex.printStackTrace();
                }
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents)
            {
                Log.d(TAG, "SubscriptionCallback eventsMissed");
            }

            @Override
            protected void failed(GENASubscription subscription,
                                  UpnpResponse responseStatus,
                                  Exception exception,
                                  String defaultMsg)
            {
                Log.d(TAG, "SubscriptionCallback failed");
            }
        };
        mUpnpService.getControlPoint().execute(mSubscriptionCallback);
    }

    private void unsubscribeForLastChangeEvents() {
        if(mSubscriptionCallback != null) {
            // Clearing the field after end() makes eventReceived ignore any events that still
            // arrive.
            mSubscriptionCallback.end();
            mSubscriptionCallback = null;
        }
    }

    private void notifyMetaDataChange(TrackMetaData trackMetaData) {
        // The copy-on-write list is iterated as a snapshot, so listeners added or removed during
        // notification do not affect this loop.
        for (AVTransportListener listener: mListener) {
            listener.onMetaDataChange(trackMetaData);
        }
    }

    private void notifyTransportStateChange(TransportState transPortState) {
        for (AVTransportListener listener: mListener) {
            listener.onTransportStateChange(transPortState);
        }
    }

    private void notifyPostitionInfoChange(int position, int duration) {
        for (AVTransportListener listener: mListener) {
            listener.onPositionInfoChange(position, duration);
        }
    }
}
