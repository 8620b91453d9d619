/*
 * Bluetooth play screen that reuses PlaySeDMPScreen and only swaps in its own controller.
 */
package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayBluetoothController;

public class PlayBluetoothScreen extends PlaySeDMPScreen {
    @Override
    protected BasePlayController constructController() {
        // Also stored in the inherited field, so base-class code uses this same instance.
        mController = new PlayBluetoothController(this);
        return mController;
    }
}
