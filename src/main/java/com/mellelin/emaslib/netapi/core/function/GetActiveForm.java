/*
 * Turns the output of one finished request into form data for the main listener. complete() reads
 * the form id, service, title and description, then builds the button list and the item list from
 * nested lists of maps. The shared AANParserUtil singleton turns the string codes for service,
 * button type and item type into int ids. Each getter reads the output again on every call and
 * builds new objects, so nothing is cached between calls. Items are assembled through
 * AANFormItemInfo.Builder, and buildItemOptions adds their options.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANFormButtonInfo;
import com.mellelin.emaslib.netapi.AANFormItemInfo;
import com.mellelin.emaslib.netapi.AANFormItemOptionInfo;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetActiveForm extends AANFunction {
    public static final String RET_ID = "id";
    public static final String RET_SERVICE = "stype";
    public static final String RET_TITLE = "title";
    public static final String RET_DESCRIPTION = "description";
    public static final String RET_FORM_BUTTONS = "form_buttons";
    /**
     * Button and item keys reuse the top-level strings "title", "type" and "value", but they are
     * looked up in the nested maps, not in the output itself.
     */
    public static final String RET_FORM_BUTTON_TITLE = "title";
    public static final String RET_FORM_BUTTON_TYPE = "type";
    public static final String RET_FORM_ITEMS = "form_items";
    public static final String RET_FORM_ITEM_NAME = "name";
    public static final String RET_FORM_ITEM_TYPE = "type";
    public static final String RET_FORM_ITEM_TITLE = "title";
    public static final String RET_FORM_ITEM_DESCRIPTION = "description";
    public static final String RET_FORM_ITEM_VALUE = "value";
    public static final String RET_FORM_ITEM_REQUIRED = "required";
    public static final String RET_FORM_ITEM_OPTIONS = "options";
    public static final String RET_FORM_ITEM_OPTION_INDEX = "index";
    public static final String RET_FORM_ITEM_OPTION_VALUE = "value";

    /**
     * Shared parser that maps the string codes in the output to int ids; it is fetched once for
     * each function object.
     */
    AANParserUtil mParserUtil = AANParserUtil.getInstance();

    public GetActiveForm() {
        super(70060, GetActiveForm.class.getSimpleName());
    }

    public String getFormId() {
        return getStringValue(getOutput(), RET_ID);
    }

    /**
     * The raw "stype" string goes through aiabServiceId, so callers get an int id rather than the
     * text.
     */
    public int getService() {
        String value = getStringValue(getOutput(), RET_SERVICE);
        return mParserUtil.aiabServiceId(value);
    }

    public String getTitle() {
        return getStringValue(getOutput(), RET_TITLE);
    }

    public String getDescription() {
        return getStringValue(getOutput(), RET_DESCRIPTION);
    }

    public List<AANFormButtonInfo> getFormButtons() {
        List<AANFormButtonInfo> list = new ArrayList<>();
        // Expects the output to hold a list of maps under "form_buttons". Each map yields one
        // AANFormButtonInfo, in list order.
        List<Map> buttons = (List<Map>)getOutputItem(RET_FORM_BUTTONS);
        for (Map button : buttons) {
            String title = getStringValue(button, RET_FORM_BUTTON_TITLE);
            String type = getStringValue(button, RET_FORM_BUTTON_TYPE);
            int typeId = mParserUtil.formButtonTypeId(type);
            list.add(new AANFormButtonInfo(title, typeId));
        }

        return list;
    }

    public List<AANFormItemInfo> getFormItems() {
        List<AANFormItemInfo> list = new ArrayList<>();

        List<Map> formItems = (List<Map>)getOutputItem(RET_FORM_ITEMS);
        for (Map formItem : formItems) {
            AANFormItemInfo.Builder builder = new AANFormItemInfo.Builder();

            builder.setName(getStringValue(formItem, RET_FORM_ITEM_NAME));
            String type = getStringValue(formItem, RET_FORM_ITEM_TYPE);
            builder.setType(mParserUtil.formItemTypeId(type));
            builder.setTitle(getStringValue(formItem, RET_FORM_ITEM_TITLE));
            builder.setDescription(getStringValue(formItem, RET_FORM_ITEM_DESCRIPTION));
            builder.setValue(getStringValue(formItem, RET_FORM_ITEM_VALUE));
            builder.setRequired(getBoolValue(formItem, RET_FORM_ITEM_REQUIRED));
            // Options are read with a plain Map.get, unlike the other fields. An item without an
            // "options" entry gives null here, and buildItemOptions then adds no options.
            List<Object> optionList = (List<Object>)formItem.get(RET_FORM_ITEM_OPTIONS);
            buildItemOptions(builder, optionList);

            list.add(builder.build());
        }

        return list;
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            // The arguments are evaluated in order, so the buttons and items are rebuilt from the
            // output on each complete().
            l.formInfo(
                    getFormId(),
                    getService(),
                    getTitle(),
                    getDescription(),
                    getFormButtons(),
                    getFormItems());
        }
    }

    private void buildItemOptions(
            AANFormItemInfo.Builder builder,
            List<Object> options
            ) {
        if (options == null) {
            return;
        }

        for (Object o : options) {
            // Each option must be a map. Its "index" and "value" become one AANFormItemOptionInfo,
            // added to the builder in list order.
            Map<String, Object> option = (Map<String, Object>)o;
            int index = getIntValue(option, RET_FORM_ITEM_OPTION_INDEX);
            String value = getStringValue(option, RET_FORM_ITEM_OPTION_VALUE);
            builder.addOption(new AANFormItemOptionInfo(index, value));
        }
    }
}
