/*
 * Collects a search query and hands it to the hosting activity, which must implement
 * SearchDialogListener. The extended_search argument decides the form. Without it, only the text
 * field shows and the query goes to search. With it, a case-sensitivity checkbox and a search-type
 * radio group also show, and handleExtendedSearch sends the query, the checkbox state and a
 * numeric search type to searchExtended. OK and the keyboard's search action both submit. Cancel
 * sends nothing.
 */
package com.mellelin.emas.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellelin.emas.R;

public class SearchDialog extends DialogFragment
{
    /**
     * Argument key, read both when building the layout and when submitting, so the two always
     * agree.
     */
    public static final String ARG_EXTENDED_SEARCH = "extended_search";
    SearchDialogListener mListener;

    public SearchDialog()
    {
    }

    /**
     * The flag goes into the argument Bundle so it survives the fragment being re-created.
     */
    public static SearchDialog newInstance(boolean extendedSearch)
    {
        SearchDialog searchDialog = new SearchDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EXTENDED_SEARCH, extendedSearch);
        searchDialog.setArguments(args);
        return searchDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_title);

        final View search = LayoutInflater.from(getActivity()).inflate(R.layout.search, null);
        final EditText searchText = (EditText)search.findViewById(R.id.searchText);

        // Deferred by 100 ms so the keyboard is requested once the dialog window is visible.
        searchText.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, 0);
            }
        }, 100);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action submits. It dismisses explicitly because no
                // button was pressed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    handlePositiveButton(searchText, search);
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Simple mode hides the extended controls; the views stay in the layout but take no space.
        if(!getArguments().getBoolean(ARG_EXTENDED_SEARCH))
        {
            search.findViewById(R.id.caseSensitive).setVisibility(View.GONE);
            search.findViewById(R.id.searchType).setVisibility(View.GONE);
        }

        builder.setView(search);

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                handlePositiveButton(searchText, search);
                dialog.dismiss();
            }
        });

        // Cancel sends no callback. The button closes the dialog by itself.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // do nothing
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (SearchDialogListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement SearchDialogListener");
        }
    }

    /**
     * Reads the same argument as onCreateDialog, so the hidden extended controls are never
     * consulted in simple mode.
     */
    protected void handlePositiveButton(EditText searchText, View search)
    {
        if(getArguments().getBoolean(ARG_EXTENDED_SEARCH))
            handleExtendedSearch(searchText, search);
        else
            mListener.search(searchText.getText().toString());
    }

    private void handleExtendedSearch(EditText searchText, View search)
    {
        CheckBox caseSensitive = (CheckBox)search.findViewById(R.id.caseSensitive);
        RadioGroup searchType = (RadioGroup)search.findViewById(R.id.searchType);
        // getCheckedRadioButtonId returns -1 when no option is chosen, which falls to the default
        // below.
        final int checkedRadioId = searchType.getCheckedRadioButtonId();

        // search types: 0 contains, 1 begins with, 2 equals
        int querySearchType = 1;
        // Any id other than the equal or contain buttons keeps type 1. For example, choosing the
        // contain button sends 0, and nothing checked sends 1.
        switch(checkedRadioId)
        {
            case R.id.searchTypeEqual:
                querySearchType = 2;
                break;
            case R.id.searchTypeContain:
                querySearchType = 0;
                break;
        }

        // The field text is passed unchanged, empty or not.
        mListener.searchExtended(searchText.getText().toString(), caseSensitive.isChecked(), querySearchType);
    }

    public interface SearchDialogListener
    {
        public void search(String query);
        public void searchExtended(String query, boolean caseSensitive, int searchtype);
    }
}
