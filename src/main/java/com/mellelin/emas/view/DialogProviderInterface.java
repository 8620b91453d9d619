/*
 * Contract for whatever shows and dismisses the app's dialogs: rename prompts with a listener and
 * callbacks for a new name or a cancel, party mode, resuming, and long-operation progress with a
 * cancel listener and updatable text. It also covers error dialogs and a state-switch lock, and
 * getActivity exposes the host Activity.
 */
package com.mellelin.emas.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.mellelin.emas.view.dialog.RenameDialog;

public interface DialogProviderInterface {

    void showRenameDialog(String title, String name,
            RenameDialog.RenameDialogListener listener);

    void showRenameDialog(int title, String name,
            RenameDialog.RenameDialogListener listener);

    void onNewName(String name);

    void cancelRenameRow();

    void showPartymode();
    
    void showResuming();

    void dismissResuming();

    void showLongOperationDialog(String message,
            DialogInterface.OnClickListener cancelListener);

    void showLongOperationDialog(int messageResId,
            DialogInterface.OnClickListener cancelListener);

    void closeLongOperationDialog();

    void updateProgressText(String text);

    void lockStateSwitch(boolean lock);

    void showErrorDialog(int messageResId, boolean finishActivity);

    void cancelErrorDialog();

    Activity getActivity();

}
