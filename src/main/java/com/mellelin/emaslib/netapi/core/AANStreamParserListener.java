/*
 * Receives each complete packet text from the stream parser, and a notice when reading stops.
 */
package com.mellelin.emaslib.netapi.core;

public interface AANStreamParserListener {
    public void packetReady(String packet);
    public void readFailed();
}
