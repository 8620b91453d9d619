/*
 * Looks for an audio server through the discovery library, keeps the first device reported, saves
 * it to shared preferences and tells the listener. The constructor creates the discovery object,
 * registers this instance for device updates and applies a manufacturer and model filter.
 * startDiscovery(int) also arms a Timer that calls stopDiscovery after the timeout, and the start
 * and stop methods synchronize on this instance around that timer. getLastDiscoveredServer prefers
 * the device found in this session and otherwise rebuilds one from the saved preferences.
 */
package com.dalnomex.audioserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellelin.emaslib.discovery.AADInfoSingleDevice;
import com.mellelin.emaslib.discovery.AADMain;
import com.mellelin.emaslib.discovery.AADMainListener;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioServerDiscovery implements AADMainListener
{
	private static final String TAG = "AudioServerDiscovery";

	public interface AudioServerDiscoveryListener
	{
	    void onAudioServerDiscovered(AADInfoSingleDevice server);
	}
	
    /**
     * deviceTableUpdated calls this without a null check, so a listener must be supplied.
     */
    private AudioServerDiscoveryListener mListener = null;
    
    private Context mContext;
    
    /** discovery admin */
	private AADMain mDiscovery;
	/** store discovered servers */
    private AADInfoSingleDevice mDiscoveredServer;
    /** stop discovery automatically after timeout */
    private Timer mDiscoveryTimeoutTimer;
    
    /** constants for pref names */
	public static final String PREFS_NAME_SERVER = "ConnectionManagementServer";
	public static final String PREF_UUID = "uuid";
	public static final String PREF_IP = "ip";
	public static final String PREF_FRIENDLY_NAME = "FriendlyName";
	public static final String PREF_MODEL_NAME = "ModelName";
	public static final String PREF_MANUFACTURER = "Manufacturer";
    
    
    public AudioServerDiscovery(Context context, AudioServerDiscoveryListener listener)
    {
    	mContext = context;
        mListener = listener;
		mDiscovery = new AADMain(mContext, "MediaServer");
		mDiscovery.setListener(this);
		
		// set filter
		setupDiscoveryFilter();
    }
    
    /**
     * Builds one filter entry keyed by manufacturer and model and passes the list to the discovery
     * object.
     */
    private void setupDiscoveryFilter()
    {
        // filter for Dalnomex JoyAudioServer
        List<Map<String, Object>> filterList = new ArrayList<Map<String, Object>>();
        Map<String, Object> elem = new HashMap<String, Object>();
        elem.put("AADFilterManufacturer", "Dalnomex");
        elem.put("AADFilterModel", "Dalnomex Joy Audio Server");
        filterList.add(elem);
        mDiscovery.setDeviceFilter(filterList);
    }
    
    /**
     * @return the mDiscoveredServer
     */
    public AADInfoSingleDevice getDiscoveredServer()
    {
        return mDiscoveredServer;
    }
    
    /**
     * returns the currently discovered server or the server that was 
     * discovered the last time the app was active (so we most likely
     * still find the server at this ip-address)
     */
    public AADInfoSingleDevice getLastDiscoveredServer()
    {
        // Falls back to the saved preferences, which give null when no IP was ever stored.
        if (mDiscoveredServer != null)
            return mDiscoveredServer;
        else
            return loadAudioServerDevice();
    }
    
   
    /**
     * Starts the discovery; if a timeout timer is already running it is cancelled instead.
     */
    public synchronized void startDiscovery()
    {
    	Log.d(TAG, "startDiscovery");
        // If a timer exists, this cancels it and does not start discovery, so a running discovery
        // continues with no timeout. For example, startDiscovery(30000) followed by
        // startDiscovery() leaves discovery running until stopDiscovery is called.
        if (mDiscoveryTimeoutTimer != null)
        {
            Log.d(TAG, "Discovery already started");
            mDiscoveryTimeoutTimer.cancel();
            mDiscoveryTimeoutTimer = null;
        }
        else if (!mDiscovery.isDiscoveryRun())
        	mDiscovery.startDiscovery();
    }
    
    /**
     * Starts the discovery and stops it after the given timeout (in ms).
     */
    synchronized void startDiscovery(int timeout)
    {
    	Log.d(TAG, "startDiscovery with timeout " + timeout);
    	// With a timer already armed, this call cancels it and a new one is armed below, so the
    	// timeout restarts from now.
    	startDiscovery();
    	
    	mDiscoveryTimeoutTimer = new Timer();
    	mDiscoveryTimeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.d(TAG, "Discovery timeout!");
				// Runs on the Timer's own thread. stopDiscovery is synchronized, so it waits for
				// any start call in progress.
				stopDiscovery();
			}
		}, timeout);
    }
    
    public synchronized void stopDiscovery()
    {
    	Log.d(TAG, "stopDiscovery");
    	if (mDiscovery.isDiscoveryRun())
    		mDiscovery.stopDiscovery();
    	// Clears the timer field so a later startDiscovery starts discovery again instead of only
    	// cancelling.
    	if (mDiscoveryTimeoutTimer != null)
    	{
    		mDiscoveryTimeoutTimer.cancel();
    		mDiscoveryTimeoutTimer = null;
    	}
    }
    
    
    @Override
    public void deviceTableUpdated(AADInfoSingleDevice[] devices)
    {
        // An empty table is ignored and the previous server is kept. With several devices, only
        // index 0 is kept, saved and reported.
        if (devices.length > 0)
        {
        	// store first discovered device
        	mDiscoveredServer = devices[0];

        	String infoLine = "Found Audio Server: " + mDiscoveredServer.getModelName();
        	Log.d(TAG, infoLine);
        	
        	// store in preferences and inform listener
        	storeAudioServerDevice(mDiscoveredServer);
        	mListener.onAudioServerDiscovered(mDiscoveredServer);
        }
    }
    
    
    protected void storeAudioServerDevice(AADInfoSingleDevice server)
    {
    	SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME_SERVER, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(PREF_UUID, server.getUuid());
    	editor.putString(PREF_IP, server.getIp());
    	editor.putString(PREF_FRIENDLY_NAME, server.getFriendlyName());
    	editor.putString(PREF_MODEL_NAME, server.getModelName());
    	editor.putString(PREF_MANUFACTURER, server.getManufacturer());
    	// apply writes in the background, so saving does not block the discovery callback.
    	editor.apply();
    }
    
    /**
     * @return the AudioServer or null if no audio server device was stored before
     */
    private AADInfoSingleDevice loadAudioServerDevice()
    {
    	SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME_SERVER, Context.MODE_PRIVATE);
    	String ip = prefs.getString(PREF_IP, null);
    	// The IP is the one required value, and without it no device is built. The other fields
    	// can come back null if they were never saved.
    	if (ip == null)
    		return null;
    	
    	String uuid = prefs.getString(PREF_UUID, null);
    	String fname = prefs.getString(PREF_FRIENDLY_NAME, null);
    	String mlname = prefs.getString(PREF_MODEL_NAME, null);
    	String manuf = prefs.getString(PREF_MANUFACTURER, null);
		return new AADInfoSingleDevice(uuid, ip, fname, mlname, manuf);
    }
    
}
