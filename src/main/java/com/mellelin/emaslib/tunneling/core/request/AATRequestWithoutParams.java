/*
 * Handles commands that carry no body: the constructor only forwards the command code, and
 * generate() returns null rather than an empty array.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

public class AATRequestWithoutParams extends AATCommandRequest
{
	public AATRequestWithoutParams(int command, short protocolVersion)
	{
		super(command, protocolVersion);
	}

	@Override
	public byte[] generate()
	{
		return null;
	}
}
