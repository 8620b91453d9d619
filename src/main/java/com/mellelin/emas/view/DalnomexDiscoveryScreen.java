/*
 * Discovery screen that builds a Dalnomex controller and exposes setServerInfo so that status text
 * can be written into the ServerStatus view.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.DiscoveryController;
import com.mellelin.emas.controller.DalnomexDiscoveryController;

public class DalnomexDiscoveryScreen extends DiscoveryScreen
{
	private TextView mServerStateInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mServerStateInfo = (TextView) findViewById(R.id.ServerStatus);
	}

	@Override
	protected DiscoveryController constructController() {
		return new DalnomexDiscoveryController(this);
	}

	/**
	 * mServerStateInfo is looked up in onCreate, so calling this earlier would hit a null field.
	 */
	public void setServerInfo(String info) {
		mServerStateInfo.setText(info);
	}
}
