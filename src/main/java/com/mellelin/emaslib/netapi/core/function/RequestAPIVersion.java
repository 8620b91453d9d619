/*
 * Builds a request carrying a module name and a version string as the "module" and "version" input
 * attributes.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class RequestAPIVersion extends AANFunction {
	public static final String ATTR_MODULE = "module";
	public static final String ATTR_VERSION = "version";


	public RequestAPIVersion() {
		super(70001, RequestAPIVersion.class.getSimpleName());
	}
	
	public void setModule(String module) {
		getInput().put(ATTR_MODULE, module);
	}
	
	public void setVersion(String version) {
		getInput().put(ATTR_VERSION, version);
	}
}
