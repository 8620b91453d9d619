/*
 * Pairs a message row number with the value entered for it, the form in which
 * AAMMessage.dismissStringWithEditedValues takes edited fields; both values are fixed in the
 * constructor.
 */
package com.mellelin.emaslib.middleware;

public class AAMMessageEditFieldResponse {
	// Fields
	int mFieldRow;
	String mFieldValue;

	// ------------------------------------------------------------
	// ---- Constructors
	// ------------------------------------------------------------
	
	public AAMMessageEditFieldResponse(int fieldRow, String fieldValue) {
		mFieldRow = fieldRow;
		mFieldValue = fieldValue;
	}

	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------
	
	public int getFieldRow() {
		return mFieldRow;
	}
	
	public String getFieldValue() {
		return mFieldValue;
	}
}
