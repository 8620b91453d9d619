/*
 * An error reply: reads a 16-bit error code and a description, then passes both, with the command
 * id and handle, to the listener's errorInfo.
 */
package com.mellelin.emaslib.tunneling.core;

import com.mellelin.emaslib.tunneling.AATMainListener;

import java.io.DataInputStream;
import java.io.IOException;

public class AATCommandError extends AATCommandReply {

    short      mErrorCode;
    String  mDescription;
    
    public short getErrorCode() {
        return mErrorCode;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public void parse(DataInputStream dataStream_) throws IOException {
        mErrorCode = dataStream_.readShort();
        
        // Code -3 carries four raw bytes formatted as address text instead of a string; if fewer
        // than four bytes are read, the description stays null.
        if ( mErrorCode == -3 ) {
            byte[] ip = new byte[4];
            if ( dataStream_.read(ip) == 4 )
                mDescription = AATUtil.ipToString(ip);
        } else
            mDescription = AATUtil.readString(dataStream_);
    }

    @Override
    public void notifyListener( AATMainListener listener ) {
        listener.errorInfo( getCommandId(), getHandle(), getErrorCode(), getDescription() );
    }
}
