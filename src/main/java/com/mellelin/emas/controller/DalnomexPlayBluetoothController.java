/*
 * Fills the Bluetooth play screen in one of three layouts: a connected device with metadata, a
 * connected device without metadata, or no connected device.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DalnomexPlayBluetoothScreen;
import com.mellelin.emaslib.middleware.AAMPlayBluetooth;
import com.mellelin.emaslib.middleware.AAMSourceBluetooth;

public class DalnomexPlayBluetoothController extends PlayBluetoothController {
	DalnomexPlayBluetoothScreen mView;
	public DalnomexPlayBluetoothController(DalnomexPlayBluetoothScreen view) {
		super(view);
		mView = view;
	}
	public void handlePlayBluetooth(AAMPlayBluetooth play) {
		// The stop button is hidden in every layout.
		mView.hideStopButton(true);
		
		AAMSourceBluetooth source = getPlaySource(play);
		
		// A null source is treated the same as a disconnected one and gets the unconnected layout.
		if (source != null && source.isConnected()) {
			mView.setBasicTransportVisibility(play.isBasicTransportSupported());
			// Track details and progress are shown only when metadata is both supported and
			// available; otherwise the screen shows the connected device's friendly name and hides
			// the total progress.
			if (play.isMetadataInfoSupported() && play.getMetadata().isDataAvailable()) {
				mView.setAlbumArtRes(R.drawable.ic_play_bluetooth);
				
				mView.updateProgress(play.getCurrentPlayTimeTrack(), play.getMetadata().getTotalTimeInSeconds());
				mView.setDetail1Text(play.getMetadata().getArtist());
				mView.setDetail2Text(play.getMetadata().getAlbum());
				mView.setDetail3Text(play.getMetadata().getTitle());
			} else {
				mView.setAlbumArtRes(R.drawable.ic_play_bluetooth);
				
				mView.hideTotalProgress();
				mView.setDetail1Text(R.string.play_bluetooth_connected_with);
				mView.setDetail2Text(source.getConnectedDeviceInfo().getFriendlyName());
			}
		} else {
			mView.setAlbumArtRes(R.drawable.ic_play_bluetooth_unconnected);
			mView.hideTotalProgress();
			mView.setDetail1Text(R.string.play_bluetooth_connected_with);
			mView.setDetail2Text(R.string.play_bluetooth_empty_connected_device);
			// Transport controls are hidden when no device is connected, and this method
			// makes them visible again once a device connects.
			mView.setBasicTransportVisibility(false);
		}

	}
}
