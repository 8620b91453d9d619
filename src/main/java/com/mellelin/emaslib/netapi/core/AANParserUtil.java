/*
 * Holds fixed two-way tables between text values found in parsed messages and small integer ids,
 * with one lookup method per table. getInstance creates a single instance on its first call, and
 * the private constructor fills every table; nothing in this class changes the tables after that.
 * Some text-to-id lookups return a boxed Integer that is null when the text is unknown. The others
 * return an int that falls back to 0. Id-to-text lookups return null for an unknown id, and
 * several categories are mapped in one direction only.
 */
package com.mellelin.emaslib.netapi.core;

import java.util.HashMap;
import java.util.Map;

public class AANParserUtil {

    /*
     * Singleton pattern.
     */

    static AANParserUtil mSelf = null;

    /**
     * Builds the shared instance on the first call, which runs every init method below, and
     * returns that same object on every later call.
     */
    static public AANParserUtil getInstance() {
        if (mSelf == null) {
            mSelf = new AANParserUtil();
        }
        return mSelf;
    }

    /*
     * instance variables
     */

    Map<String, Integer> mViewStateStrToId;
    /**
     * Each StrToId/IdToStr pair holds the same entries in opposite directions, so a new value has
     * to be put into both maps of its pair or the round trip breaks.
     */
    Map<Integer, String> mViewStateIdToStr;

    Map<String, Integer> mTransitionTypeStrToId;
    Map<Integer, String> mTransitionTypeIdToStr;

    Map<String, Integer> mContentBrowserStrToId;
    Map<Integer, String> mContentBrowserIdToStr;

    /**
     * Edit type, track type, play state, connection, security, form item and both aiab categories
     * map text to id only; they have no reverse lookup.
     */
    Map<String, Integer> mEditTypeStrToId;

    Map<String, Integer> mTrackFormatStrToId;
    Map<Integer, String> mTrackFormatIdToStr;

    Map<String, Integer> mTrackTypeStrToId;

    /**
     * Search type is the only category mapped from id to text alone.
     */
    Map<Integer, String> mSearchTypeIdToStr;

    Map<String, Integer> mPlayStateStrToId;

    Map<String, Integer> mRepeatModeStrToId;
    Map<Integer, String> mRepeatModeIdToStr;

    Map<String, Integer> mConnectionTypeStrToId;

    Map<String, Integer> mWSecurityStrToId;

    Map<String, Integer> mDebugLevelStrToId;
    Map<Integer, String> mDebugLevelIdToStr;

    Map<String, Integer> mFormButtonTypeStrToId;
    Map<Integer, String> mFormButtonTypeIdToStr;

    Map<String, Integer> mFormItemTypeStrToId;

    Map<String, Integer> mAiabTypeStrToId;

    Map<String, Integer> mAiabServiceStrToId;

    /*
     * instance methods
     */

    private AANParserUtil() {
        // Each init method creates and fills only its own fields, so their order here does not
        // matter. All of them must run before any lookup, because calling get on a map that was
        // never assigned throws NullPointerException.
        initViewStateMap();
        initTransitionTypeMap();
        initContentBrowserMap();
        initEditTypeMap();
        initTrackFormatMap();
        initTrackTypeMap();
        initSearchTypeMap();
        initPlayStateMap();
        initRepeatModeMap();
        initConnectionTypeMap();
        initWSecurityMap();
        initDebugLevelMap();
        initFormButtonTypeMap();
        initFormItemTypeMap();
        initAiabTypeMap();
        initAiabServiceMap();
    }

    private void initViewStateMap() {
        mViewStateStrToId = new HashMap<String, Integer>();
        // View states are numbered from 0: viewStateId("setup") gives 4, and viewStateStr(4) gives
        // "setup".
        mViewStateStrToId.put("browse", 0);
        mViewStateStrToId.put("play", 1);
        mViewStateStrToId.put("message", 2);
        mViewStateStrToId.put("transition", 3);
        mViewStateStrToId.put("setup", 4);
        mViewStateStrToId.put("form", 5);

        mViewStateIdToStr = new HashMap<Integer, String>();
        mViewStateIdToStr.put(0, "browse");
        mViewStateIdToStr.put(1, "play");
        mViewStateIdToStr.put(2, "message");
        mViewStateIdToStr.put(3, "transition");
        mViewStateIdToStr.put(4, "setup");
        mViewStateIdToStr.put(5, "form");
    }

