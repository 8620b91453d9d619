/*
 * Keeps MediaRenderer wrappers in a map keyed by the device UDN string, fed by a DeviceLookup, and
 * forwards each addition and removal to its own listeners. start() and stop() pass through to the
 * lookup, and stop() also empties the map. Map access is guarded by synchronizing on the map,
 * while the listener list is copy-on-write so listeners can change during a notification.
 */
package com.mellelin.emaslib.mediacontroller;

import android.content.Context;

import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.model.meta.RemoteDevice;

public class MediaController
{
    private static final String         TAG = "MediaController";
    private DeviceLookup                mDeviceLookup;
    /**
     * Notify loops iterate a snapshot, so a listener removing itself inside a callback does not
     * disturb the loop.
     */
    private List<MediaControllerListener>       mListener = new CopyOnWriteArrayList<MediaControllerListener>();
    private HashMap<String, MediaRenderer>      mMediaRendererMap = new HashMap<String, MediaRenderer>();


    public MediaController(Context context)
    {
        mDeviceLookup = new DeviceLookup(context, new DeviceLookup.DeviceLookupListener()
        {
            @Override
            public void onMediaRendererAdded(RemoteDevice device)
            {
                MediaRenderer mediaRenderer;

                Log.i(TAG, "onMediaRendererAdded " + device.getIdentity().getUdn().toString());

                // mDeviceLookup is already assigned here, because callbacks only start after
                // start() binds the service.
                mediaRenderer = new MediaRenderer(mDeviceLookup.getUpnpService(), device);

                synchronized (mMediaRendererMap)
                {
                    // A device reported again under the same UDN replaces the earlier wrapper, and
                    // listeners are notified again.
                    mMediaRendererMap.put(device.getIdentity().getUdn().toString(), mediaRenderer);
                }

                notifyMediaRendererAdded(mediaRenderer);
            }

            @Override
            public void onMediaRendererRemoved(RemoteDevice device)
            {
                MediaRenderer mediaRenderer;

                Log.i(TAG, "onMediaRendererAdded");

                synchronized (mMediaRendererMap)
                {
                    // If the UDN is not in the map, for example after stop() cleared it, remove()
                    // gives null and listeners receive null.
                    mediaRenderer = mMediaRendererMap.remove(device.getIdentity().getUdn().toString());
                }

                // Listeners are called after the map lock is released, so it is not held while
                // their code runs.
                notifyMediaRendererRemoved(mediaRenderer);
            }
        });
    }

    public void addListener(MediaControllerListener listener)
    {
        mListener.add(listener);
    }

    public void removeListener(MediaControllerListener listener)
    {
        mListener.remove(listener);
    }

    private void notifyMediaRendererAdded(MediaRenderer mediaRenderer)
    {
        for (MediaControllerListener listener : mListener)
        {
            listener.onMediaRendererAdded(mediaRenderer);
        }
    }

    private void notifyMediaRendererRemoved(MediaRenderer mediaRenderer)
    {
        for (MediaControllerListener listener : mListener)
        {
            listener.onMediaRendererRemoved(mediaRenderer);
        }
    }

    public void start()
    {
        Log.i(TAG, "start");
        mDeviceLookup.start();
    }

    public void stop()
    {
        Log.i(TAG, "stop");
        synchronized (mMediaRendererMap)
        {
            // Listeners are not told about the renderers dropped here.
            mMediaRendererMap.clear();
        }
        mDeviceLookup.stop();
    }

    public Collection<MediaRenderer> getMediaRendererList()
    {
        Collection<MediaRenderer> mediaRenderers;

        // Returns a snapshot of the renderers known at the time of the call.
        synchronized (mMediaRendererMap)
        {
            mediaRenderers = new ArrayList<MediaRenderer>(mMediaRendererMap.values());
        }

        return mediaRenderers;
    }

    public MediaRenderer getRenderer(String udn)
    {
        synchronized (mMediaRendererMap)
        {
            // Returns null for an unknown UDN; the key is the UDN's toString() form, as getUdn()
            // returns it.
            return mMediaRendererMap.get(udn);
        }
    }

    public interface MediaControllerListener
    {
        void onMediaRendererAdded(MediaRenderer mediaRenderer);
        void onMediaRendererRemoved(MediaRenderer mediaRenderer);
    }

}
