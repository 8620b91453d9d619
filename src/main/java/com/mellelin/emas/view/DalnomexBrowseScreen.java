/*
 * Adds audioserver playlist handling to the browse list. It covers drag-and-drop reordering,
 * context-menu entries for adding to, removing and renaming playlists, and item deletion. Each of
 * these is routed to a different controller call depending on whether the source is an
 * audioserver. The playlist dialogs are kept in mCurrentAlertDialog so that tearing down the view
 * can dismiss one that is still showing. Typed playlist names pass through validatePlaylistName
 * before they reach the controller; names picked from the existing-playlist list do not.
 */
package com.mellelin.emas.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.DalnomexBrowseController;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mobeta.android.dslv.DragSortListView;

public class DalnomexBrowseScreen extends BrowseScreen {
	/**
	 * The same controller the base class holds, cast to the Dalnomex type in onControllerCreated;
	 * it stays null until that callback runs.
	 */
	protected DalnomexBrowseController mController;
	/**
	 * Holds only the most recently created dialog, because each show method overwrites it;
	 * onDestroyView can dismiss only that one.
	 */
	private AlertDialog mCurrentAlertDialog;
	
	@Override
	protected BrowseController constructController() {
		return new DalnomexBrowseController(this);
	}
	
	@Override
	protected void onControllerCreated(BaseController controller) {
		super.onControllerCreated(controller);
		mController = (DalnomexBrowseController) controller;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// The adapter is reordered first so that the list shows the new order at once,
				// before the controller is told about the move.
				mBrowseAdapter.move(from, to);
				
				if (mController.isSourceAudioserver()) {
					mController.audioserverMovePlaylistItem(from, to);
				} else {
					// For non-audioserver sources the controller receives positions one higher
					// than the list positions; for example, dragging item 0 to 2 sends moveRow(1,
					// 3).
					mController.moveRow(from + 1, to + 1);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps a dialog that is still open from outliving the view whose
		// controller its buttons call.
		if (mCurrentAlertDialog != null && mCurrentAlertDialog.isShowing()) {
			mCurrentAlertDialog.dismiss();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds because the menu is built for rows of an AdapterView; position is the
		// row's place in the list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The two checks are independent, so a single row can receive both sets of menu items.
		if (mController.isAudioserverSource(info.position)) {
			constructAudioServerAddMenuItems(menu);
		}
		
		if (mController.isAudioserverList(info.position)) {
			constructAudioServerPlaylistsMenuItems(menu);
		}
	}
	
	private void constructAudioServerAddMenuItems(ContextMenu menu) {
        getActivity().getMenuInflater().inflate(R.menu.browse_audioserver, menu);
	}

	private void constructAudioServerPlaylistsMenuItems(ContextMenu menu) {
		getActivity().getMenuInflater().inflate(R.menu.browse_audioserver_playlist, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the adapter's row id cast to int, not the list position. Rename needs both
		// values: the id for the controller, and the position to read the current name from the
		// adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.audioserverAddToPlaylist:
			showSelectPlaylistDialog((int)info.id);
			return true;
		case R.id.audioserverRemovePlaylist:
			mController.audioserverRemovePlaylist((int)info.id);
			return true;
		case R.id.audioserverRenamePlaylist:
			showRenamePlaylistDialog((int)info.id, info.position);
			return true;
		default:
			break;
		}
		// Items not handled above fall through to the base screen's handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * A playlist can be chosen in three ways: typing a name and pressing Add, typing a name and
	 * pressing the keyboard's Done, or tapping an existing playlist in the list. Every path passes
	 * row to the same controller call.
	 */
	private void showSelectPlaylistDialog(final int row) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.audioserver_SelectPlaylistTitle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.audioserver_playlist_dialog, null);
		final EditText pltext = (EditText) dialogView.findViewById(R.id.audioserverPlaylistName);
		builder.setView(dialogView)
		.setPositiveButton(R.string.audioserver_ButtonAdd, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	String name = pltext.getText().toString();
            	if (!validatePlaylistName(name)) {
            		return;
            	}
            	mController.audioserverAddToPlaylistByMetadata(name, row);
            }})
        .setNegativeButton(R.string.audioserver_ButtonCancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.dismiss();
        	}
        });

		mCurrentAlertDialog = builder.create();
		// The keyboard starts hidden, because the dialog also offers a list of existing playlists
		// that can be tapped without typing.
		mCurrentAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		pltext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The dialog is dismissed before the name is checked, so an empty name closes
                    // it and shows only the toast; returning false then leaves the action
                    // unhandled.
                    mCurrentAlertDialog.dismiss();
                    String name = pltext.getText().toString();
                    if (!validatePlaylistName(name)) {
                    	return false;
                    }
                	mController.audioserverAddToPlaylistByMetadata(name, row);
                    handled = true;
                }
                return handled;
			}
		});
		
		ListView listView = (ListView) dialogView.findViewById(R.id.audioserverPlaylistList);
		// The list is filled from the controller's current playlists once, when the dialog is
		// built, and is not refreshed while it is open.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mController.audioserverGetCurrentPlaylists()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// A name taken from the list is sent without validatePlaylistName, since it comes
				// from the controller's own playlist names.
				String name = (String) adapter.getItemAtPosition(position);
				mController.audioserverAddToPlaylistByMetadata(name, row);
				mCurrentAlertDialog.dismiss();
			}
		});
		mCurrentAlertDialog.show();
	}

	private void showRenamePlaylistDialog(final int rowId, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.audioserver_RenamePlaylistTitle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.audioserver_playlist_rename_dialog, null);
		final EditText renametext = (EditText) dialogView.findViewById(R.id.audioserverNewPlaylistName);
		// Prefills the field with the current name of the row at position; the adapter item there
		// must be an AAMInfoSingleRow or the cast fails.
		renametext.getEditableText().append(((AAMInfoSingleRow) mBrowseAdapter.getItem(position)).getText());
		
		// Show the soft keyboard after a short delay
		renametext.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(renametext, 0);
			}
		}, 100);
		
		renametext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mCurrentAlertDialog.dismiss();
                    onRenamePlaylist(rowId, renametext.getText().toString());
                    return true;
                }
                return false;
			}
		});
		builder.setView(dialogView)
		.setPositiveButton(R.string.audioserver_ButtonRename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	onRenamePlaylist(rowId, renametext.getText().toString());
            }
        })
        .setNegativeButton(R.string.audioserver_ButtonCancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.dismiss();
        	}
        });
		
		mCurrentAlertDialog = builder.create();
		mCurrentAlertDialog.show();
	}
	
	/**
	 * Shared by the keyboard Done action and the Rename button, so both paths apply the same
	 * empty-name check.
	 */
	private void onRenamePlaylist(final int rowId, String name) {
    	if (!validatePlaylistName(name)) {
    		return;
    	}
        mController.audioserverRenamePlaylist(rowId, name);
	}
	
	@Override
	protected void onDeleteBrowseItem(int position) {
		if (mController.isSourceAudioserver()) {
			mController.audioserverRemovePlaylistItemAt(position);
		} else {
			super.onDeleteBrowseItem(position);
		}
	}
	
	/**
	 * Rejects names that are empty or only whitespace: "  " trims to "" and shows the toast, while
	 * " a " passes. The name is still sent untrimmed.
	 */
	private boolean validatePlaylistName(String name) {
		if (!name.trim().isEmpty()) {
			return true;
		}
		Toast.makeText(getActivity(), R.string.invalid_playlist_name, Toast.LENGTH_SHORT).show();
		return false;
	}
}
