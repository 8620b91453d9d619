/*
 * Checked exception from AATCommand.parse giving the reason a frame was rejected: a length
 * mismatch, a bad CRC, or no reply class for its type and id.
 */
package com.mellelin.emaslib.tunneling.core;

public class AATCommandParseException extends Exception {

    private static final long serialVersionUID = -5978004768105609065L;
    
    Error mReason;
    
    public AATCommandParseException( Error reason ) {
        mReason = reason;
    }
    
    public Error getReason() {
        return mReason;
    }
    
    public enum Error {
        ILLEGAL_LENGTH,
        ILLEGAL_CRC,
        UNKNOWN_REPLY
    };
    
}
