/*
 * Shows the current track's details as a list of title and value rows, and offers web searches for
 * some of the values. The controller is started in onResume and stopped in onPause. It fills the
 * rows through setTrackDetails and names the searchable ones through setSearchableTrackDetails. A
 * long press opens the search menu only when the row's map equals one in the searchable list.
 * Choosing Google, YouTube or Wikipedia URL-encodes the row's value and passes it to the matching
 * controller method.
 */
package com.mellelin.emas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mellelin.emas.EmasListActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.TrackInfoController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Playback Track Info Screen
 */
public class TrackInfoScreen extends EmasListActivity {

    /**
     * Key for Title String in list item 
     */
    public static final String KEY_TITLE_ARRAY = "titleArray";
    /**
     * Key for Value String in list item 
     */
    public static final String KEY_VALUE_ARRAY = "valueArray";

    /**
     * The adapter keeps this same list object, so setTrackDetails clears and refills it in place
     * instead of assigning a new list.
     */
    private List<Map<String, ?>> mAdapterData;
    /**
     * Rows that get the search menu. It starts empty, so no row is searchable until
     * setSearchableTrackDetails is called. After that it is whatever list was passed in.
     */
    private List<Map<String, ?>> mSearchableData;

    private TrackInfoController mController;

    
    public TrackInfoScreen() {
        mAdapterData = new ArrayList<Map<String, ?>>();
        mSearchableData = new ArrayList<Map<String, ?>>();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The adapter bound next reads mAdapterData, filling text1 and text2 of each row from the
        // "title" and "value" entries of its map.
        mController = new TrackInfoController(this);
      
        // Bind to our new adapter.
        setListAdapter(new TrackInfoAdapter(this, mAdapterData, R.layout.track_info_list_item, new String[] { "title","value" }, new int[] {R.id.text1, R.id.text2}));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mController.start();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // Init the menu
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        @SuppressWarnings("unchecked")
        Map<String, String> listItem = (Map<String, String>) mAdapterData.get(adapterMenuInfo.position);
        
        // List.contains compares maps with equals, so a row matches any searchable map with the
        // same entries, not only the same object. Rows that don't match add no items to the menu.
        if (mSearchableData.contains(listItem)) {
            menu.setHeaderTitle(listItem.get("value"));
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.track_info_search, menu);
        } 
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the TrackInfo for the row user selected
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        @SuppressWarnings("unchecked")
        Map<String, String> listItem = (Map<String, String>) mAdapterData.get(adapterMenuInfo.position);
        // Not null here, because setTrackDetails keeps only rows whose value is non-null.
        final String search = listItem.get("value");
        
        try {
            // UTF-8 URL encoding turns spaces into plus signs and escapes reserved characters. For
            // example, "Let It Be" becomes "Let+It+Be".
            String encodedSearch = URLEncoder.encode(search,"utf-8");
            switch (item.getItemId()) {
            case R.id.searchGoogle:
                mController.searchGoogle(encodedSearch);
                return true;
            case R.id.searchYoutube:
                mController.searchYoutube(encodedSearch);
                return true;
            case R.id.searchWiki:
                mController.searchWiki(encodedSearch);
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed, then falls through to the base handler below,
            // as unknown item IDs do.
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mController.stop();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            // Other items are reported as not handled, without asking the base class.
            return false;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Nothing to do     
    }

    class TrackInfoAdapter extends SimpleAdapter {

        public TrackInfoAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row binding is left entirely to SimpleAdapter.
            return super.getView(position, convertView, parent);
        }        
    }

    /**
     * Refills the adapter's list, skipping entries whose value is null. For example, three details
     * with one null value give two rows.
     */
    public void setTrackDetails(List<Map<String, ?>> trackDetails) {
        // Create data array of title and value
        mAdapterData.clear();
        for (Map<String, ?> item: trackDetails) {
            if (item.get("value") != null) {
                mAdapterData.add(item);        
            }
        }
        ((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
    }
    
    public void setSearchableTrackDetails(List<Map<String, ?>> searchableTrackDetails) {
        // Keeps the passed list itself. Later context menus test rows against it.
        mSearchableData = searchableTrackDetails;
    }
}
