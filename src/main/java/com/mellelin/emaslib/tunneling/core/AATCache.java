/*
 * Stores some command replies as JSON in Android SharedPreferences, with one preferences file per
 * device address, so a repeated request can be answered without asking the device.
 * setDescriptionIndicator must run first. It picks the file named by the prefix plus the address,
 * records that address in a registry file, and wipes the file when the device's description id
 * changes. Until then, or after an empty address, mPrefs is null and findReply and cacheReply do
 * nothing. Entries are keyed by the cache id, and only reply classes that report cache support are
 * stored or restored.
 */
package com.mellelin.emaslib.tunneling.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellelin.emaslib.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AATCache  {
    
    /**
     * Name of the registry file that lists every address with a cache file, and also the prefix of
     * each per-address file name.
     */
    public static final String PREFS_NAME              = "AATCache";
    /**
     * Key inside a per-address file that holds the description id its cached entries belong to.
     */
    public static final String PREF_DESCR_ID           = "descr_id";
    
    Context         mContext;
    /**
     * The per-address file in use; null until setDescriptionIndicator picks one.
     */
    SharedPreferences     mPrefs;
    
    public AATCache( Context ctx ) {
        mContext = ctx;
    }
    
    public AATCommandReply findReply(AATCommandRequest req) {
        AATCommandReply reply = null;
        if ( mPrefs != null ) {
            // Key example: handle 1 and command 0x201 give 66049, which is looked up as the text
            // "66049".
            long  cacheId  = req.getCacheId();
            String cachedReply = mPrefs.getString(Long.toString(cacheId), null );
            if ( cachedReply != null ) {
                reply = parseReply( req, cachedReply );
            }
        }    
        return reply;
    }
    
    private AATCommandReply parseReply( AATCommandRequest req, String replyJSon ) {
        
        // A fresh instance from the command-id table; an unmapped id or a class without cache
        // support yields null, which findReply reports as a miss.
        AATCommandReply reply = AATCommand.constructReplyById( req.getCommandId() );
        if ( reply == null )
            return null;
        
        reply.setCommandId( req.getCommandId() );
        if ( ! (reply.isCacheSupported() ) )
            return null;
        
        try {
            JSONObject obj = new JSONObject( replyJSon );
    	    reply.setCommandId( req.getCommandId() );
            reply.setHandle( req.getHandle() );
            reply.parseJson( obj );
            Log.d( "AATCache", "Reply is loaded from cache" );
            Log.d( "AATCache", "CommandId: " +  reply.getCommandId() );
            Log.d( "AATCache", "Handle: " +  reply.getHandle() );
    	    return reply;
        }
        catch (JSONException e) {
    	    // Malformed stored JSON counts as a cache miss rather than an error.
    	    Log.e( "AATCache", "findReply " + e.getMessage() );
            return null;
        }
    }
    
    public void cacheReply( AATCommandReply reply ) {
        if ( mPrefs == null )
            return;
        
        if ( reply.isCacheSupported() ) {
            try {
                JSONObject obj = reply.toJson();
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString( Long.toString( reply.getCacheId() ), obj.toString() );
                // commit writes synchronously, so the entry is stored before the log lines run.
                editor.commit();
                Log.d( "AATCache", "Reply Cached" );
                Log.d( "AATCache", "CommandId: " +  reply.getCommandId() );
                Log.d( "AATCache", "Handle: " +  reply.getHandle() );
            } catch (JSONException e) {
                Log.e( "AATCache", "cacheReply " + e.getMessage() );

                e.printStackTrace();
            } 
        }
    }
    
    public void clearAll() {
        Log.d( "AATCache", "clearAll" );
        @SuppressWarnings("unchecked")
        Map<String,Boolean> map = (Map) mContext.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE).getAll();
        if ( map != null  ) {
            for ( Map.Entry<String,Boolean> ent : map.entrySet() ) {
                clearPreference( PREFS_NAME + ent.getKey() );
            }
        } 
        // The registry itself is cleared last, after every file it names.
        clearPreference( PREFS_NAME );
    }
    
    private void clearPreference( String name ) {
        Log.d( "AATCache", "clearPreference " +  name );
        SharedPreferences prefs = mContext.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
    
    public void setDescriptionIndicator( String bdAddr, int id ) {
        Log.d( "AATCache", "DescriptionIndicator " +  bdAddr + " id " + id );
        if ( bdAddr != null && bdAddr.length() > 0 ) {
            registerCachePreference(bdAddr);
            mPrefs = mContext.getSharedPreferences(PREFS_NAME + bdAddr, android.content.Context.MODE_PRIVATE);
            // A file never written reads as id 0. Example: stored 5 and new id 6 drop every cached
            // reply and store 6, while equal ids keep the entries.
            int descrId = mPrefs.getInt( PREF_DESCR_ID, 0 );
            if ( descrId != id ) {
                Log.d( "AATCache", "Descriptor changed " +  descrId  );
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.clear();
                editor.putInt( PREF_DESCR_ID, id );
                editor.commit();
            }
        } else 
            mPrefs = null;
    }
    
    private void registerCachePreference( String name ) {
        SharedPreferences  prefs = mContext.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( name, true );
        editor.commit();
    }
}
