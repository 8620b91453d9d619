/*
 * Holds one parsed server packet: its numeric id and the function instance it answers. At
 * construction the id and function name are read from attributes of the parser's current element.
 * Later, nested id and name elements passed to handleStartTag can supply them. The name is looked
 * up in the parser's function map and instantiated by reflection, and complete then delegates to
 * that function.
 */
package com.mellelin.emaslib.netapi.core;

import org.xmlpull.v1.XmlPullParser;

public class AANServerMessage {
    
    AANPacketParser mPacketParser;
    int mId;
    AANFunction mFunction;

    public AANServerMessage(AANPacketParser parser) {
        mPacketParser = parser;

        XmlPullParser xpp = parser.getParser();
        String value = xpp.getAttributeValue("", "id");
        if (value != null) {
            // A non-numeric id attribute makes parseInt throw NumberFormatException out of the
            // constructor.
            mId = Integer.parseInt(value);
        }
        value = xpp.getAttributeValue("", "name");
        if (value != null) {
            constructFunction(value);
        }
    }
    
    /**
     * A nested id element overrides an id taken from the attribute, but a nested name is used only
     * when no function was built yet. nextText moves the parser past the element's end tag.
     */
    public void handleStartTag(XmlPullParser xpp) throws Exception {
        if (xpp.getName().equals("id")) {
            String strId = xpp.nextText();
            if (strId != null) { 
                mId = Integer.parseInt(strId); 
            }
        }
        else if (mFunction == null && xpp.getName().equals("name")) {
            String answer = xpp.nextText();
            if (answer != null) {
                constructFunction(answer);
            }
        }
    }
    
    public void handleEndTag(XmlPullParser xpp) {
    }
    
    public void complete() {
        if (mFunction != null) {
            mFunction.complete();
        }
    }
    
    public int getId() {
        return mId;
    }
    
    public AANFunction getFunction() {
        return mFunction;
    }
    
    protected AANPacketParser getPacketParser() {
        return mPacketParser;
    }
    
    /**
     * An unknown name leaves mFunction null, so complete does nothing. A failed reflective
     * instantiation is printed and also leaves it null.
     */
    protected void constructFunction(String name) {
        Class clazz = (Class) mPacketParser.getFunctionMap().get(name);
        if (clazz != null) {
            try {
                mFunction = (AANFunction) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
