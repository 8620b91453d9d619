/*
 * CD play screen that reuses PlaySeDMPScreen and only supplies a PlayCDController.
 */
package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayCDController;

public class PlayCDScreen extends PlaySeDMPScreen {
    @Override
    protected BasePlayController constructController() {
        // Also stored in the inherited field, so base-class code shares this instance.
        mController = new PlayCDController(this);
        return mController;
    }
}
