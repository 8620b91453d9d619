/*
 * Copies a debug module's name and level out of a DebugGetModuleList.ModuleInfo when it is built.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.DebugGetModuleList;

public class AANDebugModuleInfo {
 String mName;
 int mLevel;

    /**
     * Stores its values through the protected setters, so a subclass that overrides them changes
     * what gets stored.
     */
    public AANDebugModuleInfo( DebugGetModuleList.ModuleInfo f_Info ){
        setName( f_Info.getName() );
        setLevel( f_Info.getLevel() );
    }

    public String getName() {
        return mName;
    }

    public int getLevel() {
        return mLevel;
    }

    protected void setName(String f_Name) {
        this.mName = f_Name;
    }

    protected void setLevel(int f_Level) {
        this.mLevel = f_Level;
    }
}
