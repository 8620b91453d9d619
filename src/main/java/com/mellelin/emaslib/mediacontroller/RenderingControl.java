/*
 * Controls volume and mute of one renderer's RenderingControl service and tracks their reported
 * values. The first added listener starts a GENA subscription whose LastChange events update
 * mVolume and mMute and notify listeners; removing the last listener ends it. setVolume() keeps at
 * most one SetVolume action pending: meanwhile newer values are only stored in mVolumeRequest, and
 * the next volume event clears the pending state and resends the stored value if it differs from
 * the reported one. A timer clears the pending state after SET_VOLUME_TIMEOUT ms if no event
 * arrives.
 */
package com.mellelin.emaslib.mediacontroller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

public class RenderingControl
{
    private static final String                 TAG = "RenderingControl";
    private MediaRenderer                       mRenderer;
    private AndroidUpnpService                  mUpnpService;
    private RemoteService                       mRemoteService;
    private List<RenderingControlListener>      mListener = new ArrayList<RenderingControlListener>();
    private final Object                        mListenerLock = new Object();
    private SubscriptionCallback                mSubscriptionCallback;
    /**
     * These defaults of 0 and 100 stay when the service has no Volume variable or no allowed
     * range.
     */
    private int                                 mVolumeMin = 0;
    private int                                 mVolumeMax = 100;
    /**
     * Last volume reported by an event; stays 0 until the first event, see mVolumeDataValid.
     */
    private int                                 mVolume;
    private boolean                             mMute;
    private boolean                             mVolumeDataValid;
    // Volume most recently requested by the caller
    private int                                 mVolumeRequest;
    /**
     * True from sending a SetVolume until the next volume event or the timeout; written under this
     * object's monitor.
     */
    private boolean                             mVolumeRequestRunning;
    private Timer                               mSetVolumeTimeoutTimer;
    // Time in ms after which a pending volume request is no longer waited for
    private static final int                    SET_VOLUME_TIMEOUT = 3000;

    public interface RenderingControlListener
    {
        void onVolumeChange(MediaRenderer renderer);
        void onMuteChange(MediaRenderer renderer);
    }

    public RenderingControl(MediaRenderer renderer, AndroidUpnpService upnpService, RemoteService service)
    {
        mRenderer = renderer;
        mUpnpService = upnpService;
        mRemoteService = service;

        if (mRemoteService.getStateVariable("Volume") != null)
        {
            StateVariableAllowedValueRange allowedValueRange =
                    mRemoteService.getStateVariable("Volume").getTypeDetails().getAllowedValueRange();

            if (allowedValueRange != null)
            {
                // The range's long bounds are narrowed to int.
                mVolumeMin = Long.valueOf(allowedValueRange.getMinimum()).intValue();
                mVolumeMax = Long.valueOf(allowedValueRange.getMaximum()).intValue();
            }
        }
    }

    public void addListener(RenderingControlListener listener)
    {
        synchronized (mListenerLock)
        {
            // A listener already in the list is not added again and does not start a second
            // subscription.
            if (!mListener.contains(listener))
            {
                mListener.add(listener);

                if (mSubscriptionCallback == null)
                {
                    subscribeForLastChangeEvents();
                }
            }
        }
    }

    public void removeListener(RenderingControlListener listener)
    {
        synchronized (mListenerLock)
        {
            mListener.remove(listener);

            // unsubscribeForLastChangeEvents() does nothing when no subscription exists, so this
            // is safe to reach repeatedly.
            if (mListener.size() == 0)
            {
                unsubscribeForLastChangeEvents();
            }
        }
    }

    private void notifyVolumeChange()
    {
        synchronized (mListenerLock)
        {
            // Listeners are called while mListenerLock is held.
            for (RenderingControlListener listener : mListener)
            {
                listener.onVolumeChange(mRenderer);
            }
        }
    }

    private void notifyMuteChange()
    {
        synchronized (mListenerLock)
        {
            for (RenderingControlListener listener : mListener)
            {
                listener.onMuteChange(mRenderer);
            }
        }
    }

    public int getVolumeMin()
    {
        return mVolumeMin;
    }

    public int getVolumeMax()
    {
        return mVolumeMax;
    }
    public int getVolume()
    {
        return mVolume;
    }

    public boolean isVolumeDataValid()
    {
        return mVolumeDataValid;
    }

    public boolean getMute()
    {
        return mMute;
    }

    public synchronized void setVolume(int volume)
    {
        Log.d(TAG, "SetVolume " + volume);

        // Outside a pending request, a value equal to the last reported volume is dropped.
        // mVolumeRequest then keeps its earlier value.
        if (volume != mVolume || mVolumeRequestRunning)
        {
            // Example: mVolume 20, nothing pending, setVolume(30) sends 30 and marks a request
            // running; a setVolume(35) before the event only stores 35, which
            // handleVolumeReceived() sends if the device reports 30.
            if (!mVolumeRequestRunning)
            {
                doSetVolume(volume);
            }

            // Stored even when sent, so handleVolumeReceived() can compare it with the reported
            // volume.
            mVolumeRequest = volume;
        }
    }

