/*
 * Manages a streaming device's playqueue as a source. It sends play, clear, add, remove and info
 * commands through AAMSourcePlayqueueTransport, tracks the favourites list fill status, and keeps
 * named queues in AAMPlayqueueStore. Loading a stored queue goes one item at a time: load fills
 * mFavListLoadQueue, doLoadNextFavItem sends the head item, and each reply 70051 passed to
 * replyPlayqueueNetAPICommand removes that item and sends the next. Every queue change also calls
 * a ShadowQueue hook. The base class ignores these hooks; RealShadowQueue, installed by
 * refreshSourceData when shadow mode and the playqueue info extension are both on, mirrors the
 * device queue, saves it under the current name and reconciles it with the device after a delay.
 * Adding to a stored queue takes two calls: addURIToStoredPlayqueue or addAllToStoredPlayqueue
 * stages items, then setPlayqueueForAddingToStoredPlayqueue consumes them.
 */
package com.mellelin.emaslib.middleware;

import android.content.Intent;

import com.mellelin.emaslib.middleware.extension.AAMExtensionPlayqueueInfo;
import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AAMSourcePlayqueue extends AAMSource implements AAMExtensionPlayqueueInfo {

    private static final String DEBUG_TAG = "AAMSourcePlayqueue";

    public static final String DEFAULT_NAME = "Default";

    /**
     * Field initializers run after the superclass constructor returns, so this relies on mMain
     * having been assigned there.
     */
    AAMPlayqueueStore mStore = new AAMPlayqueueStore(mMain.getContext());

    // List of items waiting to be added to the favourites list
    List<AANAddFavItemInfo> mFavListLoadQueue = new ArrayList<> ();
    /**
     * Number of items at the start of the current load, kept so progress can be derived from how
     * many items are still queued.
     */
    int mFavListLoadCount;
    /**
     * Guards mFavListLoadQueue and mFavListLoadCount between load, cancelLoad and the reply path
     * that advances the load.
     */
    private final Object mFavListLoadLock = new Object();

    /**
     * The transport receives this instance so it can hand processed commands back through
     * commandProcessed.
     */
    AAMSourcePlayqueueTransport mPlayqueueTransport = new AAMSourcePlayqueueTransport(mMain, this);

    AAMSourcePlayqueueFavPlayIndexFix mFavPlayIndexFix =
        new AAMSourcePlayqueueFavPlayIndexFix(mMain);

    /**
     * Items staged by addURIToStoredPlayqueue or addAllToStoredPlayqueue and consumed by
     * setPlayqueueForAddingToStoredPlayqueue, which may replace it with a truncated subList view.
     */
    List<AANAddFavItemInfo> mFavouriteItemsToAdd;

    /**
     * Current favourites list fill status
     */
    int mItemCount;
    int mMaxItems;
    int mFavNumber;
    /**
     * While false, requestFavStatusInfo() asks the device for status; after the first status reply
     * the request is sent only when forced.
     */
    boolean mFavStatusInitialized;

    boolean mPlayqueueInfoSupported;
    /**
     * Starts as the do-nothing base so every hook call is valid before refreshSourceData decides
     * whether to mirror the queue.
     */
    ShadowQueue mShadowQueue = new ShadowQueue();

    /**
     * UTF-8 byte limit applied to queue names only when shadowing is enabled.
     */
    private static final int MAX_FILENAME_UTF8_LENGTH = 30;

    /**
     * Constructor
     * @param id main id
     * @param subId sub id
     * @param title UI facing name
     * @param tag NetAPI source
     * @param main AAMMain instance
     */
    public AAMSourcePlayqueue(short id, int subId, String title, String tag, AAMMain main) {
        super(id, subId, title, tag, main);
    }

    /**
     * Command the streaming device to play a specific queue track
     * @param trackIndex integer Index of the track to play
     */
    public void playListItem(int trackIndex) {
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
            new AAMSourcePlayqueueTransport.PlayqueueCommand(
                AAMSourcePlayqueueTransport.PlayqueueCommandId.PLAY);
        // The row number is passed to the transport unchanged under the "row" key.
        command.put("row", trackIndex);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * Command the streaming device to clear a queue
     */
    public void clearAll() {
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
            new AAMSourcePlayqueueTransport.PlayqueueCommand(
                AAMSourcePlayqueueTransport.PlayqueueCommandId.CLEAR);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * Returns total number of items stored in the favourites list
     * @return total number of items stored in the favourites list
     */
    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Returns number of items that can be stored in the favourites list
     * @return number of items that can be stored in the favourites list
     */
    public int getMaxItems() {
        return mMaxItems;
    }

    /**
     * Returns number of the current favourites list (0 if the FavPlayIndex fix reports it as invalid)
     * @return number of the current favourites list
     */
    public int getFavNumber() {
        // With the FavPlayIndex fix reporting the number invalid, callers see 0 whatever
        // mFavNumber holds.
        return mFavPlayIndexFix.isFavNumberValid() ? mFavNumber : 0;
    }

    /**
     * Check if favourites status is initialized
     * @return true if favourites status is initialized
     */
    protected boolean isFavStatusInitialized() {
        return mFavStatusInitialized;
    }

    /**
     * Check if playqueue info extension is supported
     * @return true if playqueue info extension is supported
     */
    public boolean isPlayqueueInfoSupported() {
        return mPlayqueueInfoSupported;
    }

    /**
     * Get FavPlayIndex fix object
     * @return FavPlayIndex fix object
     */
    public AAMSourcePlayqueueFavPlayIndexFix getFavPlayIndexFix() {
        return mFavPlayIndexFix;
    }

    /**
     * Set item count
     */
    protected void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    /**
     * Set max item count
     */
    protected void setMaxItems(int maxItems) {
        mMaxItems = maxItems;
    }

    /**
     * Set favourites list number
     * @param favNumber favourites list number
     */
    protected void setFavNumber(int favNumber) {
        mFavNumber = favNumber;
    }

    /**
     * Set favourites status initialized
     * @param favStatusInitialized if true favourites status is initialized
     */
    protected void setFavStatusInitialized(boolean favStatusInitialized) {
        mFavStatusInitialized = favStatusInitialized;
    }

    /**
     * Set favourites status information
     * @param itemCount favourites item count
     * @param maxItems max favourites item count
     * @param favNumber favourites list number
     */
    public void setFavouritesStatusInfo(int itemCount, int maxItems, int favNumber) {
        // Old values are compared before being overwritten. For example, a count going from 4 to 5
        // sets the flag. The fav number is compared through getFavNumber(), so while the fix
        // reports it invalid the old value counts as 0.
        boolean broadcastUpdate = false;
        if (getItemCount() != itemCount)
            broadcastUpdate = true;
        setItemCount(itemCount);
        setMaxItems(maxItems);
        if (getFavNumber() != favNumber)
            broadcastUpdate = true;
        setFavNumber(favNumber);
        setFavStatusInitialized(true);

        // The steps below run on every status reply, even when nothing changed; only the Intent
        // depends on broadcastUpdate.
        notifySingleSourceUpdated();

        // broadcast Intent if item count or fav list number changed
        mShadowQueue.handleFavStatusUpdate(itemCount);
        mPlayqueueTransport.handleFavStatusChanged();
        if (broadcastUpdate) {
            Intent intent = new Intent();
            mMain.getNotification().send("PlayqueueFavStatusUpdated", intent);
        }
    }

    protected boolean isPlayqueueShadowEnabled() {
        // Shadowing needs both the global switch and a device that reports the playqueue info
        // extension.
        return mMain.isPlayqueueShadowEnabled() && isPlayqueueInfoSupported();
    }

    @Override
    public void refreshSourceData(){
        Log.d(DEBUG_TAG, "refreshSourceData");
        // The support flag is refreshed only when the extension list exists and is computed before
        // the superclass refresh; otherwise it keeps its previous value.
        if(mSupportedExtensions != null) {
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_BROWSE_ADD);
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_PLAY_ADD);
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_DELETE_FROM_LIST);
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_BROWSE_ADD_AT_POSITION);
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_PLAY_ADD_AT_POSITION);
            mSupportedExtensions.add(AATEnum.CAP_ID_EXT_REORDER_LIST);

            mPlayqueueInfoSupported =
                mSupportedExtensions.contains(AATEnum.CAP_ID_EXT_PLAYQUEUE_INFO);
        }

        super.refreshSourceData();

        // Each refresh with shadowing on installs a fresh RealShadowQueue, which drops any
        // mirrored state and enables the store's info cache.
        if (isPlayqueueShadowEnabled())
            mShadowQueue = new RealShadowQueue();

        // Both replies feed the shadow: the fav status count and the device's queue info must both
        // arrive before a sync is scheduled.
        requestFavStatusInfo();
        requestPlayqueueInfo();
    }

    @Override
    /** if a single source is updated, also refresh the watched source browser object */
    public void notifySingleSourceUpdated(){
        super.notifySingleSourceUpdated();
        if(mMain.getPlayqueueBrowse() != null)
            mMain.getPlayqueueBrowse().notifyDataBrowseChanged();
    }

    public void requestFavStatusInfo() {
        requestFavStatusInfo(false);
    }

    /**
     * Request favourites status information (if not initialized yet)
     */
    protected void requestFavStatusInfo(boolean forceUpdate) {
        Log.d(DEBUG_TAG, "requestFavStatusInfo");
        // Called with forceUpdate true from handleLeaveResumingState, so the status is re-read
        // even after it was initialized.
        if (!mFavStatusInitialized || forceUpdate)
            mMain.getNetAPIMain().sendCommandWithoutParams(70055);
    }

    /**
     * Save current queue with custom queue name
     */
    public void save(String queueName, List<AAMInfoSingleRow> queue) {
        Log.d(DEBUG_TAG, "queue#save " + "name=" + queueName+ " size=" + queue.size());

        // The name is trimmed and stripped of forbidden characters first; a name such as "  ??  "
        // becomes empty, and nothing is saved.
        queueName = validatePlaqueueName(queueName);

        if (queueName.length() == 0)
            return;

        List<AANAddFavItemInfo> favItems = new ArrayList<> ();
        for (AAMInfoSingleRow row : queue)
            favItems.add(row.toFavouriteItem());
        // Rows are converted to favourite items because that is the form the store and the device
        // add command use.
        saveFavItems(queueName, favItems);
    }

    protected void saveFavItems(String queueName, List<AANAddFavItemInfo> favList) {
        Log.d(DEBUG_TAG, "queue#saveFavItems " + "name=" + queueName+ " size=" + favList.size());
        mStore.save(queueName, favList);
        // The shadow is told after the store write so it can push fresh queue info when the saved
        // name is the current queue.
        mShadowQueue.handlePlayqueueSaved(queueName);
    }

    /**
     * Load playqueue items into the current playqueue
     */
    public void load(String queueName) {
        // The shadow is told first, in replace mode, so the CLEAR reply and the ADD_URI replies
        // that follow are mirrored against the new name. clearAll empties the device queue before
        // the stored items are re-added one by one.
        mShadowQueue.loadStarted(queueName, false);
        clearAll();
        synchronized (mFavListLoadLock) {
            // Drops any items still pending from an earlier load before the list is replaced.
            mFavListLoadQueue.clear();
            mFavListLoadQueue = mStore.load(queueName);
            mFavListLoadCount = mFavListLoadQueue.size();
            // An empty stored queue finishes at once; doLoadNextFavItem still sends a 0 of 0
            // progress notification.
            if (mFavListLoadCount == 0)
                mShadowQueue.loadFinished(true);
            doLoadNextFavItem();
        }
    }

    /**
     * Add mode: the device queue is not cleared, so items are appended under the current name. The
     * given list is used directly, so removing the head on each reply also removes it from that
     * list, and from its backing list if it is a subList view.
     */
    private void load(List<AANAddFavItemInfo> queueInfo) {
        mShadowQueue.loadStarted(getCurrentQueueName(), true);
        synchronized (mFavListLoadLock) {
            mFavListLoadQueue.clear();
            mFavListLoadQueue = queueInfo;
            mFavListLoadCount = queueInfo.size();
            if (mFavListLoadCount == 0)
                mShadowQueue.loadFinished(true);
            doLoadNextFavItem();
        }
    }

    /**
     * Used to cancel any loading process that was started by calling load()
     */
    public void cancelLoad() {
        // Emptying the queue stops the chain, because replyAddURIToFavourites sends a next item
        // only while the queue is non-empty; a reply that still arrives finds it empty and calls
        // loadFinished.
        synchronized (mFavListLoadLock) {
            mShadowQueue.loadCanceled();
            mFavListLoadQueue.clear();
        }
    }

    /**
     * Runs with mFavListLoadLock held. Progress is the count minus the remaining items; for
     * example 5 total with 3 left gives current 2, total 5. The head item stays in the list until
     * its reply arrives and is sent to row 0, which the shadow treats as an append.
     */
    private void doLoadNextFavItem() {
        // If load queue is not empty command add the first item
        Intent intent = new Intent();
        intent.putExtra("current", mFavListLoadCount - mFavListLoadQueue.size());
        intent.putExtra("total", mFavListLoadCount);
        mMain.getNotification().send("PlayqueueLoadProgress", intent);

        if (mFavListLoadQueue.size() > 0)
            addURIToFavourites(mFavListLoadQueue.get(0),0);
    }

    /**
     * The head is the item just acknowledged. With two items, the first reply leaves one, reports
     * 1 of 2 and sends it; the second leaves none, reports 2 of 2 and finishes. A reply with
     * nothing queued still reaches loadFinished.
     */
    protected void replyAddURIToFavourites() {
        synchronized (mFavListLoadLock) {
            // If load queue isn't empty remove the first item then command add the next item
            if (mFavListLoadQueue.size() > 0) {
                mFavListLoadQueue.remove(0);
                doLoadNextFavItem();
            }
            if (mFavListLoadQueue.size() == 0)
                mShadowQueue.loadFinished();
        }
    }

    /**
     * Retrieve an array of the names for stored playqueues
     */
    public String[] getStoredPlayqueues() {
        return getStoredPlayqueues(false);
    }

    /**
     * Retrieve an array of the names for stored playqueues
     *
     * @param excludeCurrentQueue if <code>true</code> excludes current queue from the result
     */
    public String[] getStoredPlayqueues(boolean excludeCurrentQueue) {
        // The current name is null while the base shadow is in use, and equals(null) is false, so
        // nothing is excluded then.
        String[] queuesArray = mStore.getStoredPlayqueues();
        if (excludeCurrentQueue) {
            String currentName = getCurrentQueueName();
            // Arrays.asList is fixed-size and does not support iterator removal, so it is copied
            // into a LinkedList first; every entry equal to the current name is removed.
            List<String> queueList = new LinkedList<>(Arrays.asList(queuesArray));
            Iterator<String> it = queueList.iterator();
            while (it.hasNext())
                if (it.next().equals(currentName))
                    it.remove();
            queuesArray = queueList.toArray(new String[queueList.size()]);
        }

        return queuesArray;
    }

    /**
     * @return total number of playqueues stored
     */
    public int getStoredPlayqueueCount() {
        return mStore.getStoredPlayqueueCount();
    }

    /**
     * Delete a playqueue from storage
     */
    public void deleteStoredPlayqueue(String queueName) {
        mStore.deletePlayqueue(queueName);
        mShadowQueue.handlePlayqueueDeleted(queueName);
    }

    /**
     * Rename a playqueue in storage
     *
     * @param oldName current queue name
     * @param newName new queue name
     */
    public void renameStoredPlayqueue(String oldName, String newName) {
        newName = validatePlaqueueName(newName);
        if (newName.length() == 0)
            return;

        mStore.renamePlayqueue(oldName, newName);
        mShadowQueue.handlePlayqueueRenamed(oldName, newName);
    }

    /**
     * Check if a stored queue with that name exists
     *
     * @param queueName queue name to be checked
     * @return <code>true</code>, if a queue with that name exists
     */
    public boolean isStoredPlayqueueExist(String queueName) {
        String[] queueNames = mStore.getStoredPlayqueues();
        // Arrays.binarySearch gives a defined answer only when the names come back sorted in
        // ascending String order.
        return Arrays.binarySearch(queueNames, queueName) >= 0;
    }

    /**
     * Command the streaming device to add a list item to a queue
     *
     * @param listHandle integer Current source list handle
     * @param rowToAdd integer Index of the list item to add to the queue
     * @param count integer Number of list items to add to the queue, starting with "row_to_add"
     * @param targetPosition integer Favourites list position
     */
    public void addListItemToFavourites(int listHandle, int rowToAdd, int count, int targetPosition){
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
                new AAMSourcePlayqueueTransport.PlayqueueCommand(
                        AAMSourcePlayqueueTransport.PlayqueueCommandId.ADD_LIST_ITEM
                );
        // Adds count rows starting at rowToAdd from the given list handle, placed at fav_list_pos.
        command.put("list_handle", listHandle);
        command.put("row_to_add", rowToAdd);
        command.put("count", count);
        command.put("fav_list_pos", targetPosition);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * Command the streaming device to remove an item from a queue
     * @param trackIndex integer Index of the track to remove
     */
    public void removeItem(int trackIndex) {
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
                new AAMSourcePlayqueueTransport.PlayqueueCommand(
                        AAMSourcePlayqueueTransport.PlayqueueCommandId.REMOVE_ITEM
                );
        // The shadow mirrors this as a 1-based position, removing index row - 1.
        command.put("row", trackIndex);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * Command the streaming device to add a favourite item to a queue
     * @param favItem item to add
     * @param targetPosition target row in the queue
     */
    public void addURIToFavourites(AANAddFavItemInfo favItem, int targetPosition) {
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
                new AAMSourcePlayqueueTransport.PlayqueueCommand(
                        AAMSourcePlayqueueTransport.PlayqueueCommandId.ADD_URI
                );
        // A to_row of 0 is mirrored by the shadow as an append; other values are inserted at the
        // 1-based position.
        command.put("favourite_item", favItem);
        command.put("to_row", targetPosition);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * Consumes the staged mFavouriteItemsToAdd. An invalid name reports 0 items added. For the
     * current queue the items are capped to the free space; for example max 100, 95 present and 10
     * staged gives 5 and full. They are then loaded in add mode, and the shadow reports the result
     * when the load finishes. Other names are appended directly in the store.
     */
    public void setPlayqueueForAddingToStoredPlayqueue(String queueName, boolean clearQueue) {
        Log.d(DEBUG_TAG, "setPlayqueueForAddingToStoredPlayqueue " + queueName);
        queueName = validatePlaqueueName(queueName);
        if (queueName.length() == 0) {
            notifyItemsAddedToQueue(0, false);
            return;
        }

        if (clearQueue)
            clearPlayqueue(queueName);

        if (queueName.equals(getCurrentQueueName())) { // use load() method if adding to current queue
            boolean full = false;
            int itemsCount = mFavouriteItemsToAdd.size();
            // When clearQueue is set, a CLEAR has just been sent for the current queue, so its
            // existing items are not counted.
            int currentItemsCount = clearQueue ? 0 : getItemCount();

            if (itemsCount + currentItemsCount > getMaxItems()) {
                itemsCount = getMaxItems() - currentItemsCount;
                full = true;
            }

            // No free space: the report is 0 items and full, and nothing is sent.
            if( itemsCount == 0) {
                notifyItemsAddedToQueue(itemsCount, full);
                return;
            }

            List<AANAddFavItemInfo> favList = mFavouriteItemsToAdd;
            // subList returns a view, so the load consumes the staged items in place.
            mFavouriteItemsToAdd = favList.subList(0, itemsCount);

            load(mFavouriteItemsToAdd);
        }
        else
            addURIsToStoredPlayqueue(queueName, mFavouriteItemsToAdd);
    }

    /**
     * The current queue is cleared on the device, and the shadow mirrors the CLEAR reply; any
     * other queue is overwritten in the store with an empty list.
     */
    private void clearPlayqueue(String queueName) {
        Log.d(DEBUG_TAG, "clearPlayqueue " + queueName);

        if (queueName.equals(getCurrentQueueName()))
            clearAll();
        else
            save(queueName, new ArrayList<AAMInfoSingleRow>());
    }

    private void notifyItemsAddedToQueue(int addedItemsCount, boolean full) {
        Log.d(DEBUG_TAG, "notifyItemsAddedToQueue");

        Intent intent = new Intent();
        intent.putExtra("AddedItemsCount", addedItemsCount);
        intent.putExtra("Full", full);
        mMain.getNotification().send("PlayqueueItemsAdded", intent);
    }

    /**
     * Existing stored items are kept and the new ones are appended up to getMaxItems(). For
     * example, 98 stored, 5 new and a maximum of 100 gives 2 added and full. The result is always
     * reported through PlayqueueItemsAdded.
     */
    private void addURIsToStoredPlayqueue(String queueName, List<AANAddFavItemInfo> favList) {
        Log.d(DEBUG_TAG, "addURIsToStoredPlayqueue " + queueName);

        int addedItemsCount;
        boolean full;
        List<AANAddFavItemInfo> storedFavList = new ArrayList<> ();
        if (isStoredPlayqueueExist(queueName))
            storedFavList = mStore.load(queueName);

        if (storedFavList.size() + favList.size() <= getMaxItems()) {
            addedItemsCount = favList.size();
            full = false;
        }
        else {
            addedItemsCount = getMaxItems() - storedFavList.size();
            full = true;
        }
        storedFavList.addAll(favList.subList(0, addedItemsCount));
        mStore.save(queueName, storedFavList);

        notifyItemsAddedToQueue(addedItemsCount, full);
    }

    public void addURIToStoredPlayqueue(AANAddFavItemInfo favItem) {
        Log.d(DEBUG_TAG, "addURIToStoredPlayqueue" +
                " title = " + favItem.getTitle() +
                " stream_url = " + favItem.getStreamURL() +
                " album = " + favItem.getAlbum() +
                " album_url = " + favItem.getAlbumArtURL());

        // Each call replaces the staged list, so only the last item staged before
        // setPlayqueueForAddingToStoredPlayqueue is used.
        mFavouriteItemsToAdd = new ArrayList<> ();
        mFavouriteItemsToAdd.add(favItem);
    }

    public void addAllToStoredPlayqueue(List<AAMInfoSingleRow> queue) {
        // Staging replaces any earlier staged items rather than adding to them.
        mFavouriteItemsToAdd = new ArrayList<> ();
        for (AAMInfoSingleRow row : queue)
            mFavouriteItemsToAdd.add(row.toFavouriteItem());
    }

    /**
     * Command the streaming device to add the now playing item to the queue.
     *
     * @param targetPosition the target row
     */
    public void addNowPlaying(int targetPosition) {
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
            new AAMSourcePlayqueueTransport.PlayqueueCommand(
                AAMSourcePlayqueueTransport.PlayqueueCommandId.ADD_NOW_PLAYING);
        // Unlike the other add commands, the row is passed under the "position" key.
        command.put("position", targetPosition);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    protected void replyPlayqueueNetAPICommandError(int info) {
        mPlayqueueTransport.handleNetAPICommandErrorReply(info);
    }

    protected void replyPlayqueueNetAPICommand(int info) {
        // The transport handles every reply first; only reply 70051 also advances a running load.
        mPlayqueueTransport.handleNetAPICommandReply(info);

        if (info == 70051)
            replyAddURIToFavourites();
    }

    protected void replyPlayqueueTunnelCommandError(int info) {
        mPlayqueueTransport.handleTunnelCommandErrorReply(info);
    }

    protected void replyPlayqueueTunnelCommand(int info) {
        mPlayqueueTransport.handleTunnelCommandReply(info);
    }

    protected String validatePlaqueueName(String playqueueName) {
        // Trim leading and trailing spaces and remove invalid characters
        String name = playqueueName.trim().replaceAll("[|\\\\?*<\":>/]", "");
        // The name is cut after the last whole code point that keeps the UTF-8 total at 30 bytes
        // or less. For example, sixteen two-byte characters (32 bytes) are cut to fifteen.
        if (isPlayqueueShadowEnabled()) { // limit length in bytes to MAX_FILENAME_UTF8_LENGTH
            int stringLen = 0;
            int byteLen = 0;
            try {
                while (stringLen < name.length()) {
                    // Measuring whole code points keeps a surrogate pair, such as a four-byte
                    // emoji, from being split.
                    int cpLen = Character.charCount(name.codePointAt(stringLen));
                    byteLen += name.substring(stringLen, stringLen + cpLen).getBytes("UTF-8").length;
                    if (byteLen > MAX_FILENAME_UTF8_LENGTH)
                        break;
                    stringLen += cpLen;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Guards against cutting the name to an empty string.
            if (stringLen > 0)
                name = name.substring(0, stringLen);
        }
        return name;
    }

    @Override
    public void requestPlayqueueInfo() {
        // Sent only when the device reports the extension; the reply arrives through
        // replyGetPlayqueueInfoCommand.
        if (isPlayqueueInfoSupported()) {
            Log.d(DEBUG_TAG, "requestPlayqueueInfo");
            AAMSourcePlayqueueTransport.PlayqueueCommand command =
                new AAMSourcePlayqueueTransport.PlayqueueCommand(
                    AAMSourcePlayqueueTransport.PlayqueueCommandId.GET_INFO);
            mPlayqueueTransport.executePlayqueueCommand(command);
        }
    }

    @Override
    public void setPlayqueueInfo(AATInfoPlayqueue info) {
        Log.d(DEBUG_TAG, "setPlayqueueInfo " + info);
        // Unlike the GET_INFO request, SET_INFO is sent without checking extension support.
        AAMSourcePlayqueueTransport.PlayqueueCommand command =
            new AAMSourcePlayqueueTransport.PlayqueueCommand(
                AAMSourcePlayqueueTransport.PlayqueueCommandId.SET_INFO);
        command.put("info", info);
        mPlayqueueTransport.executePlayqueueCommand(command);
    }

    /**
     * The order is: name the device queue, empty it, then write an empty stored queue. An invalid
     * name does nothing.
     */
    public void createNewPlayqueue(String name) {
        Log.d(DEBUG_TAG, "createNewPlayqueue " + name);
        name = validatePlaqueueName(name);
        if (name.length() == 0)
            return;

        setPlayqueueInfo(new AATInfoPlayqueue(name));
        clearAll();
        save(name, new ArrayList<AAMInfoSingleRow>());
    }

    public void replyGetPlayqueueInfoCommand(AATInfoPlayqueue info) {
        Log.d(DEBUG_TAG, "replyGetPlayqueueInfoCommand " + info);
        // The shadow records the device info and may schedule a sync before the transport is told
        // the GET_INFO command has completed.
        mShadowQueue.handleGetPlayqueueInfoReply(info);
        replyPlayqueueTunnelCommand(AATEnum.CMD_GET_PLAYQUEUE_INFO);
        mMain.getNotification().send("PlayqueueInfoUpdated");
    }

    public String getCurrentQueueName() {
        // Returns null while the base shadow is installed.
        return mShadowQueue.getCurrentQueueName();
    }

    public void commandProcessed(AAMSourcePlayqueueTransport.PlayqueueCommand command) {
        // The shadow mirrors ADD_URI, CLEAR and REMOVE_ITEM from processed commands and ignores
        // the rest.
        mShadowQueue.handleCommandReply(command);
    }

    public void replyAsyncFavRowsInfo(List<AANInfoSingleRow> rows) {
        mShadowQueue.handleAsyncFavRowsInfoReply(rows);
    }

    public void handleLeaveResumingState() {
        // Mirrored state is dropped first, and any pending sync timer is cancelled. The forced
        // status and info requests then produce the two replies that schedule a new sync.
        mShadowQueue.resetState();

        // Check the favourites list status and get the list information
        requestFavStatusInfo(true);
        requestPlayqueueInfo();
    }

    /**
     * Do-nothing hook set used when shadowing is off; getCurrentQueueName returns null.
     */
    private class ShadowQueue {
        public void resetState() { }
        public void handleGetPlayqueueInfoReply(AATInfoPlayqueue info) {}
        public void handleAsyncFavRowsInfoReply(List<AANInfoSingleRow> favItems) {}
        public void loadStarted(String queueName, boolean addMode) { }
        public void loadCanceled() { }
        public void loadFinished() { }
        public String getCurrentQueueName() { return null; }
        public void loadFinished(boolean queueEmpty) { }
        public void handlePlayqueueSaved(String name) { }
        public void handleCommandReply(AAMSourcePlayqueueTransport.PlayqueueCommand command) { }
        public void handlePlayqueueRenamed(String oldName, String newName) { }
        public void handlePlayqueueDeleted(String name) { }
        public void handleFavStatusUpdate(int favStatusItems) { }
    }

    /**
     * Mirrors the device queue in mItems and keeps it saved under the current name. All state is
     * guarded by this instance's monitor, which the sync timer's task also takes.
     */
    private class RealShadowQueue extends ShadowQueue {
        private static final String DEBUG_TAG = "AAMSourcePlayqueue:ShadowQueue";

        /**
         * Delay in milliseconds between having both fav status and device info and the sync.
         */
        private static final int SYNC_DELAY = 10000;

        /**
         * mTunnelInfo is the last info read from the device, mFavStatusItemsCount stays null until
         * a status reply arrives, and mLoadedItemsCount counts ADD_URI replies mirrored since
         * loadStarted.
         */
        boolean mDataInitialized; // shadow items are initialized
        AATInfoPlayqueue mTunnelInfo;
        String mCurrentQueueName;
        Integer mFavStatusItemsCount;
        Timer mSyncTimer;
        LinkedList<AANAddFavItemInfo> mItems = new LinkedList<> ();
        boolean mAddMode;
        int mLoadedItemsCount;
        /**
         * While true, mirrored commands are not saved after each step.
         */
        boolean mLoadingStarted;

        AAMSourcePlayqueue mPlayqueue = AAMSourcePlayqueue.this;

        public RealShadowQueue() {
            // Enables the store's info cache as soon as shadowing starts.
            mStore.enableInfoCache();
        }

        @Override
        public synchronized void resetState() {
            Log.d(DEBUG_TAG, "resetState");
            mDataInitialized = false;
            mFavStatusItemsCount = null;
            mLoadingStarted = false;
            mItems.clear();
            mTunnelInfo = null;

            if (mSyncTimer != null) {
                mSyncTimer.cancel();
                mSyncTimer = null;
            }
        }

        @Override
        public synchronized void handleGetPlayqueueInfoReply(AATInfoPlayqueue info) {
            Log.d(DEBUG_TAG, "handleGetPlayqueueInfoReply");

            // The device's queue name becomes the current name, even if a different name was set
            // locally.
            mTunnelInfo = info;
            mCurrentQueueName = info.getName();

            scheduleSync();
        }

        @Override
        public synchronized void handleFavStatusUpdate(int itemCount) {
            Log.d(DEBUG_TAG, "handleFavStatusUpdate " + itemCount);

            mFavStatusItemsCount = itemCount;

            scheduleSync();
        }

        @Override
        public synchronized void loadStarted(String queueName, boolean addMode) {
            Log.d(DEBUG_TAG, "loadStarted = " + queueName);
            mAddMode = addMode;
            mCurrentQueueName = queueName;
            mLoadedItemsCount = 0;
            updatePlayqueueInfo();

            mLoadingStarted = true;
        }

        @Override
        public synchronized String getCurrentQueueName() {
            return mCurrentQueueName;
        }

        @Override
        public synchronized void loadCanceled() {
            Log.d(DEBUG_TAG, "loadCanceled");
            if (mLoadingStarted) {
                if (mAddMode) {
                    mLoadingStarted = false;
                    updatePlayqueueInfo();
                }
                else {
                    mLoadingStarted = false;
                    mCurrentQueueName = createEmptyFile();
                    mItems.clear();
                    mDataInitialized = true;
                    updatePlayqueueInfo();
                    mPlayqueue.clearAll();
                }
            }
        }

        @Override
        public synchronized void loadFinished() {
            loadFinished(false);
        }

        @Override
        public synchronized void loadFinished(boolean queueEmpty) {
            Log.d(DEBUG_TAG, "loadFinished");
            mLoadingStarted = false;

            if (queueEmpty)
                updatePlayqueueInfo();

            if (mAddMode) {
                boolean full = getFavList().size() + 1 >= mPlayqueue.getMaxItems() ? true : false;
                int loadedCount = queueEmpty ? 0 : mLoadedItemsCount + 1;
                mPlayqueue.notifyItemsAddedToQueue(loadedCount, full);
            }
        }

        @Override
        public synchronized void handleAsyncFavRowsInfoReply(List<AANInfoSingleRow> favItems) {
            Log.d(DEBUG_TAG, "handleAsyncFavRowsInfoReply count = " + favItems.size());

            if (mFavStatusItemsCount == null || favItems.size() != mFavStatusItemsCount)
                return;

            mItems.clear();
            for (AANInfoSingleRow row : favItems)
                mItems.add(new AAMInfoSingleRow(row).toFavouriteItem());
            mDataInitialized = true;
            mPlayqueue.saveFavItems(mTunnelInfo.getName(), getFavList());

            if (!equalHashes(getStoredQueueHash(mTunnelInfo.getName()), mTunnelInfo.getContentHash())
                    || getFavList().size() != mTunnelInfo.getItemsCount())
                updatePlayqueueInfo();
        }

        @Override
        public synchronized void handlePlayqueueRenamed(String oldName, String newName) {
            Log.d(DEBUG_TAG, "handlePlayueueRenamed " + newName);
            if (oldName.equals(getCurrentQueueName())) {
                mCurrentQueueName = newName;
                updatePlayqueueInfo();
            }
        }

        @Override
        public synchronized void handlePlayqueueDeleted(String queueName) {
            Log.d(DEBUG_TAG, "handlePlayqueueDeleted " + queueName);
            if (queueName.equals(getCurrentQueueName())) {
                mCurrentQueueName = createEmptyFile();
                mPlayqueue.clearAll();

                mItems.clear();
                mDataInitialized = true;
                updatePlayqueueInfo();
            }
        }

        @Override
        public synchronized void handlePlayqueueSaved(String queueName) {
            // Re-sends info so the device sees the saved content of the current queue.
            if (queueName.equals(getCurrentQueueName()))
                updatePlayqueueInfo();
        }

        @Override
        public synchronized void handleCommandReply(
                AAMSourcePlayqueueTransport.PlayqueueCommand command) {
            Log.d(DEBUG_TAG, "handleCommandReply " + command.getCommandId().toString());

            if (!mDataInitialized &&
                    command.getCommandId() != AAMSourcePlayqueueTransport.PlayqueueCommandId.CLEAR)
                return;

            if (mCurrentQueueName == null || mTunnelInfo == null
                    || !mCurrentQueueName.equals(mTunnelInfo.getName()))
                return;

            boolean actionRequiringSave = true;
            switch (command.getCommandId()) {
                case ADD_URI:
                    addUri(command);
                    break;
                case CLEAR:
                    clear();
                    break;
                case REMOVE_ITEM:
                    removeItem(command);
                    break;
                default:
                    actionRequiringSave = false;
                    break;
            }

            // During a load the intermediate states are not saved; outside a load each mirrored
            // change is written to the store.
            if (actionRequiringSave && !mLoadingStarted) {
                Log.d(DEBUG_TAG, "handleCommandReply -> going to save the queue");
                mPlayqueue.saveFavItems(getCurrentQueueName(), getFavList());
            }
        }

        private void scheduleSync() {
            // A sync is scheduled only once both inputs are present and none is pending.
            if (mSyncTimer == null &&
                    mFavStatusItemsCount != null && mTunnelInfo != null) {
                Log.d(DEBUG_TAG, "scheduleSync");
                final Timer timer = new Timer();
                mSyncTimer = timer;
                mSyncTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (RealShadowQueue.this) {
                            // resetState cancels the timer and nulls mSyncTimer, and a later
                            // schedule replaces it; the identity check stops a task that still
                            // runs from acting on the new state.
                            if (mSyncTimer != timer)
                                return;
                            if (playqueueExists(mTunnelInfo.getName()))
                                syncExistingPlayqueue();
                            else
                                syncNonexistentPlayqueue();
                            mSyncTimer = null;
                        }
                    } },
                SYNC_DELAY);
            }
        }

        /**
         * A device count that differs from its info while the status count is 0 triggers a reload
         * of the stored queue. Otherwise, when the stored length, the info count and the status
         * count agree and the hashes match, the stored items are used as is; in any other case the
         * rows are fetched from the device.
         */
        private synchronized void syncExistingPlayqueue() {
            Log.d(DEBUG_TAG, "syncExistingPlayqueue");

            if (mTunnelInfo.getItemsCount() != mFavStatusItemsCount // probably a SeDMP update
                    && mFavStatusItemsCount.intValue() == 0)
            {
                Log.d(DEBUG_TAG, "syncExistingPlayqueue SeDMP update");
                mPlayqueue.load(mTunnelInfo.getName());
            }
            else {
                Log.d(DEBUG_TAG, "syncExistingPlayqueue not SeDMP update");

                int storedQueueLength = getStoredQueueLength(mTunnelInfo.getName());
                byte[] storedQueueHash = getStoredQueueHash(mTunnelInfo.getName());

                if (storedQueueLength == mTunnelInfo.getItemsCount() &&
                        mTunnelInfo.getItemsCount() == mFavStatusItemsCount &&
                        equalHashes(storedQueueHash, mTunnelInfo.getContentHash()))
                { // perfect sync
                    Log.d(DEBUG_TAG, "syncExistingPlayqueue perfect sync");
                    mItems.clear();
                    List<AANAddFavItemInfo> list = mStore.load(mTunnelInfo.getName());
                    mItems.addAll(list);
                    mDataInitialized = true;
                }
                else { // retrieve queue content from the device
                    Log.d(DEBUG_TAG, "syncExistingPlayqueue retrieveContent");
                    retrieveContent();
                }
            }
        }

        /**
         * With no stored queue by the device's name, a status count of 0 that disagrees with the
         * info starts a new empty default queue; otherwise the rows are fetched and saved under
         * that name.
         */
        private synchronized void syncNonexistentPlayqueue() {
            Log.d(DEBUG_TAG, "syncNonexistentPlayqueue");

            if (mTunnelInfo.getItemsCount() != mFavStatusItemsCount // probably a SeDMP update
                    && mFavStatusItemsCount.intValue() == 0)
            {
                Log.d(DEBUG_TAG, "syncNonexistentPlayqueue SeDMP update");
                mCurrentQueueName = createEmptyFile();
                mItems.clear();
                mDataInitialized = true;
                updatePlayqueueInfo();
            }
            else {
                Log.d(DEBUG_TAG, "syncNonexistentPlayqueue retrieveContent");
                retrieveContent();
            }
        }

        private int getStoredQueueLength(String queueName) {
            return mStore.getPlayqueueInfo(queueName).getItemsCount();
        }

        private byte[] getStoredQueueHash(String queueName) {
            return mStore.getPlayqueueInfo(queueName).getContentHash();
        }

        /**
         * Tries Default, Default1, Default2 and so on. It returns the first name not stored, after
         * saving it empty, or the first stored name that is empty. For example, Default holding 3
         * items and Default1 absent gives Default1.
         */
        private String createEmptyFile() {
            Log.d(DEBUG_TAG, "createEmptyFile");

            List<AANAddFavItemInfo> list = new ArrayList<> ();
            for (int i = 0; ; i++) {
                String name = DEFAULT_NAME + (i > 0 ? String.valueOf(i) : "");
                if (!playqueueExists(name)) {
                    mStore.save(name, list);
                    return name;
                }
                else if (isStoredPlayqueueEmpty(name))
                    return name;
            }
        }

        private boolean isStoredPlayqueueEmpty(String queueName) {
            return getStoredQueueLength(queueName) == 0;
        }

        private synchronized boolean playqueueExists(String queueName) {
            return mPlayqueue.isStoredPlayqueueExist(queueName);
        }

        private void retrieveContent() {
            Log.d(DEBUG_TAG, "retrieveContent");
            // Requests rows 1 through the status count. With a count of 0 an empty list is handled
            // directly, and it passes the size check because 0 equals 0.
            if (mFavStatusItemsCount != 0)
                mMain.getNetAPIMain().sendGetFavouritesItems(1, mFavStatusItemsCount);
            else
                handleAsyncFavRowsInfoReply(new ArrayList<AANInfoSingleRow> ());
        }

        private boolean equalHashes(byte[] hash1, byte[] hash2) {
            return AATInfoPlayqueue.equalHashes(hash1, hash2);
        }

        private void updatePlayqueueInfo() {
            // The info is built from the current name and the mirrored items, then sent to the
            // device as SET_INFO.
            AATInfoPlayqueue info = new AATInfoPlayqueue(mCurrentQueueName, mItems);
            Log.d(DEBUG_TAG, "updatePlayqueueInfo " + info);
            mPlayqueue.setPlayqueueInfo(info);
        }

        private List<AANAddFavItemInfo> getFavList() {
            return mItems;
        }

        private void addUri(AAMSourcePlayqueueTransport.PlayqueueCommand command) {
            AANAddFavItemInfo favItem =
                ((AANAddFavItemInfo) command.get("favourite_item"));
            int toRow = (Integer) command.get("to_row");
            Log.d(DEBUG_TAG, "addUri row = " + toRow + " title = " + favItem.getTitle());
            // A row of 0 appends. Other rows are 1-based and valid up to size + 1; for example,
            // with 3 items a row of 4 appends and a row of 6 is ignored. The counter is
            // incremented in every case.
            if (toRow == 0)
                mItems.add(favItem);
            else if (toRow - 1 <= mItems.size())
                mItems.add(toRow - 1, favItem);
            mLoadedItemsCount++;
        }

        private void clear() {
            Log.d(DEBUG_TAG, "clear");
            mItems.clear();
            mDataInitialized = true;
        }

        private void removeItem(AAMSourcePlayqueueTransport.PlayqueueCommand command) {
            int row = (Integer) command.get("row");
            // 1-based rows past the end of the mirror are ignored.
            if (row - 1 >= mItems.size())
                return;
            AANAddFavItemInfo removedItem = mItems.remove(row - 1);
            Log.d(DEBUG_TAG, "removeItem row = " + row + "removedItem = " + removedItem.getTitle());
        }
    }
}
