/*
 * Function 70028 reads the repeat string from its reply and converts it to an int id with
 * AANParserUtil.repeatModeId. complete() passes that id to the listener's repeatInfo.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class GetRepeat extends AANFunction {

    //Return values
    public static final String RET_REPEAT = "repeat";


    /**
     * Fetched once in the constructor and reused by every getValue call.
     */
    AANParserUtil mParseUtil;

    public GetRepeat() {
        super(70028, GetRepeat.class.getSimpleName());
        mParseUtil = AANParserUtil.getInstance();
    }

    public int getValue() {
        String value = getStringValue(getOutput(), RET_REPEAT);
        return mParseUtil.repeatModeId(value);
    }
    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.repeatInfo(getValue());
        }
    }
}
