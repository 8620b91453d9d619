/*
 * Play state that takes over the source, the support flags, the play state, the metadata and the
 * album art URL from an AAMPlaySeDMP. It also turns AVTransport callbacks into calls on its own
 * setters. refreshPlayData is overridden to do nothing, so this class never sends poll requests.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.mediacontroller.AVTransport;
import com.mellelin.emaslib.mediacontroller.TrackMetaData;
import com.mellelin.emaslib.util.ParseUtils;

import org.jupnp.support.model.TransportState;

public class AAMPlayDMR extends AAMPlaySeDMP {
	public AAMPlayDMR(AAMMain middleware) {
		super(middleware);
	}

	public void copyFrom(AAMPlaySeDMP old)
	{
		mCurrentSource = old.getCurrentSource();
		mSourceLoading = old.isSourceLoading();
		mPlayViewSupported = old.isPlayViewSupported();
		mBasicTransportSupported = old.isBasicTransportSupported();

		mPlayState = old.getPlayState();

		mMetadata = old.getMetadata();
		mAlbumArtUrl = old.getAlbumArtUrl();

		// Transport events map onto the inherited setters, and each handler ends by calling
		// notifyDataPlayChanged where its data changed.
		new AVTransport.AVTransportListener() {
			@Override
			public void onTransportStateChange(TransportState state) {
				setPlayState(ParseUtils.translateUpnpPlayState(state));

				// Once the transport reports STOPPED, the current source is cleared after the play
				// state has been set.
				if (state == TransportState.STOPPED) {
					setCurrentSource(null);
				}

				notifyDataPlayChanged();
			}

			@Override
			public void onPositionInfoChange(int currentTime, int totalTime) {
				setCurrentPlayTimeTrack(currentTime);

				// The current time is passed on every call, but a notification is sent only when
				// the total time differs. For example, 30/240 followed by 31/240 notifies once at
				// most.
				if (getMetadata().getTotalTimeInSeconds() != totalTime) {
					getMetadata().setTotalTimeInSeconds(totalTime);
					notifyDataPlayChanged();
				}
			}

			@Override
			public void onMetaDataChange(TrackMetaData metadata) {
				// Only title, album, artist and album art are replaced; the other fields of the
				// existing metadata object are kept.
				getMetadata().setTitle(metadata.getTitle());
				getMetadata().setAlbum(metadata.getAlbum());
				getMetadata().setArtist(metadata.getArtist());
				setAlbumArtUrl(metadata.getAlbumArtUri());

				notifyDataPlayChanged();
			}
		};
	}

	@Override
	public void refreshPlayData() {
		// Ignore
	}
}
