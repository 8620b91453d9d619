package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlayCDController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlayCDScreen extends PlayCDScreen {

    @Override
	protected BasePlayController constructController() {
		// It is also stored in mController so this screen uses the Dalnomex controller.
		mController = new DalnomexPlayCDController(this);
		return mController;
	}
}
