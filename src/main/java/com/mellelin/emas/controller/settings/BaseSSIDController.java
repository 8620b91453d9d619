package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.Intent;

import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.AvailableSSIDScreen;

/**
 * Base controller for displaying the SSID list for an activity.
 * 
 */
public abstract class BaseSSIDController extends BaseController
{

	AvailableSSIDScreen mView;
	
	public BaseSSIDController(AvailableSSIDScreen view)
	{
		mView = view;
	}

	@Override
	public void start()
	{
		super.start();
		
		// Add the "Enter SSID" item to the list
		mView.addEnterSSID();
	}
	
	public abstract void selectSSID(int index);
	
	public void selectSSID(String ssid)
	{
		// A null or empty SSID is ignored and the screen stays open. The result carries only the
		// SSID, with no security, cipher or key index.
		if(ssid != null && ssid.length() > 0)
		{
			Intent data = new Intent();
			data.putExtra("ssid", ssid);
			mView.setResult(Activity.RESULT_OK, data);
			mView.finish();
		}
	}

}
