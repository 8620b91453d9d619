/*
 * Handles an error packet for a function. It first reads the code and description from attributes
 * on the error element. If they are absent, it reads them from child elements seen in
 * handleStartTag. complete reports through completeError, which stays silent while the code is 0.
 */
package com.mellelin.emaslib.netapi.core;

import org.xmlpull.v1.XmlPullParser;

public class AANError extends AANServerMessage {
	
	public AANError(AANPacketParser packetParser) {
		super(packetParser);
		AANFunction function = getFunction();
		
		if (function != null) {
			try {
				function.handleErrorOptimized(packetParser.getParser());
			} catch (NumberFormatException e) {
				// No code attribute; the code and description arrive as child elements.
			}
		}
	}
	
	@Override
	public void handleStartTag(XmlPullParser xmlPullParser) throws Exception {
		AANFunction function = getFunction();
		
		if (function != null) {
			// Each child start tag goes to handleError, which fills the code from a code element
			// and the description from a description element.
			function.handleError(xmlPullParser);
		}
		
		super.handleStartTag(xmlPullParser);
	}

	@Override
	public void complete() {
		if (mFunction != null) {
			mFunction.completeError();
		}
	}
}
