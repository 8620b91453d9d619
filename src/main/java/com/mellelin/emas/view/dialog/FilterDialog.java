package com.mellelin.emas.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMBrowseFilterInfo;

import java.util.List;

/**
 * Single-choice list of the host's filters. Picking one applies it at once, with no OK button.
 */
public class FilterDialog extends DialogFragment {

    public interface FilterDialogListener {

        public void onFilterSelected(short handle);

        short getCurrentFilter();

        List<AAMBrowseFilterInfo> getFilterList();
    }

    FilterDialogListener mListener;

    public static FilterDialog newInstance() {
        return new FilterDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // mListener is set in onAttach, which runs before this.
        final List<AAMBrowseFilterInfo> filters = mListener.getFilterList();
        short currFilter = mListener.getCurrentFilter();
        CharSequence[] values = new CharSequence[filters.size()];
        int j = 0;
        // This stays -1 if no filter matches the current handle, so nothing is preselected.
        int checked = -1;
        for (AAMBrowseFilterInfo filter : filters) {
            if (filter.getHandle() == currFilter) {
                checked = j;
            }
            // values keeps the order of filters, so the click index below picks the same entry from filters.
            values[j++] = filter.getName();
        }

        builder.setTitle(R.string.select_filter);
        builder.setSingleChoiceItems(values, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // set selected filter
                mListener.onFilterSelected(filters.get(which).getHandle());
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The host activity must implement FilterDialogListener, or attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the FilterDialogListener so we can send events to the host
            mListener = (FilterDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement FilterDialoglistener");
        }
    }
}
