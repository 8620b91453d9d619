/*
 * Requests function 70041 and turns the reply's module list into module info objects for the main
 * listener. Each module entry is a map that ModuleInfo reads. The level text in it is converted to
 * a numeric id by the shared parser utility.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANDebugModuleInfo;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugGetModuleList extends AANFunction {
    
    public static final String RET_MODULES = "modules";
    public static final String RET_NAME = "name";
    public static final String RET_LEVEL = "level";
    
    public DebugGetModuleList() {
        super(70041, DebugGetModuleList.class.getSimpleName());
    }

    public List<AANDebugModuleInfo> getModuleList() {
        List<AANDebugModuleInfo> dest = new ArrayList<AANDebugModuleInfo>();
        // The modules output entry is cast to a list of maps, one map per module, each wrapped
        // first in ModuleInfo and then in AANDebugModuleInfo.
        List<Map<String, Object>> source = (List<Map<String, Object>>) getOutputItem(RET_MODULES);
        for (Map<String, Object> map : source) {
            ModuleInfo info = new ModuleInfo(map);
            dest.add(new AANDebugModuleInfo(info));
        }
        return dest;
    }
    
    @Override
    public void complete() {
        AANMainListener mainListener = getListener();
        if (mainListener != null) {
            mainListener.debugModuleListInfo(getModuleList());
        }
    }

    /**
     * Read-only view over one module's map. Values are looked up on each call rather than copied
     * at construction.
     */
    public static class ModuleInfo {
        
        Map<String, Object> mInfoMap; 
        AANParserUtil mParserUtil;
        
        public ModuleInfo(Map<String, Object> infoMap) {
            mInfoMap = infoMap;
            mParserUtil = AANParserUtil.getInstance();
        }
        
        public String getName() {
            return getStringValue(mInfoMap, RET_NAME);
        }
        
        public int getLevel() {
            String levelStr = getStringValue(mInfoMap, RET_LEVEL);
            return mParserUtil.debugLevelId(levelStr);
        }
    }
}
