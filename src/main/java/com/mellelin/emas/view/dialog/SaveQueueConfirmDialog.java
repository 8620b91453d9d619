/*
 * Asks a yes/no question about saving the play queue, naming its source from BaseController, and
 * answers through the target fragment's onActivityResult with the fragment's target request code.
 * Yes sends RESULT_OK. No and cancelling the dialog both send RESULT_CANCELED, so the target gets
 * one result however the dialog closes. A target fragment must be set before the dialog is shown,
 * because every path calls getTargetFragment().
 */
package com.mellelin.emas.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;

public class SaveQueueConfirmDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.save_queue_msg, BaseController.getPlayqueueSourceName()))
               .setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                   }
               })
               .setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                   }
               });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }
}
