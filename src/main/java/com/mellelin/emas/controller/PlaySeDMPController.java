/*
 * Drives the playback screen for the current media source and keeps it in step with the middleware
 * player held in mPlay. While started, three receivers follow play time, play state and play-queue
 * favorite changes for the current source and push them into the view. updatePlaySourceView sets
 * transport visibility, picks a layout by source capability (internet radio, Airable, party or
 * default), then updatePlayDetails fills in the title, progress, metadata text and album art.
 * Album art loads after a short delay, and a result is shown only if its URL is still the last one
 * requested. User actions become player calls, and two timers raise seek speed while a seek is
 * held and then clear the seek state shortly after it ends.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.mellelin.emas.R;
import com.mellelin.emas.util.AirableUtil;
import com.mellelin.emas.util.PlayAlbumArtLoader;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.PlaySeDMPScreen;
import com.mellelin.emas.view.WikipediaScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMMetadataInfo;
import com.mellelin.emaslib.middleware.AAMPlaySeDMP;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlaySeDMPController extends BasePlayController {
	PlaySeDMPScreen mView;
	
	BroadcastReceiver mPlayTimeReceiver;
	BroadcastReceiver mPlayStateReceiver;
	BroadcastReceiver mPlayqueueFavStatusReceiver;

	
	/**
	 * Set between startProgressTracking and stopProgressTracking. While it is true, play-time
	 * notifications and updatePlayDetails leave the progress bar alone, so a drag in progress is
	 * not overwritten.
	 */
	boolean mProgressTracking;
	int mSeekSpeed;
	/**
	 * Non-null from the start of a seek until the delayed stop clears it. prevTrack and nextTrack
	 * check it to ignore taps during that span.
	 */
	Timer mSeekTimer;
	/**
	 * Speed starts at 1 and gains one per tick, so with a 2000 ms interval it reaches
	 * SEEK_SPEED_MAX of 10 on the ninth tick, after about 18 seconds of holding.
	 */
	static final int SEEK_TIMER_INTERVAL = 2000;	// milliseconds
	/**
	 * Keeps mSeekTimer set for this long after stopSeek, so prev/next taps arriving within 200 ms
	 * of a seek ending are still ignored.
	 */
	static final int SEEK_TIMER_STOP_DELAY = 200;	// milliseconds
	static final int SEEK_SPEED_MIN = 1;
	static final int SEEK_SPEED_MAX = 10;

	

	public PlaySeDMPController(final PlaySeDMPScreen view) {
		super(view);
		mView = view;
		
		mPlayTimeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Nothing is updated while the screen is detached or being removed.
				if (mView.isDetached() || mView.isRemoving()) return;
				
				short playTimeSource = intent.getShortExtra("AAMPlayTimeSource", (short) 0);
				// A missing extra reads as handle 0. Notifications for any source other than the
				// current one are dropped, and with no current source every notification is
				// dropped.
				if (mPlay.getCurrentSource() == null || playTimeSource != mPlay.getCurrentSource().getHandle()) return;
				
				int newPlayTime = intent.getIntExtra("AAMNewPlayTIme", 0);
				Log.d("UI", "PLAY_TIME_CHANGED "+newPlayTime);
				
				// While the user drags the progress bar, incoming play times are skipped.
				if (!mProgressTracking) {
					updateTrackProgress(newPlayTime);
				}
			}
		};
		
		mPlayStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mView.isDetached() || mView.isRemoving()) return;
				
				short playStateSource = intent.getShortExtra("AAMPlayStateSource", (short) 0);
				if (mPlay.getCurrentSource() == null || playStateSource != mPlay.getCurrentSource().getHandle()) return;

				final int newPlayState = intent.getIntExtra("AAMNewPlayState", 0);
				Log.d("UI", "PLAY_STATE_CHANGED "+newPlayState);
				
				mView.setPlayState(newPlayState);
			}
		};
		
		mPlayqueueFavStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Only the title is refreshed, because in favorites mode it shows the current
				// favorite number and the queue size.
				final AAMSource source = mPlay.getCurrentSource();
				if (mPlay instanceof AAMPlaySeDMP && source != null) {
					AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
					
					PlaySeDMPController.this.updatePlayTitle(playSeDMP);
				}
			}
		};

		mAlbumArtLoader = new PlayAlbumArtLoader(new PlayAlbumArtLoader.PlayAlbumArtLoaderListener() {
			@Override
			public void onAlbumArtReady(String url, Bitmap bitmap) {
				// Results for an earlier URL are discarded. A null bitmap falls back to the
				// source's default play image.
				if (!url.equals(mLastAlbumArtUrl)) return;
					
				mLastAlbumArt = bitmap;
				if (mLastAlbumArt != null) {
					mView.updateAlbumArt(mLastAlbumArt);
				} else {
					mView.setAlbumArtRes(mSourceImageProvider.getPlayImage((AAMPlaySeDMP)mPlay));
				}
			}
		});
	}

	protected void updateTrackProgress(int time) {
		// If the player cannot report current play time, the progress display is hidden instead of
		// updated.
		if (mPlay.isCurrentPlayTimeSupported()) {
			mView.updateProgress(time);
		} else {
			mView.hideCurrentProgress();
		}
	}
	
	@Override
	public void start() {
		super.start();

		// Each receiver subscribes to one named notification, and stop cancels the same three.
		mMiddleware.getNotification().receive(mPlayTimeReceiver, "PlayTimeChanged");
		mMiddleware.getNotification().receive(mPlayStateReceiver, "PlayStateChanged");
		mMiddleware.getNotification().receive(mPlayqueueFavStatusReceiver, "PlayqueueFavStatusUpdated");
	}
	
	@Override
	public void stop() {
		super.stop();

		mMiddleware.getNotification().cancelReceive(mPlayTimeReceiver);
		mMiddleware.getNotification().cancelReceive(mPlayStateReceiver);
		mMiddleware.getNotification().cancelReceive(mPlayqueueFavStatusReceiver);

		// Pending art loads are cancelled, and stopSeek only sends a stop to the player if a seek
		// timer is active.
		mAlbumArtLoader.cancel();
		
		stopSeek();
	}

	@Override
	protected void updatePlaySourceView(AAMSource source)  {
		mView.setBasicTransportVisibility(mPlay.isBasicTransportSupported());
		if (mPlay.isExtendedTransportRepeatSupported()) {
			// Repeat only is supported
			mView.setExTransportRepeatVisibility(true);
			mView.setExTransportVisibility(false);
		} else {
			// Full ex transport is supported or not supported
			mView.setExTransportRepeatVisibility(false);
			mView.setExTransportVisibility(mPlay.isExtendedTransportSupported());
		}

		mView.setRandomState(mPlay.getRandom());
		mView.setRepeatState(mPlay.getRepeat());
		
		mView.setPlayState(mPlay.getPlayState());
		mView.setPartymodeState(mMiddleware.getPartymode().getPartymodeState());
	
		switch (source.getCapabilityId()) {
		case AATEnum.CAP_ID_SRC_IRADIO:
			updatePlaySourceIRadioView();
			break;
		case AATEnum.CAP_ID_SRC_AIRABLE:
			updatePlaySourceAirableView();
			break;
		case AATEnum.CAP_ID_SRC_PARTY:
			updatePlaySourcePartyView();
			break;
		default:
			updatePlaySourceDefaultView();
		}
		
		updatePlayDetails();
	}

	private void updatePlaySourceIRadioView() {
		mView.setAudioProgressVisibility(true);
		
		if (mPlay instanceof AAMPlaySeDMP) {
			AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
			// A stream reporting 0 total seconds has its play button hidden, and any nonzero total
			// shows it.
			mView.hidePlayButton(playSeDMP.getMetadata().getTotalTimeInSeconds() == 0);
		}

		mView.hidePrevButton(false);
		mView.hideNextButton(false);
		mView.hideWikiButton(true);
	}

	private void updatePlaySourceAirableView() {
		// Starts from the radio layout and adjusts it. Types 0, 5 and 7 hide both extended
		// transport rows set earlier, and type 7 also disables prev.
		updatePlaySourceIRadioView();
		
		if (mPlay instanceof AAMPlaySeDMP) {
			AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
			int aiabType = playSeDMP.getAiabType();
			if (aiabType == 0 ||
					aiabType == 5 ||
					aiabType == 7) {
				mView.setExTransportRepeatVisibility(false);
				mView.setExTransportVisibility(false);
			}
			
			mView.disablePrevButton(playSeDMP.getAiabType() == 7);
		}
	}
	
	private void updatePlaySourcePartyView() {
		// Party mode shows no progress and no transport buttons but keeps the wiki button.
		mView.setAudioProgressVisibility(false);
		mView.hidePrevButton(true);
		mView.hidePlayButton(true);
		mView.hideNextButton(true);

		mView.hideWikiButton(false);
	}

	private void updatePlaySourceDefaultView() {
		mView.setAudioProgressVisibility(true);
		mView.hidePrevButton(false);
		mView.hidePlayButton(false);
		mView.hideNextButton(false);
		mView.hideWikiButton(false);
	}
	
	protected void updatePlayTitle(final AAMPlaySeDMP playSeDMP) {
		// The favorites browser takes priority over Airable, and any other case uses the source's
		// custom name. The logo is set afterward in every case.
		if (playSeDMP.getContentBrowser() == AAMEnum.CONTENT_BROWSER_FAVORITES) {
			updatePlayTitleFavorites(playSeDMP);
		} else if (isAirablePlay()) {
			updatePlayTitleAirable(playSeDMP);
		} else {
			mView.setTitle(playSeDMP.getCurrentSource().getCustomName());
		}
		mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
	}

	private void updatePlayTitleAirable(final AAMPlaySeDMP playSeDMP) {
		String title = AirableUtil.getServiceName(mView.getActivity(), playSeDMP.getAiabService(), playSeDMP.getAiabType());
		// For type 7 with a non-empty program, the program is appended, giving "Service: Program".
		// If the service name is null, the title is set to null.
		if (title != null && playSeDMP.getAiabType() == 7) {
			String program = playSeDMP.getMetadata().getProgram();
			if (!TextUtils.isEmpty(program)) {
				title += ": "+program;
			}
		}
		
		mView.setTitle(title);
	}
	
	private void updatePlayTitleFavorites(final AAMPlaySeDMP playSeDMP) {
		final int currentFav = playSeDMP.getFavNumber();

		// A favorite number of 0 blanks the title. Otherwise the queue source name, the current
		// number and the queue's item count fill the string resource, for example favorite 3 of 12
		// items.
		if (currentFav != 0) {
			final int totalNumberOfFavs = mMiddleware.getSources().getPlayqueueSource().getItemCount();
			
			final String title = mView.getResources().getString(R.string.play_queue_title,
					BaseController.getPlayqueueSourceName(), currentFav, totalNumberOfFavs);

			mView.setTitle(title);
		} else {
			mView.setTitle("");
		}
	}
	
	protected void updatePlayDetails() {
		AAMSource source = mPlay.getCurrentSource();
		
		// Returns silently when the player is not an AAMPlaySeDMP or has no current source.
		if (!(mPlay instanceof AAMPlaySeDMP) || source == null) {
			return;
		}

		AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
		updatePlayTitle(playSeDMP);
		mView.setSeek2TimeSupported(playSeDMP.isSeek2TimeSupported());

		if (!mProgressTracking) {
			mView.updateProgress(playSeDMP.getCurrentPlayTimeTrack(), playSeDMP.getMetadata().getTotalTimeInSeconds());
		}

		updateDetails(playSeDMP);

		String albumArtUrl = playSeDMP.getAlbumArtUrl();
		// With no URL, the loading icon is shown while isLoadingState holds, and otherwise the
		// source's default play image.
		if (albumArtUrl == null || albumArtUrl.length() <= 0) {
			if (isLoadingState(playSeDMP)) {
				mView.setAlbumArtRes(R.drawable.ic_play_loading);
			} else {
				mView.setAlbumArtRes(mSourceImageProvider.getPlayImage(playSeDMP));
			}
		} else {
			loadAlbumArt(albumArtUrl);
		}
	}

	protected boolean isLoadingState(final AAMPlaySeDMP aAamPlaySeDMP) {
		// Counts as loading only when the audio format is 0 and the title is null or empty.
		return (aAamPlaySeDMP.getMetadata().getAudioFormat() == 0 &&
			(aAamPlaySeDMP.getMetadata().getTitle() == null || aAamPlaySeDMP.getMetadata().getTitle().length() == 0));
	}

	protected void updateDetails(AAMPlaySeDMP aAamPlaySeDMP) {
		mView.setDetail1Text(prepareDetail1(aAamPlaySeDMP.getMetadata()));
		mView.setDetail2Text(aAamPlaySeDMP.getMetadata().getTitle());
		
		// The FLAC tag is shown only when the audio format is 2.
		mView.hideFlacTag(aAamPlaySeDMP.getMetadata().getAudioFormat() != 2);
	}

	protected String prepareDetail1(AAMMetadataInfo aAamMetadataInfo) {
		String detail1;
		String artist = aAamMetadataInfo.getArtist();
		String album = aAamMetadataInfo.getAlbum();

		// Artist "A" and album "B" give "A: B". If only one is present, it is used alone, and if
		// neither is present the result is "".
		if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
			detail1 = artist+": "+album;
		} else if (!TextUtils.isEmpty(artist)) {
			detail1 = artist;
		} else if (!TextUtils.isEmpty(album)) {
			detail1 = album;
		} else {
			detail1 = "";
		}

		return detail1;
	}
	
	PlayAlbumArtLoader mAlbumArtLoader;
	String mLastAlbumArtUrl;
	Bitmap mLastAlbumArt;
	private void loadAlbumArt(final String aAlbumArtUrl) {
		// With the same URL and a cached bitmap, the bitmap is reused at once. Otherwise the
		// loading icon is shown and the URL is recorded, with the bitmap cleared, before the
		// delayed load, so the listener accepts only this request's result. The Handler posts the
		// load 100 ms later on the calling thread's looper.
		if (aAlbumArtUrl.equals(mLastAlbumArtUrl) && mLastAlbumArt != null) {
			Log.d("PlaySeDMPController", "updateAlbumArt(mLastAlbumArt)");
			mView.updateAlbumArt(mLastAlbumArt);
		} else {
			Log.d("PlaySeDMPController", "setAlbumArtRes(R.drawable.ic_play_loading)");
			mView.setAlbumArtRes(R.drawable.ic_play_loading);

			mLastAlbumArtUrl = aAlbumArtUrl;
			mLastAlbumArt = null;
			Log.d("PlaySeDMPController", "postDelayed");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doLoadAlbumArt(aAlbumArtUrl);
				}
			}, 100);
		}
	}
	
	private void doLoadAlbumArt(String aAlbumArtUrl) {
		Log.d("PlaySeDMPController", "doLoadAlbumArt"+aAlbumArtUrl);

		// The view size is read when the delayed load actually runs, not when it was requested.
		mAlbumArtLoader.setAlbumArtWidth(mView.getAlbumArtWidth());
		mAlbumArtLoader.setAlbumArtHeight(mView.getAlbumArtHeight());
		
		mAlbumArtLoader.loadAlbumArt(aAlbumArtUrl);
	}
	
	@Override
	protected void handleSourceLoadingState() {
		super.handleSourceLoadingState();

		// While a source loads, transports and progress are hidden, the loading image is shown,
		// and random and repeat are shown as 1 and 0.
		mView.setAlbumArtRes(R.drawable.ic_play_loading);
		mView.setBasicTransportVisibility(false);
		mView.setExTransportVisibility(false);
		mView.setProgressIndicator(false);
		mView.setAudioProgressVisibility(false);
		
		mView.setRandomState(1);
		mView.setRepeatState(0);
	}
	
	public void prevTrack() {
		// Ignored while a seek or its 200 ms stop delay is active.
		if (mSeekTimer == null) {
			mPlay.previous();
		}
	}

	public void nextTrack() {
		if (mSeekTimer != null) return;
		
		// For type 7, next goes through an availability check, and a dialog is shown when no next
		// item exists.
		if (mPlay instanceof AAMPlaySeDMP &&
				((AAMPlaySeDMP)mPlay).getAiabType() == 7) {
			nextProgramTrack((AAMPlaySeDMP) mPlay);
		} else {
			mPlay.next();
		}
	}

	private void nextProgramTrack(AAMPlaySeDMP playSeDMP) {
		if (!playSeDMP.isNextAvailable()) {
			((MainScreen) mView.getActivity()).showNextNotAvailableDialog();
		} else {
			mPlay.next();
		}
	}

	public void stopTrack() {
		mPlay.stop();
	}

	// Toggles play/pause based on the current state of the player
	public void playTrack(int playState) {
		// The view is updated right after the command rather than waiting for the PlayStateChanged
		// notification. State 1 also starts playback, and any other state does nothing.
		switch (mPlay.getPlayState()) {
		case 3:	// paused
			mPlay.play();
			mView.setPlayState(2);
			break;
		case 2:	// playing
			mPlay.pause();
			mView.setPlayState(3);
			break;
		case 1:
			mPlay.play();
			mView.setPlayState(2);
			break;
		default:
		}
	}

	public void shuffle() {
		Log.d("PlayController", "shuffle "+mPlay.getRandom());

		// Random toggles between 1 and 2, and any other value leaves it unchanged.
		switch (mPlay.getRandom()) {
		case 2:
			mPlay.setRandom(1);
			break;
		case 1:
			mPlay.setRandom(2);
			break;
		}
	}

	public void repeat() {
		// Repeat cycles 1→2→3→1, and an unrecognised current value sends 0. Repeat-only support
		// wins over full extended transport, and if neither is supported nothing is sent.
		int repeatState = 0;

		switch (mPlay.getRepeat()) {
		case 1:
			repeatState = 2;
			break;
		case 2:
			repeatState = 3;
			break;
		case 3:
			repeatState = 1;
			break;
		}

		if (mPlay.isExtendedTransportRepeatSupported()) {
			mPlay.setRepeatOnly(repeatState);
		} else if (mPlay.isExtendedTransportSupported()) {
			mPlay.setRepeat(repeatState);
		}
	}

	public void startSeekDecreasing() {
		// The timer starts first so the player gets the minimum speed before the seek command.
		startSeekTimer();
		mPlay.startSeekDecreasing();
	}
	
	public void startSeekIncreasing() {
		startSeekTimer();
		mPlay.startSeekIncreasing();
	}
	
	public void stopSeek() {
		if (mSeekTimer != null) {
			mPlay.stopSeek();
			stopSeekTimerDelayed();
		}
	}
	
	// Raises the seek speed step by step while seeking continues
	private void startSeekTimer() {
		// Restarting cancels any earlier timer, so only one speed ramp runs at a time.
		stopSeekTimer();
		
		mSeekSpeed = SEEK_SPEED_MIN;
		mPlay.setSeekSpeed(mSeekSpeed);
		
		mSeekTimer = new Timer();
		TimerTask task = new TimerTask () {
			@Override
			public void run () {
				// Runs on the timer's thread. The counter keeps rising past the maximum, but only
				// values up to SEEK_SPEED_MAX are sent.
				mSeekSpeed++;
				if (mSeekSpeed <= SEEK_SPEED_MAX) {
					mPlay.setSeekSpeed(mSeekSpeed);
				}
			}
		};
		
		mSeekTimer.schedule(task, SEEK_TIMER_INTERVAL, SEEK_TIMER_INTERVAL);
	}

	private synchronized void stopSeekTimer() {
		if (mSeekTimer != null) {
			mSeekTimer.cancel();
			mSeekTimer = null;
		}
	}

	private void stopSeekTimerDelayed() {
		// The timer is captured now, so the delayed task clears it only if no new seek has
		// replaced it. The check runs under the same lock as stopSeekTimer.
		final Timer seekTimer = mSeekTimer;
		TimerTask delayedStopTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (PlaySeDMPController.this) {
					if (mSeekTimer == seekTimer) {
						stopSeekTimer();
					}
				}
			}
		};

		// A fresh one-shot Timer fires once after SEEK_TIMER_STOP_DELAY.
		new Timer().schedule(delayedStopTask, SEEK_TIMER_STOP_DELAY);
	}
	
	public void showWikipediaInfo() {
		// Only non-null album, artist and genre values are added as extras.
		Intent wikipediaScreen = new Intent(mView.getActivity(), WikipediaScreen.class);
		
		AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
		
		String album = playSeDMP.getMetadata().getAlbum();
		if (album != null) {
			wikipediaScreen.putExtra(WikipediaScreen.KEY_ALBUM, album);
		}
		
		String artist = playSeDMP.getMetadata().getArtist();
		if (artist != null) {
			wikipediaScreen.putExtra(WikipediaScreen.KEY_ARTIST, artist);
		}
		
		String genre = playSeDMP.getMetadata().getGenre();
		if (genre != null) {
			wikipediaScreen.putExtra(WikipediaScreen.KEY_GENRE, genre);
		}

		mView.getActivity().startActivity(wikipediaScreen);
	}
	
	public void startProgressTracking() {
		mProgressTracking = true;
	}
	
	public void stopProgressTracking(final int aTime) {
		// Clearing the flag lets play-time updates reach the progress bar again, and the player
		// then seeks to the released position.
		mProgressTracking = false;
		
		AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
		playSeDMP.seek2time(aTime);
	}
	
	public void goToParty() {
		((DialogProviderInterface) mView.getActivity()).showPartymode();
	}

	public Map<String, String> getItemActionList() {
		// Returns null when the player is not an AAMPlaySeDMP.
		Map<String, String> actionList = null;
		if (mPlay instanceof AAMPlaySeDMP) {
			actionList = ((AAMPlaySeDMP) mPlay).getItemActions();
		}
		
		return actionList;
	}

	public void invokeItemAction(String id) {
		if (mPlay instanceof AAMPlaySeDMP) {
			((AAMPlaySeDMP) mPlay).invokeItemAction(id);
		}
	}
	
	public boolean isAirablePlay() {
		AAMSource source = mPlay.getCurrentSource();
		
		return source != null && source.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE;
	}
	
	@Override
	public boolean isAddToPlayqueueAllowed() {
		// Non-Airable sources defer to the base rule. Airable allows adding only for types 1 and
		// 3.
		if (!isAirablePlay()) {
			return super.isAddToPlayqueueAllowed();
		}
		
		AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
		int aiabType = playSeDMP.getAiabType();
		return aiabType == 1 ||
				aiabType == 3;
	}

	@Override
	public boolean isQueuePlay() {
		if (mPlay instanceof AAMPlaySeDMP) {
			AAMPlaySeDMP playSeDMP = (AAMPlaySeDMP) mPlay;
			// Queue play means the current content browser is the favorites browser.
			return playSeDMP.getContentBrowser() == AAMEnum.CONTENT_BROWSER_FAVORITES;
		} else {
			return super.isQueuePlay();
		}
	}

	@Override
	public boolean isPlayInfoSupported() {
		return true;
	}
}