    private void doSetVolume(int volume)
    {
        setVolumeRequestRunning(true);
        mUpnpService.getControlPoint().execute(new SetVolume(mRemoteService, volume)
        {
            // Success and failure only log; the running flag is cleared by the next volume event
            // or the timeout, not here.
            @Override
            public void success(ActionInvocation invocation)
            {
                Log.d(TAG, "SetVolume success");
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.d(TAG, "SetVolume failure: " + defaultMsg);
            }
        });
    }

    public boolean isSetVolumeRunning()
    {
        return mVolumeRequestRunning;
    }

    private void setVolumeRequestRunning(boolean running)
    {
        // Acts only on a change of state, so one timer exists per request. The timer is cancelled
        // when the flag is cleared from true or when it fires.
        if (running != mVolumeRequestRunning)
        {
            mVolumeRequestRunning = running;

            if (mVolumeRequestRunning)
            {
                // Kept in a local so the task cancels its own timer even if the field has been
                // replaced by then.
                final Timer timer = new Timer();
                mSetVolumeTimeoutTimer = timer;
                mSetVolumeTimeoutTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Same monitor as setVolume() and handleVolumeReceived(), so the flag
                        // cannot change in the middle of their checks.
                        synchronized (RenderingControl.this)
                        {
                            Log.e("AAMSettingVolume", "setVolume timeout");
                            timer.cancel();
                            // Sets the field directly, so mSetVolumeTimeoutTimer keeps this
                            // cancelled timer until the next request replaces it.
                            mVolumeRequestRunning = false;
                        }
                    }
                }, SET_VOLUME_TIMEOUT);
            }
            else
            {
                mSetVolumeTimeoutTimer.cancel();
                mSetVolumeTimeoutTimer = null;
            }
        }
    }

    /**
     * mMute is not changed here; it changes only when the device reports Mute in an event.
     */
    public void setMute(boolean mute)
    {
        mUpnpService.getControlPoint().execute(new SetMute(mRemoteService, mute)
        {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.d(TAG, "SetVolume failure: " + defaultMsg);
            }
        });
    }

    private void subscribeForLastChangeEvents()
    {
        mSubscriptionCallback = new SubscriptionCallback(mRemoteService)
        {
            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus,
                                  Exception exception, String defaultMsg)
            {
                Log.d(TAG, "SubscriptionCallback failed");
            }

            @Override
            protected void established(GENASubscription subscription)
            {
                Log.d(TAG, "SubscriptionCallback established");
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason,
                                 UpnpResponse responseStatus)
            {
                Log.d(TAG, "SubscriptionCallback ended");
            }

            @Override
            protected void eventReceived(GENASubscription subscription)
            {
                Log.d(TAG, "SubscriptionCallback eventReceived");

                try
                {
                    LastChange lastChange = new LastChange(new RenderingControlLastChangeParser(),
                                                           subscription.getCurrentValues().get("LastChange").toString());

                    // Only instance 0 is read; a volume or mute absent from an event leaves the
                    // stored value unchanged.
                    RenderingControlVariable.Volume volume = lastChange.getEventedValue
                            (0, RenderingControlVariable.Volume.class);
                    if (volume != null)
                    {
                        handleVolumeReceived(volume);
                    }

                    RenderingControlVariable.Mute mute = lastChange.getEventedValue
                            (0, RenderingControlVariable.Mute.class);
                    if (mute != null)
                    {
                        mMute = mute.getValue().getMute();
                        // Listeners are notified on every event carrying Mute, even when the value
                        // is unchanged.
                        notifyMuteChange();
                    }
                }
                catch (Exception e)
                {
                    // A missing LastChange value or a parse error is printed and the event
                    // dropped, with no listener notified.
                    e.printStackTrace();
                }
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents)
            {
                Log.d(TAG, "SubscriptionCallback eventsMissed");
            }
        };

        mUpnpService.getControlPoint().execute(mSubscriptionCallback);
    }

    private void handleVolumeReceived(RenderingControlVariable.Volume volume)
    {
        int reportetVolume;

        synchronized (this)
        {
            // Read before clearing, so the branches below know whether a request was waiting for
            // this event.
            boolean requestPending = mVolumeRequestRunning;
            setVolumeRequestRunning(false);

            reportetVolume = volume.getValue().getVolume();

            // Nothing pending and no newer target, so the change came from elsewhere and the
            // target follows it: mVolume 20, mVolumeRequest 20, report 25 gives mVolumeRequest 25.
            if (!requestPending && mVolumeRequest == mVolume)
            {
                mVolumeRequest = reportetVolume;
            }
            else if (mVolumeRequest != reportetVolume)
            {
                // A differing target is resent, e.g. request 30 pending, setVolume(35) stored 35,
                // report 30, so 35 is sent; this also covers a target left after a timeout. An
                // equal report sends nothing.
                Log.d(TAG, "updatedValue " + mVolumeRequest);
                doSetVolume(mVolumeRequest);
            }

            // Updated only after the comparisons above, which need the previous mVolume.
            mVolume = reportetVolume;
            mVolumeDataValid = true;
        }

        // Runs outside this object's monitor, once per volume event.
        notifyVolumeChange();
    }

    private void unsubscribeForLastChangeEvents()
    {
        if (mSubscriptionCallback != null)
        {
            // Nulling the callback lets a later addListener() subscribe again.
            mSubscriptionCallback.end();
            mSubscriptionCallback = null;
        }
    }
}
