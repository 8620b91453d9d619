/*
 * Sends a control command for the client named by its udn. Both setters only store values in the
 * input map.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class PMClientControl extends AANFunction {
	public static final String ATTR_UDN = "udn";
	public static final String ATTR_CMD = "cmd";
	
	public PMClientControl() {
		super(70059, PMClientControl.class.getSimpleName());
	}
	
	public void setUdn(String udn) { getInput().put(ATTR_UDN, udn); }
	public void setCommand(int cmd) { getInput().put(ATTR_CMD, cmd); }
}
