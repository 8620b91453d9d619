package com.mellelin.emas;

import com.dalnomex.standin.device.Item;
import com.dalnomex.standin.device.Lists;
import com.mellelin.emas.view.SelectRowScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Browsing, search, favourites and the play queue from the app's start against the device stand-in. */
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
		// Entering folders and going back keeps the app on tab 1.
		assertEquals(1, tab());
	}

	@Test
	public void aStationTappedPlaysThenNextPlaysTheOneAfterIt() {
		browse("DAB", "DAB Klassik");
		host.tap("DAB Klassik");
		// Tapping a station switches to the play tab, 2, showing the station's name and its genre.
		until(10, "the station on the play screen", () -> tab() == 2 && shows("\"DAB Klassik\"") && shows("\"Classical\""));
		host.tap("btnNext");
		until(10, "the next station of the list", () -> shows("\"DAB News\""));
	}

	@Test
	public void longListsComeInChunksWhileScrolling() {
		// The loop starts at 41 and ends at 200, so the folder holds takes up to Take 200.
		Item takes = device.lists.root((short) 0x103).children.get(0);
		for (int i = 41; i <= 200; i++) {
			takes.add(Item.track("Take " + i, "Studio", "Recordings"));
		}
		browse("USB", "Recordings");
		host.tap("Recordings");
		until(10, "the first rows", () -> shows("\"Take 01\""));
		// Index 199 is the 200th row; it stays null until scrolling fetches the last chunk.
		assertNull("the last row not fetched yet", EmasApplication.getMiddleware().getBrowse().getBrowseRowArray().get(199));
		host.scroll("list");
		until(10, "the last row", () -> shows("\"Take 200\""));
	}

	@Test
	public void aTapOnAGreyedRowDoesNothing() {
		browse("Internet Radio", "Local stations (offline)");
		host.tap("Local stations (offline)");
		host.waitSeconds(1);
		// Both rows are still shown one second after the tap.
		assertEquals(true, shows("\"Jazz\"") && shows("\"Rock\""));
		// The device's current list is still its root, so the tap on the greyed row entered
		// nothing.
		assertEquals(device.lists.root((short) 0x101), device.lists.current((short) 0x101));
	}

	@Test
	public void searchFindsARowAndAnEmptySearchDoesNothing() {
		browse("USB", "Recordings");
		host.tap("Recordings");
		until(10, "the recordings", () -> shows("\"Take 01\""));
		host.menu("search");
		host.waitSeconds(0.3);
		// OK with no search text entered.
		host.tap(text(R.string.message_ok));
		host.waitSeconds(0.5);
		// An empty search shows no results title.
		assertEquals(false, shows("Results for"));
		host.menu("search");
		host.waitSeconds(0.3);
		host.type("searchText", "take 33");
		host.tap(text(R.string.message_ok));
		// Lower-case "take 33" still finds the row "Take 33", and the title names the search text.
		until(15, "the search result", () -> shows("\"Take 33\"") && shows(text(R.string.search_title_done, "take 33")));
	}

	@Test
	public void filterShowsTheRowsOfOneSource() {
		browse("Favourites", "Jazz FM");
		host.menu("filter");
		host.tap(text(R.string.filter_iradio));
		// The internet radio filter keeps Indie Wave and hides the DAB station.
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
		// The list's toString gives the titles in order: the deleted Jazz FM is gone and the
		// renamed row keeps its place.
		assertEquals("[DAB Klassik, Indie 2]", device.lists.root(Lists.FAVOURITES).children.toString());
		rowMenu("Indie 2", text(R.string.select_and_play_row));
		until(10, "the play tab", () -> tab() == 2);
	}

	@Test
	public void reorderTheFavouritesByDragThenClearThem() {
		browse("Favourites", "Jazz FM");
		host.menu("reorder");
		// "#drag_handle" in the screen text marks the drag handles, which appear only in reorder
		// mode.
		until(5, "the drag handles", () -> shows("#drag_handle"));
		// Dragging Jazz FM onto Indie Wave's place turns Jazz FM, DAB Klassik, Indie Wave into DAB
		// Klassik, Indie Wave, Jazz FM.
		host.drag("Jazz FM", "Indie Wave");
		until(10, "the new order", () -> device.lists.root(Lists.FAVOURITES).children.toString()
				.equals("[DAB Klassik, Indie Wave, Jazz FM]"));
		host.longPress("Indie Wave");
		// The clear item is the last in the row's menu, hence the scroll.
		host.scroll("select_dialog_listview"); // the last of the row's menu
		host.tap(text(R.string.clear_list));
		until(10, "the empty list", () -> shows(text(R.string.browse_empty)));
		assertEquals(0, device.lists.root(Lists.FAVOURITES).children.size());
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
		// The queue starts with two entries, so three means the track was added, at index 2.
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

	/** Music Server, Albums, Blue Train: the album's two tracks. */
	void blueTrain() {
		browse("Music Server", "Albums");
		host.tap("Albums");
		until(10, "the albums", () -> shows("\"Blue Train\""));
		host.tap("Blue Train");
		until(10, "the tracks", () -> shows("\"Moment's Notice\""));
	}

	int appQueueCount() {
		return EmasApplication.getMiddleware().getSources().getPlayqueueSource().getItemCount();
	}

	@Test
	public void addAllThenAddAndPlay() {
		blueTrain();
		rowMenu("Moment's Notice", "Add all to Play Queue");
		// Two queued entries plus the album's two tracks make 4; the toast reports 2 added.
		until(10, "the album in the queue", () -> appQueueCount() == 4);
		until(10, "the add-all message", () -> text(R.string.playqueue_add_all_success, 2).equals(ShadowToast.getTextOfLatestToast()));
		rowMenu("Blue Train", "Add to Play Queue and play");
		until(10, "the new entry playing", () -> device.lists.queuePlayIndex == 5);
		assertEquals("[Naima, Autumn Leaves, Blue Train, Moment's Notice, Blue Train]",
				device.lists.playQueue().children.toString());
	}

	@Test
	public void addNextWhilePlayingFromTheQueue() {
		browse("Play Queue", "Naima");
		host.tap("Naima");
		// The play-queue source reports 1 once Naima, the first entry, is tapped and playing.
		until(10, "the queue playing", () -> tab() == 2 && EmasApplication.getMiddleware().getSources()
				.getPlayqueueSource().getFavNumber() == 1);
		// Back to the browse tab, with the queue still playing.
		host.tab(0);
		blueTrain();
		rowMenu("Moment's Notice", "Play next in Play Queue");
		until(10, "the track after the playing one", () -> device.lists.playQueue().children.size() == 3);
		// "Play next" inserts right after the playing Naima, ahead of Autumn Leaves.
		assertEquals("[Naima, Moment's Notice, Autumn Leaves]", device.lists.playQueue().children.toString());
	}

	@Test
	public void addAtAPositionChosenInTheQueue() {
		blueTrain();
		rowMenu("Moment's Notice", "Add to Play Queue at position...");
		// A SelectRowScreen lists the queue's rows; tapping Autumn Leaves puts the track in its
		// place, at row 2.
		until(10, "the queue's rows to choose from", () -> host.top() instanceof SelectRowScreen && shows("\"Autumn Leaves\""));
		host.tap("Autumn Leaves");
		until(10, "the track at row 2", () -> device.lists.playQueue().children.size() == 3);
		assertEquals("[Naima, Moment's Notice, Autumn Leaves]", device.lists.playQueue().children.toString());
	}

	@Test
	public void addToAnotherSourceAtItsEndAndAtAPosition() {
		browse("Internet Radio", "Jazz");
		host.tap("Jazz");
		until(10, "the stations", () -> shows("\"Swing Street\""));
		rowMenu("Swing Street", "Add to Favourites");
		// Swing Street goes to the end, making four favourites.
		until(10, "the station in the favourites", () -> device.lists.root(Lists.FAVOURITES).children.size() == 4);
		rowMenu("Blue Note Radio", "Add to Favourites at position...");
		until(10, "the favourites to choose from", () -> host.top() instanceof SelectRowScreen && shows("\"DAB Klassik\""));
		host.tap("DAB Klassik");
		// Blue Note Radio takes the place of DAB Klassik, at row 2, pushing the rest down.
		until(10, "the station at row 2", () -> device.lists.root(Lists.FAVOURITES).children.size() == 5);
		assertEquals("[Jazz FM, Blue Note Radio, DAB Klassik, Indie Wave, Swing Street]",
				device.lists.root(Lists.FAVOURITES).children.toString());
	}

	@Test
	public void addingToAFullQueueSaysItIsFull() {
		// With a limit of 3 and two entries queued, adding the album's two tracks fits only one:
		// the count stops at 3 and the toast reports 1.
		device.lists.queueMax = 3;
		blueTrain();
		rowMenu("Moment's Notice", "Add all to Play Queue");
		until(10, "the queue full", () -> appQueueCount() == 3);
		until(10, "the queue-full message", () -> text(R.string.playqueue_add_all_error_full, "Play Queue", 1).equals(ShadowToast.getTextOfLatestToast()));
		rowMenu("Moment's Notice", "Add to Play Queue");
		// A single add to the full queue is refused with the no-space message, leaving three
		// entries.
		until(5, "the no-space message", () -> shows(text(R.string.playqueue_error_no_space, "Play Queue")));
		assertEquals(3, device.lists.playQueue().children.size());
	}

	@Test
	public void reorderThePlayQueueByDragThenClearItWithoutSaving() {
		browse("Play Queue", "Naima");
		host.menu("reorder");
		until(5, "the drag handles", () -> shows("#drag_handle"));
		host.drag("Naima", "Autumn Leaves");
		// Dragging Naima onto Autumn Leaves swaps the two entries.
		until(10, "the new order", () -> device.lists.playQueue().children.toString().equals("[Autumn Leaves, Naima]"));
		host.longPress("Naima");
		host.scroll("select_dialog_listview");
		host.tap(text(R.string.clear_list_queue, "Play Queue"));
		until(5, "the save question", () -> shows(text(R.string.save_queue_msg, "Play Queue")));
		// Clearing asks whether to save the queue; No clears it without saving.
		host.tap(text(R.string.message_no));
		until(10, "the queue cleared", () -> device.lists.playQueue().children.isEmpty());
	}
}
