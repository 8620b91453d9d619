/*
 * Function 70029 reads the boolean random flag from its reply and reports it through the
 * listener's randomInfo. getValue maps true to 2 and false to 1, the same scale
 * GetNowPlaying.PlayInfo.getRandom produces.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetRandom extends AANFunction {
    //Return values
    public static final String RET_RANDOM = "random";


    public GetRandom() {
        super(70029, GetRandom.class.getSimpleName());
    }

    public int getValue() {
        // 2 = random on, 1 = random off
        return (getBoolValue(getOutput(), RET_RANDOM) ? 2 : 1);
    }
    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.randomInfo(getValue());
        }
    }
}
