/*
 * Default mapping of UI roles to screen classes, used wherever a subclass does not override it.
 * goHome goes through MainScreen, and the play view uses the play layout.
 */
package com.mellelin.emas;

import android.content.Context;

import com.mellelin.emas.view.DiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SplashConnectingScreen;
import com.mellelin.emas.view.dialog.HostMessageDialog;
import com.mellelin.emas.view.dialog.PairingRequestDialog;

public class MellelinUiFactory extends UiFactory
{
	@Override
	public Class<?> getSplashActivityClass()
	{
		return SplashConnectingScreen.class;
	}

	@Override
	public Class<?> getMainActivityClass()
	{
		return MainScreen.class;
	}

	@Override
	public Class<?> getHostMessageActivityClass()
	{
		return HostMessageDialog.class;
	}

	@Override
	public Class<?> getPairingRequestActivityClass()
	{
		return PairingRequestDialog.class;
	}

	@Override
	public void goHome(Context caller)
	{
		// ConnectionManagement reaches this through the factory when it sends the user home.
		MainScreen.goHome(caller);
	}

	@Override
	public Class<?> getDiscoveryActivityClass()
	{
		return DiscoveryScreen.class;
	}

	@Override
	public int getPlayViewResId()
	{
		return R.layout.play;
	}
}
