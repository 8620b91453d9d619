/*
 * Holds one form item that callers read through getters; its fields are filled only through the
 * nested Builder, which writes straight into the single instance it creates and returns that
 * instance from build(). Options start as an empty list and getOptions() returns that list itself,
 * not a copy, so changes to it reach the item.
 */
package com.mellelin.emaslib.netapi;

import java.util.ArrayList;
import java.util.List;

public class AANFormItemInfo {
    private List<AANFormItemOptionInfo> options = new ArrayList<>();

    private String name;
    private int type;
    private String title;
    private String dscription;
    private String value;
    private boolean required;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDscription() {
        return dscription;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }

    public List<AANFormItemOptionInfo> getOptions() {
        return options;
    }

    public static class Builder {
        private AANFormItemInfo formItem = new AANFormItemInfo();

        public void setName(String name) {
            formItem.name = name;
        }

        public void setType(int type) {
            formItem.type = type;
        }

        public void setTitle(String title) {
            formItem.title = title;
        }

        public void setDescription(String dscription) {
            formItem.dscription = dscription;
        }

        public void setValue(String value) {
            formItem.value = value;
        }

        public void setRequired(boolean required) {
            formItem.required = required;
        }

        public void addOption(AANFormItemOptionInfo option) {
            formItem.options.add(option);
        }

        /**
         * Returns the same object on every call, so a setter used after build() still changes an
         * item already handed out; start a new Builder for each item.
         */
        public AANFormItemInfo build() {
            return formItem;
        }
    }
}
