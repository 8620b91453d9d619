package com.mellelin.emas.view;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.DalnomexPlayAuxInputController;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexPlayAuxInputScreen extends PlayAuxInputScreen {

    @Override
    protected BasePlayController constructController() {
        // Returns the Dalnomex-specific controller in place of the parent's one.
        return new DalnomexPlayAuxInputController(this);
    }
}
