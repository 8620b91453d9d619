/*
 * Checks the phone's media server through Robolectric: the first test starts HttpServer as a
 * service and sends raw HTTP GETs over a loopback socket, and the second builds a ContentDirectory
 * over a LocalStore and checks its browse results. The address allowed to fetch files is passed as
 * an intent extra to successive onStartCommand calls, each of which changes the answer to the next
 * GET. Tracks come from AppHost's media store, and the titles helper flattens each DIDL browse
 * result into strings that can be compared.
 */
package com.mellelin.emaslib.mediaserver;

import android.content.Intent;

import com.mellelin.emas.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the phone's media server rests on: who may fetch which file, and the ContentDirectory tree. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerRulesTest {
	AppHost host = new AppHost();
	/**
	 * Stays null in the ContentDirectory test, which starts no service; stop() checks for this
	 * before calling onDestroy.
	 */
	HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.onDestroy();
		}
	}

	/** The HTTP status of a GET from this machine (NanoHTTPD sees every loopback client as 127.0.0.1). */
	static int get(String path) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", HttpServer.PORT)) {
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			// The status line begins "HTTP/1.1 200": the first 9 characters are "HTTP/1.1 ", so
			// substring(9) of the 12 bytes read leaves the three-digit code.
			return Integer.parseInt(new String(socket.getInputStream().readNBytes(12), StandardCharsets.ISO_8859_1)
					.substring(9));
		}
	}

	@Test
	public void onlyTheAllowedAddressFetchesAndOnlyTheMediaStoresFiles() throws Exception {
		// The returned path becomes part of the request line, where a space would split it, so
		// spaces become '+', the form the file URLs take in the second test.
		String track = host.media().add("Tom Reed", "Harbour", "Folk", "Long Road").replace(' ', '+');
		// The leading slash does not make the child path absolute: new File(parent, child) places
		// it under the working directory, next to the tracks, but it is never added to the media
		// store.
		File other = new File(new File(".").getAbsoluteFile(), "/target/phone/notes.txt");
		Files.write(other.toPath(), "not music".getBytes());
		// create() runs onCreate only; nothing is allowed until the onStartCommand calls below.
		server = Robolectric.buildService(HttpServer.class).create().get();

		server.onStartCommand(new Intent(), 0, 1);
		assertEquals("no address allowed yet", 403, get(track));
		server.onStartCommand(new Intent().putExtra(HttpServer.KEY_ALLOW_IP, new byte[] {127, 0, 0, 2}), 0, 2);
		assertEquals("another address allowed", 403, get(track));

		server.onStartCommand(new Intent().putExtra(HttpServer.KEY_ALLOW_IP, new byte[] {127, 0, 0, 1}), 0, 3);
		assertEquals(200, get(track));
		// The address is allowed now, so this 403 can only come from the MediaStore check.
		assertEquals("a file not in the MediaStore", 403, get("/target/phone/notes.txt"));
	}

	/**
	 * Containers come first as "title:id", then items as "title url" of their first resource.
	 */
	static List<String> titles(BrowseResult result) throws Exception {
		DIDLContent didl = new DIDLParser().parse(result.getResult());
		List<String> titles = new ArrayList<>();
		for (DIDLObject o : didl.getContainers()) {
			titles.add(o.getTitle() + ":" + o.getId());
		}
		for (DIDLObject o : didl.getItems()) {
			titles.add(o.getTitle() + " " + o.getFirstResource().getValue());
		}
		return titles;
	}

	@Test
	public void contentDirectoryListsAllTracksAlbumsArtistsAndGenresFromTheMediaStore() throws Exception {
		host.media().add("Anna Berg", "North", "Jazz", "Cold Light");
		host.media().add("Tom Reed", "Harbour", "Folk", "Long Road");
		host.media().add("Anna Berg", "North", "Jazz", "Blue Hour");
		LocalStore store = new LocalStore(RuntimeEnvironment.getApplication());
		// No server runs in this test; browse builds the item URLs from this stored address alone,
		// which gives the url prefix below.
		store.setHttpServerAddress("127.0.0.1:15556");
		ContentDirectory directory = new ContentDirectory(RuntimeEnvironment.getApplication(), store);
		String url = "http://127.0.0.1:15556/target/phone/Music/";

		assertEquals(List.of("All tracks:all", "Albums:albums", "Artists:artists", "Genres:genres"),
				titles(directory.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null)));
		// first = 1 and max = 1 give the second track. It is "Cold Light", not "Long Road", which
		// was added second, because "Blue Hour" comes first in the list.
		BrowseResult page = directory.browse("all", BrowseFlag.DIRECT_CHILDREN, "*", 1, 1, null);
		assertEquals(List.of("Cold Light " + url + "Anna+Berg+-+Cold+Light.mp3"), titles(page));
		// The total counts all three tracks, although the page holds only one.
		assertEquals(3, page.getTotalMatches().getValue().longValue());

		// ids: artist Anna Berg 1, album North 2, genre Jazz 3, Tom Reed 4, Harbour 5, Folk 6
		assertEquals(List.of("Anna Berg:artists:1", "Tom Reed:artists:4"),
				titles(directory.browse("artists", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)));
		// "Blue Hour" comes before "Cold Light" although it was added later; likewise "Harbour"
		// (id 5) comes before "North" (id 2), so children are listed by title, not by id or
		// insertion order.
		assertEquals(List.of("Blue Hour " + url + "Anna+Berg+-+Blue+Hour.mp3", "Cold Light " + url + "Anna+Berg+-+Cold+Light.mp3"),
				titles(directory.browse("artists:1", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)));
		assertEquals(List.of("Harbour:albums:5", "North:albums:2"),
				titles(directory.browse("albums", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)));
		assertEquals(List.of("Long Road " + url + "Tom+Reed+-+Long+Road.mp3"),
				titles(directory.browse("albums:5", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)));
		assertEquals(List.of("Folk:genres:6", "Jazz:genres:3"),
				titles(directory.browse("genres", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)));
		assertEquals(2, titles(directory.browse("genres:3", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10, null)).size());
		// A METADATA browse of "all" gives an empty result, unlike the DIRECT_CHILDREN browses
		// above.
		assertEquals("", directory.browse("all", BrowseFlag.METADATA, "*", 0, 10, null).getResult());
	}
}
