/*
 * Copies one net API form item and its options, and keeps the user's answer beside the server
 * data. AAMForm reads isUserInputValid, the user value and the option index to decide which items
 * go into the acknowledgement.
 */
package com.mellelin.emaslib.middleware;

import android.text.TextUtils;

import com.mellelin.emaslib.netapi.AANFormItemInfo;
import com.mellelin.emaslib.netapi.AANFormItemOptionInfo;

import java.util.ArrayList;
import java.util.List;

public class AAMFormItemInfo {
	
	// Fields
	private String name;
	private int type;
	
	private String title;
	private String description;
	
	private String value;
	private boolean required;
	
	private List<AAMFormItemOptionInfo> options;
	
	// User data
	private String userValue;
	
	private int userOptionIndex;
	
	// ------------------------------------------------------------
	// ---- Constructor
	// ------------------------------------------------------------

	public AAMFormItemInfo(AANFormItemInfo formItemInfo) {
		options = new ArrayList<AAMFormItemOptionInfo>();
		
		// -1 means no option is chosen; isUserInputValid treats it as missing input for type 3
		// items.
		userOptionIndex = -1;
		
		name = formItemInfo.getName();
		type = formItemInfo.getType();
		
		title = formItemInfo.getTitle();
		description = formItemInfo.getDscription();
		
		value = formItemInfo.getValue();
		// The user value starts as the server value, so a text item prefilled with a non-empty
		// value passes validation even if it is never edited.
		userValue = value;
		
		required = formItemInfo.isRequired();
		
		// getOptions on the source must return a non-null list. The options are copied into this
		// item's own list, which getOptions then hands out directly.
		for(AANFormItemOptionInfo optionInfo : formItemInfo.getOptions()) {
			options.add(new AAMFormItemOptionInfo(optionInfo));
		}
	}

	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public List<AAMFormItemOptionInfo> getOptions() {
		return options;
	}
	
	public String getUserValue() {
		return userValue;
	}
	
	public void setUserValue(String newValue) {
		userValue = newValue;
	}
	
	public int getUserOptionIndex() {
		return userOptionIndex;
	}
	
	public void setUserOptionIndex(int newIndex) {
		userOptionIndex = newIndex;
	}
	
	public boolean isUserInputValid() {
		boolean valid = false;
		
		// Types 1 and 2 need a non-null, non-empty user value, and type 3 needs a chosen option.
		// Any other type is never valid, so AAMForm never sends it.
		switch(type) {
		
		case 1:
			valid = !TextUtils.isEmpty(userValue);
			break;
		case 2:
			valid = !TextUtils.isEmpty(userValue);
			break;
		case 3:
			valid = (userOptionIndex != -1);
			break;
		}
		
		return valid;
	}
	
}
