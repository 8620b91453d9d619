/*
 * Shows a welcome dialog on first launch and goes straight to the main activity once the user has
 * acknowledged it. Either dialog button stores version code 138 in the default shared preferences.
 * onStart compares the stored value with the same constant and, on a match, starts the main
 * activity and finishes this one.
 */
package com.mellelin.emas.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.util.CalligraphySupport;

public class DalnomexLaunchActivity extends Activity {
    private static final String PREF_VERSION_CODE = "appVersionCode";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // dialog, so showing it again would stack a second one.
        if (savedInstanceState == null) {
            WelcomeDialog welcomeDialog = new WelcomeDialog();
            welcomeDialog.setCancelable(false);
            welcomeDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must stay equal to the value written by ackWelcomeNotification, or the check below never
        // matches; a missing key reads as -1, so a first install never skips the dialog.
        final int VERSION_CODE = 138;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getInt(PREF_VERSION_CODE, -1) == VERSION_CODE) {
            startMainActivity(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first localized, then wrapped by CalligraphySupport, before the
        // activity uses it.
        super.attachBaseContext(CalligraphySupport.wrap(LocaleController.getInstance().createLocalizedContext(newBase)));
    }

    private static void startMainActivity(Activity activity) {
        Intent mellelinKioskLaunchIntent = new Intent(activity, EmasApplication.getUiFactory().getMainActivityClass());
        activity.startActivity(mellelinKioskLaunchIntent);
        // Finishing removes this activity, so Back from the main activity does not return here.
        activity.finish();
    }

    public static class WelcomeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.welcome_title);
            builder.setMessage(R.string.welcome_message);

            builder.setPositiveButton(R.string.welcome_btn_info, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The info button stores the acknowledgement but stays on this screen; when
                    // the user comes back from the browser, onStart finds the stored 138 and moves
                    // on to the main activity.
                    ackWelcomeNotification();
                    openBrowser(getString(R.string.welcome_url));
                }
            });
            builder.setNegativeButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ackWelcomeNotification();
                    startMainActivity(getActivity());
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        private void ackWelcomeNotification() {
            final int VERSION_CODE = 138;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.edit().putInt(PREF_VERSION_CODE, VERSION_CODE).apply();
        }

        public void openBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }
}
