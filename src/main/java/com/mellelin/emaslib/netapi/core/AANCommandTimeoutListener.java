/*
 * Receives commands whose timer fired before they were stopped.
 */
package com.mellelin.emaslib.netapi.core;

public interface AANCommandTimeoutListener {
	void timoutDetected(AANCommand command);
}
