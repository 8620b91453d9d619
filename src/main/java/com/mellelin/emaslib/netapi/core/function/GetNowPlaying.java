/*
 * Turns a now-playing reply into typed values and hands them to a listener. The constructor
 * registers function id 70013 and the class's simple name with the AANFunction base. When
 * complete() runs, it wraps getOutput() in a PlayInfo, wraps that in an AANPlayInfo and passes it
 * to the listener's playInfo. PlayInfo splits the top-level map once into its playback, format,
 * metadata and additionalInfo sub-maps. Each getter then reads one key from one of those maps, and
 * enumerated strings go through the shared AANParserUtil instance to become int ids.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANPlayInfo;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetNowPlaying extends AANFunction {
    //Return values
    public static final String RET_SOURCE = "source";
    public static final String RET_SOURCE_NAME = "source_name";
    public static final String RET_STATE = "state";
    public static final String RET_TITLE = "title";
    public static final String RET_PLAY_TIME = "play_time";
    public static final String RET_PLAY_INDEX = "play_index";
    public static final String RET_FAVOURITES_INDEX = "favourites_index";
    public static final String RET_PM_MC_NAP_STATE = "pm_mc_nap_state";
    public static final String RET_SEEK2TIME = "seek2time";
    public static final String RET_NEXT_AVAILABLE = "next_available";

    /**
     * Keys inside the nested playback object rather than the top-level map; only getRepeat and
     * getRandom read them.
     */
    public static final String RET_PLAYBACK = "playback";
    public static final String RET_PLAYBACK_REPEAT = "repeat";
    public static final String RET_PLAYBACK_RANDOM = "random";

    /**
     * RET_FORMAT and RET_FORMAT_FORMAT are both "format": the first names the nested object in the
     * top-level map, the second a key inside that object, so the map a key is looked up in decides
     * its meaning.
     */
    public static final String RET_FORMAT = "format";
    public static final String RET_FORMAT_SAMPLERATE = "samplerate";
    public static final String RET_FORMAT_BITRATE = "bitrate";
    public static final String RET_FORMAT_CHANNELS = "channels";
    public static final String RET_FORMAT_FORMAT = "format";
    public static final String RET_FORMAT_TRACK_TIME = "track_time";
    public static final String RET_FORMAT_STREAM_URL = "stream_url";

    public static final String RET_METADATA = "metadata";
    public static final String RET_METADATA_TYPE = "type";
    public static final String RET_METADATA_ALBUMART_URL = "albumart_url";
    public static final String RET_METADATA_ARTIST = "artist";
    public static final String RET_METADATA_ARTIST_DESCR = "artist_descr";
    public static final String RET_METADATA_ALBUM = "album";
    public static final String RET_METADATA_ALBUM_DESCR = "album_descr";
    public static final String RET_METADATA_GENRE = "genre";
    public static final String RET_METADATA_COMPOSER = "composer";
    public static final String RET_METADATA_PERFORMER = "performer";
    public static final String RET_METADATA_CONDUCTOR = "conductor";
    public static final String RET_METADATA_DATE = "date";
    public static final String RET_METADATA_DESCR = "descr";
    public static final String RET_METADATA_SLOGAN = "slogan";
    public static final String RET_METADATA_LANGUAGE = "language";
    public static final String RET_METADATA_PLACE = "place";
    public static final String RET_METADATA_PROGRAM = "program";

    /**
     * Keys inside the nested additionalInfo object, read by the getAiab getters.
     */
    public static final String RET_ADDITIONAL_INFO = "additionalInfo";
    public static final String RET_AIAB_TYPE = "itype";
    public static final String RET_AIAB_SERVICE = "stype";
    public static final String RET_AIAB_ID = "itemid";

    /**
     * Top-level list whose entries each carry an id and a title, turned into a map by
     * getItemActions.
     */
    public static final String RET_ITEM_ACTIONS = "item_actions";
    public static final String RET_ACTION_ID = "id";
    public static final String RET_ACTION_TITLE = "title";


    public GetNowPlaying() {
        super(70013, GetNowPlaying.class.getSimpleName());
    }

    /**
     * Read-only view over one reply map. It keeps references to the map and its sub-maps, so later
     * changes to those map objects show through the getters.
     */
    public static class PlayInfo {
        Map<String, Object> mRowMap;
        AANParserUtil mParserUtil;

        Map<String, Object> mPlayback;
        Map<String, Object> mFormat;
        Map<String, Object> mMetadata;
        Map<String, Object> mAdditionalInfo;

        public PlayInfo(Map<String, Object> outMap) {
            mRowMap = outMap;
            mParserUtil = AANParserUtil.getInstance();

            // The four sub-maps are fetched once here rather than on every getter call. Any of
            // them is null when the reply lacks that object, and getters reading it then pass that
            // null map on to getStringValue or getIntValue.
            mPlayback = (Map<String, Object>)mRowMap.get(RET_PLAYBACK);
            mFormat = (Map<String, Object>)mRowMap.get(RET_FORMAT);
            mMetadata = (Map<String, Object>)mRowMap.get(RET_METADATA);
            mAdditionalInfo = (Map<String, Object>)mRowMap.get(RET_ADDITIONAL_INFO);
        }

        /**
         * The raw source string is not returned; contentBrowserId converts it to the library's int
         * id.
         */
        public int getContentBrowser() {
            String value = getStringValue(mRowMap, RET_SOURCE);
            return mParserUtil.contentBrowserId(value);
        }

        public String getSourceName() {
            return getStringValue(mRowMap, RET_SOURCE_NAME);
        }

        /**
         * The state string is converted to an int id by playStateId.
         */
        public int getState() {
            String value = getStringValue(mRowMap, RET_STATE);
            return mParserUtil.playStateId(value);
        }

        public String getTitle() {
            return getStringValue(mRowMap, RET_TITLE);
        }

        public int getPlayTime() {
            return getIntValue(mRowMap, RET_PLAY_TIME);
        }

        public int getPlayIndex() {
            return getIntValue(mRowMap, RET_PLAY_INDEX);
        }

        public int getFavouritesIndex() { return getIntValue(mRowMap, RET_FAVOURITES_INDEX);}

        public int getPartyModeMasterClientNapState() { return getIntValue(mRowMap, RET_PM_MC_NAP_STATE);}

        public int getSeek2Time() { return getIntValue(mRowMap, RET_SEEK2TIME);}

        public int getNextAvailable() { return getIntValue(mRowMap, RET_NEXT_AVAILABLE);}

        /**
         * Repeat comes from the playback sub-map and is mapped by repeatModeId, the same
         * conversion GetRepeat.getValue uses.
         */
        public int getRepeat() {
            String value = getStringValue(mPlayback, RET_PLAYBACK_REPEAT);
            return mParserUtil.repeatModeId(value);
        }

        /**
         * Reads the raw value as an Integer by a direct cast instead of through getIntValue, then
         * folds it onto the library's two-value scale. For example, absent gives 1, 0 gives 1, 1
         * gives 2 and 5 gives 2. GetRandom.getValue returns the same scale.
         */
        public int getRandom() {
            Integer value = (Integer)mPlayback.get(RET_PLAYBACK_RANDOM);
            // A missing random key counts as 0, so it reports the same result as an explicit 0.
            if (value == null) {
                value = 0;
            }
            // 1 = random off, 2 = random on
            return (value == 0 ? 1 : 2);
        }

        public int getSamplerate() {
            return getIntValue(mFormat, RET_FORMAT_SAMPLERATE);
        }

        public int getBitrate() {
            return getIntValue(mFormat, RET_FORMAT_BITRATE);
        }

        public int getChannels() {
            return getIntValue(mFormat, RET_FORMAT_CHANNELS);
        }

        /**
         * Reads the "format" key inside the format sub-map, not the sub-map itself, and maps it
         * through trackFormatId.
         */
        public int getFormat() {
            String value = getStringValue(mFormat, RET_FORMAT_FORMAT);
            return mParserUtil.trackFormatId(value);
        }

        public int getTrackTime() {
            return getIntValue(mFormat, RET_FORMAT_TRACK_TIME);
        }

        public String getStreamUrl() {
            return getStringValue(mFormat, RET_FORMAT_STREAM_URL);
        }

        /**
         * The metadata type string becomes an int id through trackTypeId; the other metadata
         * getters return their strings unconverted.
         */
        public int getType() {
            String value = getStringValue(mMetadata, RET_METADATA_TYPE);
            return mParserUtil.trackTypeId(value);
        }

        public String getAlbumartUrl() {
            return getStringValue(mMetadata, RET_METADATA_ALBUMART_URL);
        }

        public String getArtist() {
            return getStringValue(mMetadata, RET_METADATA_ARTIST);
        }

        public String getArtistDescr() {
            return getStringValue(mMetadata, RET_METADATA_ARTIST_DESCR);
        }

        public String getAlbum() {
            return getStringValue(mMetadata, RET_METADATA_ALBUM);
        }

        public String getAlbumDescr() {
            return getStringValue(mMetadata, RET_METADATA_ALBUM_DESCR);
        }

        public String getGenre() {
            return getStringValue(mMetadata, RET_METADATA_GENRE);
        }

        public String getComposer() {
            return getStringValue(mMetadata, RET_METADATA_COMPOSER);
        }

        public String getPerformer() {
            return getStringValue(mMetadata, RET_METADATA_PERFORMER);
        }

        public String getConductor() {
            return getStringValue(mMetadata, RET_METADATA_CONDUCTOR);
        }

        public String getDate() {
            return getStringValue(mMetadata, RET_METADATA_DATE);
        }

        public String getDescr() {
            return getStringValue(mMetadata, RET_METADATA_DESCR);
        }

        public String getSlogan() {
            return getStringValue(mMetadata, RET_METADATA_SLOGAN);
        }

        public String getLanguage() {
            return getStringValue(mMetadata, RET_METADATA_LANGUAGE);
        }

        public String getPlace() {
            return getStringValue(mMetadata, RET_METADATA_PLACE);
        }

        public String getProgram() {
            return getStringValue(mMetadata, RET_METADATA_PROGRAM);
        }

        /**
         * The itype string from additionalInfo is converted by aiabTypeId; getAiabService does the
         * same for stype with aiabServiceId.
         */
        public int getAiabType() {
            String value = getStringValue(mAdditionalInfo, RET_AIAB_TYPE);
            return mParserUtil.aiabTypeId(value);
        }

        public int getAiabService() {
            String value = getStringValue(mAdditionalInfo, RET_AIAB_SERVICE);
            return mParserUtil.aiabServiceId(value);
        }

        public String getAiabId() {
            return getStringValue(mAdditionalInfo, RET_AIAB_ID);
        }

        /**
         * Returns null, not an empty map, when the reply has no item_actions key; an empty list
         * gives an empty map, so callers can tell the two apart. LinkedHashMap keeps the reply's
         * order. If two entries share an id, the later title replaces the earlier one while the
         * key keeps its first position. For example, [{a,X},{b,Y},{a,Z}] gives {a=Z, b=Y}.
         */
        public Map<String, String> getItemActions() {
            Map<String, String> result = null;
            List<Object> list = (List<Object>)mRowMap.get(RET_ITEM_ACTIONS);
            if (list != null) {
                result = new LinkedHashMap<>();
                // Each element is cast to a map; an element of any other type makes the cast throw
                // ClassCastException.
                for (Object item : list) {
                    @SuppressWarnings("unchecked") // We expect: List<Object{ "id": ..., "title": ...} >
                    Map<String, Object> entry = (Map<String, Object>)item;
                    String id = getStringValue(entry, RET_ACTION_ID);
                    String title = getStringValue(entry, RET_ACTION_TITLE);
                    result.put(id, title);
                }
            }
            return result;
        }
    }

    /**
     * Builds a fresh PlayInfo from getOutput() on each call and caches nothing, so the result
     * reflects whatever output the function holds at that moment.
     */
    public AANPlayInfo getPlayInfo() {
        PlayInfo info = new PlayInfo(getOutput());
        return new AANPlayInfo(info);
    }

    /**
     * With no listener registered, the reply is never parsed and the result is dropped. Otherwise
     * the PlayInfo is built and delivered in one step.
     */
    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.playInfo(getPlayInfo());
        }
    }
}