    private void initTransitionTypeMap() {
        mTransitionTypeStrToId = new HashMap<String, Integer>();
        // The same word can map differently per category: "play" is 1 here and in view states, but
        // 2 in play states.
        mTransitionTypeStrToId.put("play", 1);
        mTransitionTypeStrToId.put("browse", 2);
        mTransitionTypeStrToId.put("input_change", 3);

        mTransitionTypeIdToStr = new HashMap<Integer, String>();
        mTransitionTypeIdToStr.put(1, "play");
        mTransitionTypeIdToStr.put(2, "browse");
        mTransitionTypeIdToStr.put(3, "input_change");
    }

    private void initContentBrowserMap() {
        mContentBrowserStrToId = new HashMap<String, Integer>();
        // HashMap matches keys exactly and case-sensitively, so "FM Tuner" matches but "fm tuner"
        // does not. Ids start at 1, which leaves 0 free for contentBrowserId to report an unknown
        // name.
        mContentBrowserStrToId.put("home", 1);
        mContentBrowserStrToId.put("usb", 2);
        mContentBrowserStrToId.put("ipod", 3);
        mContentBrowserStrToId.put("iradio", 4);
        mContentBrowserStrToId.put("upnp", 5);
        mContentBrowserStrToId.put("FM Tuner", 6);
        mContentBrowserStrToId.put("favorites", 7);
        mContentBrowserStrToId.put("Presets", 8);
        mContentBrowserStrToId.put("History", 9);
        mContentBrowserStrToId.put("Config", 10);
        mContentBrowserStrToId.put("Zappa", 11);
        mContentBrowserStrToId.put("MRSDB", 12);
        mContentBrowserStrToId.put("Alarm", 13);
        mContentBrowserStrToId.put("RHAPSODY", 14);
        mContentBrowserStrToId.put("Search", 15);
        mContentBrowserStrToId.put("iPod Video", 16);
        mContentBrowserStrToId.put("Podcast", 17);
        mContentBrowserStrToId.put("Sirius", 18);
        mContentBrowserStrToId.put("Napster", 19);
        mContentBrowserStrToId.put("You Tube", 20);
        mContentBrowserStrToId.put("Flickr", 21);
        mContentBrowserStrToId.put("Alarm Lib Browser", 22);
        mContentBrowserStrToId.put("Playqueue", 23);
        mContentBrowserStrToId.put("Airplay", 24);
        mContentBrowserStrToId.put("airable", 25);

        mContentBrowserIdToStr = new HashMap<Integer, String>();
        mContentBrowserIdToStr.put(1, "home");
        mContentBrowserIdToStr.put(2, "usb");
        mContentBrowserIdToStr.put(3, "ipod");
        mContentBrowserIdToStr.put(4, "iradio");
        mContentBrowserIdToStr.put(5, "upnp");
        mContentBrowserIdToStr.put(6, "FM Tuner");
        mContentBrowserIdToStr.put(7, "favorites");
        mContentBrowserIdToStr.put(8, "Presets");
        mContentBrowserIdToStr.put(9, "History");
        mContentBrowserIdToStr.put(10, "Config");
        mContentBrowserIdToStr.put(11, "Zappa");
        mContentBrowserIdToStr.put(12, "MRSDB");
        mContentBrowserIdToStr.put(13, "Alarm");
        mContentBrowserIdToStr.put(14, "RHAPSODY");
        mContentBrowserIdToStr.put(15, "Search");
        mContentBrowserIdToStr.put(16, "iPod Video");
        mContentBrowserIdToStr.put(17, "Podcast");
        mContentBrowserIdToStr.put(18, "Sirius");
        mContentBrowserIdToStr.put(19, "Napster");
        mContentBrowserIdToStr.put(20, "You Tube");
        mContentBrowserIdToStr.put(21, "Flickr");
        mContentBrowserIdToStr.put(22, "Alarm Lib Browser");
        mContentBrowserIdToStr.put(23, "Playqueue");
        mContentBrowserIdToStr.put(24, "Airplay");
        mContentBrowserIdToStr.put(25, "airable");
    }

