package com.mellelin.emas;

import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SelectRowScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the browse jobs rest on: which menu a row gets, search without a hit, a position not chosen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest extends StandInJobs {

	/** No menu at the media server's root, none for a greyed row; a folder is no queue entry; "next" needs the queue playing. */
	@Test
	public void aRowsMenuOffersWhatTheRowAndTheQueueAllow() {
		browse("Music Server", "Albums");
		host.longPress("Albums");
		assertFalse(host.screen(), shows("-- dialog"));

		host.tap("Albums");
		until(10, "the albums", () -> shows("\"Kind of Blue\""));
		host.longPress("Kind of Blue");
		assertTrue(host.screen(), shows("\"Add to Favourites\"") && !shows("Play Queue"));
		host.back();

		host.tap("Kind of Blue");
		until(10, "the tracks", () -> shows("\"So What\""));
		host.longPress("So What");
		assertTrue(host.screen(), shows("\"Add to Play Queue\"") && !shows("Play next in"));
		host.back();

		host.tab(0);
		browse("Internet Radio", "Local stations (offline)");
		host.longPress("Local stations (offline)");
		assertFalse(host.screen(), shows("-- dialog"));
	}

	/** The search dialog's default is "begins with": no title begins with 33 (Take 33 contains it). */
	@Test
	public void aSearchWithoutAHitSaysNothingWasFound() {
		browse("USB", "Recordings");
		host.tap("Recordings");
		until(10, "the recordings", () -> shows("\"Take 01\""));
		host.menu("search");
		host.waitSeconds(0.3);
		host.type("searchText", "33");
		host.tap(text(R.string.message_ok));
		until(15, "the end of the search", () -> shows(text(R.string.search_not_found)));
	}

	/** Leaving the row choice with Back adds nothing. */
	@Test
	public void noPositionChosenAddsNothing() {
		browse("Music Server", "Albums");
		host.tap("Albums");
		until(10, "the albums", () -> shows("\"Blue Train\""));
		host.tap("Blue Train");
		until(10, "the tracks", () -> shows("\"Moment's Notice\""));
		rowMenu("Moment's Notice", "Add to Play Queue at position...");
		until(10, "the queue's rows", () -> host.top() instanceof SelectRowScreen && shows("\"Naima\""));
		host.back();
		until(5, "the tracks again", () -> host.top() instanceof MainScreen && shows("\"Moment's Notice\""));
		host.waitSeconds(1);
		assertEquals("[Naima, Autumn Leaves]", device.lists.playQueue().children.toString());
	}
}
