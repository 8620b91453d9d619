package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlayBluetoothController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlayBluetoothScreen extends PlayBluetoothScreen {

	@Override
	protected BasePlayController constructController() {
		// It is also stored in mController so this screen uses the Dalnomex controller.
		mController = new DalnomexPlayBluetoothController(this);
		return mController;
	}
}
