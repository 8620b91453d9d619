/*
 * Shows the eject button only for removable media status values 3, 4 and 5; any other status hides
 * it.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.view.SourceScreen;
import com.mellelin.emaslib.middleware.AAMSource;

public class DalnomexSourceController extends SourceController {

    public DalnomexSourceController(SourceScreen screen) {
        super(screen);
    }

    @Override
    public boolean isEjectButtonVisible(AAMSource source) {
        short rmmStatus = source.getRemovableMediaStatusValue();
        // removable media states in which the medium can be ejected
        return rmmStatus == 3
                || rmmStatus == 4
                || rmmStatus == 5;
    }
}
