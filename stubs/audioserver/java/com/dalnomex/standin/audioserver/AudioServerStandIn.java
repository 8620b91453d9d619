/*
 * Stand-in for the Dalnomex Joy Audio Server, the music server whose playlists the app's plug-in
 * (com.dalnomex.audioserver) manages. It is found over UPnP as the plug-in searches for it (a
 * MediaServer:1 of manufacturer "Dalnomex", model "Dalnomex Joy Audio Server") and answers the
 * plug-in's JSON-RPC calls on TCP port 7012 from playlists it keeps in memory. Its UPnP
 * ContentDirectory lets a streamer browse its music library and those playlists (as they are at
 * each Browse), and it serves their files over HTTP. 127.0.0.1 only.
 */
package com.dalnomex.standin.audioserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.PlaylistContainer;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.util.MimeType;

/**
 * The plug-in sends one JSON-RPC 2.0 request a line; each reply is a 4-byte big-endian length and
 * then the JSON text, written at once. Playlists are kept in the order they were made; a track is
 * the metadata object the plug-in sent (AlbumArtist, Album, Title, AlbumArtURL).
 * ContentDirectory: root "0" holds "All Tracks" (the library) and "Playlists" (one playlist
 * container each, "playlist/N" in their order); files are /music/N.flac for the library and
 * /playlistN-pl.M.flac for a playlist's entries.
 */
public class AudioServerStandIn {
	public static final int RPC_PORT = 7012;
	public static final int SEARCH_PORT = 1901;
	public static final String FRIENDLY_NAME = "Joy Audio Server";
	/** The server's music library: artist, album and title of each track. */
	static final String[][] LIBRARY = { { "Band", "First", "Opening" }, { "Band", "First", "Closing" },
			{ "Trio", "Live", "Blue" } };
	private static final Pattern FILE = Pattern.compile("/(?:music/(\\d+)|playlist(\\d+)-pl\\.(\\d+))\\.flac");

	private final int searchPort;
	private final UDN udn = UDN.valueOf("uuid:4a6f7941-7564-696f-5365-727665720001");
	private final Map<String, List<JSONObject>> playlists = new LinkedHashMap<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private UpnpService upnp;
	private HttpServer files;
	private ServerSocket rpc;
	private int requests;

	public AudioServerStandIn(int searchPort) {
		this.searchPort = searchPort;
	}

