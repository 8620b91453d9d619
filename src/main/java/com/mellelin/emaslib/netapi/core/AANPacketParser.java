/*
 * Turns one XML packet string into an AANServerMessage by walking it with an Android
 * XmlPullParser. A reply, error or event start tag creates an AANReply, AANError or AANEvent, and
 * each later start and end tag is forwarded to that object's own handlers. The matching end tag
 * marks the parse READY, and parse returns the message only in that state, otherwise null. The
 * message objects receive this parser in their constructors, so they can use the shared
 * XmlPullParser and the function map, which maps simple class names to function classes and is
 * filled once at construction.
 */
package com.mellelin.emaslib.netapi.core;

import android.util.Xml;

import com.mellelin.emaslib.netapi.core.function.AcknowledgeForm;
import com.mellelin.emaslib.netapi.core.function.AcknowledgeMessage;
import com.mellelin.emaslib.netapi.core.function.AddListItemToFavourites;
import com.mellelin.emaslib.netapi.core.function.AddNowPlayingToFavourites;
import com.mellelin.emaslib.netapi.core.function.AddURIToFavourites;
import com.mellelin.emaslib.netapi.core.function.BrowseParent;
import com.mellelin.emaslib.netapi.core.function.BrowseRow;
import com.mellelin.emaslib.netapi.core.function.ClearFavourites;
import com.mellelin.emaslib.netapi.core.function.DebugGetModuleList;
import com.mellelin.emaslib.netapi.core.function.DebugSetLevel;
import com.mellelin.emaslib.netapi.core.function.Disconnect;
import com.mellelin.emaslib.netapi.core.function.GetAPIVersion;
import com.mellelin.emaslib.netapi.core.function.GetActiveForm;
import com.mellelin.emaslib.netapi.core.function.GetActiveList;
import com.mellelin.emaslib.netapi.core.function.GetActiveMessage;
import com.mellelin.emaslib.netapi.core.function.GetBridgeCoAppVersions;
import com.mellelin.emaslib.netapi.core.function.GetFavouritesItems;
import com.mellelin.emaslib.netapi.core.function.GetFavouritesStatus;
import com.mellelin.emaslib.netapi.core.function.GetMACAddress;
import com.mellelin.emaslib.netapi.core.function.GetMute;
import com.mellelin.emaslib.netapi.core.function.GetNetworkConnectionStatus;
import com.mellelin.emaslib.netapi.core.function.GetNowPlaying;
import com.mellelin.emaslib.netapi.core.function.GetNowPlayingTime;
import com.mellelin.emaslib.netapi.core.function.GetRandom;
import com.mellelin.emaslib.netapi.core.function.GetRepeat;
import com.mellelin.emaslib.netapi.core.function.GetRows;
import com.mellelin.emaslib.netapi.core.function.GetUPnPMediaRendererList;
import com.mellelin.emaslib.netapi.core.function.GetValidTransportControls;
import com.mellelin.emaslib.netapi.core.function.GetViewState;
import com.mellelin.emaslib.netapi.core.function.GetVolume;
import com.mellelin.emaslib.netapi.core.function.GoHome;
import com.mellelin.emaslib.netapi.core.function.InvokeItemAction;
import com.mellelin.emaslib.netapi.core.function.IsPaused;
import com.mellelin.emaslib.netapi.core.function.IsPlaying;
import com.mellelin.emaslib.netapi.core.function.IsScanning;
import com.mellelin.emaslib.netapi.core.function.IsStopped;
import com.mellelin.emaslib.netapi.core.function.Next;
import com.mellelin.emaslib.netapi.core.function.PMClientControl;
import com.mellelin.emaslib.netapi.core.function.Pause;
import com.mellelin.emaslib.netapi.core.function.Ping;
import com.mellelin.emaslib.netapi.core.function.Play;
import com.mellelin.emaslib.netapi.core.function.PlayRow;
import com.mellelin.emaslib.netapi.core.function.Previous;
import com.mellelin.emaslib.netapi.core.function.RemoveItemFromFavourites;
import com.mellelin.emaslib.netapi.core.function.RequestAPIVersion;
import com.mellelin.emaslib.netapi.core.function.RequestChangeViewState;
import com.mellelin.emaslib.netapi.core.function.ScanDec;
import com.mellelin.emaslib.netapi.core.function.ScanInc;
import com.mellelin.emaslib.netapi.core.function.SearchRows;
import com.mellelin.emaslib.netapi.core.function.SetHeartbeatTimeout;
import com.mellelin.emaslib.netapi.core.function.SetMute;
import com.mellelin.emaslib.netapi.core.function.SetRandom;
import com.mellelin.emaslib.netapi.core.function.SetRepeat;
import com.mellelin.emaslib.netapi.core.function.SetSeek2Time;
import com.mellelin.emaslib.netapi.core.function.SetVolume;
import com.mellelin.emaslib.netapi.core.function.Stop;
import com.mellelin.emaslib.netapi.core.function.StopScan;
import com.mellelin.emaslib.netapi.core.function.StoreFavouritesToFlash;
import com.mellelin.emaslib.netapi.core.function.TunnelFromHost;
import com.mellelin.emaslib.netapi.core.function.TunnelToHost;
import com.mellelin.emaslib.netapi.core.function.UPnPMediaRendererListChanged;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * mParser, mState and mServerMessage are instance fields that every parse call reuses, so one
 * instance works through one packet at a time.
 */
