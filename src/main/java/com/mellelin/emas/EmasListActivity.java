/*
 * Does for list screens what the plain base activity does: it forwards each lifecycle step to
 * ConnectionManagement so background detection covers these screens too. It also forces the
 * manifest title and localizes the context.
 */
package com.mellelin.emas;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.util.CalligraphySupport;

public class EmasListActivity extends ListActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Force the title to the activity defined one
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), 0);
			// A zero labelRes means no manifest label exists, so the title is left alone.
			if (ai.labelRes != 0)
				setTitle(ai.labelRes);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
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
	protected void onResume()
	{
		super.onResume();
		EmasApplication.getConnectionManagement().resume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EmasApplication.getConnectionManagement().pause(this);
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
		// Locale first, then calligraphy wrapping, matching the plain activity.
		super.attachBaseContext(CalligraphySupport.wrap(LocaleController.getInstance().createLocalizedContext(newBase)));
	}
}
