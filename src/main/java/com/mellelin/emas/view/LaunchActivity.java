/*
 * Starts the main activity class that the UI factory supplies, then finishes itself so this
 * launcher screen does not stay on the back stack.
 */
package com.mellelin.emas.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellelin.emas.EmasApplication;

@SuppressWarnings("NullableProblems")
public class LaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(this, EmasApplication.getUiFactory().getMainActivityClass());
		startActivity(i);
		
		finish();
	}
}
