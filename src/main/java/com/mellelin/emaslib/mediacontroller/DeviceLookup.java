/*
 * Binds to the jUPnP Android service and, once connected, reports each MediaRenderer already in
 * its registry, listens for registry changes and sends a network search for MediaRenderer devices.
 * Callers pair start() with stop(); mUpnpSeviceState goes from IDLE to BINDING in start(), to
 * CONNECTED when the service connects, and back to IDLE in stop(). Devices found and lost go to
 * the DeviceLookupListener given at construction, filtered by device type name only.
 */
package com.mellelin.emaslib.mediacontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.DeviceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Discovers UPnP MediaRenderer devices and reports them to a DeviceLookupListener
 */
public class DeviceLookup
{
    private DeviceLookupListener    mListener;
    private Context                 mContext;
    private ServiceConnection       mServiceConnection;
    private AndroidUpnpService      mUpnpService;
    /**
     * Package-visible; start() acts only in IDLE and stop() only outside IDLE, so repeating either
     * call does nothing.
     */
    UpnpSeviceState                 mUpnpSeviceState = UpnpSeviceState.IDLE;
    /**
     * One instance for the object's lifetime, so stop() removes the same listener that
     * onServiceConnected() added.
     */
    private DeviceListRegistryListener
                                    mRegistryListener = new DeviceListRegistryListener();
    private static final String     TYPE_MEDIA_RENDERER = "MediaRenderer";

    public DeviceLookup(Context context, DeviceLookupListener listener)
    {
        mContext = context;

        mListener = listener;

        mServiceConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // getUpnpService() returns null until this assignment runs.
                mUpnpService = (AndroidUpnpService) service;

                // Registered before the registry is read below, so a device added during the read
                // still reaches remoteDeviceAdded().
                mUpnpService.getRegistry().addListener(mRegistryListener);

                for (final RemoteDevice device : mUpnpService.getRegistry().getRemoteDevices())
                {
                    // Only the type name is compared, so a MediaRenderer of any version or
                    // namespace passes, e.g. version 2 as well as 1.
                    if (TYPE_MEDIA_RENDERER.equals(device.getType().getType()))
                    {
                        mListener.onMediaRendererAdded(device);
                    }
                }

                DeviceType mediaRendererDeviceType =
                        new DeviceType("schemas-upnp-org", TYPE_MEDIA_RENDERER, 1);
                // Answers to this search arrive later as registry additions through
                // mRegistryListener, not here.
                mUpnpService.getControlPoint().search(new DeviceTypeHeader(mediaRendererDeviceType));

                mUpnpSeviceState = UpnpSeviceState.CONNECTED;
            }

            public void onServiceDisconnected(ComponentName className)
            {
                mUpnpService = null;
            }
        };
    }

    public void start()
    {
        if (mUpnpSeviceState == UpnpSeviceState.IDLE)
        {
            // BIND_AUTO_CREATE creates the service if needed; the result comes back in
            // onServiceConnected().
            mContext.bindService(new Intent(mContext, AndroidUpnpServiceImpl.class),
                                 mServiceConnection, Context.BIND_AUTO_CREATE);
            mUpnpSeviceState = UpnpSeviceState.BINDING;
        }
    }

    public void stop()
    {
        if (mUpnpSeviceState != UpnpSeviceState.IDLE)
        {
            // Null while still binding or after a disconnect; then no registry is available to
            // remove the listener from.
            if (mUpnpService != null)
            {
                mUpnpService.getRegistry().removeListener(mRegistryListener);
            }

            // Unbinding happens in both BINDING and CONNECTED, since bindService() was called in
            // either case.
            mContext.unbindService(mServiceConnection);

            mUpnpSeviceState = UpnpSeviceState.IDLE;
        }
    }

    public AndroidUpnpService getUpnpService()
    {
        return mUpnpService;
    }

    public enum UpnpSeviceState
    {
        IDLE,
        BINDING,
        CONNECTED;
    }

    interface DeviceLookupListener
    {
        void onMediaRendererAdded(RemoteDevice device);
        void onMediaRendererRemoved(RemoteDevice device);
    }

    private class DeviceListRegistryListener extends DefaultRegistryListener
    {
        // Only MediaRenderer devices are reported, devices of other types are ignored
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, final RemoteDevice device)
        {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device,
                                                final Exception ex)
        {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device)
        {
            if (TYPE_MEDIA_RENDERER.equals(device.getType().getType()))
            {
                mListener.onMediaRendererAdded(device);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device)
        {
            if (TYPE_MEDIA_RENDERER.equals(device.getType().getType()))
            {
                mListener.onMediaRendererRemoved(device);
            }
        }

        /**
         * Devices hosted by this app's own UPnP stack are ignored.
         */
        @Override
        public void localDeviceAdded(Registry registry, final LocalDevice device)
        {
        }

        @Override
        public void localDeviceRemoved(Registry registry, final LocalDevice device)
        {
        }
    }
}
