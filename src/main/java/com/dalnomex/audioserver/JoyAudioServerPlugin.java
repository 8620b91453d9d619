package com.dalnomex.audioserver;

import com.mellelin.emaslib.discovery.AADInfoSingleDevice;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.middleware.AAMPlugin;
import com.mellelin.emaslib.util.Log;

/**
 * class JoyAudioServerPlugin that implements a Plugin for EMAS middleware.
 * It uses the AudioServerDiscovery class to search for an audio server,
 * and the AudioServerConnection class to establish a connection.
 * Every time the streamer gets connected, the plugin connects to the last
 * known audio server, or searches for one if none is known.
 */
public class JoyAudioServerPlugin extends AAMPlugin
    implements AudioServerDiscovery.AudioServerDiscoveryListener,
        AudioServerConnection.ConnectionFailedListener
{
    private static final String TAG = "JoyAudioServerPlugin";
  
    /** maximum time we search for an audio server (in ms) */
    private static final int DISCOVERY_TIMEOUT = 30000;
    
    /** audio server discovery */
    private AudioServerDiscovery mDiscovery;
    
    /** AudioServerConnection */
    private AudioServerConnection mConnection;
    
    
    /**
     * CTOR
     */
    public JoyAudioServerPlugin(AAMMain middleware)
    {
        super(middleware);
        mConnection = new AudioServerConnection();
        mConnection.setConnectionFailedListener(this);
        mDiscovery = new AudioServerDiscovery(middleware.getContext(), this);
    }
    
    public AudioServerConnection getServerConnection() {
		return mConnection;
	}
    
    /**
     * @return the mDiscovery
     */
    public AudioServerDiscovery getDiscovery() 
    {
        return mDiscovery;
    }


    @Override
    protected void onStreamerConnected()
    {
    	Log.d(TAG, "onStreamerConnected");
    	
    	// check if we already discovered a server that we can connect to right now
    	AADInfoSingleDevice server = mDiscovery.getLastDiscoveredServer();
    	if (server == null)
    	{
    	    // no server avail, start discovery
    	    mDiscovery.startDiscovery(DISCOVERY_TIMEOUT);
    	}
    	else
    	{
    	    // connect to server. We don't care if the server is working or not, try anyway.
    	    mConnection.setAudioServer(server);
    	    mConnection.connect();
    	}
    }


    @Override
    protected void onStreamerDisconnected()
    {
    	Log.d(TAG, "onStreamerDisconnected");
        mConnection.disconnect();
        mDiscovery.stopDiscovery();
    }


    @Override
    public void onAudioServerDiscovered(AADInfoSingleDevice server)
    {
    	this.mMiddleware.getNotification().send("DiscoveredServer");
        if (isStreamerConnected() && !mConnection.isConnected())
        {
            // connect to that server. We don't care if the server is working or not, try anyway.
            mConnection.setAudioServer(server);
            mConnection.connect();
            // stop discovery so we don't waste ressources with that
            mDiscovery.stopDiscovery();
        }
    }

    @Override
    public void onAudioServerConnectionFailed()
    {
    	Log.e(TAG, "onAudioServerConnectionFailed");
        // search for the server again
        mDiscovery.startDiscovery(DISCOVERY_TIMEOUT);
    }
    
}
