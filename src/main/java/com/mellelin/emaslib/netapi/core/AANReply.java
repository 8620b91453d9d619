/*
 * Routes each XML start and end tag of a reply to the current function's output-argument handlers
 * first, then to the base message handling. When getFunction returns null, only the base handling
 * runs.
 */
package com.mellelin.emaslib.netapi.core;

import org.xmlpull.v1.XmlPullParser;

public class AANReply extends AANServerMessage {
    public AANReply( AANPacketParser aParser) {
        super(aParser);
    }

    @Override
    public void handleStartTag(XmlPullParser aParser) throws Exception {
        AANFunction function = getFunction();

        if (function != null) {
            function.handleOutputArgumentsStartTag(aParser);
        }

        super.handleStartTag(aParser);
    }

    @Override
    public void handleEndTag(XmlPullParser aParser) {
        if (getFunction() != null) {
            getFunction().handleOutputArgumentsEndTag(aParser);
        }

        super.handleEndTag(aParser);
    }
}
