/*
 * Builds the input for function 70042, setting the debug level of the named module.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class DebugSetLevel extends AANFunction {
    
    public static final String ATTR_MODULE = "module";
    public static final String ATTR_LEVEL = "level";
    AANParserUtil mParserUtil = AANParserUtil.getInstance();
    
    public DebugSetLevel() {
        super(70042, DebugSetLevel.class.getSimpleName());
    }
    
    public void setModule(String moduleName) {
        getInput().put(ATTR_MODULE, moduleName);
    }
    
    /**
     * The level id is converted to its protocol text. An id with no mapping throws
     * IllegalArgumentException and leaves the input unchanged.
     */
    public void setLevel(int levelId) {
        String levelStr = mParserUtil.debugLevelStr(levelId);
        if (levelStr == null) {
            throw new IllegalArgumentException();
        }
        getInput().put(ATTR_LEVEL, levelStr);
    }
}
