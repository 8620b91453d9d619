package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.SelectPlayqueueScreen;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Controller for the select playqueue screen.
 */
public class SelectPlayqueueController extends BaseController {
    SelectPlayqueueScreen.SelectPlayqueueFragment mView;

    // Receiver for getting notified about state change
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    // List of playqueues
    ArrayList<String> mPlayqueueList = new ArrayList<>();

    // Mode is either save (2) or load. Not set (0) means that no valid mode was specified
    int mMode;

    /**
     * Default constructor
     *
     * @param view The reference to the view
     */
    public SelectPlayqueueController(SelectPlayqueueScreen.SelectPlayqueueFragment view) {
        mView = view;

        // Check if we have a mode at all, otherwise leave the activity
        mMode = view.getActivity().getIntent().getIntExtra("mode", 0);
        // finish() only schedules closing; the constructor still returns and start() may run with
        // mMode 0, which takes the load branches.
        if (mMode == 0) {
            view.getActivity().finish();
        }
    }

    @Override
    public void start() {
        // Register receiver to listen for state changes
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");

        // Set the title of the activity corresponding to mode and playqueue source name
        mView.getActivity().setTitle(getTitle());

        // Initially, the playqueue list is updated
        updatePlayqueueList();
    }

    @Override
    public void stop() {
        // Pairs with the registration in start(), so a stopped screen is not finished by later
        // state changes.
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
    }

    @Override
    protected Activity getActivity() {
        if (mView != null) {
            return mView.getActivity();
        }
        return null;
    }

    /**
     * Gets the title of the activity (from resource).
     *
     * @return The title for the current mode.
     */
    private String getTitle() {
        // Only mode 2 picks the save title; any other mode gets the load title. The source name
        // fills the string's format argument.
        return mView.getString(mMode == 2 ? R.string.playqueue_save :
                R.string.playqueue_load,
                getPlayqueueSourceName());
    }

    /**
     * Updates playqueue list pulling entries from playqueue source. Also sets the new list at the
     * view.
     */
    private void updatePlayqueueList() {
        mPlayqueueList.clear();

        // In case of "save playqueue" mode, first entry is "add new playqueue", so it is always
        // on top of the list
        if (mMode == 2) {
            // In save mode every position is shifted by one: index 0 is this label and stored
            // playqueue n sits at n + 1. Positions passed back to this class are list indices, not
            // source indices.
            mPlayqueueList.add(mView.getString(R.string.select_playqueue_new_queue,
                    getPlayqueueSourceName()));
        }

        // Add playqueues received from playqueue source
        mPlayqueueList.addAll(Arrays.asList(
                mMiddleware.getSources().getPlayqueueSource().getStoredPlayqueues()));

        // The view receives the same list instance that is cleared and refilled here on every
        // update.
        mView.setPlayqueueList(mPlayqueueList);
    }

    /**
     * Processes playqueue selection. Depending on mode and item, a different result is set on the
     * activity, which is then finished.
     *
     * @param itemNumber The number of selected item in playqueue list.
     */
    public void selectPlayqueue(int itemNumber) {
        // For screen saver
        userActivity();

        // Save mode, index 0 returns result code 1 with no data, which is distinct from RESULT_OK
        // (-1) used for a named playqueue.
        if (mMode == 2 && itemNumber == 0) {
            // In case of "save playqueue" mode, selection of first entry means we want to save
            // playqueue to a new file, so value "1" is set.
            mView.getActivity().setResult(1);
        } else if (itemNumber < mPlayqueueList.size()) {
            // A playqueue, either for loading to or saving to, name has been selected by user and
            // passed as response value
            Intent i = new Intent();
            // The extra carries the name as shown in the list, which is also the name the source
            // returned.
            i.putExtra("file_name", mPlayqueueList.get(itemNumber));
            mView.getActivity().setResult(Activity.RESULT_OK, i);
        }

        // Finishes for every index. When no branch above matched, no result is set here.
        mView.getActivity().finish();
    }

    /**
     * Deletes a playqueue using playqueue source.
     *
     * @param position The position of playqueue to be deleted in the list.
     */
    public void deletePlayqueue(int position) {
        // Check if position is valid
        if (position < mPlayqueueList.size()) {
            mMiddleware.getSources().getPlayqueueSource().deleteStoredPlayqueue(
                    mPlayqueueList.get(position));
            // Rebuild so list positions match the source again after the entry is gone.
            updatePlayqueueList();
        }
    }

    /**
     * Renames a playqueue using playqueue source.
     *
     * @param position The position of playqueue to be renamed in the list.
     * @param newName  The new name of the playqueue.
     */
    public void renamePlayqueue(int position, String newName) {
        // Check if position is valid
        if (position < mPlayqueueList.size()) {
            mMiddleware.getSources().getPlayqueueSource().renameStoredPlayqueue(
                    mPlayqueueList.get(position), newName);
            updatePlayqueueList();
        }
    }

    /**
     * Checks whether a playqueue can be deleted or renamed or not. In case of "load playqueue",
     * all entries are modifiable. For "save playqueue" mode, the first entry, namely
     * "add new playqueue" can't be modified.
     *
     * @param position The position of playqueue to be checked in the list.
     * @return true if playqueue can be modified, otherwise false.
     */
    public boolean isPlayqueueModifyPossible(int position) {
        // Only save mode index 0, the "new playqueue" label, is protected. Other positions are not
        // range-checked here.
        return mMode != 2 || position != 0;
    }

    /**
     * Receiver for getting notified about state change. Closes the screen.
     */
    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On any state change, leave the screen
            mView.getActivity().finish();
        }
    }
}
