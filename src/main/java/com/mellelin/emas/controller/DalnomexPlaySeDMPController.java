/*
 * Extends the player controller for this source with detail lines that depend on the source type,
 * audio server playlist calls and a listener for play path changes. Between start and stop, a
 * receiver listens for "CurrentPlayPath" notifications and asks the activity to rebuild its
 * options menu, so menu code can consult isSourceAudioserver for the new path. Playlist calls go
 * straight to the connection taken from the JoyAudioServerPlugin when the controller is created.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.PlaySeDMPScreen;
import com.mellelin.emaslib.middleware.AAMMetadataInfo;
import com.mellelin.emaslib.middleware.AAMPlaySeDMP;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;
import com.dalnomex.audioserver.AudioServerConnection;
import com.dalnomex.audioserver.JoyAudioServerPlugin;

import java.util.List;

public class DalnomexPlaySeDMPController extends PlaySeDMPController {

    private PlayPathChangeReceiver mPlayPathChangeReceiver = new PlayPathChangeReceiver();
    /**
     * Field initializers run after the superclass constructor returns, so mMiddleware and the
     * plugin must already be available at that point.
     */
    private AudioServerConnection mJoyServerConnection = mMiddleware.getPlugin("JoyAudioServerPlugin", JoyAudioServerPlugin.class).getServerConnection();

    public DalnomexPlaySeDMPController(PlaySeDMPScreen playSeDMPScreen) {
        super(playSeDMPScreen);
    }

    @Override
    public void start() {
        super.start();
        // The receiver is registered after the base start and cancelled after the base stop, so it
        // only lives while the controller runs.
        mMiddleware.getNotification().receive(mPlayPathChangeReceiver, "CurrentPlayPath");
    }

    @Override
    public void stop() {
        super.stop();
        mMiddleware.getNotification().cancelReceive(mPlayPathChangeReceiver);
    }

    @Override
    protected void updateDetails(AAMPlaySeDMP playSeDMP) {
        AAMSource currentSource = playSeDMP.getCurrentSource();

        // Internet radio shows artist, title and bitrate; every other source, or no source, shows
        // artist, album and title.
        if (currentSource != null && currentSource.getCapabilityId() == AATEnum.CAP_ID_SRC_IRADIO) {
            mView.setDetail1Text(playSeDMP.getMetadata().getArtist());
            mView.setDetail2Text(playSeDMP.getMetadata().getTitle());
            // A bitrate of 0 clears the third line by passing null instead of a formatted value.
            mView.setDetail3Text(playSeDMP.getBitrate() != 0L
                                     ? TrackInfoController.formatBitrate(playSeDMP.getBitrate(),
                                                                         mView.getActivity())
                                     : null
                    );
        } else {
            mView.setDetail1Text(playSeDMP.getMetadata().getArtist());
            mView.setDetail2Text(playSeDMP.getMetadata().getAlbum());
            mView.setDetail3Text(playSeDMP.getMetadata().getTitle());
        }

        // The tag stays visible only when the audio format value is 2.
        mView.hideFlacTag(!(playSeDMP.getMetadata().getAudioFormat() == 2));
    }

    public List<String> audioserverGetCurrentPlaylists() {
        return mJoyServerConnection.GetCurrentPlaylists();
    }

    public void audioserverAddToPlaylistByMetadata(String playlistName) {
        // The album art URL is taken only from a play object of this type that has a current
        // source; otherwise it is an empty string.
        String albumArtUrl = mPlay != null && mPlay instanceof AAMPlaySeDMP && mPlay.getCurrentSource() != null ? ((AAMPlaySeDMP)mPlay).getAlbumArtUrl() : "";
        if (mPlay == null) {
            return;
        }
        AAMMetadataInfo metadata = mPlay.getMetadata();

        mJoyServerConnection.AddToPlaylistByMetadata(playlistName, metadata.getArtist(), metadata.getAlbum(), metadata.getTitle(), albumArtUrl);
        mJoyServerConnection.GetPlaylists();
    }

    public String getPlayPath() {
        // mPlay must be non-null here; a missing current source yields null.
        if (mPlay.getCurrentSource() == null) {
            return null;
        } else {
            return mPlay.getCurrentSource().getCurrentPlayPathValue();
        }
    }

    public boolean isSourceAudioserver() {
        final String PREFIX_UUID = "uuid:";

        String playPath = getPlayPath();

        // Example: a server uuid abc matches any path containing uuid:abc; no path or no
        // connection gives false.
        if (playPath != null && mJoyServerConnection.isConnected()) {
            return playPath.contains(PREFIX_UUID + mJoyServerConnection.getAudioServer().getUuid());
        } else {
            return false;
        }
    }

    private class PlayPathChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String playPath = intent.getStringExtra("AAMPath");

            Log.d("UI", "CURRENT_PLAY_PATH " + playPath);

            mView.getActivity().invalidateOptionsMenu();
        }

    }
}
