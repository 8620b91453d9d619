/*
 * Reads the play_time integer from a reply and reports it to the listener's playtimeInfo when
 * complete() runs. The constructor passes function id 0, unlike the other functions here.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetNowPlayingTime extends AANFunction {
    //Return values
    public static final String RET_PLAY_TIME = "play_time";


    public GetNowPlayingTime() {
        super(0, GetNowPlayingTime.class.getSimpleName());
    }

    public int getTime() {
        return getIntValue(getOutput(), RET_PLAY_TIME);
    }


    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.playtimeInfo(getTime());
        }
    }
}
