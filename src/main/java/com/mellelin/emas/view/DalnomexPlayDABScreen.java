package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlayDABController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlayDABScreen extends PlayDABScreen {

	@Override
	protected BasePlayController constructController() {
		// It is also stored in mController so this screen uses the Dalnomex controller.
		mController = new DalnomexPlayDABController(this);
		return mController;
	}
}
