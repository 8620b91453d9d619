/*
 * Stand-in for the Android glue of the UPnP stack (Cling's AndroidUpnpServiceImpl, which jUPnP
 * does not ship). It only hands on to jUPnP core: it runs an org.jupnp.UpnpServiceImpl built with
 * LoopbackUpnpServiceConfiguration, i.e. on 127.0.0.1 only, with searches sent by unicast to the
 * address in the system property "emas.upnp.search" (see that class).
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Bound with bindService(new Intent(ctx, AndroidUpnpServiceImpl.class), connection,
 * BIND_AUTO_CREATE); the IBinder handed to the connection implements {@link AndroidUpnpService}.
 * The jUPnP service starts in onCreate() and shuts down in onDestroy().
 */
public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(new LoopbackUpnpServiceConfiguration());
        upnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) {
            upnpService.shutdown();
        }
        super.onDestroy();
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {
        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
