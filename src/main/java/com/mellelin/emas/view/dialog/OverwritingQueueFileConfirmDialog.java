/*
 * Asks whether to overwrite the play-queue file, naming the current play-queue source in the
 * message. The answer goes to the target fragment through onActivityResult with the request code
 * given with setTargetFragment: RESULT_OK for yes, RESULT_CANCELED for no or cancel. A target
 * fragment must be set before the dialog is shown.
 */
package com.mellelin.emas.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;

public class OverwritingQueueFileConfirmDialog extends DialogFragment {

    /**
     * Keys a caller can use in the arguments bundle; the dialog does not read them itself but
     * copies the whole bundle into the result Intent.
     */
    public static final String EXTRA_FILE_NAME = "file_name";
    public static final String EXTRA_MODE = "mode";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = EmasApplication.getUiFactory().getAlertDialogBuilder(
                getActivity());
        builder.setMessage(
                getString(R.string.overwrite_queue_msg, BaseController.getPlayqueueSourceName()))
                .setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent data = new Intent();
                        // Copying the arguments hands the target back the same extras it passed
                        // in, so it can tell what the answer refers to.
                        data.putExtras(getArguments());
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent data = new Intent();
                        data.putExtras(getArguments());
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_CANCELED, data);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel by back press or outside tap reports RESULT_CANCELED with null data, so the
        // target must accept a null Intent, unlike the No button, which sends the arguments.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

}
