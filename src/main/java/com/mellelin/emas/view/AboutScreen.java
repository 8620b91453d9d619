/*
 * Activity that shows app information. On creation it inflates the about layout, enables up
 * navigation, fills in the version text and turns three HTML string resources into tappable links.
 * The up item closes the screen. When logging is enabled, the options menu gets one entry that
 * exports logs labelled with the same hard-coded version string.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.R;
import com.mellelin.emaslib.util.Log;

/**
 * This class provides the activity that shows information about the App.
 */
public class AboutScreen extends EmasActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.appVersion)).setText(
                getResources().getString(R.string.about_app_version, "1.2.138"));
        TextView clingLink = (TextView) findViewById(R.id.clingLink);
        // Html.fromHtml yields link spans, but they only react to taps when the TextView has
        // LinkMovementMethod; without it the links render but do nothing.
        clingLink.setMovementMethod(LinkMovementMethod.getInstance());
        clingLink.setText(Html.fromHtml(getResources().getString(R.string.about_cling_link)));
        TextView nanoHttpdLink = (TextView) findViewById(R.id.nanoHttpdLink);
        nanoHttpdLink.setMovementMethod(LinkMovementMethod.getInstance());
        nanoHttpdLink.setText(Html.fromHtml(getResources().getString(R.string.about_nanohttpd_link)));
        TextView dragListLink = (TextView) findViewById(R.id.dragListLink);
        dragListLink.setMovementMethod(LinkMovementMethod.getInstance());
        dragListLink.setText(Html.fromHtml(getResources().getString(R.string.about_drag_list_link)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, and it just finishes this activity, returning to
        // whatever lies beneath it. Other items return false so other handlers can still process
        // them.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // Stays false when logging is off, so no options menu is shown.
        boolean result = false;
        if (Log.LOG_ENABLED) {
            MenuItem item = optionsMenu.add(R.string.debug_menu_export_log);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // This version string is hard-coded here and in onCreate, so the two must be
                    // changed together.
                    Log.exportLogs("1.2.138");
                    return true;
                }
            });
            result = true;
        }
        return result;
    }
}