	/** Runs it on its own: ./standin-audioserver [SEARCH_PORT] (the app's emas.upnp.search must name it). */
	public static void main(String[] args) throws Exception {
		AudioServerStandIn server = new AudioServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : SEARCH_PORT);
		server.announce();
		server.listen();
		System.out.println("Joy Audio Server stand-in: UPnP search 127.0.0.1:" + server.searchPort
				+ ", JSON-RPC 127.0.0.1:" + RPC_PORT + ", uuid " + server.uuid());
		Thread.currentThread().join();
	}

	/** Answers UPnP searches on 127.0.0.1:searchPort as a MediaServer:1 of Dalnomex, and serves its files. */
	public void announce() throws ValidationException, IOException {
		files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", this::serveFile);
		files.start();
		LocalService<AbstractContentDirectoryService> directory = new AnnotationLocalServiceBinder()
				.read(AbstractContentDirectoryService.class);
		directory.setManager(new DefaultServiceManager<AbstractContentDirectoryService>(directory, null) {
			@Override
			protected AbstractContentDirectoryService createServiceInstance() {
				return new AbstractContentDirectoryService() {
					@Override
					public BrowseResult browse(String id, BrowseFlag flag, String filter, long first, long max,
							SortCriterion[] orderBy) throws ContentDirectoryException {
						return AudioServerStandIn.this.browse(id);
					}
				};
			}
		});
		LocalDevice device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaServer", 1),
				new DeviceDetails(FRIENDLY_NAME, new ManufacturerDetails("Dalnomex"),
						new ModelDetails("Dalnomex Joy Audio Server")), new LocalService[] { directory });
		upnp = new UpnpServiceImpl(new LoopbackUpnpServiceConfiguration(searchPort));
		upnp.startup();
		upnp.getRegistry().addDevice(device);
	}

	/** Accepts the plug-in's JSON-RPC connections on 127.0.0.1:7012. */
	public void listen() throws IOException {
		rpc = new ServerSocket();
		rpc.setReuseAddress(true);
		rpc.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), RPC_PORT));
		Thread accept = new Thread(() -> {
			while (!rpc.isClosed()) {
				try {
					Socket client = rpc.accept();
					clients.add(client);
					Thread t = new Thread(() -> serve(client), "audioserver-client");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return; // closed
				}
			}
		}, "audioserver-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		try {
			if (rpc != null) {
				rpc.close();
			}
			for (Socket client : clients) {
				client.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		if (upnp != null) {
			upnp.shutdown();
		}
		if (files != null) {
			files.stop(0);
		}
	}

	/** The UUID the server announces (without "uuid:"). */
	public String uuid() {
		return udn.getIdentifierString();
	}

	/** Puts a track at the end of a playlist, making the playlist if it is new. */
	public synchronized int addTrack(String playlist, String artist, String album, String title, String albumArtUrl) {
		JSONObject track = new JSONObject();
		try {
			track.put("AlbumArtist", artist).put("Album", album).put("Title", title).put("AlbumArtURL", albumArtUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return add(playlist, track);
	}

	/** How many requests the plug-in has sent. */
	public synchronized int requestCount() {
		return requests;
	}

	/** Playlist name → the titles of its tracks, in order (a copy). */
	public synchronized Map<String, List<String>> titles() {
		Map<String, List<String>> copy = new LinkedHashMap<>();
		for (Map.Entry<String, List<JSONObject>> e : playlists.entrySet()) {
			List<String> titles = new ArrayList<>();
			for (JSONObject track : e.getValue()) {
				titles.add(track.optString("Title"));
			}
			copy.put(e.getKey(), titles);
		}
		return copy;
	}

	/** The children of a ContentDirectory object, as they are now. */
	private synchronized BrowseResult browse(String id) throws ContentDirectoryException {
		DIDLContent didl = new DIDLContent();
		String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
		Matcher playlist = Pattern.compile("playlist/(\\d+)").matcher(id);
		if (id.equals("0")) {
			didl.addContainer(new StorageFolder("tracks", id, "All Tracks", "", LIBRARY.length, null));
			didl.addContainer(new StorageFolder("playlists", id, "Playlists", "", playlists.size(), null));
		} else if (id.equals("tracks")) {
			for (int i = 0; i < LIBRARY.length; i++) {
				didl.addItem(track("track/" + i, id, LIBRARY[i][0], LIBRARY[i][1], LIBRARY[i][2], base + "music/" + i + ".flac"));
			}
		} else if (id.equals("playlists")) {
			int n = 0;
			for (Map.Entry<String, List<JSONObject>> e : playlists.entrySet()) {
				didl.addContainer(new PlaylistContainer("playlist/" + n++, id, e.getKey(), "", e.getValue().size()));
			}
		} else if (playlist.matches() && Integer.parseInt(playlist.group(1)) < playlists.size()) {
			int n = Integer.parseInt(playlist.group(1));
			List<JSONObject> tracks = new ArrayList<>(playlists.values()).get(n);
			for (int i = 0; i < tracks.size(); i++) {
				JSONObject t = tracks.get(i);
				didl.addItem(track(id + "/" + i, id, t.optString("AlbumArtist"), t.optString("Album"),
						t.optString("Title"), base + "playlist" + n + "-pl." + i + ".flac"));
			}
		} else {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, id);
		}
		long count = didl.getCount();
		try {
			return new BrowseResult(new DIDLParser().generate(didl), count, count);
		} catch (Exception e) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}

	private static MusicTrack track(String id, String parent, String artist, String album, String title, String url) {
		return new MusicTrack(id, parent, title, artist, album, artist, new Res(new MimeType("audio", "flac"), null, url));
	}

	/** A library track's or playlist entry's file (its artist and title stand for the audio); 404 for others. */
	private void serveFile(HttpExchange exchange) throws IOException {
		String track = null;
		Matcher file = FILE.matcher(exchange.getRequestURI().getPath());
		synchronized (this) {
			List<List<JSONObject>> lists = new ArrayList<>(playlists.values());
			if (file.matches() && file.group(1) != null && Integer.parseInt(file.group(1)) < LIBRARY.length) {
				String[] t = LIBRARY[Integer.parseInt(file.group(1))];
				track = t[0] + " - " + t[2];
			} else if (file.matches() && file.group(2) != null && Integer.parseInt(file.group(2)) < lists.size()) {
				List<JSONObject> tracks = lists.get(Integer.parseInt(file.group(2)));
				int i = Integer.parseInt(file.group(3));
				track = i < tracks.size() ? tracks.get(i).optString("AlbumArtist") + " - " + tracks.get(i).optString("Title") : null;
			}
		}
		byte[] body = track == null ? new byte[0] : track.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(track == null ? 404 : 200, track == null ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private int add(String playlist, JSONObject track) {
		List<JSONObject> tracks = playlists.get(playlist);
		if (tracks == null) {
			tracks = new ArrayList<>();
			playlists.put(playlist, tracks);
		}
		tracks.add(track);
		return tracks.size();
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				byte[] body = answer(line).toString().getBytes(StandardCharsets.UTF_8);
				out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
				out.flush();
			}
		} catch (IOException e) {
			// the plug-in went away or the stand-in stopped
		} finally {
			clients.remove(client);
		}
	}

	/** The reply object to one request line: result from the playlists, or a JSON-RPC error. */
	private synchronized JSONObject answer(String line) {
		requests++;
		JSONObject reply = new JSONObject();
		try {
			reply.put("jsonrpc", "2.0");
			JSONObject request;
			try {
				request = new JSONObject(line);
			} catch (JSONException e) {
				reply.put("id", JSONObject.NULL);
				return reply.put("error", error(-32700, "Parse error"));
			}
			reply.put("id", request.opt("id"));
			JSONObject params = request.optJSONObject("params");
			if (params == null) {
				params = new JSONObject();
			}
			String name = params.optString("PlaylistName");
			List<JSONObject> tracks = playlists.get(name);
			switch (request.optString("method")) {
				case "MediaLibrary.Music.GetPlaylists":
					return reply.put("result", new JSONArray(new ArrayList<>(playlists.keySet())));
				case "MediaLibrary.Music.AddToPlaylistByMetadata":
					JSONObject metadata = params.optJSONObject("Metadata");
					if (name.trim().isEmpty() || metadata == null) {
						return reply.put("error", error(-32602, "PlaylistName and Metadata needed"));
					}
					return reply.put("result", add(name, metadata));
				case "MediaLibrary.Music.DeletePlaylist":
					if (tracks == null) {
						return reply.put("error", error(-32602, "No playlist " + name));
					}
					playlists.remove(name);
					return reply.put("result", playlists.size());
				case "MediaLibrary.Music.RenamePlaylist":
					String oldName = params.optString("OldPlaylistName");
					String newName = params.optString("NewPlaylistName");
					if (!playlists.containsKey(oldName) || newName.trim().isEmpty() || playlists.containsKey(newName)) {
						return reply.put("error", error(-32602, "Cannot rename " + oldName + " to " + newName));
					}
					Map<String, List<JSONObject>> renamed = new LinkedHashMap<>();
					for (Map.Entry<String, List<JSONObject>> e : playlists.entrySet()) {
						renamed.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
					}
					playlists.clear();
					playlists.putAll(renamed);
					return reply.put("result", newName);
				case "MediaLibrary.Music.RemovePlaylistItemAt":
					int index = params.optInt("Index", -1); // sent as a quoted number
					if (tracks == null || index < 0 || index >= tracks.size()) {
						return reply.put("error", error(-32602, "No item " + params.opt("Index") + " in " + name));
					}
					tracks.remove(index);
					return reply.put("result", tracks.size());
				case "MediaLibrary.Music.MovePlaylistItem":
					int from = params.optInt("CurrentIndex", -1);
					int to = params.optInt("NewIndex", -1);
					if (tracks == null || from < 0 || from >= tracks.size() || to < 0 || to >= tracks.size()) {
						return reply.put("error", error(-32602, "Cannot move " + from + " to " + to + " in " + name));
					}
					tracks.add(to, tracks.remove(from));
					return reply.put("result", tracks.size());
				default:
					return reply.put("error", error(-32601, "Method not found: " + request.optString("method")));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}
}
