/*
 * Playback screen that offers adding the current item to an audio-server playlist.
 * onControllerCreated keeps a typed reference to the controller, which the options menu and the
 * dialog use. The menu item appears only when the controller reports an audio-server source.
 * Selecting it builds a dialog whose three paths (the Add button, the keyboard Next action and
 * tapping a listed playlist) each pass a playlist name to audioserverAddToPlaylistByMetadata. The
 * dialog is held in mCurrentAlertDialog so onDestroyView can dismiss it.
 */
package com.mellelin.emas.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlaySeDMPController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlaySeDMPScreen extends PlaySeDMPScreen {

	DalnomexPlaySeDMPController mController;
	private AlertDialog mCurrentAlertDialog;

	@Override
	protected BasePlayController constructController() {
		return new DalnomexPlaySeDMPController(this);
	}

	@Override
	protected void onControllerCreated(BaseController aController) {
		super.onControllerCreated(aController);
		// The cast relies on constructController returning a DalnomexPlaySeDMPController;
		// mController stays null until this runs.
		mController = (DalnomexPlaySeDMPController)aController;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// We might have a pending dialog, just shut down
		if (mCurrentAlertDialog!=null && mCurrentAlertDialog.isShowing()) {
			mCurrentAlertDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		createAudioServerAddMenuItems(menu,inflater);
	}

	/** --------------------------------------------------------------------------------------
	 *  Creates the audio server options menu items.
	 */
	private void createAudioServerAddMenuItems(Menu aMenu, MenuInflater aInflater) {
		// Without this inflation the audioserverAddToPlaylist item never exists for other sources,
		// so onOptionsItemSelected cannot receive it.
		if (mController.isSourceAudioserver()) {
			aInflater.inflate(R.menu.browse_audioserver, aMenu);
		}
	}

	/** --------------------------------------------------------------------------------------
	 *  Handles the selection of the menu items.
	 */
	public boolean onOptionsItemSelected(MenuItem aItem) {
		final int itemId = aItem.getItemId();
		boolean result;
		switch (itemId) {
		case R.id.audioserverAddToPlaylist:
			{
				showSelectPlaylistDialog();
				result = true;
			}
			break;
		default:
			{
				// Any other item, including those inflated by the parent, is left to the parent's
				// handling.
				result = super.onOptionsItemSelected(aItem);
			}
			break;
		}
		return result;
	}

	private void showSelectPlaylistDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.audioserver_SelectPlaylistTitle);

		final View layout = getActivity().getLayoutInflater().inflate(R.layout.audioserver_playlist_dialog, null);

		final EditText pltext = (EditText)layout.findViewById(R.id.audioserverPlaylistName);

		builder.setView(layout).setPositiveButton(R.string.audioserver_ButtonAdd, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
            	// The typed name is sent as it is, even if empty; the button closes the dialog by
            	// itself.
            	mController.audioserverAddToPlaylistByMetadata(pltext.getText().toString());
            }
        })
        .setNegativeButton(R.string.audioserver_ButtonCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                aDialog.dismiss();
            }
        });
        // Created before any listener below can run, because they dismiss through this field
        // rather than through a dialog argument.
        mCurrentAlertDialog = builder.create();

        pltext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView aTextView, int aActionId, KeyEvent aEvent) {
				if (aActionId == EditorInfo.IME_ACTION_NEXT) {
					// Pressing Next on the keyboard acts like the Add button, but it is not a
					// dialog button, so the dialog is dismissed here; other actions return false
					// so the default handling continues.
					mController.audioserverAddToPlaylistByMetadata(pltext.getText().toString());
					mCurrentAlertDialog.dismiss();
					return true;
				}
				return false;
			}
        });

        //Set up the list view
        final ListView listView = (ListView)layout.findViewById(R.id.audioserverPlaylistList);
        // The list shows the playlists as returned when the dialog opens; it is not refreshed
        // while the dialog is shown.
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, mController.audioserverGetCurrentPlaylists()));
        // Set up the ListView to post the playlist and exit on request.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				final String playlist = (String)parent.getItemAtPosition(position);
				mController.audioserverAddToPlaylistByMetadata(playlist);
				mCurrentAlertDialog.dismiss();
			}
        });
        mCurrentAlertDialog.show();
	}

}
