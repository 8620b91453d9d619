/*
 * Base for one remote command. Input arguments placed in mInput are serialized as a map of typed
 * item elements. Reply start and end tags are fed to an AANFunctionOutput, which is created when
 * the first map tag arrives; subclasses then read values through getOutputItem and the static
 * helpers. An error code and description can come either from attributes or from child elements.
 * complete and completeError report to the listener. Attempt limit, timeout, duplication and
 * response policy are overridable hooks whose defaults are defined below.
 */
package com.mellelin.emaslib.netapi.core;

import com.mellelin.emaslib.netapi.AANMainListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class AANFunction {
	public static final int DEFAULT_ATTEMPT_LIMIT = 1;
	/**
	 * In milliseconds. AANCommandTimeout passes it to Timer.schedule.
	 */
	public static final int DEFAULT_TIMEOUT = 5000;
	
	int mId;
	String mName;
	Map<String, Object> mInput;
	AANFunctionOutput mOutput;
	AANMainListener mListener;
	int mErrorCode;
	String mErrorDescription;
	/**
	 * Starts at 0 and is raised only by incAttempt.
	 */
	int mAttempt;
	
	public AANFunction(int id, String name) {
		mInput = new HashMap<String, Object>();
		mId = id;
		mName = name;
	}

	/**
	 * Writes nothing at all when there is no input. Items follow HashMap iteration order, so their
	 * order on the wire is not fixed.
	 */
	public void generateCommandArguments(XmlSerializer xmlSerializer) throws Exception {
		if (mInput.size() > 0) {
			xmlSerializer.startTag("", AANConst.MAP);
			
			for (String key : mInput.keySet()) {
				Object input = mInput.get(key);
				generateMapArgument(xmlSerializer, key, input);
			}
			
			xmlSerializer.endTag("", AANConst.MAP);
		}
	}
	
	/**
	 * Dispatches on the runtime type. Values of any other type, null included, write no element.
	 */
	private void generateMapArgument(XmlSerializer xmlSerializer, String key, Object value) throws Exception {
		if (value instanceof String) {
			addMapItem(xmlSerializer, key, (String)value);
		} else if (value instanceof Integer) {
			addMapItem(xmlSerializer, key, ((Integer)value).intValue());
		} else if (value instanceof byte[]) {
			addMapItem(xmlSerializer, key, (byte[])value);
		} else if (value instanceof List) {
			addMapItem(xmlSerializer, key, (List<Object>)value);
		} else if (value instanceof Map) {
			addMapItem(xmlSerializer, key, (Map<String, Object>)value);
		}
	}
	
	/**
	 * The first map tag only creates the output object and is not forwarded. That outer map
	 * becomes the root map already on the output's stack, and tags before it are ignored.
	 */
	public void handleOutputArgumentsStartTag(XmlPullParser xmlPullParser) throws Exception {
		String tagName = xmlPullParser.getName();
		
		if (mOutput != null) {
			mOutput.handleStartTag(xmlPullParser);
		} else if (tagName.equals(AANConst.MAP)) {
			mOutput = new AANFunctionOutput();
		}
	}

	public void handleOutputArgumentsEndTag(XmlPullParser xmlPullParser) {
		if (mOutput != null) {
			mOutput.handleEndTag(xmlPullParser);
		}
	}
	
	public void handleError(XmlPullParser xmlPullParser) throws Exception {
		String elementName = xmlPullParser.getName();
		
		if (elementName.equals(AANConst.CODE)) {
			// nextText reads the element text and moves to its end tag. Text that is not a number
			// throws NumberFormatException.
			mErrorCode = Integer.parseInt(xmlPullParser.nextText());
		} else if (elementName.equals(AANConst.DESCRIPTION)) {
			mErrorDescription = xmlPullParser.nextText();
		}
	}
	
	/**
	 * With no code attribute, parseInt receives null and throws NumberFormatException before
	 * either field is assigned.
	 */
	public void handleErrorOptimized(XmlPullParser xmlPullParser) {
		String code = xmlPullParser.getAttributeValue("", AANConst.CODE);
		String description = xmlPullParser.getAttributeValue("", AANConst.DESCRIPTION);
		
		mErrorCode = Integer.parseInt(code);
		mErrorDescription = description;
	}

	public void complete() {
		if (getListener() != null) {
			getListener().successInfo(getId(), getName());
		}
	}	
	
	public void completeError() {
		// A code of 0 counts as no error, so the listener is not called.
		if ((mErrorCode != 0) && (getListener() != null)) {
			getListener().errorInfo(getId(), getName(), mErrorCode, mErrorDescription);
		}
	}

	protected Map<String, Object> getInput() {
		return mInput;
	}

	protected Map<String, Object> getOutput() {
		return (mOutput != null) ? mOutput.getArguments() : null;
	}

	protected Object getOutputItem(String name) {
		Map<String, Object> output = getOutput();
		
		return (output != null) ? output.get(name) : null;
	}

	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorDescription() {
		return mErrorDescription;
	}

	public AANMainListener getListener() {
		return mListener;
	}

	public void setListener(AANMainListener listener) {
		this.mListener = listener;
	}

	protected void addMapItem(XmlSerializer xmlSerializer, String name, String value) throws Exception {
		doAddMapItem(xmlSerializer, name, value, AANConst.STRING);
	}
		
	protected void addMapItem(XmlSerializer xmlSerializer, String name, int value) throws Exception {
		doAddMapItem(xmlSerializer, name, String.valueOf(value), AANConst.INT);
	}
	
	/**
	 * No Base64 encoding happens here. The bytes are decoded with the platform default charset and
	 * written as the base64 element's text as they are.
	 */
	protected void addMapItem(XmlSerializer xmlSerializer, String name, byte[] value) throws Exception {
		String string = new String(value);
		
		xmlSerializer.startTag("", AANConst.ITEM);
		xmlSerializer.attribute("", AANConst.NAME, name);

		xmlSerializer.startTag("", AANConst.BASE64);
		xmlSerializer.text(string);
		xmlSerializer.endTag("", AANConst.BASE64);
		
		xmlSerializer.endTag("", AANConst.ITEM);
	}
	
	/**
	 * Only list elements that are maps are written, each as a nested map. Other elements are
	 * skipped.
	 */
	private void addMapItem(XmlSerializer xmlSerializer, String name, List<Object> value) throws Exception {
		Object item;
		
		xmlSerializer.startTag("", AANConst.ITEM);
		xmlSerializer.attribute("", AANConst.NAME, name);

		xmlSerializer.startTag("", AANConst.ARRAY);
		
		Iterator<Object> iterator = value.iterator();
		
		while (iterator.hasNext()) {
			item = iterator.next();
			
			if (item instanceof Map) {
				addMap(xmlSerializer, (Map<String, Object>)item);
			}
		}
		
		xmlSerializer.endTag("", AANConst.ARRAY);
		xmlSerializer.endTag("", AANConst.ITEM);
	}

	private void addMapItem(XmlSerializer xmlSerializer, String name, Map<String, Object> value) throws Exception {
		xmlSerializer.startTag("", AANConst.ITEM);
		xmlSerializer.attribute("", AANConst.NAME, name);
		
		addMap(xmlSerializer, value);
		
		xmlSerializer.endTag("", AANConst.ITEM);
	}
	
	private void addMap(XmlSerializer xmlSerializer, Map<String, Object> map) throws Exception {
		xmlSerializer.startTag("", AANConst.MAP);
		
		for (String key : map.keySet()) {
			Object value = map.get(key);
			generateMapArgument(xmlSerializer, key, value);
		}

		xmlSerializer.endTag("", AANConst.MAP);
	}
	
	/**
	 * Produces a self-closing element whose type name is the value attribute, e.g. key "vol" and 5
	 * give item name="vol" int="5".
	 */
	private void doAddMapItem(XmlSerializer xmlSerializer, String name, String value, String type) throws Exception {
		xmlSerializer.startTag("", AANConst.ITEM);
		xmlSerializer.attribute("", AANConst.NAME, name);
		xmlSerializer.attribute("", type, value);
		xmlSerializer.endTag("", AANConst.ITEM);
	}
	
	/**
	 * A null map or a missing key gives 0. A value that is not an Integer throws
	 * ClassCastException.
	 */
	protected static int getIntValue(Map<String, Object> map, String key) {
		Integer value = (map != null) ? (Integer)map.get(key) : null;
		
		return (value != null) ? value.intValue() : 0;
	}
	
	/**
	 * Any non-zero int is true. For example 1 gives true, while 0 or a missing key gives false.
	 */
	protected static boolean getBoolValue(Map<String, Object> map, String key) {
		return (getIntValue(map, key) != 0);
	}
	
	protected static String getStringValue(Map<String, Object> map, String key) {
		return (map != null) ? (String)map.get(key) : null;
	}
	
	/**
	 * Returns null for a missing or empty list. Unlike the helpers above, the map itself must not
	 * be null.
	 */
	protected static String[] getStringArray(Map<String, Object> map, String key) {
		String[] array = null;
		
		List<String> list = (List<String>)map.get(key);
		
		if ((list != null) && (list.size() > 0)) {
			array = new String[list.size()];
			
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i);
			}
		}
		
		return array;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean status;
		
        if (this == other) {
        	status = true;
        } else if ((other == null) || (getClass() != other.getClass())) {
        	status = false;
        } else {
        	AANFunction that = (AANFunction) other;

            // Two functions are equal when they have the same class, id and name. Input and output
            // are not compared.
            status = (mId == that.mId) && mName.equals(that.mName);
        }
        
        return status;
    }	
	
	public int getAttempt() {
		return mAttempt;
	}

	public void incAttempt() {
		mAttempt++;
	}

	/**
	 * Default hooks that subclasses override to change the response, duplication and long-command
	 * policy.
	 */
	public boolean isResponseRequired() {
		return true;
	}
	
	public int getAttemptLimit() {
		return DEFAULT_ATTEMPT_LIMIT;
	}
	
	public int getTimeout() {
		return DEFAULT_TIMEOUT;
	}
	
	public boolean isDuplicationAllowed() {
		return false;
	}
	
	public boolean isLongCommand() {
		return false;
	}
}
