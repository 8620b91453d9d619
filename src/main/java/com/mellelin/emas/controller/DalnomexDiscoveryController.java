/*
 * Shows the discovered audio server as its name followed by its IP in brackets. If the plugin
 * already knows a server, the view is filled at construction. Between start and stop, discovery
 * runs and a receiver for "DiscoveredServer" notifications updates the view. The receiver reads
 * the server from the plugin rather than from the intent.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emaslib.discovery.AADInfoSingleDevice;
import com.dalnomex.audioserver.JoyAudioServerPlugin;

public class DalnomexDiscoveryController extends DiscoveryController {
	private DalnomexDiscoveryScreen mView;
	private JoyAudioServerPlugin mAudioServerPlugin;
	private BroadcastReceiver mServerReceiver;

	public DalnomexDiscoveryController(DalnomexDiscoveryScreen view) {
		super(view);
		mServerReceiver = new DiscoveredServerReceiver();
		mView = view;
		// The plugin is looked up by name, the same way the browse controller finds it.
		mAudioServerPlugin = mMiddleware.getPlugin("JoyAudioServerPlugin", JoyAudioServerPlugin.class);
		AADInfoSingleDevice audioServer = mAudioServerPlugin.getDiscovery().getDiscoveredServer();
		if (audioServer != null) {
			setServerInfo(audioServer);
		}
	}

	@Override
	public void start() {
		super.start();
		// Discovery is started before the receiver is registered, and both are undone in stop.
		mAudioServerPlugin.getDiscovery().startDiscovery();
		mMiddleware.getNotification().receive(mServerReceiver, "DiscoveredServer");
	}
	
	@Override
	public void stop() {
		super.stop();
		mAudioServerPlugin.getDiscovery().stopDiscovery();
		mMiddleware.getNotification().cancelReceive(mServerReceiver);
	}

	private void setServerInfo(AADInfoSingleDevice audioServer) {
		String serverName = audioServer.getFriendlyName() + " (" + audioServer.getIp() + ")";
		mView.setServerInfo(serverName);
	}
	
	private class DiscoveredServerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intent extras are ignored; a notification that arrives while the plugin has no
			// server leaves the view unchanged.
			AADInfoSingleDevice audioServer = mAudioServerPlugin.getDiscovery().getDiscoveredServer();
			if (audioServer != null) {
				setServerInfo(audioServer);
			}
		}
		
	}
}
