/*
 * Handles function 70046, a debug line from the server. It reads the module, level and text from
 * the reply output, converting the level text to a numeric id. complete forwards the three values
 * to the main listener when one is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class DebugMessage extends AANFunction {

    public static final String RET_MODULE = "module";
    public static final String RET_LEVEL = "level";
    public static final String RET_TEXT = "text";
    
    AANParserUtil mParseUtil;

    public DebugMessage() {
        super(70046, DebugMessage.class.getSimpleName());
        mParseUtil = AANParserUtil.getInstance();
    }
    
    public String getModule() {
        return getStringValue(getOutput(), RET_MODULE);
    }
    
    /**
     * Converts the level text to its numeric id through the shared parser utility.
     */
    public int getLevel() {
        String levelStr = getStringValue(getOutput(), RET_LEVEL);
        return mParseUtil.debugLevelId(levelStr);
    }

    public String getText() {
        return getStringValue(getOutput(), RET_TEXT);
    }
    
    @Override
    public void complete() {
        AANMainListener mainListener = getListener();
        if (mainListener != null) {
            mainListener.debugInfo(getModule(), getLevel(), getText());
        }
    }
}
