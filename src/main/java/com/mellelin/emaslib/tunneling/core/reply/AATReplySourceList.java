/*
 * Decodes a source-list reply into three current-source values (play, browse and resume) plus a
 * list of available sources, and passes them to a listener. The data can come from the big-endian
 * binary stream or from JSON. parse or parseJson fills the fields, and notifyListener or toJson
 * then reads them back out. toJson and parseJson use the same key names, so an object written by
 * toJson can be read back by parseJson. Both decoders append to mSourceInfoList rather than
 * replacing it.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoSingleSource;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AATReplySourceList extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mPlaySource;

    short mBrowseSource;

    short mResumeSource;

    /**
     * Filled in stream or JSON order by parse or parseJson; it starts empty, so getSourceArray
     * gives a zero-length array before either runs.
     */
    List<AATInfoSingleSource> mSourceInfoList = new ArrayList<>();

    /*-----------------
     * METHODS
     *-----------------*/

    public short getPlaySource() {
        return mPlaySource;
    }

    public short getBrowseSource() {
        return mBrowseSource;
    }

    public short getResumeSource() { return mResumeSource; }

    /**
     * Copies the list into a new array of matching size, so callers can change the array without
     * touching mSourceInfoList.
     */
    public AATInfoSingleSource[] getSourceArray() {
        AATInfoSingleSource[] myArray = new AATInfoSingleSource[mSourceInfoList.size()];
        return mSourceInfoList.toArray(myArray);
    }

    @Override
    public void parse(DataInputStream dis) throws IOException {

        // The three current-source values are read in this fixed order as signed big-endian
        // shorts, with no unsigned conversion.
        mPlaySource = dis.readShort();
        mBrowseSource = dis.readShort();
        mResumeSource = dis.readShort();

        // Read in new source info entries into our list
        int sourceCount = dis.readShort() & 0xFFFF;
        // The count was masked with 0xFFFF, so a count word of 0xFFFF means 65535 entries rather
        // than -1, and a zero count adds nothing. Each AATInfoSingleSource constructor receives
        // the stream in turn, so the entries must directly follow the count.
        for (int i = 0; i < sourceCount; i++) {
            mSourceInfoList.add(new AATInfoSingleSource(dis));
        }
    }

    @Override
    public void notifyListener(AATMainListener listener) {
        // Passes the three source values and a fresh array copy of the list.
        listener.sourceListInfo(getPlaySource(), getBrowseSource(), getResumeSource(), getSourceArray());
    }

    /*-----------------
     * JSON PARSING
     *-----------------*/

    private static String JSON_PLAY_SOURCE = "play_source";
    private static String JSON_BROWSE_SOURCE = "browse_source";
    private static String JSON_RESUME_SOURCE = "resume_source";
    private static String JSON_SOURCE_ARRAY = "sources";
    private static String JSON_SOURCE_HANDLE = "handle";
    private static String JSON_SOURCE_CAP_ID = "cap_id";
    private static String JSON_SOURCE_DEFAULT_NAME = "default_name";
    private static String JSON_SOURCE_CUSTOM_NAME = "custom_name";

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();

        // Current source vars
        root.put(JSON_PLAY_SOURCE, mPlaySource);
        root.put(JSON_BROWSE_SOURCE, mBrowseSource);
        root.put(JSON_RESUME_SOURCE, mResumeSource);

        // Available source array
        JSONArray array = new JSONArray();
        // Each source becomes one object with four keys (handle, cap_id, default_name and
        // custom_name), appended to the sources array in list order.
        for (AATInfoSingleSource item : mSourceInfoList) {
            JSONObject object = new JSONObject();

            // Source info
            object.put(JSON_SOURCE_HANDLE, item.getHandle());
            object.put(JSON_SOURCE_CAP_ID, item.getCapabilityId());
            object.put(JSON_SOURCE_DEFAULT_NAME, item.getDefaultName());
            object.put(JSON_SOURCE_CUSTOM_NAME, item.getCustomName());

            array.put(object);
        }
        root.put(JSON_SOURCE_ARRAY, array);

        return root;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {

        // Current source vars
        mPlaySource = (short)json.getInt(JSON_PLAY_SOURCE);
        mBrowseSource = (short)json.getInt(JSON_BROWSE_SOURCE);
        mResumeSource = (short)json.getInt(JSON_RESUME_SOURCE);

        // Available source array
        JSONArray array = json.getJSONArray(JSON_SOURCE_ARRAY);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            // The cast keeps only the low 16 bits, so a JSON value of 65535 is stored as -1;
            // getInt and getString throw JSONException if a key is missing.
            short capability_id = (short)object.getInt(JSON_SOURCE_CAP_ID);
            short handle = (short)object.getInt(JSON_SOURCE_HANDLE);
            String defaultName = object.getString(JSON_SOURCE_DEFAULT_NAME);
            String customName = object.getString(JSON_SOURCE_CUSTOM_NAME);

            // The constructor takes the handle first and the capability id second, the reverse of
            // the order the locals are read in.
            mSourceInfoList.add(new AATInfoSingleSource(handle, capability_id, defaultName, customName));
        }
    }

    /**
     * Reports false, while AATReplySupportedExtensions reports true for the same query.
     */
    @Override
    public boolean isCacheSupported() {
        return false;
    }
}
