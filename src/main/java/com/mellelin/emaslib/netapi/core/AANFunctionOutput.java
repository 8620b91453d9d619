/*
 * Builds a nested map of reply arguments from streaming parser events, using a stack of nodes. The
 * root map stays at the bottom of the stack. The node on top decides how the next tag is read: a
 * map expects item tags, an item reads its name and value or opens an array or map, and an array
 * collects scalars or maps. Closing tags pop the finished node into its parent, so after parsing
 * getArguments holds the whole tree.
 */
package com.mellelin.emaslib.netapi.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class AANFunctionOutput {
	Map<String, Object> mOutput;
	Stack<Object> mNodeStack;
	
	public AANFunctionOutput() {
		mOutput = new HashMap<String, Object>();
		mNodeStack = new Stack<Object>();
		mNodeStack.push(mOutput);
	}
	
	public Map<String, Object> getArguments() {
		return mOutput;
	}

	public void handleStartTag(XmlPullParser xmlPullParser) throws Exception {
		// The checks use the concrete HashMap and ArrayList types, so every node must be created
		// as one of these to be recognised.
		Object node = mNodeStack.peek();
		
		if (node instanceof HashMap) {
			handleMapStartTag(xmlPullParser);
		} else if (node instanceof ArrayList) {
			handleArrayStartTag(xmlPullParser);
		} else if (node instanceof Item) {
			handleItemStartTag(xmlPullParser);
		}
	}

	public void handleEndTag(XmlPullParser xmlPullParser) {
		Object node = mNodeStack.peek();
		
		if (node instanceof HashMap) {
			handleMapEndTag(xmlPullParser);
		} else if (node instanceof ArrayList) {
			handleArrayEndTag(xmlPullParser);
		} else if (node instanceof Item) {
			handleItemEndTag(xmlPullParser);
		}
	}
	
	/**
	 * Handles the attribute form, where name and value sit on the item tag. The item is pushed
	 * even without a name attribute, so its name may arrive later as a child element.
	 */
	private void handleMapStartTag(XmlPullParser xmlPullParser) {
		String tagName = xmlPullParser.getName();
		
		if (tagName.equals(AANConst.ITEM)) {
			Item item = new Item();
			
			int count = xmlPullParser.getAttributeCount();
			
			for (int i = 0; i < count; i++) {
				String attributeName = xmlPullParser.getAttributeName(i);
				
				if (attributeName.equals(AANConst.NAME)) {
					item.mName = xmlPullParser.getAttributeValue(i);
				} else if (attributeName.equals(AANConst.STRING)) {
					item.mValue = xmlPullParser.getAttributeValue(i);
				} else if (attributeName.equals(AANConst.INT)) {
					// Integer.valueOf throws NumberFormatException for text that is not a number.
					item.mValue = Integer.valueOf(xmlPullParser.getAttributeValue(i));
				} else if (attributeName.equals(AANConst.TIMESTAMP)) {
					item.mValue = xmlPullParser.getAttributeValue(i);
				}
			}
			
			mNodeStack.push(item);
		}
	}
	
	private void handleMapEndTag(XmlPullParser xmlPullParser) {
		String tagName = xmlPullParser.getName();
		
		// The size check keeps the root map from being popped by the closing tag of the outer map.
		if (tagName.equals(AANConst.MAP) && (mNodeStack.size() > 1)) {
			Map<String, Object> map = (Map<String, Object>)mNodeStack.pop();
			Object node = mNodeStack.peek();
			
			if (node instanceof Item) {
				Item item = (Item)node;
				item.mValue = map;
			} else if (node instanceof ArrayList) {
				(((List<Object>)node)).add(map);
			}
		}
	}
	
	/**
	 * Handles the child-element form. Scalar children set the value directly. An array or map
	 * child is pushed and later attached to this item by the matching end tag.
	 */
	private void handleItemStartTag(XmlPullParser xmlPullParser) throws Exception {
		Item item = (Item)mNodeStack.peek();
		String tagName = xmlPullParser.getName();
		
		if (tagName.equals(AANConst.NAME)) {
			item.mName = xmlPullParser.nextText();
		} else if (tagName.equals(AANConst.STRING)) {
			item.mValue = xmlPullParser.nextText();
		} else if (tagName.equals(AANConst.INT)) {
			item.mValue = Integer.valueOf(xmlPullParser.nextText());
		} else if (tagName.equals(AANConst.TIMESTAMP)) {
			item.mValue = xmlPullParser.nextText();
		} else if (tagName.equals(AANConst.BASE64)) {
			// The text is stored as its platform-charset bytes and is not Base64-decoded. This
			// mirrors how arguments are written.
			item.mValue = xmlPullParser.nextText().getBytes();
		} else if (tagName.equals(AANConst.ARRAY)) {
			List<Object> array = new ArrayList<Object>();
			
			mNodeStack.push(array);
		} else if (tagName.equals(AANConst.MAP)) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			mNodeStack.push(map);
		}
	}
	
	/**
	 * For example, item name="a" containing array with int 1 pushes the item, then the list, and
	 * adds 1. The array's end tag sets the item's value to [1], and this end tag pops the item and
	 * puts a mapped to [1] into the map below.
	 */
	private void handleItemEndTag(XmlPullParser xmlPullParser) {
		String tagName = xmlPullParser.getName();
		
		if (tagName.equals(AANConst.ITEM)) {
			Item item = (Item)mNodeStack.pop();
			Map<String, Object> map = (Map<String, Object>)mNodeStack.peek();
			
			map.put(item.mName, item.mValue);
		}
	}
	
	private void handleArrayStartTag(XmlPullParser xmlPullParser) throws Exception {
		List<Object> list = (List<Object>) mNodeStack.peek();
		String elementName = xmlPullParser.getName();
		
		if (elementName.equals(AANConst.STRING)) {
			list.add(xmlPullParser.nextText());
		} else if (elementName.equals(AANConst.INT)) {
			list.add(Integer.valueOf(xmlPullParser.nextText()));
		} else if (elementName.equals(AANConst.TIMESTAMP)) {
			list.add(xmlPullParser.nextText());
		} else if (elementName.equals(AANConst.MAP)) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			mNodeStack.push(map);
		}
	}
	
	/**
	 * Only an item can sit below a list, because arrays are pushed only from handleItemStartTag.
	 */
	private void handleArrayEndTag(XmlPullParser xmlPullParser) {
		String elementName = xmlPullParser.getName();
		
		if (elementName.equals(AANConst.ARRAY)) {
			List<Object> list = (List<Object>) mNodeStack.pop();
			Item item = (Item) mNodeStack.peek();
			
			item.mValue = list;
		}
	}
	
	/**
	 * An argument still being parsed. A missing name leaves mName null, which the map then stores
	 * as a null key.
	 */
	class Item {
		String mName;
		Object mValue;
	}
}
