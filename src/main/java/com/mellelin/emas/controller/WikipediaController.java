/*
 * Runs a Wikipedia search for the artist and album passed in the screen's intent and shows the
 * result. start() shows progress and builds the search string, then queries WikiAPI on a new
 * worker thread. The worker posts the result back through a Handler created in start(), and stop()
 * clears that Handler and interrupts the thread so late results are dropped.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.mellelin.emas.view.WikipediaScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingLanguage;
import com.mellelin.emaslib.util.WikiAPI;

public class WikipediaController extends BaseController {
	WikipediaScreen mView;
	Thread mSearchThread;
	Handler mHandler;
	WikiAPI mWikiAPI;
	

	public WikipediaController(WikipediaScreen aView) {
		mView = aView;
		// The language is read once, when the controller is constructed, so a later language
		// change does not affect this WikiAPI instance.
		WikiAPI.Language sourceLanguage = getCurrentLanguage();
		mWikiAPI = new WikiAPI(sourceLanguage, WikiAPI.Language.en);
	}
	
	@Override
	public void start() {
		super.start();
		mView.setSearchProgressVisible(true);
		// A new Handler binds to the thread that calls start(), which is where search results are
		// later shown.
		mHandler = new Handler();
		final String search = generateSearchString(mView.getIntent());
		mSearchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String searchResult = mWikiAPI.querySearch(search);
				handleSearchResult(searchResult);
			}
		});
		mSearchThread.start();
	}

	@Override
	public void stop() {
		super.stop();
		mHandler = null;
		// Interrupting only signals the thread; a query already running can still return, and
		// handleSearchResult then discards it because mHandler is null.
		mSearchThread.interrupt();
	}

	@Override
	protected Activity getActivity() {
		return mView;
	}

	/**
	 * Artist "A" and album "B" give "A B", album alone gives " B" with a leading space, and
	 * neither gives an empty string.
	 */
	private String generateSearchString(Intent aIntent) {
		String result = "";
		
		String artist = aIntent.getStringExtra(WikipediaScreen.KEY_ARTIST);
		if (artist != null && artist.length() > 0) {
			result += artist;
		}

		String album = aIntent.getStringExtra(WikipediaScreen.KEY_ALBUM);
		if (album != null && album.length() > 0) {
			result += " " + album;
		}
		
		return result;
	}

	private void handleSearchResult(String aResult) {
		final String result = aResult;
		// local copy, since stop() may clear the field from another thread
		final Handler handler = mHandler;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// stop() runs on this same thread, so a cleared or replaced handler is seen here
					if (mHandler == handler) {
						mView.showSearchResult(result);
					}
				}
			});
		}
	}
	
	/**
	 * Same id mapping as in TrackInfoController, but to WikiAPI.Language, again defaulting to en.
	 */
	private WikiAPI.Language getCurrentLanguage() {
		AAMSettingLanguage language = mMiddleware.getSettings().getLanguage();
		
		if (language != null && language.isDataComplete()) {
			switch (language.getLanguageId()) {
				case 1: return WikiAPI.Language.en;
				case 2: return WikiAPI.Language.de;
				case 3: return WikiAPI.Language.fr;
				case 4: return WikiAPI.Language.it;
				case 5: return WikiAPI.Language.es;
				case 6: return WikiAPI.Language.nl;
	
				default:
					break;
			}
		}
		
		return WikiAPI.Language.en;
	}

}
