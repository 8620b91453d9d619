/*
 * Runs playqueue commands one at a time against the device, over the net API for favourite edits
 * and the tunnel for play and info requests. Callers queue a PlayqueueCommand. The queue head is
 * the command in flight, and the next one is sent only after the head completes. A command
 * completes either in handleCommandReply or when the next favourite status change arrives in
 * handleFavStatusChanged, which also reports it to the playqueue source. An error reply drops
 * every queued command. The queue doubles as the lock for all of this state.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class AAMSourcePlayqueueTransport {
	private static final String LOG_TAG = "AAMSourcePlayqueueTransport";
	AAMMain mMain;
	AAMSourcePlayqueue mPlayqueueSource;

	public enum PlayqueueCommandId {
		CLEAR,
		PLAY,
		ADD_LIST_ITEM,
		REMOVE_ITEM,
		ADD_URI,
		ADD_NOW_PLAYING,
		GET_INFO,
		SET_INFO
	};
	
	/**
	 * Commands whose own reply completes them in handleCommandReply; the constructor fills it with
	 * PLAY only.
	 */
	List<PlayqueueCommandId> mNotModifyPlayqueueCommandsList;

	/**
	 * Parameters are stored under string keys that each send method reads back and casts, so
	 * callers must put an Integer under every key that method unboxes, or the cast throws.
	 */
	public static class PlayqueueCommand extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;
		
		PlayqueueCommandId mCommandId;
		
		public PlayqueueCommand(PlayqueueCommandId commandId) {
			super();
			mCommandId = commandId;
		}
		
		public PlayqueueCommandId getCommandId() {
			return mCommandId;
		}

	}

	Queue<PlayqueueCommand> mWaitCommandsQueue;
	/**
	 * Set when an ADD_LIST_ITEM reply completes the head, so the fav status change that follows it
	 * is consumed instead of completing the next command.
	 */
	boolean mSkipNextFavStatusChanged;
	
	public AAMSourcePlayqueueTransport(AAMMain main, AAMSourcePlayqueue playqueueSource) {
		super();
		mMain = main;
		mPlayqueueSource = playqueueSource;
		mWaitCommandsQueue = new LinkedList<PlayqueueCommand>();
		mNotModifyPlayqueueCommandsList = new ArrayList<PlayqueueCommandId>();
		mNotModifyPlayqueueCommandsList.add(PlayqueueCommandId.PLAY);
	}
	
	/**
	 * Only an empty queue triggers a send; otherwise the command waits until the one ahead of it
	 * completes.
	 */
	public void executePlayqueueCommand(PlayqueueCommand command) {
		Log.d(LOG_TAG, "executePlayqueueCommand " + command.getCommandId().toString());
		synchronized (mWaitCommandsQueue) {
			boolean isQueueEmpty = mWaitCommandsQueue.isEmpty();
			mWaitCommandsQueue.add(command);
			if(isQueueEmpty) {
				doExecuteNextPlayqueueCommand();
			}
		}
	}

	/**
	 * Peeks rather than polls, so the command stays at the head until a reply or status change
	 * removes it; callers hold the lock and guarantee the queue is non-empty.
	 */
	private void doExecuteNextPlayqueueCommand() {
		Log.d(LOG_TAG, "doExecuteNextPlayqueueCommand");
		PlayqueueCommand command = mWaitCommandsQueue.peek();
		switch (command.getCommandId()) {
		case CLEAR:
			sendClear();
			break;
		case PLAY:
			sendCommandPlay(command);
			break;
		case ADD_LIST_ITEM:
			sendAddListItem(command);
			break;
		case REMOVE_ITEM:
			sendRemoveItem(command);
			break;
		case ADD_URI:
			sendAddURI(command);
			break;
		case ADD_NOW_PLAYING:
			sendAddNowPlaying(command);
			break;
		case GET_INFO:
			sendGetInfo(command);
			break;
		case SET_INFO:
			sendSetInfo(command);
			break;
		}
	}
	private void sendClear() {
		// With nothing to clear, no request goes out and completion is simulated at once;
		// handleFavStatusChanged re-enters the lock this thread already holds, polls this CLEAR
		// and starts the next command.
		if(mPlayqueueSource.getItemCount() == 0) {
			Log.d(LOG_TAG, "CMD_CLEAR_FAVOURITES is skipped");
			handleFavStatusChanged();
		} else {
			mMain.getNetAPIMain().sendCommandWithoutParams(70052);
		}
	}

	private void sendCommandPlay(PlayqueueCommand command) {
		int index = (Integer) command.get("row");
		mMain.getTunnelMain().sendCommandWithU32(mPlayqueueSource.getHandle(), 
				AATEnum.CMD_PLAY_LIST_ITEM, 
				index);
		
		// The reply to PLAY is synthesised 500 ms after sending, so the queue advances even
		// without a tunnel reply; the task cancels its own one-shot timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				handleCommandReply(PlayqueueCommandId.PLAY);
			}
			
		}, 500);
	}

	private void sendAddListItem(PlayqueueCommand command) {
		// Request parameters
		int  list_handle      = (Integer) command.get("list_handle");
		int  row_to_add       = (Integer) command.get("row_to_add");
		int  count            = (Integer) command.get("count");
		int  fav_list_pos     = (Integer) command.get("fav_list_pos");

		// Send (add this list of tracks to favourites)
		mMain.getNetAPIMain().sendAddListItemToFavourites(list_handle, row_to_add, count, fav_list_pos);
	}

	private void sendRemoveItem(PlayqueueCommand command) {
		int  fav_index = (Integer) command.get("row");
		mMain.getNetAPIMain().sendCommandWithInteger(70053, fav_index);
	}

	private void sendAddURI(PlayqueueCommand command) {
		AANAddFavItemInfo favouriteItem = (AANAddFavItemInfo) command.get("favourite_item");
		int to_row = (Integer) command.get("to_row");
		mMain.getNetAPIMain().sendAddURIToFavourites(favouriteItem, to_row);
	}
	
	private void sendAddNowPlaying(PlayqueueCommand command) {
		int position = (Integer) command.get("position");
		mMain.getNetAPIMain().sendCommandWithInteger(70050, position);
	}

	private void sendGetInfo(PlayqueueCommand command) {
		mMain.getTunnelMain().sendCommandWithoutParams(mPlayqueueSource.getHandle(), AATEnum.CMD_GET_PLAYQUEUE_INFO);
	}
	
	private void sendSetInfo(PlayqueueCommand command) {
		AATInfoPlayqueue info = (AATInfoPlayqueue) command.get("info");
		mMain.getTunnelMain().sendSetPlayqueueInfo(mPlayqueueSource.getHandle(), info);
	}

	public void handleNetAPICommandReply(int commandCode) {
		handleCommandReply(translateNetAPICommandId(commandCode));
	}

	public void handleNetAPICommandErrorReply(int commandCode) {
		handleCommandErrorReply(translateNetAPICommandId(commandCode));
	}

	/**
	 * Codes without a playqueue command map to null.
	 */
	private PlayqueueCommandId translateNetAPICommandId(int commandCode) {
		switch (commandCode) {
		case 70052:
			return PlayqueueCommandId.CLEAR;
		case 70049:
			return PlayqueueCommandId.ADD_LIST_ITEM;
		case 70053:
			return PlayqueueCommandId.REMOVE_ITEM;
		case 70051:
			return PlayqueueCommandId.ADD_URI;
		case 70050:
			return PlayqueueCommandId.ADD_NOW_PLAYING;
		default:
			return null;
		}
	}

	public void handleTunnelCommandReply(int commandCode) {
		handleCommandReply(translateTunnelCommandId(commandCode));
	}

	public void handleTunnelCommandErrorReply(int commandCode) {
		handleCommandErrorReply(translateTunnelCommandId(commandCode));
	}

	private PlayqueueCommandId translateTunnelCommandId(int commandCode) {
		switch (commandCode) {
		case AATEnum.CMD_PLAY_LIST_ITEM:
			return PlayqueueCommandId.PLAY;
		case AATEnum.CMD_GET_PLAYQUEUE_INFO:
			return PlayqueueCommandId.GET_INFO;
		case AATEnum.CMD_SET_PLAYQUEUE_INFO:
			return PlayqueueCommandId.SET_INFO;
		default:
			return null;
		}
	}

	public void handleCommandReply(PlayqueueCommandId commandId) {
		Log.d(LOG_TAG, "handleCommandReply " + commandId.toString());
		synchronized (mWaitCommandsQueue) {
			// A reply with an empty queue is ignored.
			PlayqueueCommand command = mWaitCommandsQueue.peek();
			if (command != null) {
			    // Set only by an ADD_LIST_ITEM reply, so other replies leave a pending skip in
			    // place.
			    boolean addListItemReplied = replyForAddListItemReceived(commandId);
			    if (addListItemReplied) {
			        mSkipNextFavStatusChanged = true;
			    }
				// The head is removed here in three cases: a matching PLAY reply, a GET_INFO reply
				// while SET_INFO waits, or an ADD_LIST_ITEM reply. For example, after PLAY then
				// REMOVE_ITEM are queued, the PLAY reply removes PLAY and sends REMOVE_ITEM, which
				// then waits for a status change.
				if (((command.getCommandId() == commandId) && mNotModifyPlayqueueCommandsList.contains(commandId)) ||
						replyForSetPlayqueueInfoReceived(commandId) ||
						addListItemReplied) {
					mWaitCommandsQueue.remove();
					if(!mWaitCommandsQueue.isEmpty()) {
						doExecuteNextPlayqueueCommand();
					}
				}
			}
		}
	}
	
	private boolean replyForSetPlayqueueInfoReceived(PlayqueueCommandId commandId) {
		// A GET_INFO reply counts as completing a pending SET_INFO; the head must exist, as the
		// caller checks.
		PlayqueueCommandId requestCommand = mWaitCommandsQueue.peek().getCommandId();
		return (commandId == PlayqueueCommandId.GET_INFO) && 
				(requestCommand == PlayqueueCommandId.SET_INFO);
	}
	
	private boolean replyForAddListItemReceived(PlayqueueCommandId commandId) {
	    return (commandId == PlayqueueCommandId.ADD_LIST_ITEM) && 
                    (mWaitCommandsQueue.peek().getCommandId() == 
                        PlayqueueCommandId.ADD_LIST_ITEM);
    }

	public void handleCommandErrorReply(PlayqueueCommandId commandId) {
		Log.d(LOG_TAG, "handleCommandErrorReply " + commandId.toString());
		synchronized (mWaitCommandsQueue) {
			// Clearing the skip flag too means a later status change will complete the next
			// command queued after the error.
			mSkipNextFavStatusChanged = false;
			mWaitCommandsQueue.clear();
		}
	}
	
	public void handleFavStatusChanged() {
		Log.d(LOG_TAG, "handleFavStatusChanged");
		synchronized (mWaitCommandsQueue) {
			// Returns without touching the queue, so the head stays in flight and the status
			// change after this one completes it.
			if (mSkipNextFavStatusChanged) { // If sequental modification - skip second response
				mSkipNextFavStatusChanged = false;
				return;
			}
			// Here the head is removed and passed to the source as processed; a status change with
			// an empty queue does nothing.
			PlayqueueCommand command = mWaitCommandsQueue.poll();
			if (command != null) {
				mPlayqueueSource.commandProcessed(command);
				if(!mWaitCommandsQueue.isEmpty()) {
					doExecuteNextPlayqueueCommand();
				}
			}
		}
	}
}
