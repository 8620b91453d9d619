/*
 * Finds UPnP devices of one device type on the local network and keeps a list of them, reporting
 * the list to a listener whenever it changes. startDiscovery binds the jUPnP Android service, and
 * onServiceConnected registers the registry listener, sends a search, starts a repeating timer and
 * adds devices the registry already knows. Registry add, update and remove callbacks feed
 * addDevice and removeDevice. The timer searches again every 30 s and, 5 s later, drops devices
 * whose last refresh is more than a minute old. Optional filters decide by manufacturer and model
 * which new devices are admitted, and stopDiscovery undoes the binding and cancels the timer.
 */
package com.mellelin.emaslib.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.DeviceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Device Discovery
 */
public class AADMain {
    /**
     * Keys for the filter maps given to setDeviceFilter; the value stored under each key is
     * compared with equals to the device's manufacturer or model name.
     */
    public static final String FILTER_MANUFACTURER = "AADFilterManufacturer";
    public static final String FILTER_MODEL = "AADFilterModel";

    public enum UpnpSeviceState {
        IDLE, BINDING, CONNECTED
    };

    private static final String TAG = "AADMain";
    /**
     * The first repeat search comes 30 s after connecting, then one every 30 s.
     */
    private static final int SEARCH_REPEAT_DELAY = 30000;
    private static final int SEARCH_REPEAT_PERIOD = 30000;
    /**
     * Wait after a repeat search before pruning, so that devices have time to answer and refresh
     * their timestamps.
     */
    private static final int EXPIRATION_DETECT_DELAY = 5000;

    private AADMainListener mListener;

    private Context mContext;
    private AndroidUpnpService upnpService;
    /**
     * Changed only inside synchronized methods; getDiscoveredDevices hands out this same list
     * object.
     */
    private ArrayList<AADInfoSingleDevice> mDiscoveredDevices = new ArrayList<>();
    private DeviceType searchType;  // e.g. urn:schemas-upnp-org:device:MediaRenderer:1
    private Timer searchRepeatTimer;
    /**
     * Null admits every device of the search type; otherwise a new device is admitted when any one
     * map matches it.
     */
    private List<Map<String, Object>> mFilter;

    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    // State of the UPnP service binding: BINDING after startDiscovery, CONNECTED once the
    // service is connected and IDLE again after stopDiscovery.
    UpnpSeviceState mUpnpSeviceState = UpnpSeviceState.IDLE;

    public AADMain(Context context, String model) {
        mContext = context;
        // addDevice accepts only devices whose type equals this value.
        searchType = new DeviceType("schemas-upnp-org", model, 1);
    }

