/*
 * Base for sources that must supply their own select() action.
 */
package com.mellelin.emaslib.middleware;

public abstract class AAMSourceLocal extends AAMSource {

	public AAMSourceLocal(short handle, int capabilityId, String defaultName,
			String customName, AAMMain aam) {
		super(handle, capabilityId, defaultName, customName, aam);
	}

	public abstract void select();
}
