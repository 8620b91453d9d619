/*
 * Activity that lists discovered devices and shows connection state, driven by a
 * DiscoveryController. The controller is built in onPostCreate, started on every resume and
 * stopped on every pause. It calls back into the public setters to refresh the device list, the
 * status image and text, the progress spinner and the error dialog. Tapping a row passes its
 * position to the controller, and that position follows the order in which devices were last
 * supplied.
 */
package com.mellelin.emas.view;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.EmasListActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.DiscoveryController;
import com.mellelin.emas.view.dialog.AlertDialogFragment;
import com.mellelin.emaslib.middleware.AAMInfoSingleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryScreen extends EmasListActivity {

    /**
     * Fragment tag that lets cancelErrorDialog find the dialog shown by showErrorDialog.
     */
    private static final String DIALOG_ERROR = "error";
    /**
     * Intent extra; when true, back goes home and marks a reconnect as awaited instead of just
     * finishing.
     */
    public static final String KEY_AUTO = "auto";

    DiscoveryController mController;
    
    ImageView mConnectionStateImage;
    TextView mConnectionStateInfo;
    
    /**
     * Backs the SimpleAdapter set in onCreate; updateDeviceList edits this same list in place
     * because the adapter keeps this reference.
     */
    List<Map<String, ?>> mDeviceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discovery);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mDeviceList = new ArrayList<Map<String,?>>();
        // Each row maps the name key to text1 and the description key, holding the device IP, to
        // text2 of a two-line item.
        setListAdapter(new SimpleAdapter(this,
                mDeviceList,
                android.R.layout.simple_list_item_2, new String[] { "name",
                        "description" }, new int[] { android.R.id.text1,
                        android.R.id.text2 }));

        mConnectionStateImage = (ImageView) findViewById(R.id.connectionState);
        mConnectionStateInfo = (TextView) findViewById(R.id.connectionInfo);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Built here, after onCreate and before the first onResume calls start on it.
        mController = constructController();
    }

    /**
     * Overridable factory so subclasses can supply their own controller.
     */
    protected DiscoveryController constructController(){
        return new DiscoveryController(this);
    }
    
    @Override
    protected void onResume () {
    	super.onResume();
    	mController.start();
    }
    
    @Override
    protected void onPause () {
    	super.onPause();
    	mController.stop();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        
        // position indexes the list as last filled by updateDeviceList.
        mController.selectDevice(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        // Other items are neither handled nor passed to the superclass.
        return false;
    }
    
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(KEY_AUTO, false)) {
            MainScreen.goHome(this);
            EmasApplication.getConnectionManagement().setReconnectAwaited(true);
        } else {
        	finish();
        }
    }
    
    public void setProgressIndicator(boolean enabled) {
        setProgressBarIndeterminateVisibility(enabled);
    }

    public void updateDeviceList(AAMInfoSingleDevice[] aDevices) {
        // A null array leaves the list empty; the adapter is notified either way.
        mDeviceList.clear();
        if (aDevices != null) {
            for (AAMInfoSingleDevice aamInfoSingleDevice : aDevices) {
                addDevice(aamInfoSingleDevice);
            }
        }
        ((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
    }

    private void addDevice(AAMInfoSingleDevice aDevice) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", aDevice.getFriendlyName());
        item.put("description", aDevice.getIp());
        mDeviceList.add(item);
    }

    public void setConnectionStateImage(int aImageRes) {
        mConnectionStateImage.setImageResource(aImageRes);
    }
    
    public void setConnectionStateImage(Bitmap aBitmap) {
        mConnectionStateImage.setImageBitmap(aBitmap);
    }

    public void setConnectionInfo(int aResId) {
        mConnectionStateInfo.setText(aResId);
    }
    
    public void setConnectionInfo(String aMessage) {
        mConnectionStateInfo.setText(aMessage);
    }

    public void showErrorDialog(int aMessageRes) {
        cancelErrorDialog();
        // Any earlier error dialog is dismissed first, so a new error replaces the old one under
        // the same tag.
        AlertDialogFragment.newErrorInstance(aMessageRes, false).show(getFragmentManager(), DIALOG_ERROR);
    }


    public void cancelErrorDialog() {
        // The tag lookup returns null when no error dialog is showing.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
