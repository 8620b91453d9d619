/*
 * Callback that receives the full discovered-device array after each change.
 */
package com.mellelin.emaslib.discovery;

public interface AADMainListener {
    public void deviceTableUpdated(AADInfoSingleDevice list[]);
}
