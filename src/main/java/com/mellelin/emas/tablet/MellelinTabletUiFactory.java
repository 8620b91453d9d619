/*
 * Supplies the tablet build's screen classes and play layout through the shared UiFactory
 * contract. Common code that asks the factory for an activity class gets the tablet splash, main
 * and host-message screens, while the discovery, form and pairing screens are the shared ones.
 * goHome hands the given context to MainScreen.goHome. Each getter returns a fixed value, and the
 * factory keeps no state.
 */
package com.mellelin.emas.tablet;

import android.content.Context;

import com.mellelin.emas.R;
import com.mellelin.emas.UiFactory;
import com.mellelin.emas.tablet.view.MainActivity;
import com.mellelin.emas.tablet.view.TabletHostMessage;
import com.mellelin.emas.tablet.view.TabletSplashScreen;
import com.mellelin.emas.view.DiscoveryScreen;
import com.mellelin.emas.view.FormActivity;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.dialog.PairingRequestDialog;

public class MellelinTabletUiFactory extends UiFactory {

	@Override
	public Class<?> getSplashActivityClass() {
		return TabletSplashScreen.class;
	}

	@Override
	public Class<?> getMainActivityClass() {
		return MainActivity.class;
	}

	@Override
	public Class<?> getHostMessageActivityClass() {
		return TabletHostMessage.class;
	}

	@Override
	public Class<?> getPairingRequestActivityClass() {
		return PairingRequestDialog.class;
	}

	@Override
	public void goHome(Context context) {
		MainScreen.goHome(context);
	}

	@Override
	public Class<?> getDiscoveryActivityClass() {
		return DiscoveryScreen.class;
	}

	@Override
	public Class<?> getFormActivityClass() {
		return FormActivity.class;
	}

	@Override
	public int getPlayViewResId() {
		return R.layout.tablet_play;
	}

	
}
