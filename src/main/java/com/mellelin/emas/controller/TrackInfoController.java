/*
 * Builds the rows of a track-info screen from whatever the middleware is currently playing, and
 * opens web searches for a chosen value. start() registers two broadcast receivers and fills the
 * screen at once. Play-data broadcasts rebuild the rows, and state broadcasts close the screen.
 * showCurrentTrackInfo picks a filler by the runtime type of the play object, and each filler adds
 * title/value maps made by createInfoItem. Some of those maps also go into a second, searchable
 * list, and both lists are then handed to the view. stop() must undo the registrations that
 * start() made.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlaySeDMPScreen;
import com.mellelin.emas.view.TrackInfoScreen;
import com.mellelin.emas.view.WebScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMPlay;
import com.mellelin.emaslib.middleware.AAMPlayBluetooth;
import com.mellelin.emaslib.middleware.AAMPlayCD;
import com.mellelin.emaslib.middleware.AAMPlayDAB;
import com.mellelin.emaslib.middleware.AAMPlayEDS;
import com.mellelin.emaslib.middleware.AAMPlayFM;
import com.mellelin.emaslib.middleware.AAMPlaySeDMP;
import com.mellelin.emaslib.middleware.AAMSourceBluetooth;
import com.mellelin.emaslib.middleware.setting.AAMSettingLanguage;
import com.mellelin.emaslib.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class TrackInfoController extends BaseController {
	/**
	 * Constant names are used verbatim through name() as the Wikipedia subdomain in searchWiki, so
	 * renaming a constant changes the built URL.
	 */
	public static enum Language {
		en, de, fr, it, es, nl;
	}

	/**
	 * Activity that supplies all strings and resources, receives both built lists, starts the
	 * search screen and is returned by getActivity.
	 */
	private TrackInfoScreen mView;
	private BroadcastReceiver mPlayChangeReceiver;
	private BroadcastReceiver mStateChangeReceiver;

	public TrackInfoController(TrackInfoScreen aView) {
		mView = aView;
		
		// Rebuilds every row on each play-data broadcast; the view is given two fresh lists each
		// time rather than updates.
		mPlayChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				Log.d("TrackInfoController", "DATA_PLAY_CHANGED");
				showCurrentTrackInfo();
			}
		};
		
		mStateChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				// A missing extra defaults to 255, which is neither kept state, so an intent
				// without a state also closes the screen.
				short state = aIntent.getShortExtra("AAMNewState", (short) 255);
				// the screen stays open only in states 3 and 6
				boolean needClose = (state != 3 && state != 6); 
				if (needClose) {
					mView.finish();
				}
			}
		};
	}

	@Override
	public void start() {
		super.start();
		// Registered here and cancelled in stop(), so calls to start() and stop() must stay paired
		// to avoid double or leaked registrations.
		mMiddleware.getNotification().receive(mPlayChangeReceiver, "DataPlayChanged");
		mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
		// Fills the screen immediately instead of waiting for the first play-data broadcast.
		showCurrentTrackInfo();
	}

	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mPlayChangeReceiver);
		mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
	}

	@Override
	protected Activity getActivity() {
		return mView;
	}

	@SuppressWarnings("unchecked")
	protected void showCurrentTrackInfo() {
		List<Map<String, ?>> trackDetails = new ArrayList<Map<String, ?>>();
		List<Map<String, ?>> searchableTrackDetails = new ArrayList<Map<String, ?>>();
		
		AAMPlay play = mMiddleware.getPlay();
		if (play instanceof AAMPlayCD) {
			fillCdTrackDetails((AAMPlayCD) play, trackDetails, searchableTrackDetails);
		} else if (play instanceof AAMPlaySeDMP) {
			fillSeDmpTrackDetails((AAMPlaySeDMP) play, trackDetails, searchableTrackDetails);
		} else if (play instanceof AAMPlayDAB) {
			fillDabTrackDetails((AAMPlayDAB) play, trackDetails);
		} else if (play instanceof AAMPlayFM) {
			fillFmTrackDetails((AAMPlayFM) play, trackDetails);
		} else if (play instanceof AAMPlayBluetooth) {
			fillBluetoothTrackDetails((AAMPlayBluetooth) play, trackDetails, searchableTrackDetails);
		} else if (play instanceof AAMPlayEDS) {
			fillEdsTrackDetails((AAMPlayEDS) play, trackDetails, searchableTrackDetails);
		} else {
			fillBaseTrackDetails(play, trackDetails);
		}
		
		mView.setSearchableTrackDetails(searchableTrackDetails);
		mView.setTrackDetails(trackDetails);
	}

	/**
	 * Track and artist rows go into both lists, all other rows only into trackDetails. Unlike the
	 * DAB, FM, Bluetooth and EDS fillers, this one does not call fillBaseTrackDetails, so no
	 * bitrate or audio-channel row is added.
	 */
	private void fillCdTrackDetails(AAMPlayCD aPlay, List<Map<String, ?>> aTrackDetails, List<Map<String, ?>> aSearchableTrackDetails) {
		Resources res = mView.getResources();
		Map<String, Object> info;
		
		info = createInfoItem(res.getString(R.string.track_info_track), aPlay.getMetadata().getTitle());
		aTrackDetails.add(info);
		aSearchableTrackDetails.add(info);
		
		info = createInfoItem(res.getString(R.string.track_info_artist), aPlay.getMetadata().getArtist());
		aTrackDetails.add(info);
		aSearchableTrackDetails.add(info);
		
		if (aPlay.getMetadata().isOriginalInfoAvailable()) {
			String text = res.getString(R.string.track_info_original_track_number_value,
					aPlay.getMetadata().getOriginalTrackNumber(),
					aPlay.getMetadata().getOriginalTotalTrackNumber());
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_original_track_number), text));
		}

		// Times of zero or less are left out rather than shown as a zero duration.
		if (aPlay.getTotalPlayTimeCurrentTrack() > 0) {
			String text = PlaySeDMPScreen.formatPlayTime(aPlay.getTotalPlayTimeCurrentTrack());
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_track_time), text));
		}
		
		if (aPlay.isCDInfoSupported()) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_disk_title), aPlay.getCDTitle()));
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_disk_artist), aPlay.getCDArtist()));
		}
		
		if (aPlay.getTotalPlayTimeAll() > 0) {
			String text = PlaySeDMPScreen.formatPlayTime(aPlay.getTotalPlayTimeAll());
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_total_cd_time), text));
		}
		
		// Needs both the support flag and a non-zero rate; isSamplerateUnlocked is not consulted
		// here, so the rate is always shown as a number.
		if (aPlay.isSamplerateInfoSupported() && aPlay.getSamplerate() != 0) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_sample), formatSamplerate(aPlay.getSamplerate(), mView)));
		}
	}
	
	/**
	 * Each of the three rows depends only on its support flag, so a zero bitrate is still shown
	 * here, unlike in fillMetadataInfo.
	 */
	private void fillBaseTrackDetails(AAMPlay aPlay, List<Map<String, ?>> aTrackDetails) {
		if (aPlay.isBitrateInfoSupported()) {
			aTrackDetails.add(createInfoItem(mView.getString(R.string.track_info_bitrate), formatBitrate(aPlay.getBitrate(), mView)));
		}
		if (aPlay.isAudioChannelInfoSupported()) {
			aTrackDetails.add(createInfoItem(mView.getString(R.string.track_info_audio_channel), formatAudioChannelInfo(aPlay.getAudioChannelInfo(), mView)));
		}
		if (aPlay.isSamplerateInfoSupported()) {
			aTrackDetails.add(createInfoItem(mView.getString(R.string.track_info_sample), getSamplerateInfo(aPlay, mView)));
		}
	}
	
	/**
	 * When the rate is unlocked, returns the fixed unlocked text and ignores getSamplerate
	 * entirely.
	 */
	public static String getSamplerateInfo(AAMPlay aPlay, Context aContext) {
		if (aPlay.isSamplerateUnlocked()) {
			return aContext.getString(R.string.track_info_sample_unlocked);
		} else {
			return formatSamplerate(aPlay.getSamplerate(), aContext);
		}
	}

	/**
	 * Divides by 1000 and passes an int when the result is whole, a float otherwise, so the format
	 * string receives one of two argument types: 48000 becomes int 48, while 44100 becomes float
	 * 44.1.
	 */
	protected static String formatSamplerate(long aSamplerate, Context aContext) {
		float samplerate = ((float) aSamplerate) / 1000.f;
		int iSamplerate = (int) samplerate;
		if (samplerate == iSamplerate) {
			return aContext.getString(R.string.play_samplerate_format, iSamplerate);
		} else {
			return aContext.getString(R.string.play_samplerate_format, samplerate);
		}
	}
	
	/**
	 * Same whole-number test as formatSamplerate: 128000 becomes int 128, while 1411200 becomes
	 * float 1411.2.
	 */
	public static String formatBitrate(long aBitrate, Context aContext) {
		float bitrate = ((float) aBitrate) / 1000.f;
		int iBitrate = (int) bitrate;
		if (bitrate == iBitrate) {
			return aContext.getString(R.string.play_bitrate_format, iBitrate);
		} else {
			return aContext.getString(R.string.play_bitrate_format, bitrate);
		}
	}
	
	/**
	 * Only 1 and 2 have their own texts; 0, negatives and any other value map to the unknown text.
	 */
	public static String formatAudioChannelInfo(short aAudioChannel, Context aContext) {
		int resId;
        switch (aAudioChannel) {
            case 1:
                resId = R.string.audio_channel_mono;
                break;
            
            case 2:
                resId = R.string.audio_channel_stereo;
                break;
            
            default:
                resId = R.string.audio_channel_unknown;
                break;
        }
		return aContext.getString(resId);
    }

	/**
	 * Adds the metadata rows plus a server row and nothing else; no base rows are appended.
	 */
	private void fillSeDmpTrackDetails(AAMPlaySeDMP aPlay, List<Map<String, ?>> aTrackDetails, List<Map<String, ?>> aSearchableTrackDetails) {
		fillMetadataInfo(aTrackDetails, aSearchableTrackDetails, aPlay);
		aTrackDetails.add(createInfoItem(mView.getResources().getString(R.string.track_info_server), aPlay.getSourceName()));
	}
	
	/**
	 * Divides by 1000 into a float for the shared FM frequency format, which DAB uses as well; for
	 * example, 87500 is passed as 87.5.
	 */
	private String formatFrequency(long aFrequency) {
		return mView.getResources().getString(R.string.play_fm_frequency_format, ((float) aFrequency) / 1000.f);
	}

	/**
	 * Always adds six rows, even for empty values (createInfoItem stores those as null), then
	 * appends the base rows.
	 */
	private void fillDabTrackDetails(AAMPlayDAB aPlay, List<Map<String, ?>> aTrackDetails) {
		Resources res = mView.getResources();
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_label),
				aPlay.getLabel()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_short_label),
				aPlay.getShortLabel()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_dynamic_label),
				aPlay.getDynamicLabel()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_pty),
				getPtyTextByCode(aPlay.getPty())));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_current_frequency),
				formatFrequency(aPlay.getCurrentFrequency())));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_dab_signal_strength),
				Integer.toString(aPlay.getSignalStrength())));
		fillBaseTrackDetails(aPlay, aTrackDetails);
	}
	
	/**
	 * Uses the code as an index into the resource array; a code at or past the array length yields
	 * null, which ends up as a null row value.
	 */
	private String getPtyTextByCode(int aPty) {
		String[] ptyList = mView.getResources().getStringArray(R.array.radio_pty_list);
		return (aPty < ptyList.length) ? ptyList[aPty] : null;
	}

	private void fillFmTrackDetails(AAMPlayFM aPlay, List<Map<String, ?>> aTrackDetails) {
		Resources res = mView.getResources();
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_fm_program_service_name),
				aPlay.getProgramServiceName()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_fm_radio_text),
				aPlay.getRadioText()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_fm_pty),
				getPtyTextByCode(aPlay.getPty())));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_fm_current_frequency),
				formatFrequency(aPlay.getCurrentFrequency())));
		aTrackDetails.add(createInfoItem(res.getString(R.string.play_fm_signal_strength),
				Integer.toString(aPlay.getSignalStrength())));
		fillBaseTrackDetails(aPlay, aTrackDetails);
	}

	private void fillBluetoothTrackDetails(AAMPlayBluetooth aPlay, List<Map<String, ?>> aTrackDetails, List<Map<String, ?>> aSearchableTrackDetails) {
		Resources res = mView.getResources();
		// The cast requires the current source to be a Bluetooth source; a null or disconnected
		// source just skips the device row.
		AAMSourceBluetooth source = (AAMSourceBluetooth) aPlay.getCurrentSource();
		if (source != null && source.isConnected()) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.play_bluetooth_connected_device),
					source.getConnectedDeviceInfo().getFriendlyName()));
		}
		// Metadata rows need both the support flag and available data, but the base rows are added
		// in every case.
		if (aPlay.isMetadataInfoSupported()
				&& aPlay.getMetadata().isDataAvailable()) {
			fillMetadataInfo(aTrackDetails, aSearchableTrackDetails, aPlay);
		}
		fillBaseTrackDetails(aPlay, aTrackDetails);
	}
	
	private void fillEdsTrackDetails(AAMPlayEDS aPlay, List<Map<String, ?>> aTrackDetails, List<Map<String, ?>> aSearchableTrackDetails) {
		if (aPlay.isMetadataInfoSupported()
				&& aPlay.getMetadata().isDataAvailable()) {
			fillMetadataInfo(aTrackDetails, aSearchableTrackDetails, aPlay);
		}
		
		fillBaseTrackDetails(aPlay, aTrackDetails);
	}
	
	/**
	 * Title, artist and album rows go into both lists, the rest only into trackDetails.
	 * Descriptive rows are added even when empty, while the original-number, time, format, bitrate
	 * and samplerate rows are skipped when their value is zero. Track, artist and description row
	 * titles vary with the play type through the get*Title helpers.
	 */
	private void fillMetadataInfo(List<Map<String, ?>> aTrackDetails, List<Map<String, ?>> aSearchableTrackDetails, AAMPlay aPlay) {
		Resources res = mView.getResources();
		Map<String, Object> info;
		
		info = createInfoItem(getTrackTitle(aPlay), aPlay.getMetadata().getTitle());
		aTrackDetails.add(info);
		aSearchableTrackDetails.add(info);
		
		info = createInfoItem(getArtistTitle(aPlay), aPlay.getMetadata().getArtist());
		aTrackDetails.add(info);
		aSearchableTrackDetails.add(info);
		
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_artist_descr), aPlay.getMetadata().getArtistDescr()));
		
		info = createInfoItem(res.getString(R.string.track_info_album), aPlay.getMetadata().getAlbum());
		aTrackDetails.add(info);
		aSearchableTrackDetails.add(info);
		
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_album_descr), aPlay.getMetadata().getAlbumDescr()));
		aTrackDetails.add(createInfoItem(getDescrTitle(aPlay), aPlay.getMetadata().getDescr()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_genre), aPlay.getMetadata().getGenre()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_performer), aPlay.getMetadata().getPerfomer()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_composer), aPlay.getMetadata().getComposer()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_conductor), aPlay.getMetadata().getConductor()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_date), aPlay.getMetadata().getDate()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_program), aPlay.getMetadata().getProgram()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_slogan), aPlay.getMetadata().getSlogan()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_language), aPlay.getMetadata().getLanguage()));
		aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_place), aPlay.getMetadata().getPlace()));
		
		if (aPlay.getMetadata().isOriginalInfoAvailable()) {
			String text = res.getString(R.string.track_info_original_track_number_value,
					aPlay.getMetadata().getOriginalTrackNumber(),
					aPlay.getMetadata().getOriginalTotalTrackNumber());
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_original_track_number), text));
		}

		if (aPlay.getMetadata().getTotalTimeInSeconds() > 0) {
			String text = PlaySeDMPScreen.formatPlayTime(aPlay.getMetadata().getTotalTimeInSeconds());
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_track_time), text));
		}
		
		if (aPlay.getMetadata().getAudioFormat() != 0) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_format), aPlay.getMetadata().getAudioFormatString()));
		}
		
		// Bitrate and samplerate depend only on non-zero values here, with no support flags
		// checked.
		if (aPlay.getBitrate() != 0) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_bitrate), formatBitrate(aPlay.getBitrate(), mView)));
		}
		
		if (aPlay.getSamplerate() != 0) {
			aTrackDetails.add(createInfoItem(res.getString(R.string.track_info_sample), formatSamplerate(aPlay.getSamplerate(), mView)));
		}
	}

	/**
	 * An SeDMP play whose content browser is internet radio gets the alternative track label;
	 * every other case uses the standard one.
	 */
	private String getTrackTitle(AAMPlay aPlay) {
		if (aPlay instanceof AAMPlaySeDMP && ((AAMPlaySeDMP) aPlay).getContentBrowser() == AAMEnum.CONTENT_BROWSER_IRADIO) {
			return mView.getResources().getString(R.string.track_info_track_iradio);
		} else {
			return mView.getResources().getString(R.string.track_info_track);
		}
	}
	
	/**
	 * Same internet-radio test as getTrackTitle, applied to the artist label.
	 */
	private String getArtistTitle(AAMPlay aPlay) {
		if (aPlay instanceof AAMPlaySeDMP && ((AAMPlaySeDMP) aPlay).getContentBrowser() == AAMEnum.CONTENT_BROWSER_IRADIO) {
			return mView.getResources().getString(R.string.track_info_artist_iradio);
		} else {
			return mView.getResources().getString(R.string.track_info_artist);
		}
	}
	
	/**
	 * An SeDMP play with aiab type 1 relabels the description row as performers; all other plays
	 * keep the plain description label.
	 */
	private String getDescrTitle(AAMPlay aPlay) {
		if (aPlay instanceof AAMPlaySeDMP && ((AAMPlaySeDMP) aPlay).getAiabType() == 1) {
			return mView.getResources().getString(R.string.track_info_performers);
		} else {
			return mView.getResources().getString(R.string.track_info_descr);
		}
	}
	
	/**
	 * Builds the map the view reads through the keys "title" and "value". Null or empty values
	 * become null and others are trimmed, so " Abba " stores "Abba", "" stores null, and "  "
	 * stores an empty string.
	 */
	private Map<String, Object> createInfoItem(String aTitle, String aValue) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", aTitle);
		item.put("value", TextUtils.isEmpty(aValue) ? null : aValue.trim());
		return item;
	}

	/**
	 * The subdomain comes from the configured language (id 2 gives de, anything unknown gives en),
	 * and the term is URL-encoded before insertion.
	 */
	public void searchWiki(String aSearch) {
		String template = "http://%s.wikipedia.org/wiki/Special:Search?search=%s";
		String url = String.format(template, getCurrentLanguage().name(), encodeQuery(aSearch));
		invokeSearch(url);
	}


	/**
	 * Same flow as searchWiki but with no language part in the URL.
	 */
	public void searchGoogle(String aSearch) {
		String template = "http://google.com/search?q=%s";
		String url = String.format(template, encodeQuery(aSearch));
		invokeSearch(url);
	}


	public void searchYoutube(String aSearch) {
		String template = "http://youtube.com/results?search_query=%s";
		String url = String.format(template, encodeQuery(aSearch));
		invokeSearch(url);
	}

	// URL-encodes the search term so characters like '&' or '#' stay part of the query
	private static String encodeQuery(String aSearch) {
		// A null term returns null here instead of throwing.
		if (aSearch == null) {
			return null;
		}
		try {
			return URLEncoder.encode(aSearch, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this fallback to the raw term is not expected to
			// run.
			return aSearch;
		}
	}
	
	/**
	 * Opens WebScreen as a new activity, passing the localized search label as its title and the
	 * built URL as its address.
	 */
	private void invokeSearch(String aUrl) {
		Intent intent = new Intent(mView, WebScreen.class);
		intent.putExtra(WebScreen.KEY_TITLE, mView.getString(R.string.search));
		intent.putExtra(WebScreen.KEY_URL, aUrl);
		mView.startActivity(intent);
	}
	
	/**
	 * Maps middleware language ids 1 to 6 to enum constants; null settings, incomplete data or any
	 * other id fall back to en.
	 */
	private Language getCurrentLanguage() {
		AAMSettingLanguage language = mMiddleware.getSettings().getLanguage();
		
		if (language != null && language.isDataComplete()) {
			switch (language.getLanguageId()) {
				case 1: return Language.en;
				case 2: return Language.de;
				case 3: return Language.fr;
				case 4: return Language.it;
				case 5: return Language.es;
				case 6: return Language.nl;
	
				default:
					break;
			}
		}
		
		return Language.en;
	}
}
