/*
 * Shows a read-only list of a browse row's metadata fields in an alert dialog. newInstance stores
 * the title and the Parceler-wrapped metadata in the arguments, onCreate unwraps them into fields,
 * and onCreateDialog turns the metadata into title/value rows with buildListInfoData and binds
 * them through BrowseListInfoAdapter to the platform two-line row layout. Empty fields are left
 * out, and scrolling the list reports user activity to the middleware.
 */
package com.mellelin.emas.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMRowMetadataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class BrowseListInfoDialog extends DialogFragment {
    private String mTitle;
    private AAMRowMetadataInfo mMetadata;

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_METADATA = "metadata";

    public static BrowseListInfoDialog newInstance(String name, AAMRowMetadataInfo metadata) {
        // The instance comes from the UI factory, so whatever subclass it returns receives the
        // same arguments.
        BrowseListInfoDialog dialog = EmasApplication.getUiFactory().getBrowseListInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, name);
        // Parcels.wrap lets the metadata object go into the Bundle; onCreate reverses it with
        // Parcels.unwrap.
        args.putParcelable(ARGUMENT_METADATA, Parcels.wrap(metadata));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString(ARGUMENT_TITLE);
        // onCreate runs before onCreateDialog, so both fields are set by the time the dialog is
        // built.
        mMetadata = Parcels.unwrap(getArguments().getParcelable(ARGUMENT_METADATA));
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = EmasApplication.getUiFactory().getAlertDialogBuilder(getActivity());
        dialog.setTitle(mTitle);

        List<Map<String, ?>> list = buildListInfoData();
        // The from/to arrays send each row's "title" key to text1 and "value" key to text2; the
        // keys must match those written in addInfoItem.
        SimpleAdapter listInfoAdapter = new BrowseListInfoAdapter(getActivity(), list, android.R.layout.simple_list_item_2, new String[] { "title", "value" },
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });
        // No click listener is needed because the adapter disables every row.
        dialog.setAdapter(listInfoAdapter, null);

        dialog.setPositiveButton(R.string.dialog_ok, null);

        AlertDialog alertDialog = dialog.create();
        // Protected hook for subclasses; the list view already exists once create() returns
        // because the builder was given an adapter.
        onDialogCreated(alertDialog);

        return alertDialog;
    }

    protected void onDialogCreated(AlertDialog alertDialog) {
        // Each scroll state change (start, fling, stop) sends a user-activity notice through the
        // middleware, while the frequent onScroll callbacks do nothing.
        alertDialog.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                EmasApplication.getMiddleware().sendUserActivityInfoIfMaster();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Keeps its own reference to the row list so getView can check whether a row has a title.
     */
    public class BrowseListInfoAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> mData;

        public BrowseListInfoAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mData = data;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every position makes the list display-only: rows can't be selected or
            // clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            RelativeLayout.LayoutParams title_par = ((RelativeLayout.LayoutParams) view.findViewById(android.R.id.text1).getLayoutParams());
            // Only the description row, added first with a null title, lacks a title; for it text1
            // is hidden and text2 takes text1's left and top margins so its text lines up with the
            // titled rows.
            boolean hasTitle = mData.get(position).get("title") != null;
            view.findViewById(android.R.id.text1).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) view.findViewById(android.R.id.text2).getLayoutParams();
            // The params object is changed in place and set back below; since rows can be recycled
            // through convertView, each branch must set the margins it needs.
            par.addRule(15);
            if (!hasTitle) {
                par.setMargins(title_par.leftMargin, title_par.topMargin, 0, 0);
            } else {
                // Reset is needed because a recycled view may still carry the margins set for an
                // untitled row.
                par.setMargins(0, 0, 0, 0);
            }
            view.findViewById(android.R.id.text2).setLayoutParams(par);
            return view;
        }
    }

    /**
     * Rows appear in this fixed order and fields with empty values are skipped, so metadata
     * holding only an artist and a genre yields two rows.
     */
    private List<Map<String, ?>> buildListInfoData() {
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        addInfoItem(list, null, mMetadata.getDescr());
        addInfoItem(list, getString(R.string.track_info_artist), mMetadata.getArtist());
        addInfoItem(list, getString(R.string.track_info_artist_descr), mMetadata.getArtistDescr());
        addInfoItem(list, getString(R.string.track_info_album), mMetadata.getAlbum());
        addInfoItem(list, getString(R.string.track_info_album_descr), mMetadata.getAlbumDescr());
        addInfoItem(list, getString(R.string.track_info_genre), mMetadata.getGenre());
        addInfoItem(list, getString(R.string.track_info_performer), mMetadata.getPerformer());
        addInfoItem(list, getString(R.string.track_info_composer), mMetadata.getComposer());
        addInfoItem(list, getString(R.string.track_info_conductor), mMetadata.getConductor());
        addInfoItem(list, getString(R.string.track_info_date), mMetadata.getDate());
        addInfoItem(list, getString(R.string.track_info_slogan), mMetadata.getSlogan());
        addInfoItem(list, getString(R.string.track_info_language), mMetadata.getLanguage());
        addInfoItem(list, getString(R.string.track_info_place), mMetadata.getPlace());

        return list;
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty; the check runs before trim, so a
     * whitespace-only value still adds a row with an empty value.
     */
    private void addInfoItem(List<Map<String, ?>> list, String title, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        Map<String, String> item = new HashMap<String, String>();
        item.put("title", title);
        item.put("value", value.trim());
        list.add(item);
    }

}
