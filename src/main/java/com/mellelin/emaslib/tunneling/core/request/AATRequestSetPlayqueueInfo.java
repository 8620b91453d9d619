/*
 * Sends play-queue info with command code 576, using the info object's own toByteArray() as the
 * body.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.IOException;

public class AATRequestSetPlayqueueInfo extends AATCommandRequest {
	
	AATInfoPlayqueue mPlayqueueInfo;
	
	public AATRequestSetPlayqueueInfo(short protocolVersion) {
		super(576, protocolVersion);
	}
	
	public void setPlayqueueInfo(AATInfoPlayqueue playqueueInfo) {
		mPlayqueueInfo = playqueueInfo;
	}

	@Override
	public byte[] generate() throws IOException {
		// setPlayqueueInfo must run first; while the field is still null, this line throws
		// NullPointerException.
		return mPlayqueueInfo.toByteArray();
	}

}
