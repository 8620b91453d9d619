/*
 * Callbacks through which the send queue reports commands becoming active, being written, leaving
 * the active queue, and write failures.
 */
package com.mellelin.emaslib.netapi.core;

public interface AANSendQueueListener {
    public void commandAdded(AANCommand command, boolean isFirstCommand);
    public void commandSent(AANCommand command);
    public void commandDeleted(AANCommand command, boolean isQueueEmpty);
    public void sendingError();
}
