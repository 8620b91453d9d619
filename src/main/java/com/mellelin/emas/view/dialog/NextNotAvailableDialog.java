/*
 * Shows an error dialog saying that moving to the next item is not available, with an OK button
 * that only dismisses it and a second button that opens a sign-up web page whose address comes
 * from a string resource.
 */
package com.mellelin.emas.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;

public class NextNotAvailableDialog extends DialogFragment {

    public static NextNotAvailableDialog newInstance() {
        NextNotAvailableDialog f = new NextNotAvailableDialog();
        // The bundle carries nothing; the title and message are fixed resources.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = EmasApplication.getUiFactory().getAlertDialogBuilder(getActivity());

        dialog.setTitle(R.string.error_title);
        dialog.setMessage(R.string.play_error_next_not_available);
        dialog.setPositiveButton(R.string.message_ok, null);
        dialog.setNegativeButton(R.string.deezer_sign_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = getString(R.string.deezer_sign_up_link);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on this
                // app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return dialog.create();
    }

}
