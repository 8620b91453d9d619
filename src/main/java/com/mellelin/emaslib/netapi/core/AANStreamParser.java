/*
 * Reads text lines from an input stream on a background thread and accumulates them. It cuts
 * complete reply, event and error elements out of the accumulated text and hands each to the
 * listener as one packet. Scanning happens only after a line holding a closing tag, and matched
 * text is deleted from the buffer so partial elements wait for later lines. End of stream and read
 * errors both end the thread with readFailed.
 */
package com.mellelin.emaslib.netapi.core;

import com.mellelin.emaslib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AANStreamParser {
    
    Pattern mPattern;
    StringBuffer mCompaundBuffer = new StringBuffer(1024);

    InputStream mInputStream;
    Thread mParseThread;
    AANStreamParserListener mListener;
    
    public AANStreamParser(AANStreamParserListener listener) {
        mListener = listener;
        // Each element kind has two alternatives: an opening tag not ending in a slash, lazily
        // matched to the nearest closing tag of that kind, or a self-closing tag. DOTALL lets a
        // body span the newlines that doParse re-inserts.
        mPattern = Pattern.compile(
            "(<reply[^<>]*(?<!/)>.*?</reply>)|(<reply[^<>]*/>)" +
            "|(<event[^<>]*(?<!/)>.*?</event>)|(<event[^<>]*/>)" +
            "|(<error[^<>]*(?<!/)>.*?</error>)|(<error[^<>]*/>)", Pattern.DOTALL);
    }
    
    public void parse(InputStream inputSream) {
        mInputStream = inputSream;
        mParseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doParse();
            }
        });
        mParseThread.start();
    }

    public void cancel() {
        if (mParseThread != null) {
            mParseThread.interrupt();
            mParseThread = null;
        }
    }
    
    private void doParse() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
        try {
            String inputString;
            while (null != (inputString = reader.readLine())) {
                // readLine strips the line break, so a newline is appended to keep line boundaries
                // in the buffer.
                mCompaundBuffer.append(inputString).append('\n');
                // A line holding only a self-closing packet does not start a scan, so such a
                // packet is emitted when a later line with a closing tag arrives.
                if (containEndOfPacket(inputString)) {
                    Log.d("AAN", "packet handling started");
                    handleBufferUpdated();
                    Log.d("AAN", "packet handling end");
                }
            }
            // A null from readLine means the stream ended, and it is reported the same way as a
            // read error.
            mListener.readFailed();
        } 
        catch (IOException e) {
            Log.d("AAN", "ParseThread end");
            mListener.readFailed();
        }
    }
    
    private boolean containEndOfPacket(String lastLine) {
        return lastLine.contains("</reply>")
               || lastLine.contains("</event>")
               || lastLine.contains("</error>");
    }
    
    /**
     * Example: with the buffer "<reply id="1">..</reply>\n<event", the reply is emitted and
     * deleted up to its end, leaving "\n<event" to be completed by later lines. Any text before a
     * match is deleted along with it.
     */
    private void handleBufferUpdated() {
        Matcher matcher = mPattern.matcher(mCompaundBuffer);
        int lastPos = 0;
        while (matcher.find()) {
            lastPos = matcher.end();
            String packet = matcher.group();
            mListener.packetReady(packet);
        }
        if (lastPos > 0) {
            mCompaundBuffer.delete(0, lastPos);
        }
    }
}
