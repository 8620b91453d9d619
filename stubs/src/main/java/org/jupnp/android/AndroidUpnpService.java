/*
 * Stand-in for the Android glue of the UPnP stack (Cling's AndroidUpnpService, which jUPnP does
 * not ship). It only hands on to jUPnP core: the members are those the app calls.
 */
package org.jupnp.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * What the binder of {@link AndroidUpnpServiceImpl} offers; callers cast the IBinder they get in
 * onServiceConnected to this interface.
 */
public interface AndroidUpnpService {

    /** The registry of the running jUPnP service (remote devices found, local devices added). */
    Registry getRegistry();

    /** The control point of the running jUPnP service (search, actions, subscriptions). */
    ControlPoint getControlPoint();
}
