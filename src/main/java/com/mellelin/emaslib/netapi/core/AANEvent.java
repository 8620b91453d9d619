/*
 * Handles an event packet, taking all of its behaviour from AANReply.
 */
package com.mellelin.emaslib.netapi.core;

public class AANEvent extends AANReply {
	
	public AANEvent(AANPacketParser packetParser) {
		super(packetParser);
	}
}
