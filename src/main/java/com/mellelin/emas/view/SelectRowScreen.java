/*
 * Activity that hosts SelectRowFragment in its content area and defines the position result key.
 */
package com.mellelin.emas.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.mellelin.emas.EmasActivity;

public class SelectRowScreen extends EmasActivity {

	// Result data constants
	public final static String RESULT_DATA_POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Requested before super.onCreate, since Android requires window features to be requested
	    // before any content is set.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// A recreated activity already has the restored fragment, so it is added only on a fresh
		// start.
		if (savedInstanceState == null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(android.R.id.content, new SelectRowFragment(), "browse");
			fragmentTransaction.commit();
		}
	}
}
