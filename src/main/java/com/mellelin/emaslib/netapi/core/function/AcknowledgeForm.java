/*
 * Builds the input for function 70061, which acknowledges a form. The input holds the form id, the
 * button action as text converted from a type code, and a list of item maps. Each item map carries
 * a name, a value and an optional index.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANFormAcknowledgeItemInfo;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcknowledgeForm extends AANFunction {
    
    public static final String ATTR_ID =  "id";
    public static final String ATTR_BUTTON_ACTION = "button_action";
    public static final String ATTR_FORM_ITEMS = "form_items";
    public static final String ATTR_FORM_ITEM_NAME = "name";
    public static final String ATTR_FORM_ITEM_VALUE = "value";
    public static final String ATTR_FORM_ITEM_INDEX = "index";

    AANParserUtil mParserUtil = AANParserUtil.getInstance();

    public AcknowledgeForm() {
        super(70061, AcknowledgeForm.class.getSimpleName());
    }
    
    public void setId(String id) {
        getInput().put(ATTR_ID, id);
    }
    
    public void setButtonType(int type) {
        // The numeric button type is turned into its protocol text by the shared parser utility.
        String typeStr = mParserUtil.formButtonTypeStr(type);
        getInput().put(ATTR_BUTTON_ACTION, typeStr);
    }
    
    /**
     * A null list leaves the input untouched, while an empty list stores an empty form_items list.
     * An index of -1 means the item has none, so the key is left out. For example, index 2 is
     * sent, but -1 is omitted.
     */
    public void setFormItems(List<AANFormAcknowledgeItemInfo> items) {
        if (items == null)
            return;
        List<Map<String, Object>> formItems = new ArrayList<Map<String, Object>>();
        for (AANFormAcknowledgeItemInfo item : items) {
            Map<String, Object> itemsMap = new HashMap<String, Object>();
            itemsMap.put(ATTR_FORM_ITEM_NAME, item.getName());
            itemsMap.put(ATTR_FORM_ITEM_VALUE, item.getValue());
            if (item.getIndex() != -1) {
                itemsMap.put(ATTR_FORM_ITEM_INDEX, item.getIndex());
            }
            formItems.add(itemsMap);
        }
        getInput().put(ATTR_FORM_ITEMS, formItems);
    }
}