    private void initEditTypeMap() {
        mEditTypeStrToId = new HashMap<String, Integer>();
        // Edit type ids start at 0 and are read through editTypeId, which returns null rather than
        // 0 for unknown text.
        mEditTypeStrToId.put("string", 0);
        mEditTypeStrToId.put("password", 1);
        mEditTypeStrToId.put("number", 2);
        mEditTypeStrToId.put("ipaddress", 3);
        mEditTypeStrToId.put("execute", 4);
        mEditTypeStrToId.put("oauth", 5);
    }

    private void initTrackFormatMap() {
        mTrackFormatStrToId = new HashMap<String, Integer>();
        // "unknown" takes id 0, the same value trackFormatId returns for an unmatched string, so
        // callers cannot tell the two cases apart.
        mTrackFormatStrToId.put("unknown", 0);
        mTrackFormatStrToId.put("MP3", 1);
        mTrackFormatStrToId.put("FLAC", 2);
        mTrackFormatStrToId.put("WMA", 3);
        mTrackFormatStrToId.put("PCM", 4);
        mTrackFormatStrToId.put("AAC", 5);
        mTrackFormatStrToId.put("OGG", 6);
        mTrackFormatStrToId.put("WAV", 7);
        mTrackFormatStrToId.put("AIFF", 8);
        mTrackFormatStrToId.put("ALAC", 9);
        mTrackFormatStrToId.put("MP4", 10);
        mTrackFormatStrToId.put("DSD", 11);

        mTrackFormatIdToStr = new HashMap<Integer, String>();
        mTrackFormatIdToStr.put(0, "unknown");
        mTrackFormatIdToStr.put(1, "MP3");
        mTrackFormatIdToStr.put(2, "FLAC");
        mTrackFormatIdToStr.put(3, "WMA");
        mTrackFormatIdToStr.put(4, "PCM");
        mTrackFormatIdToStr.put(5, "AAC");
        mTrackFormatIdToStr.put(6, "OGG");
        mTrackFormatIdToStr.put(7, "WAV");
        mTrackFormatIdToStr.put(8, "AIFF");
        mTrackFormatIdToStr.put(9, "ALAC");
        mTrackFormatIdToStr.put(10, "MP4");
        mTrackFormatIdToStr.put(11, "DSD");
    }

    private void initTrackTypeMap() {
        mTrackTypeStrToId = new HashMap<String, Integer>();
        mTrackTypeStrToId.put("audio", 1);
        mTrackTypeStrToId.put("picture", 2);
        mTrackTypeStrToId.put("video", 3);
    }

    private void initSearchTypeMap() {
        mSearchTypeIdToStr = new HashMap<Integer, String>();
        // Search type ids run from 0 to 2; searchTypeStr returns null for any other id.
        mSearchTypeIdToStr.put(0, "contain");
        mSearchTypeIdToStr.put(1, "begin");
        mSearchTypeIdToStr.put(2, "equal");
    }

    private void initPlayStateMap() {
        mPlayStateStrToId = new HashMap<String, Integer>();
        // Play states start at 1, so a 0 from playStateId means the text matched none of these
        // entries.
        mPlayStateStrToId.put("stop", 1);
        mPlayStateStrToId.put("play", 2);
        mPlayStateStrToId.put("pause", 3);
        mPlayStateStrToId.put("transition", 4);
        mPlayStateStrToId.put("scaninc", 5);
        mPlayStateStrToId.put("scandec", 6);
    }

    private void initRepeatModeMap() {
        mRepeatModeStrToId = new HashMap<String, Integer>();
        mRepeatModeStrToId.put("off", 1);
        mRepeatModeStrToId.put("one", 2);
        mRepeatModeStrToId.put("all", 3);

        mRepeatModeIdToStr = new HashMap<Integer, String>();
        mRepeatModeIdToStr.put(1, "off");
        mRepeatModeIdToStr.put(2, "one");
        mRepeatModeIdToStr.put(3, "all");
    }

    private void initConnectionTypeMap() {
        mConnectionTypeStrToId = new HashMap<String, Integer>();
        // Unmatched or null text also yields 0 from connectionTypeId, which is the id of "none".
        mConnectionTypeStrToId.put("none", 0);
        mConnectionTypeStrToId.put("wired", 1);
        mConnectionTypeStrToId.put("wireless", 2);
    }

