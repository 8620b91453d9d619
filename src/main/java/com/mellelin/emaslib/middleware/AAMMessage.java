/*
 * Holds the message the device is showing and sends its dismissal. A plain dismiss option goes
 * through the tunnel and a string response through the net API. Protected setters fill the
 * headline, dismiss option, rows and id. mMessageValid tracks whether that data is current.
 */
package com.mellelin.emaslib.middleware;

import java.util.List;

public class AAMMessage {
	AAMMain mMain;
	
	boolean mMessageValid;
	
	String mHeadline;
	int mDismissOption;
	List<AAMInfoSingleRow> mMessageRowArray;
	String mMessageId;
	
	// ------------------------------------------------------------
	// ---- Constructor
	// ------------------------------------------------------------

	public AAMMessage(AAMMain main) {
		mMain = main;
	}
	
	
	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------

	public void dismissSimple(int dismissOption) {
		// mMessageId must hold a decimal integer, or Integer.parseInt throws
		// NumberFormatException. The option is narrowed to short, so 70000 becomes 4464.
		mMain.getTunnelMain().sendDismissMessage((short)-1, Integer.parseInt(mMessageId), (short)dismissOption);
	}
	
	public void dismissString(String response) {
		// Passes null as the third argument, so no edited field values are sent with the response.
		mMain.getNetAPIMain().sendAcknowledgeMessage(mMessageId, response, null);
	}
	
	public void dismissStringWithEditedValues(String response, AAMMessageEditFieldResponse[] fieldValues) {
	}
	
	public void notifyMessageChanged() {
		mMain.getNotification().send("MessageChanged");
	}

	public void refreshMessageData() {
		// Only clears the flag; unlike AAMForm.refreshFormData, it sends no request.
		mMessageValid = false;
	}
	
	public boolean isMessageValid() {
		return mMessageValid;
	}
	
	public String getHeadline() {
		return mHeadline;
	}

	public int getDismissOption() {
		return mDismissOption;
	}

	public List<AAMInfoSingleRow> getMessageRowArray() {
		return mMessageRowArray;
	}

	public String getMessageId() {
		return mMessageId;
	}
	
	protected void setMessageValid(boolean valid) {
		mMessageValid = valid;
	}
	
	// ------------------------------------------------------------
	// ---- Protected setters
	// ------------------------------------------------------------

	protected void setHeadline(String headline) {
		this.mHeadline = headline;
	}

	protected void setDismissOption(int dismissOption) {
		this.mDismissOption = dismissOption;
	}

	protected void setMessageRowArray(List<AAMInfoSingleRow> messageRowArray) {
		this.mMessageRowArray = messageRowArray;
	}

	protected void setMessageId(String messageId) {
		this.mMessageId = messageId;
	}

}
