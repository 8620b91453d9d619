/*
 * Ties ConnectionManagement to the activity lifecycle: onStart, onResume, onPause and onStop each
 * call super first and then the matching start, resume, pause or stop with this activity.
 */
package com.mellelin.emas.tablet.view;

import android.app.Activity;

import com.mellelin.emas.EmasApplication;

public class BaseTabletActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EmasApplication.getConnectionManagement().start(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EmasApplication.getConnectionManagement().stop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        EmasApplication.getConnectionManagement().resume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EmasApplication.getConnectionManagement().pause(this);
	}
}
