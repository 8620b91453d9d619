/*
 * Shows the controller's current message as a dialog inside its own activity. onCreate opens the
 * dialog that MessageDialogBuilder builds from the MessageController; while resumed the activity
 * registers itself with the controller and clears that with null on pause. Cancelling the dialog
 * finishes the activity.
 */
package com.mellelin.emas.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.EmasDialogActivity;
import com.mellelin.emas.controller.MessageController;

public class HostMessageDialog extends EmasDialogActivity implements DialogInterface.OnCancelListener {

    public static final int DIALOG_MESSAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showDialog calls onCreateDialog with this ID the first time and reuses the cached dialog
        // after that.
        showDialog(DIALOG_MESSAGE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_MESSAGE: {
                // The activity itself is the cancel listener, so onCancel below finishes it.
                return MessageDialogBuilder.createDialog(this, ((EmasApplication) getApplication()).getMessageController(), this);
            }
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageController messageController = ((EmasApplication) getApplication()).getMessageController();
        messageController.registerMessageDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageController messageController = ((EmasApplication) getApplication()).getMessageController();
        messageController.registerMessageDialog(null);
    }
}
