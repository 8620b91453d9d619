package com.mellelin.emas;

import com.dalnomex.standin.device.Item;
import com.dalnomex.standin.device.Lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Jobs 10-14 and 19 from the app's start against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends StandInJobs {

	@Test
	public void browseEntersFoldersAndGoesBack() {
		browse("Music Server", "Albums");
		host.tap("Albums");
		until(10, "the albums", () -> shows("\"Kind of Blue\"") && shows("\"Blue Train\""));
		host.tap("Kind of Blue");
		until(10, "the tracks", () -> shows("\"So What\"") && shows("\"Blue in Green\""));
		host.back();
		until(10, "the albums again", () -> shows("\"Blue Train\"") && !shows("\"So What\""));
		assertEquals(1, tab());
	}

	@Test
	public void searchFindsARowAndAnEmptySearchDoesNothing() {
		browse("USB", "Recordings");
		host.tap("Recordings");
		until(10, "the recordings", () -> shows("\"Take 01\""));
		host.menu("search");
		host.waitSeconds(0.3);
		host.tap(text(R.string.message_ok));
		host.waitSeconds(0.5);
		assertEquals(false, shows("Results for"));
		host.menu("search");
		host.waitSeconds(0.3);
		host.type("searchText", "take 33");
		host.tap(text(R.string.message_ok));
		until(15, "the search result", () -> shows("\"Take 33\"") && shows(text(R.string.search_title_done, "take 33")));
	}

	@Test
	public void filterShowsTheRowsOfOneSource() {
		browse("Favourites", "Jazz FM");
		host.menu("filter");
		host.tap(text(R.string.filter_iradio));
		until(10, "the internet radio rows only", () -> shows("\"Indie Wave\"") && !shows("\"DAB Klassik\""));
		host.menu("filter");
		host.tap(text(R.string.filter_all));
		until(10, "all rows", () -> shows("\"DAB Klassik\""));
	}

	@Test
	public void editTheFavouritesList() {
		browse("Favourites", "Jazz FM");
		rowMenu("Indie Wave", text(R.string.rename_item));
		host.type("editText", "Indie 2");
		host.tap(text(R.string.message_ok));
		until(10, "the renamed row", () -> shows("\"Indie 2\""));
		rowMenu("Jazz FM", text(R.string.delete_list_item));
		until(10, "the row deleted", () -> !shows("\"Jazz FM\""));
		assertEquals("[DAB Klassik, Indie 2]", device.lists.root(Lists.FAVOURITES).children.toString());
		rowMenu("Indie 2", text(R.string.select_and_play_row));
		until(10, "the play tab", () -> tab() == 2);
	}

	@Test
	public void addARowToThePlayQueue() {
		browse("Music Server", "Albums");
		host.tap("Albums");
		until(10, "the albums", () -> shows("\"Blue Train\""));
		host.tap("Blue Train");
		until(10, "the tracks", () -> shows("\"Moment's Notice\""));
		rowMenu("Moment's Notice", "Add to Play Queue");
		Item queue = device.lists.playQueue();
		until(10, "the track in the queue", () -> queue.children.size() == 3);
		assertEquals("Moment's Notice", queue.children.get(2).title);
	}

	@Test
	public void editThePlayQueue() {
		browse("Play Queue", "Naima");
		rowMenu("Naima", text(R.string.delete_list_item_queue, "Play Queue"));
		until(10, "the entry removed", () -> !shows("\"Naima\"") && shows("\"Autumn Leaves\""));
		assertEquals("[Autumn Leaves]", device.lists.playQueue().children.toString());
	}
}
