/*
 * Command id and handle shared by requests and replies, plus a cache key built from both.
 */
package com.mellelin.emaslib.tunneling.core;

public class AATCommandParams {
    
    short mCommandId;
    short mHandle;
    
    public short getCommandId() {
        return mCommandId;
    }
    
    public short getHandle() {
        return mHandle;
    }
    
    public long getCacheId() {
        // The handle fills the upper bits with sign extension; handle -1 and id 0x201 give -65023.
        return (((long) mHandle) << 16) | (mCommandId & 0xFFFFL);
    }
}
