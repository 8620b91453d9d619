/*
 * Holds a row number and the string entered for that row, both set once in the constructor and
 * read back through the two getters, with no setters.
 */
package com.mellelin.emaslib.netapi;

/**
 * メッセージの編集フィールドに対するレスポンス(行と値)を保持するクラスです。
 */
public class AANMessageEditFieldResponse {

    private int mFieldRow;
    private String mFieldValue;

    public AANMessageEditFieldResponse(int fieldRow, String fieldValue) {
        mFieldRow = fieldRow;
        mFieldValue = fieldValue;
    }

    public int getFieldRow() {
        return mFieldRow;
    }

    public String getFieldValue() {
        return mFieldValue;
    }
}
