/*
 * Keeps a TCP link to an audio server and exchanges JSON-RPC 2.0 requests and replies over it.
 * Each public request method builds a JSON object, takes a fresh id and adds it to sendQ, then
 * returns the id so callers can match it to the completion callback. When connect() succeeds on
 * its background thread, one thread drains sendQ and writes each request as a text line. A second
 * thread reads length-prefixed replies, stores the result or error under its id in receiveQ and
 * passes the id to responseReceived. Replies to the newest playlist request refresh the cached
 * playlist names under pllock, and clearing the connected flag ends both loops.
 */
package com.dalnomex.audioserver;

import com.mellelin.emaslib.discovery.AADInfoSingleDevice;
import com.mellelin.emaslib.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioServerConnection
{
	private static final String TAG = "AudioServerConnection";
	/**
	 * doConnect uses this port for every socket, while the host comes from AudioServer.
	 */
	private static int DEFAULT_PORT = 7012;
	/** listener interface for connection failure */
	public interface ConnectionFailedListener
	{
		/**
		 * Called on the connect thread when doConnect ends without a connected socket.
		 */
		void onAudioServerConnectionFailed();
	}
	public interface MethodCompleteListener
	{
		/**
		 * Invoked on the receive thread for each processed reply, with the id that CallMethod
		 * returned for that request.
		 */
		void onAudioServerCommandComplete( int id );
	}
	private ConnectionFailedListener connectionFailedListener;
	private MethodCompleteListener methodCompleteListener;

	private AADInfoSingleDevice AudioServer = null;
	private Socket socket = null;
	private boolean connected = false;
	/**
	 * Next request id, starting at 1. It only changes under idlock in getFreshId, so concurrent
	 * callers each get a distinct value until it wraps past Integer.MAX_VALUE.
	 */
	private int id = 1;
	private Object idlock = new Object();

	/**
	 * Any thread may add to this queue through CallMethod while doSend polls it on its own thread,
	 * so requests go out in the order they were added.
	 */
	private Queue<JSONObject> sendQ = new ConcurrentLinkedQueue<JSONObject>();
	/**
	 * Holds each reply payload under its request id. doReceive puts an entry, and responseReceived
	 * removes it right away.
	 */
	private Map<Integer, Object> receiveQ = new ConcurrentHashMap<Integer,Object>();
	private List<String> playlists = new LinkedList<String>();
	/**
	 * Id of the newest GetPlaylists request, or -1 before any has been made. Only the reply with
	 * this id replaces the playlist cache, so a reply to an older request leaves the cache alone.
	 */
	private int plRequestId = -1;
	private Object pllock = new Object();

	private int getFreshId()
	{
		synchronized (idlock)
		{
			// Returns the current value and then increments it, so the first call gives 1 and the
			// second gives 2.
			return id++;
		}
	}

	public List<String> GetCurrentPlaylists()
	{
		synchronized (pllock)
		{
			// Copies the list under the lock so callers can iterate while the receive thread
			// rebuilds it. The copy is empty until the first playlist reply arrives.
			return new LinkedList<String>(playlists);
		}
	}

	public void setConnectionFailedListener(ConnectionFailedListener connectionFailedListener) {
		this.connectionFailedListener = connectionFailedListener;
	}

	public void setMethodCompleteListener(MethodCompleteListener listener)
	{
		this.methodCompleteListener = listener;
		
	}
	
	public AADInfoSingleDevice getAudioServer() {
		return AudioServer;
	}
	public void setAudioServer(AADInfoSingleDevice audioServer) {
		this.AudioServer = audioServer;
	}
	
	public boolean isConnected() {
		return connected;
	}
	/**
	 * Only queues the request; the send thread writes it later, and anything queued before
	 * connecting waits until the send thread starts. If building the JSON throws, nothing is
	 * queued, but the id is still returned and no reply will ever come for it.
	 */
	public int CallMethod( String method, JSONObject params )
	{
		int id = getFreshId();
		try
		{
			JSONObject rpc = new JSONObject();
			rpc.put("jsonrpc", "2.0");
			rpc.put("id", id);
			rpc.put("method", method);
			// When params is null the request has no params member at all, as with GetPlaylists.
			if( params != null )
			{
				rpc.put("params", params);
			}
			sendQ.add(rpc);
			Log.i( TAG, "SendQ: " + sendQ.size());
		}
		catch( JSONException je )
		{
			Log.e( TAG, "Creating RPC request failed." );
			je.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the id used to make the request
	 */
	public int GetPlaylists()
	{
		int id = CallMethod( "MediaLibrary.Music.GetPlaylists", null );
		synchronized (pllock)
		{
			// Marks this id as the one whose reply refreshes the cached names. A later call
			// replaces an earlier one.
			plRequestId = id;
		}
		return id;
	}

	public int AddToPlaylistByMetadata( String playlistName, String albumArtist, String album, String title, String albumArtUrl )
	{
		// Null arguments become empty strings so every metadata key is present. Only the playlist
		// name is trimmed, so "  Mix " is sent as "Mix" while the other fields keep their spaces.
		playlistName = nullString(playlistName).trim();
		albumArtist = nullString(albumArtist);
		album = nullString(album);
		title = nullString(title);
		albumArtUrl = nullString(albumArtUrl);
		Log.i( TAG, "Add: " + playlistName + " " + albumArtist + " " + album + " " + title + " " + albumArtUrl );
		JSONObject params = new JSONObject();
		JSONObject metadata = new JSONObject();
		try
		{
			params.put("PlaylistName", playlistName);
			metadata.put("AlbumArtist",albumArtist);
			metadata.put("Album",album);
			metadata.put("Title",title);
			metadata.put("AlbumArtURL",albumArtUrl);
			params.put("Metadata", metadata);
		}
		catch( JSONException je )
		{
			Log.e( TAG, "Creating RPC params failed." );
			je.printStackTrace();
		}
		// If a put failed, params may be only partly filled, but the request is queued anyway.
		return CallMethod("MediaLibrary.Music.AddToPlaylistByMetadata",params);
	}

	/**
	 * The index is not range-checked here.
	 */
	public int RemovePlaylistItemAt( String playlistName, int index )
	{
		playlistName = nullString(playlistName);
		JSONObject params = new JSONObject();

		try
		{
			params.put("PlaylistName", playlistName);
			params.put("Index", index);
		}
		catch( JSONException je )
		{
			Log.e( TAG, "Creating RPC params failed." );
			je.printStackTrace();
		}
		return CallMethod("MediaLibrary.Music.RemovePlaylistItemAt",params);
	}
	
	public int MovePlaylistItem( String playlistName, int currentIndex, int newIndex )
	{
		playlistName = nullString(playlistName);
		JSONObject params = new JSONObject();

		try 
		{
			params.put("PlaylistName", playlistName);
			params.put("CurrentIndex", currentIndex);
			params.put("NewIndex", newIndex);
		} 
		catch (JSONException je) 
		{
			Log.e(TAG, "Creating RPC params failed.");
			je.printStackTrace();
		}
		
		return CallMethod("MediaLibrary.Music.MovePlaylistItem", params);
	}
	
	/**
	 * Turns null into "" so request fields are never null. For example, nullString(null) gives ""
	 * and nullString("A") gives "A".
	 */
	private String nullString( String param )
	{
		return param == null ? "" : param;
	}
	
	public int DeletePlaylist( String playlistName )
	{
		playlistName = nullString(playlistName);
		JSONObject params = new JSONObject();
		try
		{
			params.put("PlaylistName", playlistName);
		}
		catch( JSONException je )
		{
			Log.e(TAG, "Creating RPC params failed." );
			je.printStackTrace();
		}
		return CallMethod("MediaLibrary.Music.DeletePlaylist", params );
	}

	public int RenamePlaylist(String oldName, String newName)
	{
		oldName = nullString(oldName);
		// Only the new name is trimmed; the old name is sent exactly as given.
		newName = nullString(newName).trim();
		JSONObject params = new JSONObject();
		try
		{
			params.put("OldPlaylistName", oldName);
			params.put("NewPlaylistName", newName);
		}
		catch (JSONException je)
		{
			Log.e(TAG, "Creating RPC params failed." );
			je.printStackTrace();
		}
		return CallMethod("MediaLibrary.Music.RenamePlaylist", params);
	}


	/**
	 * Runs on the receive thread right after doReceive stores the reply. Removing the entry keeps
	 * receiveQ from growing, and the else branch runs only when nothing is stored under id.
	 */
	private void responseReceived( int id )
	{
		Object obj = receiveQ.remove(id);
		if( obj != null )
		{
			// Only an array reply to the newest playlist request replaces the cache. An error
			// object for that id leaves the old names in place.
			if( id == plRequestId && obj instanceof JSONArray )
			{
				synchronized( pllock )
				{
					// Clearing and refilling happen inside one lock, so GetCurrentPlaylists sees
					// either the whole old list or the whole new one.
					playlists.clear();
					JSONArray arr = (JSONArray)obj;
					for( int x = 0; x < arr.length(); x++)
					{
						try
						{
							// An entry that getString rejects is logged and skipped, so the list
							// can be shorter than the array.
							playlists.add(arr.getString(x));
						}
						catch( JSONException je )
						{
							Log.e(TAG,"Could not parse playlist list." );
							je.printStackTrace();
						}
					}
				}
			}
			// Fires for results and errors alike, and the id alone does not tell the listener
			// which one it got.
			if( methodCompleteListener != null )
			{
				methodCompleteListener.onAudioServerCommandComplete(id);
			}
			Log.i( TAG, "ID:" + id + " " + obj.toString() );
		}
		else
		{
			Log.i( TAG, "ID:" + id + " not found." );
		}

	}

	public void connect()
	{
		// Returns at once if already connected. Otherwise the connect work runs on a new thread,
		// so the caller never waits on name lookup or the socket.
		if( connected ) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// setAudioServer must be called before connect(), because doConnect reads the IP
				// from that device.
				doConnect( AudioServer );
				if( !connected ) {
					return;
				}
				onConnected();
			}
		});
		t.start();
	}

	/**
	 * Starts the reader and writer only after connected is true, since both loops exit as soon as
	 * it is false. It then queues an initial playlist request so the cache fills soon after
	 * connecting.
	 */
	private void onConnected()
	{
		Thread receiveThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				doReceive();
			}
		});
		receiveThread.start();

		Thread sendThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				doSend();
			}
		});
		sendThread.start();
		Log.i(TAG,"Connected...");
		GetPlaylists();
	}

	private void doSend()
	{
		// Stops once the receive side clears connected, and any requests still in sendQ stay
		// there.
		while( connected && socket != null )
		{
			String msgStr = null;
			JSONObject jobj = sendQ.poll();
			if( jobj != null )
			{
				// sendQ has items to send
				msgStr = jobj.toString();
				// Removes every backslash from the default serialization. This text is sent only
				// for methods that FakeMessage does not rebuild.
				msgStr = msgStr.replace("\\", "");
				// rebuild the message text in the format the server expects
				String fakeMsg = FakeMessage(jobj, msgStr);
				PrintWriter printWriter = null;
				try
				{
					// Wraps the socket's output stream in a new auto-flushing writer for each
					// message and never closes it, because closing it would close the socket.
					// println ends each request with the platform line separator.
					printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
					printWriter.println(fakeMsg);
					printWriter.flush();
					Log.i(TAG, "Send: " + fakeMsg);
				}
				catch( IOException ioe )
				{
					Log.e(TAG, "Could not send: " + fakeMsg  );
					ioe.printStackTrace();
				}
			}
			else
			{
				// send q is empty. Wait 50ms.
				try
				{
					// An empty queue wakes the thread every 50 ms, so a new request can wait up to
					// that long before it is sent.
					Thread.sleep(50);
				}
				catch( InterruptedException ie )
				{
					// do nothing;
				}
			}
		}
	}

	/**
	 * Escapes backslashes before quotes. For example, say "hi" becomes say \"hi\". Doing quotes
	 * first would double the backslashes just added.
	 */
	private String escapeJson(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * For each known method, builds the request text by hand with fields in a fixed order. The id
	 * always comes from jobj and every string value goes through escapeJson. Any other method
	 * falls back to msgStr.
	 */
	private String FakeMessage(JSONObject jobj, String msgStr) {
		String fakeMsg = "";
		if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.GetPlaylists")){
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.GetPlaylists\"}";
			
		}else if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.AddToPlaylistByMetadata")){
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.AddToPlaylistByMetadata\", \"params\":{\"PlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("PlaylistName").toString())+"\", \"Metadata\":{\"AlbumArtist\":\""+escapeJson(jobj.optJSONObject("params").optJSONObject("Metadata").opt("AlbumArtist").toString())+"\", \"Album\":\""+escapeJson(jobj.optJSONObject("params").optJSONObject("Metadata").opt("Album").toString())+"\", \"Title\":\""+escapeJson(jobj.optJSONObject("params").optJSONObject("Metadata").opt("Title").toString())+"\", \"AlbumArtURL\":\""+escapeJson(jobj.optJSONObject("params").optJSONObject("Metadata").opt("AlbumArtURL").toString())+"\"}}}";
			
		}else if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.DeletePlaylist")){
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.DeletePlaylist\", \"params\":{\"PlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("PlaylistName").toString())+"\"}}";
			
		}else if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.RenamePlaylist")){
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.RenamePlaylist\", \"params\":{\"OldPlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("OldPlaylistName").toString())+"\", \"NewPlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("NewPlaylistName").toString())+"\"}}";
			
		}else if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.RemovePlaylistItemAt")){
			// Index is written as a quoted string, so index 3 becomes "Index":"3". optInt yields 0
			// if the value is missing.
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.RemovePlaylistItemAt\", \"params\":{\"PlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("PlaylistName").toString())+"\", \"Index\":\""+jobj.optJSONObject("params").optInt("Index")+"\"}}";
			
		}else if(jobj.opt("method")!=null&&jobj.opt("method").toString().equals("MediaLibrary.Music.MovePlaylistItem")){
			// Both indexes are quoted the same way; for example, moving item 2 to 5 sends
			// "CurrentIndex":"2", "NewIndex":"5".
			fakeMsg = "{\"id\":"+jobj.optInt("id")+", \"jsonrpc\":\"2.0\", \"method\":\"MediaLibrary.Music.MovePlaylistItem\", \"params\":{\"PlaylistName\":\""+escapeJson(jobj.optJSONObject("params").opt("PlaylistName").toString())+"\", \"CurrentIndex\":\""+jobj.optJSONObject("params").optInt("CurrentIndex")+"\", \"NewIndex\":\""+jobj.optJSONObject("params").optInt("NewIndex")+"\"}}";
			
		}else{
			Log.i(TAG,"No Fake for: "+msgStr );
			fakeMsg = msgStr;
		}
		
		return fakeMsg;
	}

	/**
	 * Synchronized on this instance, so overlapping connect threads set socket one at a time.
	 * Resetting socket first means a failed attempt leaves it null.
	 */
	private synchronized void doConnect(AADInfoSingleDevice server)
	{
		socket = null;
		InetAddress ip = null;
		try
		{
			ip = InetAddress.getByName(server.getIp());
		}
		catch( UnknownHostException e )
		{
			Log.e( TAG, "Unknown host..." );
			e.printStackTrace();
		}
		if( ip != null )
		{
			Log.i(TAG,"Connecting: " + ip.getHostAddress() );
			try
			{
				socket = new Socket(ip, DEFAULT_PORT);
			}
			catch( IOException ioe )
			{
				Log.e(TAG, "Could not connect: " + ip.getHostAddress() );
				ioe.printStackTrace();
			}
		}

		// An unknown host or a refused connection is reported to the listener and leaves connected
		// false, so the connect thread returns without starting the I/O threads.
		if ( socket == null || !socket.isConnected())
		{
			if (connectionFailedListener != null)
				connectionFailedListener.onAudioServerConnectionFailed();
		}
		else
		{
			connected = true;
		}
	}

	private void doReceive()
	{
		BufferedInputStream in = null;
		try
		{
			in = new BufferedInputStream(socket.getInputStream());
		}
		catch ( IOException ioe )
		{
			Log.e(TAG,"Could not open input stream..." );
			ioe.printStackTrace();
		}
		while( connected )
		{
			if( socket != null && in != null )
			{
				// read 4 bytes of message length, then the message itself
				try
				{
					byte[] len = readMessage(in, 4);
					int bytesRead = len.length;
					// Fewer than 4 bytes means the stream ended, and clearing connected ends the
					// loop.
					if( bytesRead < 4 )
					{
						connected = false;
					}
					else
					{
						// Reads the 4-byte prefix as big-endian, so the bytes 00 00 01 2C give a
						// length of 300.
						int length = ByteBuffer.wrap(len).getInt();
						// A negative length ends the connection. A length of zero gives an empty
						// array, which also ends it in the branch below.
						byte[] msg = length < 0 ? null : readMessage(in, length);
						if( msg == null )
						{
							Log.e(TAG, "Invalid message length: " + length );
							connected = false;
						}
						else if( msg.length == 0 )
						{
							connected = false;
						}
						else
						{
							// Decodes with the platform default charset, then trims surrounding
							// whitespace.
							String message = new String(msg);
							message = message.trim();
							Log.i(TAG, message);
							try
							{
								JSONObject jobj = new JSONObject(message);
								// optInt yields 0 for a missing or non-numeric id. Ids start at 1,
								// so such a reply matches no request.
								int id = jobj.optInt("id");
								Object obj = jobj.opt("result");
								// Falls back to the error member so failed calls also complete. If
								// both members are missing, obj is null, put throws, and the catch
								// below logs it.
								if (obj == null) {
									obj = jobj.opt("error");
								}
								receiveQ.put(id, obj);
								responseReceived(id);
							}
							catch (Exception e)
							{
								Log.e(TAG, "Message: " + message);
								Log.e(TAG, "Could not parse received message...");
								e.printStackTrace();
							}
						}
					}
				}
				catch ( IOException ioe )
				{
					connected = false;
					Log.e(TAG,"Could not receive..." );
					ioe.printStackTrace();
				}
			}
			else
			{
				// no socket or stream
				connected = false;
			}
		}
		// closing the stream closes this receive thread's socket
		try
		{
			if( in != null )
			{
				in.close();
			}
		}
		catch( IOException ioe )
		{
			Log.e(TAG,"Could not close..." );
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked, and stops early at end of stream, so
	 * the result can be shorter than length. The buffer is capped at 8192 bytes, so a length of
	 * 20000 is read in chunks of at most 8192.
	 */
	private byte[] readMessage( BufferedInputStream in, int length ) throws IOException
	{
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while( remaining > 0 )
		{
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if( n < 0 )
			{
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Closing the socket makes the blocked read in doReceive throw, which clears connected and
	 * stops both loops. This method does not reset connected itself.
	 */
	public void disconnect()
	{
		if( socket != null )
		{
			try
			{
				socket.close();
			}
			catch( IOException ioe )
			{
				Log.e(TAG,"Could not disconnect" );
				ioe.printStackTrace();
			}
		}
	}
}
