package com.mellelin.emaslib.mediaserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.UUID;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.RegistrationException;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

/**
 * Publishes this app as a UPnP MediaServer device with a content directory and a connection
 * manager, once the Cling Android service has bound.
 */
public class MediaServer {
    String mName;
    LocalStore mStorage;
    UDN mUdn;
    Context mContext;
    boolean mIsStarted;

    private AndroidUpnpService mUpnpService;

    /**
     * The device is registered here, after start() has asked for the binding, so mName must
     * already be set because createDevice() reads it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // The cast relies on the binder from AndroidUpnpServiceImpl implementing
            // AndroidUpnpService.
            AndroidUpnpService upnpService = (AndroidUpnpService) service;
            mUpnpService = upnpService;

            // Any failure is only printed, and no device is added to the registry.
            try {
                    /* Create a new Device */
                upnpService.getRegistry().addDevice(createDevice());
            } catch (RegistrationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    //----------------------------------------------------------------------------------------------
    // Constructor. Creates a random UDN and the local store used by the media server.
    //
    // ARGS:
    //
    //      context:        Pointer to Android application context
    //
    public MediaServer(Context context) {
        mContext = context;
        // The UDN is made once per instance, so stopping and starting the same object presents the
        // same identity again.
        mUdn = new UDN(UUID.randomUUID());
        mStorage = new LocalStore(context);
    }

    /**
     * The device is a MediaServer version 1, named with the name given to the last start() call.
     */
    private LocalDevice createDevice() throws Exception {
        DeviceIdentity identity = new DeviceIdentity(mUdn);

        DeviceDetails details = new DeviceDetails(mName,
                new ManufacturerDetails("ExampleVendor"),
                new ModelDetails("EMASApp"));
        return new LocalDevice(identity, new UDADeviceType("MediaServer", 1), details, createServices());
    }

    private LocalService[] createServices() {
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        // Reads the UPnP actions and state variables from the annotations on the abstract class.
        LocalService<AbstractContentDirectoryService> contentDirectoryService = binder
                .read(AbstractContentDirectoryService.class);

        // The manager builds the concrete ContentDirectory on first use, so it takes the context
        // and store as they are at that time.
        contentDirectoryService
                .setManager(new DefaultServiceManager<AbstractContentDirectoryService>(contentDirectoryService, null) {

                    @Override
                    protected AbstractContentDirectoryService createServiceInstance() throws Exception {
                        return new ContentDirectory(mContext, mStorage);
                    }
                });

        binder = new AnnotationLocalServiceBinder();
        LocalService<ConnectionManagerService> connectionManagerService = binder.read(ConnectionManagerService.class);

        // Only MP3 over HTTP GET, on any network, is offered as a source format. Under DLNA, OP=01
        // marks byte-range seeking as supported.
        final ProtocolInfos sourceProtocols = new ProtocolInfos(new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mpeg", "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01"));

        connectionManagerService
                .setManager(new DefaultServiceManager<ConnectionManagerService>(connectionManagerService, null) {

                    @Override
                    protected ConnectionManagerService createServiceInstance() throws Exception {
                        // No sink protocols are passed because this device only serves content.
                        return new ConnectionManagerService(sourceProtocols, null);
                    }
                });

        return new LocalService[]{contentDirectoryService, connectionManagerService};
    }

    //----------------------------------------------------------------------------------------------
    // By calling start() a new UDN UPNP instance of MediaServer is created, and the media server is
    // stated.
    //
    // ARGS:
    //
    //      name:           Name of the UDPN UPNP instance to be presented.
    //      address:        Address of the device where the MediaServer is running.
    //
    public void start(String name, String address) {
        mName = name;
        // The address goes to the store before binding, so it is in place when the content
        // directory is created.
        mStorage.setHttpServerAddress(address);

        Intent serverService = new Intent(mContext, AndroidUpnpServiceImpl.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding is asynchronous, and the device
        // appears only in onServiceConnected.
        mContext.bindService(serverService, mServiceConnection, Context.BIND_AUTO_CREATE);

        // This is true as soon as binding is requested, not when the device is registered.
        mIsStarted = true;
    }

    //----------------------------------------------------------------------------------------------
    // By calling stop() a UDPN UPNP instance of MediaServer is stopped.
    //
    public void stop() {
        // Android throws IllegalArgumentException if this connection is not bound, for example
        // when stop() is called without start().
        mContext.unbindService(mServiceConnection);
        // The UPnP service stays bound by discovery, so the device is taken off its registry here.
        if (mUpnpService != null) {
            mUpnpService.getRegistry().removeDevice(mUdn);
        }
        mIsStarted = false;
    }

    //----------------------------------------------------------------------------------------------
    // Check if a media server is started or not.
    //
    // RETURNS:
    //
    //      true:           Mediaserver is started.
    //      false:          Mediaserver is not started
    //
    public boolean isStarted() {
        return mIsStarted;
    }

    //----------------------------------------------------------------------------------------------
    // Get the UDPN edentifier of the UDPN UPNP instance presented
    //
    // RETURNS:
    //
    //      udn:            UDPN identifier string
    //
    public String getUdn() {
        return mUdn.getIdentifierString();
    }

    //----------------------------------------------------------------------------------------------
    // Get the UDPN name of the UDPN UPNP instance presented
    //
    // RETURNS:
    //
    //      name:            UDPN name
    //
    public String getName() {
        return mName;
    }
}
