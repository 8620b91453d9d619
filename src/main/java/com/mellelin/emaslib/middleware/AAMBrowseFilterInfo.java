/*
 * Pairs a short handle with a name for one browse filter; both are set once in the constructor and
 * afterwards only read through the getters.
 */
package com.mellelin.emaslib.middleware;

//--------------------------------------------------------------------------------------------------
//                              Filter info class definitions
//--------------------------------------------------------------------------------------------------
public class AAMBrowseFilterInfo {
    short mHandle;
    String mName;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public AAMBrowseFilterInfo(short handle, String name) {
        mHandle = handle;
        mName = name;
    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //
    public short getHandle() {
        return mHandle;
    }

    public String getName() {
        return mName;
    }
}
