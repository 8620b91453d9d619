/*
 * Builds the input for function 70036, acknowledging a message by its id with a close action text
 * passed through unchanged.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class AcknowledgeMessage extends AANFunction {

    public static final String ATTR_ID = "id";
    public static final String ATTR_CLOSE_ACTION = "close_action";
    
    public AcknowledgeMessage() {
        super(70036, AcknowledgeMessage.class.getSimpleName());
    }
    
    public void setMessageId(String messageId) {
        getInput().put(ATTR_ID, messageId);
    }
    
    public void setCloseAction(String closeAction) {
        getInput().put(ATTR_CLOSE_ACTION, closeAction);
    }
}
