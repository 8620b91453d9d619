/*
 * Asks for a new name in a text field prefilled with the current one and reports the result to the
 * hosting activity, which must implement RenameDialogListener. newInstance stores the title and
 * current name in the fragment arguments, which onCreateDialog reads. OK and the keyboard's Done
 * key pass the field text to onNewName through handlePositiveButton. The Cancel button, and any
 * cancel of the dialog itself, call onRenameDialogCanceled.
 */
package com.mellelin.emas.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;

public class RenameDialog extends DialogFragment
{
    private static final String ARGUMENT_CURRENT_NAME = "current_name";
    private static final String ARGUMENT_TITLE = "title";
    /**
     * Host activity, set in onAttach. Every result goes through it.
     */
    RenameDialogListener mListener;

    /**
     * The framework re-creates fragments through this empty public constructor, so all inputs
     * travel as arguments.
     */
    public RenameDialog()
    {
    }

    /**
     * Values are kept in the argument Bundle so they survive the fragment being re-created.
     */
    public static RenameDialog newInstance(String title, String currentName)
    {
        RenameDialog dlg = new RenameDialog();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_CURRENT_NAME, currentName);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state,
     * where a plain commit would throw IllegalStateException. The cost is that the transaction can
     * be lost on restore.
     */
    @Override
    public void show(FragmentManager fm, String tag)
    {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder renameDialogBuilder = EmasApplication.getUiFactory().getAlertDialogBuilder(getActivity());
        renameDialogBuilder.setTitle(getArguments().getString(ARGUMENT_TITLE));

        View renameDialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text, null);

        final EditText editText = (EditText)renameDialogLayout.findViewById(R.id.editText);
        editText.setText(getArguments().getString(ARGUMENT_CURRENT_NAME));
        // Puts the cursor after the last character so the user can type straight onto the old
        // name.
        editText.setSelection(editText.getText().length());
        renameDialogBuilder.setView(renameDialogLayout);

        // Deferred by 100 ms so the keyboard request runs once the dialog window is visible.
        editText.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done submits and then dismisses explicitly, since only button clicks close an
                // AlertDialog by themselves.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    handlePositiveButton(v.getText().toString());
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        renameDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                handlePositiveButton(editText.getText().toString());
            }
        });

        renameDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mListener.onRenameDialogCanceled();
            }
        });

        return renameDialogBuilder.create();
    }

    /**
     * No check is made, so an empty or unchanged name is passed on as is. Subclasses may override
     * what happens with it.
     */
    protected void handlePositiveButton(String newName)
    {
        mListener.onNewName(newName);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Fails at attach time with a readable message if the host does not implement the
            // listener.
            mListener = (RenameDialogListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement RenameDialogListener");
        }
    }

    /**
     * Called on a cancel such as the back key, so the listener hears of every way the dialog
     * closes without a name.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        mListener.onRenameDialogCanceled();
    }

    public interface RenameDialogListener
    {
        public void onNewName(String name);
        public void onRenameDialogCanceled();
    }
}