    private void initWSecurityMap() {
        mWSecurityStrToId = new HashMap<String, Integer>();
        // Matching is on the whole string, including the bracketed cipher and any "+tkip" suffix.
        // A mode not listed falls back to 0, the id of "none".
        mWSecurityStrToId.put("none", 0);
        mWSecurityStrToId.put("wep", 1);
        mWSecurityStrToId.put("wpa-psk-tkip", 2);
        mWSecurityStrToId.put("wpa2-psk-tkip", 3);
        mWSecurityStrToId.put("wpa-psk-aes(ocb)", 4);
        mWSecurityStrToId.put("wpa-psk-aes(ccmp)", 5);
        mWSecurityStrToId.put("wpa2-psk-aes(ccmp)", 6);
        mWSecurityStrToId.put("wpa-psk-aes(ccmp)+tkip", 7);
        mWSecurityStrToId.put("wpa2-psk-aes(ccmp)+tkip", 8);
    }

    private void initDebugLevelMap() {
        mDebugLevelStrToId = new HashMap<String, Integer>();
        // "off" is 0, so debugLevelId returns the same 0 for "off" and for unrecognised text.
        mDebugLevelStrToId.put("off", 0);
        mDebugLevelStrToId.put("fatal", 1);
        mDebugLevelStrToId.put("error", 2);
        mDebugLevelStrToId.put("warning", 3);
        mDebugLevelStrToId.put("info", 4);
        mDebugLevelStrToId.put("verbose", 5);
        mDebugLevelStrToId.put("extra", 6);

        mDebugLevelIdToStr = new HashMap<Integer, String>();
        mDebugLevelIdToStr.put(0, "off");
        mDebugLevelIdToStr.put(1, "fatal");
        mDebugLevelIdToStr.put(2, "error");
        mDebugLevelIdToStr.put(3, "warning");
        mDebugLevelIdToStr.put(4, "info");
        mDebugLevelIdToStr.put(5, "verbose");
        mDebugLevelIdToStr.put(6, "extra");
    }

    private void initFormButtonTypeMap() {
        mFormButtonTypeStrToId = new HashMap<String, Integer>();
        // Entries are put out of numeric order ("forward" is 3, "cancel" is 2). HashMap keeps no
        // insertion order, so lookups are unaffected.
        mFormButtonTypeStrToId.put("submit", 1);
        mFormButtonTypeStrToId.put("forward", 3);
        mFormButtonTypeStrToId.put("cancel", 2);
        mFormButtonTypeStrToId.put("backward", 4);

        mFormButtonTypeIdToStr = new HashMap<Integer, String>();
        mFormButtonTypeIdToStr.put(1, "submit");
        mFormButtonTypeIdToStr.put(3, "forward");
        mFormButtonTypeIdToStr.put(2, "cancel");
        mFormButtonTypeIdToStr.put(4, "backward");
    }

    private void initFormItemTypeMap() {
        mFormItemTypeStrToId = new HashMap<String, Integer>();
        // "password" is 2 here but 1 in the edit type table; the two tables are independent.
        mFormItemTypeStrToId.put("text", 1);
        mFormItemTypeStrToId.put("password", 2);
        mFormItemTypeStrToId.put("select", 3);
    }

    private void initAiabTypeMap() {
        mAiabTypeStrToId = new HashMap<String, Integer>();
        // "feed.episode" is matched as one literal key and is not split on the dot, so "feed"
        // alone gives 2 and "feed.episode" gives 3.
        mAiabTypeStrToId.put("track", 1);
        mAiabTypeStrToId.put("feed", 2);
        mAiabTypeStrToId.put("feed.episode", 3);
        mAiabTypeStrToId.put("radio", 4);
        mAiabTypeStrToId.put("stream", 5);
        mAiabTypeStrToId.put("service", 6);
        mAiabTypeStrToId.put("program", 7);
        mAiabTypeStrToId.put("playlist", 8);
        mAiabTypeStrToId.put("album", 9);

    }

