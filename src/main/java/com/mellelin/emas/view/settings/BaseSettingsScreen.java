/*
 * Shared base for the settings activities. It sets up the window spinner and up navigation, and
 * titles each screen from its manifest label. Each lifecycle step is passed to the application's
 * connection management, and the context is wrapped with a localized context. Subclasses also get
 * a reset progress dialog and one managed alert. The error and warning calls both use that alert
 * by setting mAlertTitleId and mAlertMsg before it is rebuilt.
 */
package com.mellelin.emas.view.settings;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.util.CalligraphySupport;

public class BaseSettingsScreen extends PreferenceActivity
{

    /**
     * Managed dialog id for the alert; subclasses must use other ids, such as 1 in the alarm
     * screen.
     */
    private static final int DIALOG_ALERT = 100;

    ProgressDialog     mResetDialog;
    
    /**
     * Title and message read by onCreateDialog; the show methods set both before the dialog is
     * built.
     */
    int                mAlertTitleId;
    String             mAlertMsg;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before the content view exists, and PreferenceActivity
        // sets that view in super.onCreate, so this call has to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the spinner that the feature request makes available.
        setProgressBarIndeterminateVisibility(false);
       
        try
        {
            PackageManager pm = getPackageManager();
            ComponentName cn = getComponentName();
            // Reads the activity's manifest entry so each subclass is titled from its own label;
            // if the component is not found, the default title stays.
            ActivityInfo info = pm.getActivityInfo(cn, 0);
            setTitle(info.labelRes);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    @TargetApi(9)
    private void disableOverscrollMode()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // The action bar's up arrow behaves like the back key.
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Each lifecycle callback passes this activity to the connection management after the
        // framework step; subclasses that override these methods call super so this stays in step.
        EmasApplication.getConnectionManagement().resume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        EmasApplication.getConnectionManagement().pause(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
        EmasApplication.getConnectionManagement().start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        EmasApplication.getConnectionManagement().stop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        EmasApplication.getConnectionManagement().destroy(this);
    }
    
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is localized first and then wrapped by CalligraphySupport, so the
        // activity's resources follow the chosen locale.
        super.attachBaseContext(CalligraphySupport.wrap(
                LocaleController.getInstance().createLocalizedContext(newBase)));
    }

    @TargetApi(9)
    public void showResetProgress(int strResId)
    {
        // Indeterminate and not cancelable; it stays until dismissResetProgress is called.
        mResetDialog = ProgressDialog.show(this, "",
                getResources().getString(strResId), true, false);
    }

    @TargetApi(9)
    public void dismissResetProgress()
    {
        if (mResetDialog != null)
        {
            mResetDialog.dismiss();
            mResetDialog = null;
        }
    }

    public void showErrorDialog(int resId)
    {
        showErrorDialog(getResources().getString(resId));
    }

    public void showErrorDialog(String msg)
    {
        mAlertMsg = msg;
        mAlertTitleId = R.string.error_title;

        // Removing the cached dialog forces onCreateDialog to run again with the new title and
        // message; showDialog on its own would reuse the old text.
        removeDialog(DIALOG_ALERT);
        showDialog(DIALOG_ALERT);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case DIALOG_ALERT:
        {
            AlertDialog.Builder builder = EmasApplication.getUiFactory()
                    .getAlertDialogBuilder(this);
            builder.setTitle(mAlertTitleId);
            builder.setMessage(mAlertMsg);
            // The empty listener means OK just closes the alert.
            builder.setPositiveButton(R.string.message_ok,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });

            return builder.create();
        }
        default:
            // Unknown ids give null, which a subclass can override by handling its own ids first.
            return null;
        }
    }

    public void showWarningDialog(int resId)
    {
        showWarningDialog(getResources().getString(resId));
    }

    public void showWarningDialog(String msg)
    {
        mAlertMsg = msg;
        mAlertTitleId = R.string.warning_title;

        removeDialog(DIALOG_ALERT);
        showDialog(DIALOG_ALERT);
    }

}
