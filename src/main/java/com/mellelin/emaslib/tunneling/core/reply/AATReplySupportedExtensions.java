/*
 * Decodes a supported-extensions reply into a set of shorts and converts that set to and from a
 * JSON extensions array. On the stream the reply is a 16-bit count followed by that many 16-bit
 * extension ids. Both parse and parseJson create mExtentionArray fresh, and toJson and
 * notifyListener read it, so one of the two decoders has to run first. Repeated ids collapse into
 * a single set entry.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AATReplySupportedExtensions extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    Set<Short> mExtentionArray;

    /*-----------------
     * METHODS
     *-----------------*/

    Set<Short> getExtensionArray() {
        // Returns the live set, not a copy, so the listener sees the same object this reply holds.
        return mExtentionArray;
    }

    @Override
    public void parse(DataInputStream dis) throws IOException {

        // Read in the extension list size
        int extensionArraySize = dis.readShort() & 0xFFFF;

        // Add each item to the supported extension array
        mExtentionArray = new HashSet<>();
        // The count is masked to 0 to 65535, but each id is stored signed, so an id word of 0xFFFF
        // is held as -1. Duplicates such as 5, 5, 7 leave the set {5, 7}.
        for (int i = 0; i < extensionArraySize; i++) {
            mExtentionArray.add(dis.readShort());
        }
    }

    @Override
    public void notifyListener(AATMainListener listener) {
        listener.supportedExtensionsInfo(getHandle(), getExtensionArray());
    }

    /*-----------------
     * JSON PARSING
     *-----------------*/

    private static String JSON_EXTENSION_ARRAY = "extensions";

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();

        // Setup our extension array
        JSONArray array = new JSONArray();
        // HashSet iteration order is unspecified, so the JSON array order need not match the order
        // the ids arrived in.
        for (short item : mExtentionArray) {
            array.put(item);
        }
        root.put(JSON_EXTENSION_ARRAY, array);

        return root;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {

        // Setup our extension array
        JSONArray array = json.getJSONArray(JSON_EXTENSION_ARRAY);

        mExtentionArray = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            // The cast keeps the low 16 bits, giving the same signed shorts that parse stores.
            mExtentionArray.add((short)array.getInt(i));
        }
    }

    @Override
    public boolean isCacheSupported() {
        // Reports true, unlike AATReplySourceList.
        return true;
    }
}