    private void initAiabServiceMap() {
        mAiabServiceStrToId = new HashMap<String, Integer>();
        // Service ids start at 1, so aiabServiceId reports unmatched text as 0.
        mAiabServiceStrToId.put("airable", 1);
        mAiabServiceStrToId.put("WiMP", 2);
        mAiabServiceStrToId.put("tidal", 3);
        mAiabServiceStrToId.put("deezer", 4);
        mAiabServiceStrToId.put("napster", 5);
        mAiabServiceStrToId.put("qobuz", 6);
    }


    /**
     * Returns null, not 0, for text outside the table or for null input, since HashMap accepts a
     * null key in get. Unboxing the result into an int without a null check throws
     * NullPointerException.
     */
    public Integer viewStateId(String str) {
        return mViewStateStrToId.get(str);
    }

    /**
     * The int is autoboxed for the lookup; ids outside 0 to 5 give null.
     */
    public String viewStateStr(int id) {
        return mViewStateIdToStr.get(id);
    }

    /**
     * Like viewStateId, this returns null for unknown text, so callers must check before unboxing.
     */
    public Integer transitionTypeId(String str) {
        return mTransitionTypeStrToId.get(str);
    }

    public String transitionTypeStr(int id) {
        return mTransitionTypeIdToStr.get(id);
    }

    /**
     * Unboxes the match, or returns 0 when the name is absent. For example, "Playqueue" gives 23,
     * while "playqueue" gives 0 because the case differs.
     */
    public int contentBrowserId(String str) {
        Integer value = mContentBrowserStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * Ids outside 1 to 25, including the 0 fallback of contentBrowserId, give null. So
     * contentBrowserStr(contentBrowserId(x)) is null for any unknown x.
     */
    public String contentBrowserStr(int id) {
        return mContentBrowserIdToStr.get(id);
    }

    public Integer editTypeId(String str) {
        return mEditTypeStrToId.get(str);
    }

    /**
     * "FLAC" gives 2, while "flac" gives 0, the same as "unknown".
     */
    public int trackFormatId(String str) {
        Integer value = mTrackFormatStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    public String trackFormatStr(int id) {
        return mTrackFormatIdToStr.get(id);
    }

    public int trackTypeId(String str) {
        Integer value = mTrackTypeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * Ids are searched in the search-type table only: 1 gives "begin", and 3 or above gives null.
     */
    public String searchTypeStr(int id) {
        return mSearchTypeIdToStr.get(id);
    }

    public int playStateId(String str) {
        Integer value = mPlayStateStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * "off" gives 1, not 0, so 0 here only means the text was unmatched or null.
     */
    public int repeatModeId(String str) {
        Integer value = mRepeatModeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * Only ids 1 to 3 are present; 0 gives null.
     */
    public String repeatModeStr(int id) {
        return mRepeatModeIdToStr.get(id);
    }

    public int connectionTypeId(String str) {
        Integer value = mConnectionTypeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * For example, "wpa2-psk-aes(ccmp)" gives 6, while "WPA2-PSK-AES(CCMP)" gives 0 because
     * matching is case-sensitive.
     */
    public int wirelessSecurityId(String str) {
        Integer value = mWSecurityStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    public int debugLevelId(String str) {
        Integer value = mDebugLevelStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * Ids 0 to 6 map back to level names; anything else gives null.
     */
    public String debugLevelStr(int id) {
        return mDebugLevelIdToStr.get(id);
    }

    /**
     * Ids come from the table as listed: "cancel" gives 2, and unmatched text gives 0.
     */
    public int formButtonTypeId(String str) {
        Integer value = mFormButtonTypeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * Ids 1 to 4 map back to button names; 0 gives null.
     */
    public String formButtonTypeStr(int id) {
        return mFormButtonTypeIdToStr.get(id);
    }

    /**
     * 0 means no match, since the form item ids start at 1.
     */
    public int formItemTypeId(String str) {
        Integer value = mFormItemTypeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    /**
     * "album" gives 9; text with different case or spacing gives 0.
     */
    public int aiabTypeId(String str) {
        Integer value = mAiabTypeStrToId.get(str);

        return (value == null) ? 0 : value;
    }

    public int aiabServiceId(String str) {
        Integer value = mAiabServiceStrToId.get(str);

        return (value == null) ? 0 : value;
    }
}
