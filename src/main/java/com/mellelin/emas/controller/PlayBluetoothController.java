/*
 * Drives the Bluetooth play screen on top of the shared play controller. start registers a
 * receiver for connection-state notifications and stop cancels it; each notification reruns
 * updatePlayView, so the screen follows connects and disconnects. When the play object is a
 * Bluetooth one, updatePlayDetails picks one of three views: not connected, metadata with
 * progress, or the connected device's name. It then sets the title and logo.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayBluetoothScreen;
import com.mellelin.emaslib.middleware.AAMMetadataInfo;
import com.mellelin.emaslib.middleware.AAMPlay;
import com.mellelin.emaslib.middleware.AAMPlayBluetooth;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceBluetooth;

/**
 * Controller for PlayBluetooth view.
 * It handles only PlayBluetooth.
 */
public class PlayBluetoothController extends PlaySeDMPController{
    PlayBluetoothScreen mView;

    BroadcastReceiver mConnectionStateChangeReceiver;

    public PlayBluetoothController(PlayBluetoothScreen playBluetoothScreen) {
        super(playBluetoothScreen);

        mView = playBluetoothScreen;

        // Created once here, so stop cancels the same receiver object that start registered.
        mConnectionStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updatePlayView();
            }
        };
    }

    public void start() {
        super.start();

        mMiddleware.getNotification().receive(mConnectionStateChangeReceiver, "BTConnectionStateChanged");
    }

    public void stop() {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mConnectionStateChangeReceiver);
    }

    @Override
    public boolean isPlayInfoSupported() {
        // Play info needs both metadata support and metadata actually present. A connected device
        // that sends no track data gives false.
        return mPlay.isMetadataInfoSupported() && mPlay.getMetadata().isDataAvailable();
    }

    @Override
    protected void updatePlayDetails() {
        if (mPlay instanceof AAMPlayBluetooth) {
            handlePlayBluetooth((AAMPlayBluetooth)mPlay);

            AAMSource currentSource = mPlay.getCurrentSource();
            if (currentSource != null) {
                mView.setTitle(currentSource.getCustomName());
            }

            mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
        }
    }

    public void handlePlayBluetooth(AAMPlayBluetooth playBluetooth) {
        mView.setAlbumArtRes(R.drawable.ic_play_bluetooth);
        // The stop button is hidden for Bluetooth in every branch. Play and pause go through
        // playTrack instead.
        mView.hideStopButton(true);

        AAMSourceBluetooth bluetoothSource = getPlaySource(playBluetooth);

        // A missing or non-Bluetooth current source counts as disconnected, because getPlaySource
        // returns null for it. This also keeps the getConnectedDeviceInfo call in the last branch
        // from running on null.
        if (bluetoothSource == null ||
                !bluetoothSource.isConnected()) {
            mView.hideTotalProgress();
            mView.setDetail1Text(R.string.play_bluetooth_connected_with);
            mView.setDetail2Text(R.string.play_bluetooth_empty_connected_device);
            // Transport buttons are hidden only in this branch; the other branches leave their
            // visibility as it was.
            mView.setBasicTransportVisibility(false);
        } else if(playBluetooth.isMetadataInfoSupported() && playBluetooth.getMetadata().isDataAvailable()) {
            mView.updateProgress(playBluetooth.getCurrentPlayTimeTrack(), playBluetooth.getMetadata().getTotalTimeInSeconds());
            updateDetailTexts(playBluetooth.getMetadata());
        } else {
            mView.hideTotalProgress();
            mView.setDetail1Text(R.string.play_bluetooth_connected_with);
            // Reached when connected but without usable metadata, so the device's friendly name
            // stands in for track text.
            mView.setDetail2Text(bluetoothSource.getConnectedDeviceInfo().getFriendlyName());
        }
    }

    protected void updateDetailTexts(AAMMetadataInfo metadata) {
        mView.setDetail1Text(prepareDetail1(metadata));
        mView.setDetail2Text(metadata.getTitle());
    }

    /**
     * Returns null unless the play's current source is a Bluetooth source, so callers need only
     * one null check.
     */
    protected AAMSourceBluetooth getPlaySource(AAMPlay play) {
        AAMSourceBluetooth playSource = null;
        AAMSource aamSource = play.getCurrentSource();
        if (aamSource instanceof AAMSourceBluetooth) {
            playSource = (AAMSourceBluetooth)aamSource;
        }

        return playSource;
    }

    /**
     * Only codes 2 and 3 act, and any other code is ignored. The screen's play state is set at
     * once to the same code after the command.
     */
    @Override
    public void playTrack(int i) {
        // 2 = play, 3 = pause
        switch (i) {
            case 2:
                mPlay.play();
                mView.setPlayState(2);
                break;
            case 3:
                mPlay.pause();
                mView.setPlayState(3);
                break;
        }
    }
}
