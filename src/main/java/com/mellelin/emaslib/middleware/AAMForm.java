/*
 * Holds one form sent by the server and returns the user's answers through the net API of the main
 * module. Setters fill the id, texts, buttons and items. submitForm turns each item whose input
 * passes validation into an acknowledge item and sends the list with the chosen action, while
 * cancelForm sends the action with no items. refreshFormData clears mFormValid when it asks for
 * the form again, and the flag is set again only through setFormValid.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANFormAcknowledgeItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AAMForm {
	// Main module
	private AAMMain mMain;
	
	// Fields
	private boolean mFormValid;
	
	private String mId;
	private int mService;
	
	private String mTitle;
	private String mDescription;
	
	/**
	 * Both lists must be set before the button lookups or submitForm run, because those iterate
	 * them without a null check.
	 */
	private List<AAMFormButtonInfo> mFormButtons;
	private List<AAMFormItemInfo> mFormItems;
	
	
	// ------------------------------------------------------------
	// ---- Constructor
	// ------------------------------------------------------------

	public AAMForm(AAMMain main) {
		mMain = main;
	}
	
	
	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------

	public void submitForm(int aiAction) {
		// Convert data
		List<AANFormAcknowledgeItemInfo> ackItems = buildAckItemsArray();
		// Send to EMAS
		mMain.getNetAPIMain().sendAcknowledgeForm(mId, aiAction, ackItems);
	}
	
	/**
	 * Passes null instead of an item list, so the action is acknowledged without any field values.
	 */
	public void cancelForm(int aiAction) {
		mMain.getNetAPIMain().sendAcknowledgeForm(mId, aiAction, null);
	}
	
	public void notifyFormChanged() {
		mMain.getNotification().send("FormChanged");
	}
	
	public void refreshFormData() {
		// Invalidate the form and request it again
		mFormValid = false;
		// The flag is cleared before command 70060 is sent, so isFormValid reports false until
		// setFormValid(true) is called.
		mMain.getNetAPIMain().sendCommandWithoutParams(70060);
	}
	
	public boolean isFormValid() {
		return mFormValid;
	}
	
	public void setFormValid(boolean valid) {
		mFormValid = valid;
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public int getService() {
		return mService;
	}

	public void setService(int service) {
		this.mService = service;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public List<AAMFormButtonInfo> getFormButtons() {
		return mFormButtons;
	}
	
	public AAMFormButtonInfo getForwardButton() {
		return getFormButton(true);
	}
	
	public AAMFormButtonInfo getBackwardButton() {
		return getFormButton(false);
	}
	
	/**
	 * The scan starts at the end, so the result is the last button in the list with the wanted
	 * direction. For example, with [A forward, B backward, C forward] the forward button is C and
	 * the backward button is B. Returns null when nothing matches or the list is empty.
	 */
	private AAMFormButtonInfo getFormButton(boolean aiByForward) {
		AAMFormButtonInfo buttonInfo;
		ListIterator<AAMFormButtonInfo> listIterator;
		
		// Scan backwards from the last button
		listIterator = mFormButtons.listIterator(mFormButtons.size());
		while(listIterator.hasPrevious()) {
			buttonInfo = (AAMFormButtonInfo)listIterator.previous();
			
			if(buttonInfo.isForwardDirected() == aiByForward) {
				return buttonInfo; // Exit with first found 
			}
		}
		
		return null;
	}

	public void setFormButtons(List<AAMFormButtonInfo> buttons) {
		this.mFormButtons = buttons;
	}

	public List<AAMFormItemInfo> getFormItems() {
		return mFormItems;
	}
	
	public void setFormItems(List<AAMFormItemInfo> items) {
		mFormItems = items;
	}
	
	// ------------------------------------------------------------
	// ---- Private
	// ------------------------------------------------------------
	
	private List<AANFormAcknowledgeItemInfo> buildAckItemsArray() {
		List<AANFormAcknowledgeItemInfo> ackItems = new ArrayList<AANFormAcknowledgeItemInfo>();
		String itemName;
		int itemInt;
		String itemString;
		
		// Items that fail isUserInputValid are left out, so a form with no valid input sends an
		// empty list rather than null. Each entry carries both the user value and the option
		// index; an untouched text item still sends index -1.
		for(AAMFormItemInfo item: mFormItems) {
			if(item.isUserInputValid()) {
				itemName = item.getName();
				itemString = item.getUserValue();
				itemInt = item.getUserOptionIndex();
				
				// Add to array
				ackItems.add(new AANFormAcknowledgeItemInfo(itemName, itemString, itemInt));
			}
		}
		
		return ackItems;
	}
	
}
