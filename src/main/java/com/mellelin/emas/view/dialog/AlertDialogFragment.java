/*
 * Builds a one-button alert dialog whose title and message are string resource IDs kept in the
 * fragment's arguments bundle. The two factory methods fill the bundle and onCreateDialog reads it
 * back, so the values survive the platform recreating the fragment. newErrorInstance fixes the
 * title to the error title and can mark the message as a format string that takes the play-queue
 * source name.
 */
package com.mellelin.emas.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;

public class AlertDialogFragment extends DialogFragment {
    private static final String ERROR_TITLE_ID = "error_title_id";
    private static final String ERROR_TEXT_ID = "error_text_id";
    private static final String IS_PLAYQUEUE_TEXT = "playqueue_text";

    /**
     * The boolean tells onCreateDialog whether textID is a format string to be filled with the
     * current play-queue source name.
     */
    public static AlertDialogFragment newErrorInstance(int textID, boolean isPlayqueueText) {
        AlertDialogFragment f = new AlertDialogFragment();

        // Supply error specific parameters
        Bundle args = new Bundle();
        args.putInt(ERROR_TITLE_ID, R.string.error_title);
        args.putInt(ERROR_TEXT_ID, textID);
        args.putBoolean(IS_PLAYQUEUE_TEXT, isPlayqueueText);
        f.setArguments(args);

        return f;
    }

    /**
     * The play-queue flag is never stored here, so getBoolean in onCreateDialog returns false and
     * the message is shown as is.
     */
    public static AlertDialogFragment newInstance(int titleID, int textID) {
        AlertDialogFragment f = new AlertDialogFragment();

        // Supply parameters
        Bundle args = new Bundle();
        args.putInt(ERROR_TITLE_ID, titleID);
        args.putInt(ERROR_TEXT_ID, textID);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = EmasApplication.getUiFactory().getAlertDialogBuilder(getActivity());

        dialog.setTitle(getArguments().getInt(ERROR_TITLE_ID));
        final int textID = getArguments().getInt(ERROR_TEXT_ID);
        if (getArguments().getBoolean(IS_PLAYQUEUE_TEXT)) {
            // The source name is read each time the dialog is built, so a recreated dialog shows
            // the name current at that moment.
            dialog.setMessage(getString(textID, BaseController.getPlayqueueSourceName()));
        } else {
            dialog.setMessage(textID);
        }
        // The listener is empty; pressing OK just dismisses the dialog, which AlertDialog buttons
        // do by default.
        dialog.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return dialog.create();
    }

}
