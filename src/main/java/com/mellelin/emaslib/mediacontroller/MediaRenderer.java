/*
 * Wraps one remote UPnP device and, at construction, looks up its AVTransport and RenderingControl
 * services and builds a controller for each one found. A missing service is only logged, and its
 * getter then returns null, so callers must check before use.
 */
package com.mellelin.emaslib.mediacontroller;

import com.mellelin.emaslib.util.Log;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceId;

public class MediaRenderer
{
    private static String TAG = "MediaRenderer";
    AndroidUpnpService      mUpnpService;
    RemoteDevice            mDevice;
    AVTransport             mAvTransport;
    RenderingControl        mRenderingControl;

    public MediaRenderer(AndroidUpnpService upnpService, RemoteDevice device)
    {
        mUpnpService = upnpService;
        mDevice = device;

        initAvTransport();
        initRenderingControl();
    }

    private void initAvTransport()
    {
        RemoteService service = mDevice.findService(new UDAServiceId("AVTransport"));
        if (service != null)
        {
            mAvTransport = new AVTransport(mUpnpService, service);
        }
        else
        {
            Log.e(TAG, "AVTransport not found");
        }
    }

    private void initRenderingControl()
    {
        RemoteService renderingControlService =
                mDevice.findService(new UDAServiceId("RenderingControl"));
        if (renderingControlService != null)
        {
            // Passes itself so RenderingControl can hand this renderer to its listeners.
            mRenderingControl = new RenderingControl(this, mUpnpService, renderingControlService);
        }
        else
        {
            Log.e(TAG, "RenderingControl not found");
        }
    }

    public AVTransport getAvTransport()
    {
        return mAvTransport;
    }

    public RenderingControl getRenderingControl()
    {
        return mRenderingControl;
    }

    public String getUdn()
    {
        // Same string form as MediaController's map key, so the result can be passed to
        // getRenderer().
        return mDevice.getIdentity().getUdn().toString();
    }
}
