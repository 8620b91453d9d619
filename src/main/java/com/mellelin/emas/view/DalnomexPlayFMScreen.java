package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlayFMController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlayFMScreen extends PlayFMScreen {

	@Override
	protected BasePlayController constructController() {
		// It is also stored in mController so this screen uses the Dalnomex controller.
		mController = new DalnomexPlayFMController(this);
		return mController;
	}
}
