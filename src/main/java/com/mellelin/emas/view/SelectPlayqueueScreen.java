package com.mellelin.emas.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.SelectPlayqueueController;
import com.mellelin.emas.view.dialog.RenameDialog;

import java.util.ArrayList;

/**
 * Class for selecting a playqueue.
 */
public class SelectPlayqueueScreen extends EmasActivity implements RenameDialog.RenameDialogListener {

    /**
     * Key used for retrieving the operation mode.
     */
    public final static String KEY_MODE = "mode";

    /**
     * Key used for retrieving if the back navigation needs to be set.
     */
    public static final String KEY_SHOW_BACK = "showBack";

    // Operation modes
    public final static int MODE_UNKNOWN = 0;
    public final static int MODE_LOAD    = 1;
    public final static int MODE_SAVE    = 2;

    // Result data constants
    public final static int RESULT_NEW_FILE = 1;
    public final static String RESULT_KEY_FILE_NAME = "file_name";

    /**
     * Whether back and up navigation may leave this screen. It comes from KEY_SHOW_BACK and
     * defaults to true.
     */
    private boolean mShowBack;

    /**
     * Launches the select playqueue fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowBack = getIntent().getBooleanExtra(KEY_SHOW_BACK, true);
        if (mShowBack) {
            // The up arrow appears only when leaving is allowed.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the FragmentManager restores the fragment, so adding it again would create
        // a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, new SelectPlayqueueFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so the mShowBack rule applies to it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items are reported as unhandled without calling super.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When mShowBack is false the back key is ignored and the screen stays open.
        if (mShowBack) {
            super.onBackPressed();
        }
    }

    /**
     * Forwards the new name from the rename dialog to the playqueue fragment.
     */
    @Override
    public void onNewName(String aValue) {
        // The fragment is found by the container it was added to. The result is null if it is not
        // attached.
        SelectPlayqueueFragment sel = (SelectPlayqueueFragment) getFragmentManager()
                .findFragmentById(android.R.id.content);
        if (sel != null) {
            sel.onNewName(aValue);
        }
    }

    @Override
    public void onRenameDialogCanceled() {

    }

    /**
     * The adapter positions are the indices passed to the controller, so their order must match
     * the controller's list.
     */
    public static class SelectPlayqueueFragment extends ListFragment implements RenameDialog.RenameDialogListener {
        ArrayAdapter<String> mListAdapter;
        SelectPlayqueueController mController;
        /**
         * Position of the playqueue being renamed, set when the dialog opens. It is kept in
         * the saved state, so it survives recreation.
         */
        int mRenamePlaqueuePosition;

        private static final String KEY_RENAME_POSITION = "renamePlayqueuePosition";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                mRenamePlaqueuePosition = savedInstanceState.getInt(KEY_RENAME_POSITION, 0);
            }
            // One controller belongs to each fragment instance and is driven by onStart and
            // onStop.
            mController = new SelectPlayqueueController(this);

            // Set up the list view
            mListAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1);
            // The adapter starts empty and is filled through setPlayqueueList.
            setListAdapter(mListAdapter);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_RENAME_POSITION, mRenamePlaqueuePosition);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registration is paired with unregistering in onStop, since the list view is
            // available from onStart onward.
            registerForContextMenu(getListView());
            mController.start();
        }

        @Override
        public void onStop() {
            super.onStop();
            unregisterForContextMenu(getListView());
            mController.stop();
        }

        @Override
        public void onListItemClick(ListView listView, View itemView, int position, long id) {
            mController.selectPlayqueue(position);
        }

        /** -----------------------------------------------------------------------------------
         * Called when the user does a long click in the list.
         * @param aMenu The menu that is created by this fragment.
         * @param aView The view that triggered the click.
         * @param aMenuInfo Information about the clicked item.
         */
        @Override
        public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
            super.onCreateContextMenu(aMenu, aView, aMenuInfo);
            // Opening the menu counts as user activity.
            mController.userActivity();
            aMenu.setHeaderTitle(R.string.choose_action);
            // get the order number of the item within the list
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aMenuInfo;

            // The rename and delete items are added only for playqueues the controller says may be
            // modified.
            if (mController.isPlayqueueModifyPossible(info.position)) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.select_playqueue_menu, aMenu);
                // Both titles include the playqueue source name through the format string.
                aMenu.findItem(R.id.playqueueRename).setTitle(
                        getString(R.string.select_playqueue_rename, BaseController.getPlayqueueSourceName()));
                aMenu.findItem(R.id.playqueueDelete).setTitle(
                        getString(R.string.select_playqueue_delete, BaseController.getPlayqueueSourceName()));
            }
        }

        /** -----------------------------------------------------------------------------------
         * Handles the selection of a context menu item.
         * @param aMenuItem The menu item that the user clicked.
         * @return Returns true if the item was handled, else the value of super.onContextItemSelected.
         */
        @Override
        public boolean onContextItemSelected(MenuItem aMenuItem) {
            // The menu info is an adapter item because only the list view is registered for
            // context menus.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aMenuItem.getMenuInfo();
            boolean result = false;
            switch (aMenuItem.getItemId()) {
            case R.id.playqueueDelete:
                // The position is captured now. Deleting uses this index when the user confirms.
                showDeleteConfirmQuery(info.position);
                result = true;
                break;
            case R.id.playqueueRename:
                showRenameDialog(info.position);
                result = true;
                break;
            default:
                result = super.onContextItemSelected(aMenuItem);
                break;
            }
            return result;
        }

        /** -----------------------------------------------------------------------------------
         * Shows a confirmation dialog for deleting a playqueue.
         * @param aPosition The position of the playqueue in the list.
         */
        private void showDeleteConfirmQuery(final int aPosition) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(
                    getString(R.string.select_playqueue_delete_confirm_msg, BaseController
                            .getPlayqueueSourceName()));
            // A null listener means cancel only closes the dialog.
            builder.setNegativeButton(R.string.dialog_cancel, null);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich) {
                    mController.deletePlayqueue(aPosition);
                }
            });
            builder.create().show();
        }

        /** -----------------------------------------------------------------------------------
         * Shows a dialog that asks the new playqueue name.
         */
        private void showRenameDialog(int aPlaqueuePosition) {
            // This is stored because the new name arrives later through onNewName.
            mRenamePlaqueuePosition = aPlaqueuePosition;
            RenameDialog dialog = RenameDialog.newInstance(
                    getString(R.string.select_playqueue_rename, BaseController.getPlayqueueSourceName()),
                    mListAdapter.getItem(aPlaqueuePosition));
            // It is shown through the activity's FragmentManager rather than this fragment's child
            // manager.
            dialog.show(getActivity().getFragmentManager(), null);
        }

        /** -------------------------------------------------------------------------
         * Sets the list of playqueue names in the list adapter.
         */
        public void setPlayqueueList(ArrayList<String> aList) {
            // Replaces the whole list. An empty aList leaves it empty, and positions follow
            // aList's order.
            mListAdapter.clear();
            for (String elem : aList) {
                mListAdapter.add(elem);
            }
            mListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNewName(String aValue) {
            // Uses the position stored when the rename dialog was opened.
            mController.renamePlayqueue(mRenamePlaqueuePosition, aValue);
        }

        @Override
        public void onRenameDialogCanceled() {

        }
    }
}
