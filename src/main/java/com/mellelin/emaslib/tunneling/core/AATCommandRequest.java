/*
 * Base for outgoing commands; generate returns only the payload, possibly null, which
 * AATCommand.generate then frames.
 */
package com.mellelin.emaslib.tunneling.core;

import java.io.IOException;

public abstract class AATCommandRequest extends AATCommandParams {

	public AATCommandRequest( int commandId, short handle ) {
		// Keeps only the low 16 bits of the id.
		mCommandId 	= (short) commandId;
		mHandle 	= handle;
	}
	
	public abstract byte[] generate() throws IOException;
	
}
