/*
 * Base for received replies. parse reads the payload from the stream, complete passes the result
 * to a listener set beforehand, and the JSON hooks let AATCache store and restore subclasses that
 * enable isCacheSupported.
 */
package com.mellelin.emaslib.tunneling.core;

import com.mellelin.emaslib.tunneling.AATMainListener;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AATCommandReply extends AATCommandParams {

    AATMainListener mListener;
    
	public void setCommandId(short id) {
	    mCommandId = id;
	}
	
    public void setHandle( short handle ) {
        mHandle = handle;
    }
    
	public void setListener( AATMainListener listener ) {
	    mListener = listener;
	}
	
    public abstract void parse( DataInputStream dataStream_ ) throws IOException;
    public abstract void notifyListener( AATMainListener listener );
    
    /**
     * Without a listener, the reply is dropped silently.
     */
    public void complete() {
        if ( mListener != null )
            notifyListener( mListener );
    }
    
    public JSONObject toJson() throws JSONException {
        throw new JSONException( "Not Supported" );
    }
    
    public void parseJson( JSONObject obj ) throws JSONException {
        
    }
    
    /**
     * AATCache stores or restores only subclasses that override this to return true. Those
     * subclasses also need both JSON methods, because the default toJson throws.
     */
    public boolean isCacheSupported() {
        return false;
    }
}