    public void setListener(AADMainListener listener) {
        mListener = listener;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The cast requires the bound binder to implement AndroidUpnpService.
            upnpService = (AndroidUpnpService) service;
            // The listener is added before the search and before the registry scan below, so a
            // device can be reported twice; addDevice deduplicates by UUID.
            upnpService.getRegistry().addListener(registryListener);
            mUpnpSeviceState = UpnpSeviceState.CONNECTED;

            // Issue a discovery message, to which other devices on the network should reply
            upnpService.getControlPoint().search(new DeviceTypeHeader(searchType));
            startSearchRepeat(searchType);

            // Search already known devices
            for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
                // addDevice filters by type and deduplicates, so a device reported both here and
                // through the listener is kept once.
                addDevice(device);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // Clearing upnpService makes any timer run that is still pending return without
            // searching.
            stopSearchRepeatTimer();
            upnpService = null;
        }
    };

    public synchronized void startDiscovery() {
        Log.d(TAG, "startDiscovery");

        mUpnpSeviceState = UpnpSeviceState.BINDING;
        // Devices from an earlier run are dropped so that they are not reported again.
        mDiscoveredDevices.clear();
        // The process continues when ServiceConnection.onServiceConnected is called.
        mContext.bindService(new Intent(mContext, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopDiscovery() {
        Log.d(TAG, "stopDiscovery");

        // Removing the listener first stops registry callbacks from adding devices after discovery
        // stops; the list itself is kept until the next startDiscovery.
        if (upnpService != null) upnpService.getRegistry().removeListener(registryListener);
        mContext.unbindService(serviceConnection);

        mUpnpSeviceState = UpnpSeviceState.IDLE;
        stopSearchRepeatTimer();
    }

    private void startSearchRepeat(final DeviceType type) {
        searchRepeatTimer = new Timer();
        searchRepeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "UPnP search repeat");
                // Issue a new discovery message, then wait a moment and drop the devices
                // which have not been refreshed for too long.
                AndroidUpnpService service = upnpService;
                if (service == null) return;
                service.getControlPoint().search(new DeviceTypeHeader(type));
                try {
                    // The sleep runs on the timer's own thread, so the pruning pass happens 5 s
                    // after each search.
                    Thread.sleep(EXPIRATION_DETECT_DELAY);
                    detectExpiredDevices();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, SEARCH_REPEAT_DELAY, SEARCH_REPEAT_PERIOD);
    }

    private void stopSearchRepeatTimer() {
        // Does nothing when no timer exists, so both onServiceDisconnected and stopDiscovery can
        // call it.
        if(searchRepeatTimer == null) return;
        searchRepeatTimer.cancel();
        searchRepeatTimer = null;
    }

    private synchronized void detectExpiredDevices() {
        // Find out whether a device list update is required
        boolean requiresUpdate = false;
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // list.
        ListIterator<AADInfoSingleDevice> i = mDiscoveredDevices.listIterator();
        while (i.hasNext()) {
            AADInfoSingleDevice device = i.next();
            if (device.hasExpired()) {
                Log.d(TAG, "Device expired: " + device.getFriendlyName());
                i.remove();
                requiresUpdate = true;
            }
        }

        // Trigger an update
        if (requiresUpdate) {
            // Only one notification is sent per pass, even if several devices expired.
            handleDeviceListChanged();
        }
    }

    public boolean isDiscoveryRun() {
        // True while the service is still binding as well as once it is connected.
        return mUpnpSeviceState != UpnpSeviceState.IDLE;
    }

    public void setDeviceFilter(List<Map<String, Object>> filter) {
        // Applies only to devices added later; devices already in the list are not checked again.
        mFilter = filter;
    }

    public List<AADInfoSingleDevice> getDiscoveredDevices() {
        // Returns the internal list itself, not a copy, so later discovery changes show up in it.
        return mDiscoveredDevices;
    }

    private synchronized void addDevice(RemoteDevice device) {
        // Devices of other types in the shared registry are ignored.
        if (!device.getType().equals(searchType)) return;

        AADInfoSingleDevice addedDevice = new AADInfoSingleDevice(device);

        // indexOf relies on equals, which compares only the UUID.
        int i = mDiscoveredDevices.indexOf(addedDevice);
        if (i != -1) {
            Log.d(TAG, "Refresh expiration timestamp for " + addedDevice.getFriendlyName());
            // For a known device only the timestamp is refreshed; changed names or IP are not
            // stored and the listener is not notified.
            mDiscoveredDevices.get(i).stampLastRefresh();
        } else if (matchFilters(addedDevice)){
            mDiscoveredDevices.add(addedDevice);
            handleDeviceListChanged();
        }
    }

    private synchronized void removeDevice(RemoteDevice device) {
        // The temporary snapshot serves only to match the stored entry by UUID.
        boolean wasRemoved = mDiscoveredDevices.remove(new AADInfoSingleDevice(device));
        if (wasRemoved) {
            handleDeviceListChanged();
        }
    }

    private boolean matchFilters(AADInfoSingleDevice addedDevice) {
        if (mFilter == null) return true;

        // Candidate values keyed the same way as the filter maps.
        List<Pair<String, Object>> members = new ArrayList<>();
        members.add(new Pair<>(FILTER_MANUFACTURER, (Object)addedDevice.getManufacturer()));
        members.add(new Pair<>(FILTER_MODEL, (Object)addedDevice.getModelName()));

        // Check if either filter completely matches.
        boolean match = true;
        for (Map<String, Object> filter : mFilter) {
            match = checkFilter(filter, members);
            if (match == true) {
                break;
            }
        }
        return match;
    }

    private boolean checkFilter(Map<String, Object> filter, List<Pair<String, Object>> candidate) {
        boolean match = true;
        for (Pair<String, Object> member : candidate) {
            // A filter key that is absent or mapped to null matches anything; for example, a map
            // holding only FILTER_MANUFACTURER "X" admits every model made by X, while a device
            // with a null manufacturer fails it.
            match = filter.get(member.first) == null || filter.get(member.first).equals(member.second);
            if (match == false) {
                break;
            }
        }
        return match;
    }

    private void handleDeviceListChanged() {
        if (mListener != null) {
            // The listener gets an array copy, so later list changes do not alter what it
            // received.
            AADInfoSingleDevice[] devices = new AADInfoSingleDevice[mDiscoveredDevices.size()];
            mDiscoveredDevices.toArray(devices);
            mListener.deviceTableUpdated(devices);
        }
    }

    /**
     * Passes jUPnP registry callbacks on to addDevice and removeDevice, which lock the list.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, final RemoteDevice device) {
            Log.d(TAG, "Discovery Started of " + device.getDisplayString());
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device,
                                                final Exception ex) {
            Log.d(TAG, "Discovery failed of '" + device.getDisplayString() + "': "
                    + (ex != null ? ex.toString() : "Couldn't retrieve device/service descriptors"));
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            Log.d(TAG, "Device added " + device.getDisplayString() + " (" + device.getDetails().getFriendlyName() + ")");
            addDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            Log.d(TAG, "Device removed " + device.getDisplayString());
            removeDevice(device);
        }

        // An update of a known device refreshes its expiration timestamp
        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            Log.d(TAG, "Device updated " + device.getDisplayString());
            addDevice(device);
        }
    }
}
