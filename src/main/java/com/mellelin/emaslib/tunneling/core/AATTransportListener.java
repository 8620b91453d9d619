/*
 * Callbacks through which the transport sends bytes and reports commands.
 */
package com.mellelin.emaslib.tunneling.core;

public interface AATTransportListener {
    void packetToHost(byte[] data);
    void commandReceived(AATCommandReply reply);
    void commandSent(AATCommandRequest request, byte reason);
}