public class AANPacketParser {

    XmlPullParser mParser;
    /**
     * Keys come from getSimpleName(), so each key is the class's unqualified name, e.g. "GetRows"
     * maps to GetRows.class.
     */
    Map<String, Class<?>> mFunctionMap;
    /**
     * Not cleared at the start of parse; it keeps the previous packet's message until a new reply,
     * error or event start tag replaces it.
     */
    AANServerMessage mServerMessage;
    /**
     * IDLE at the start of each parse, PROGRESS once a nested tag has been handed to the message,
     * READY once a reply, error or event end tag is seen.
     */
    ParseState mState;

    public AANPacketParser() {
        mParser = Xml.newPullParser();
        fillFunctionMap();
        // Only the call's side effect matters here; the returned instance is discarded.
        AANParserUtil.getInstance();
    }

    public AANServerMessage parse(String packet) {

        // Resetting to IDLE means a packet that never reaches a closing reply, error or event tag
        // yields null, even if mServerMessage still holds an earlier message.
        mState = ParseState.IDLE;

        AANServerMessage result = null;
        try {
            // getBytes() encodes with the platform default charset, and passing a null encoding to
            // setInput lets the pull parser detect the encoding itself.
            InputStream inputStream = new ByteArrayInputStream(packet.getBytes());
            mParser.setInput(inputStream, null);

            int eventType = mParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Only start and end tags are dispatched at this level; text and other events are
                // skipped unless the message handlers read them through the parser they are given.
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        handleStartTag();
                        break;
                    case XmlPullParser.END_TAG:
                        handleEndTag();
                        break;
                }

                eventType = mParser.next();
            }

        } catch (Exception e) {
            // Any exception, whether from malformed XML or from a message handler, is logged and
            // swallowed. The result then depends only on mState: if the root end tag was already
            // seen and the parser throws on trailing content, the message is still returned.
            Log.e( "AANPacketParser", "" + e.getMessage() );
        }

        // Default state is IDLE. The state should be READY becoming by handleEndTag only.
        if (mState == ParseState.READY) {
            result = mServerMessage;
        }
        return result;
    }

    public XmlPullParser getParser(){
        return mParser;
    }

    public Map<String, Class<?>> getFunctionMap() {
        return mFunctionMap;
    }

    /**
     * Runs for every start tag. The three root names always create a fresh message, even when they
     * appear nested inside another message, and they leave mState unchanged.
     */
    protected void handleStartTag() throws Exception {

        final String name = mParser.getName();

        if (name.equals("reply")) {
            // Passing this gives the message access to getParser() and getFunctionMap() while it
            // handles nested tags.
            mServerMessage = new AANReply( this );

        } else if (name.equals("error")) {
            mServerMessage = new AANError( this );

        } else if (name.equals("event")) {
            mServerMessage = new AANEvent( this );

        } else if (mServerMessage != null) {
            mState = ParseState.PROGRESS;
            mServerMessage.handleStartTag(mParser);
        }
    }

    /**
     * Runs for every end tag and mirrors handleStartTag: root names finish the message, and any
     * other name is forwarded.
     */
    protected void handleEndTag() {
        // End tags that come before any message object exists are ignored.
        if (mServerMessage == null) {
            return;
        }

        String name = mParser.getName();

        // Any of the three root names sets READY, whichever of them opened the message. For
        // example, after </reply> the AANReply built from the packet becomes the return value of
        // parse.
        if (name.equals("reply") || name.equals("error") || name.equals("event")) {
            mState = ParseState.READY;
        } else {
            mServerMessage.handleEndTag(mParser);
        }
    }

    /**
     * Builds the lookup table once per parser instance. Each entry pairs a class with its own
     * simple name, so adding a function class takes one more put line of the same form.
     */
    private void fillFunctionMap() {

        mFunctionMap = new HashMap<>();

        mFunctionMap.put( GetAPIVersion.class.getSimpleName(), GetAPIVersion.class );
        mFunctionMap.put( RequestAPIVersion.class.getSimpleName(), RequestAPIVersion.class );
        mFunctionMap.put( Ping.class.getSimpleName(), Ping.class );
        mFunctionMap.put( Disconnect.class.getSimpleName(), Disconnect.class );

        mFunctionMap.put( GetViewState.class.getSimpleName(), GetViewState.class );
        mFunctionMap.put( RequestChangeViewState.class.getSimpleName(), RequestChangeViewState.class );
        mFunctionMap.put( GoHome.class.getSimpleName(), GoHome.class );
        mFunctionMap.put( GetActiveList.class.getSimpleName(), GetActiveList.class );
        mFunctionMap.put( GetRows.class.getSimpleName(), GetRows.class );
        mFunctionMap.put( PlayRow.class.getSimpleName(), PlayRow.class );
        mFunctionMap.put( BrowseRow.class.getSimpleName(), BrowseRow.class );
        mFunctionMap.put( BrowseParent.class.getSimpleName(), BrowseParent.class );
        mFunctionMap.put( SearchRows.class.getSimpleName(), SearchRows.class );

        mFunctionMap.put(GetNowPlaying.class.getSimpleName(), GetNowPlaying.class );
        // HashMap.put with an existing key replaces the value, so repeating an entry still leaves
        // a single mapping for that name.
        mFunctionMap.put( GetNowPlaying.class.getSimpleName(), GetNowPlaying.class );
        mFunctionMap.put( Play.class.getSimpleName(), Play.class );
        mFunctionMap.put( IsPlaying.class.getSimpleName(), IsPlaying.class );
        mFunctionMap.put( Stop.class.getSimpleName(), Stop.class );
        mFunctionMap.put( IsStopped.class.getSimpleName(), IsStopped.class );
        mFunctionMap.put( Pause.class.getSimpleName(), Pause.class );
        mFunctionMap.put( IsPaused.class.getSimpleName(), IsPaused.class );
        mFunctionMap.put( Next.class.getSimpleName(), Next.class );
        mFunctionMap.put( Previous.class.getSimpleName(), Previous.class );
        mFunctionMap.put( ScanInc.class.getSimpleName(), ScanInc.class );
        mFunctionMap.put( ScanDec.class.getSimpleName(), ScanDec.class );
        mFunctionMap.put( IsScanning.class.getSimpleName(), IsScanning.class );
        mFunctionMap.put( StopScan.class.getSimpleName(), StopScan.class );
        mFunctionMap.put( SetRepeat.class.getSimpleName(), SetRepeat.class );
        mFunctionMap.put( SetRandom.class.getSimpleName(), SetRandom.class );
        mFunctionMap.put( GetRepeat.class.getSimpleName(), GetRepeat.class );
        mFunctionMap.put( GetRandom.class.getSimpleName(), GetRandom.class );
        mFunctionMap.put( GetValidTransportControls.class.getSimpleName(), GetValidTransportControls.class );

        mFunctionMap.put(SetSeek2Time.class.getSimpleName(), SetSeek2Time.class );

        mFunctionMap.put( SetVolume.class.getSimpleName(), SetVolume.class );
        mFunctionMap.put( GetVolume.class.getSimpleName(), GetVolume.class );
        mFunctionMap.put( SetMute.class.getSimpleName(), SetMute.class );
        mFunctionMap.put( GetMute.class.getSimpleName(), GetMute.class );

        mFunctionMap.put(GetActiveMessage.class.getSimpleName(), GetActiveMessage.class );
        mFunctionMap.put( AcknowledgeMessage.class.getSimpleName(), AcknowledgeMessage.class );

        mFunctionMap.put(GetBridgeCoAppVersions.class.getSimpleName(), GetBridgeCoAppVersions.class );
        mFunctionMap.put( GetNetworkConnectionStatus.class.getSimpleName(), GetNetworkConnectionStatus.class );
        mFunctionMap.put( GetMACAddress.class.getSimpleName(), GetMACAddress.class );
        mFunctionMap.put( SetHeartbeatTimeout.class.getSimpleName(), SetHeartbeatTimeout.class );

        mFunctionMap.put( DebugGetModuleList.class.getSimpleName(), DebugGetModuleList.class );
        mFunctionMap.put( DebugSetLevel.class.getSimpleName(), DebugSetLevel.class );

        mFunctionMap.put( TunnelToHost.class.getSimpleName(), TunnelToHost.class );
        mFunctionMap.put( TunnelFromHost.class.getSimpleName(), TunnelFromHost.class );

        mFunctionMap.put( GetNowPlayingTime.class.getSimpleName(), GetNowPlayingTime.class );

        mFunctionMap.put( StoreFavouritesToFlash.class.getSimpleName(), StoreFavouritesToFlash.class );
        mFunctionMap.put( AddListItemToFavourites.class.getSimpleName(), AddListItemToFavourites.class );
        mFunctionMap.put( AddNowPlayingToFavourites.class.getSimpleName(), AddNowPlayingToFavourites.class );
        mFunctionMap.put( AddURIToFavourites.class.getSimpleName(), AddURIToFavourites.class );
        mFunctionMap.put( ClearFavourites.class.getSimpleName(), ClearFavourites.class );
        mFunctionMap.put( RemoveItemFromFavourites.class.getSimpleName(), RemoveItemFromFavourites.class );
        mFunctionMap.put( GetFavouritesItems.class.getSimpleName(), GetFavouritesItems.class );
        mFunctionMap.put( GetFavouritesStatus.class.getSimpleName(), GetFavouritesStatus.class );

        mFunctionMap.put( GetUPnPMediaRendererList.class.getSimpleName(), GetUPnPMediaRendererList.class );
        mFunctionMap.put( UPnPMediaRendererListChanged.class.getSimpleName(), UPnPMediaRendererListChanged.class );
        mFunctionMap.put( PMClientControl.class.getSimpleName(), PMClientControl.class );

        mFunctionMap.put( GetActiveForm.class.getSimpleName(), GetActiveForm.class );
        mFunctionMap.put( AcknowledgeForm.class.getSimpleName(), AcknowledgeForm.class );
        mFunctionMap.put( InvokeItemAction.class.getSimpleName(), InvokeItemAction.class );

    }

    /**
     * Tracks how far parse has progressed; only READY lets parse return the message.
     */
    enum ParseState {
        IDLE, PROGRESS, READY
    }
}
