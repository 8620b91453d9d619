/*
 * Requests a range of rows from a list and turns the reply into AANInfoSingleRow objects. Callers
 * fill list_handle, from and to into the input map through the setters. complete() parses the rows
 * array and hands the result to the listener's rowsInfo. Each array element becomes a Row, which
 * splits out its edit_data, format and additionalInfo sub-maps and wraps metadata in a Metadata
 * view. Getters read single keys, and enumerated strings are mapped to int ids through the shared
 * AANParserUtil. The command overrides isLongCommand and getTimeout.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetRows extends AANFunction {
    //Input attributes
    public static final String ATTR_LIST_HANDLE = "list_handle";
    public static final String ATTR_FROM = "from";
    public static final String ATTR_TO = "to";

    //Return values
    public static final String RET_ROWS = "rows";

    public static final String RET_INDEX = "index";
    public static final String RET_PLAY = "play";
    public static final String RET_BROWSE = "browse";
    public static final String RET_NOSELECT = "noselect";
    public static final String RET_EDIT = "edit";

    /**
     * Nested edit_data object holding a type and a value, read by getEditType and getEditValue.
     */
    public static final String RET_EDIT_DATA =  "edit_data";
    public static final String RET_EDIT_DATA_TYPE = "type";
    public static final String RET_EDIT_DATA_VALUE = "value";

    public static final String RET_TEXT = "text";

    /**
     * As with RET_FORMAT_FORMAT, "format" names both the nested object and a key inside it.
     */
    public static final String RET_FORMAT = "format";
    public static final String RET_FORMAT_BITRATE = "bitrate";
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

    public static final String RET_ADDITIONAL_INFO = "additionalInfo";
    public static final String RET_AIAB_TYPE = "itype";
    public static final String RET_AIAB_SERVICE = "stype";
    public static final String RET_AIAB_ID = "itemid";

    /**
     * These three keys are looked up in the metadata map by Metadata, including upnp_class despite
     * its name lacking the metadata prefix.
     */
    public static final String RET_METADATA_LIVESTREAM = "livestream";
    public static final String RET_METADATA_RELIA = "relia";
    public static final String RET_UPNP_CLASS = "upnp_class";

    public static final String RET_ITEM_ACTIONS = "item_actions";

    public static final String RET_ACTION_ID = "id";
    public static final String RET_ACTION_TITLE = "title";

    /**
     * Returned by the getTimeout override alongside isLongCommand returning true.
     */
    public static final int TIMEOUT = 30000;

    public GetRows() {
        super(70008, GetRows.class.getSimpleName());
    }

    /**
     * Lets a subclass reuse the row parsing and setters under a different function id and name.
     */
    public GetRows(int functionID, String functionName) {
        super(functionID, functionName);
    }

    /**
     * View over one row's metadata map, holding a reference rather than a copy. Only getType
     * converts its value, through trackTypeId; the other getters return raw strings, ints or
     * booleans.
     */
    public static class Metadata {
        Map<String, Object> mMetadataMap;
        AANParserUtil mParserUtil;

        /**
         * metadataMap is null when the row has no metadata object; the view is still built, and
         * its getters then pass the null map on to the helper readers.
         */
        public Metadata(Map<String, Object> metadataMap) {
            mMetadataMap = metadataMap;
            mParserUtil = AANParserUtil.getInstance();
        }

        public int getType() {
            String value = getStringValue(mMetadataMap, RET_METADATA_TYPE);
            return mParserUtil.trackTypeId(value);
        }

        public String getAlbumartUrl() {
            return getStringValue(mMetadataMap, RET_METADATA_ALBUMART_URL);
        }

        public String getArtist() {
            return getStringValue(mMetadataMap, RET_METADATA_ARTIST);
        }

        public String getArtistDescr() {
            return getStringValue(mMetadataMap, RET_METADATA_ARTIST_DESCR);
        }

        public String getAlbum() {
            return getStringValue(mMetadataMap, RET_METADATA_ALBUM);
        }

        public String getAlbumDescr() {
            return getStringValue(mMetadataMap, RET_METADATA_ALBUM_DESCR);
        }

        public String getGenre() {
            return getStringValue(mMetadataMap, RET_METADATA_GENRE);
        }

        public String getComposer() {
            return getStringValue(mMetadataMap, RET_METADATA_COMPOSER);
        }

        public String getPerformer() {
            return getStringValue(mMetadataMap, RET_METADATA_PERFORMER);
        }

        public String getConductor() {
            return getStringValue(mMetadataMap, RET_METADATA_CONDUCTOR);
        }

        public String getDate() {
            return getStringValue(mMetadataMap, RET_METADATA_DATE);
        }

        /**
         * relia is read as a plain int and livestream as a boolean, neither mapped through the
         * parser.
         */
        public int getRelia() {
            return getIntValue(mMetadataMap, RET_METADATA_RELIA);
        }

        public boolean getLivestream() {
            return getBoolValue(mMetadataMap, RET_METADATA_LIVESTREAM);
        }

        public String getDescr() {
            return getStringValue(mMetadataMap, RET_METADATA_DESCR);
        }

        public String getSlogan() {
            return getStringValue(mMetadataMap, RET_METADATA_SLOGAN);
        }

        public String getLanguage() {
            return getStringValue(mMetadataMap, RET_METADATA_LANGUAGE);
        }

        public String getPlace() {
            return getStringValue(mMetadataMap, RET_METADATA_PLACE);
        }

        /**
         * upnp_class is returned as a raw int, not converted to an id like the type string.
         */
        public int getUpnpClass() {
            return getIntValue(mMetadataMap, RET_UPNP_CLASS);
        }
    }

    /**
     * View over one element of the rows array; like Metadata it holds references to the reply's
     * maps.
     */
    public static class Row {
        Map<String, Object> mRowMap;
        AANParserUtil mParserUtil;

        Map<String, Object> mEditData;
        Map<String, Object> mFormat;
        Metadata mMetadata;
        Map<String, Object> mAdditionalInfo;

        /**
         * Sub-maps are looked up once and each may be null. A Metadata is always constructed, even
         * for a null map, so getMetadata never returns null.
         */
        public Row(Map<String, Object> rowMap) {
            mRowMap = rowMap;
            mParserUtil = AANParserUtil.getInstance();

            mEditData = (Map<String, Object>)mRowMap.get(RET_EDIT_DATA);
            mFormat = (Map<String, Object>)mRowMap.get(RET_FORMAT);
            mAdditionalInfo = (Map<String, Object>)mRowMap.get(RET_ADDITIONAL_INFO);

            Map<String, Object> metadataMap = (Map<String, Object>)mRowMap.get(RET_METADATA);
            mMetadata = new Metadata(metadataMap);
       }

        /**
         * True only when the row carries a format object, so callers can check it before using the
         * bitrate, format, stream URL or track time getters, which all read mFormat.
         */
        public boolean getExtededMetadata() {
            return (mFormat != null);
        }

        public int getIndex() {
            return getIntValue(mRowMap, RET_INDEX);
        }

        public boolean getPlay() {
            return getBoolValue(mRowMap, RET_PLAY);
        }

        public boolean getBrowse() {
            return getBoolValue(mRowMap, RET_BROWSE);
        }

        public boolean getNoselect() {
            return getBoolValue(mRowMap, RET_NOSELECT);
        }

        public boolean getEdit() {
            return getBoolValue(mRowMap, RET_EDIT);
        }

        /**
         * editTypeId yields a boxed Integer; when it gives null, 0 is returned instead, so
         * unboxing never fails here. For example, a result of null becomes 0.
         */
        public int getEditType() {
            String value = getStringValue(mEditData, RET_EDIT_DATA_TYPE);
            Integer result = mParserUtil.editTypeId(value);
            return (result == null ? 0 : result);
        }

        public String getEditValue() {
            return getStringValue(mEditData, RET_EDIT_DATA_VALUE);
        }

        public String getText() {
            return getStringValue(mRowMap, RET_TEXT);
        }

        public int getBitrate() {
            return getIntValue(mFormat, RET_FORMAT_BITRATE);
        }

        public int getFormat() {
            String value = getStringValue(mFormat, RET_FORMAT_FORMAT);
            return mParserUtil.trackFormatId(value);
        }

        public String getStreamUrl() {
            return getStringValue(mFormat, RET_FORMAT_STREAM_URL);
        }

        public int getTrackTime() {
            return getIntValue(mFormat, RET_FORMAT_TRACK_TIME);
        }

        public Metadata getMetadata() {
            return mMetadata;
        }


        /**
         * getAiabType returns the id mapped by aiabTypeId, while getAiabTypeStr returns the same
         * itype string unconverted; the service pair works the same way for stype.
         */
        public int getAiabType() {
            String value = getStringValue(mAdditionalInfo, RET_AIAB_TYPE);
            return mParserUtil.aiabTypeId(value);
        }

        public String getAiabTypeStr() {
            return getStringValue(mAdditionalInfo, RET_AIAB_TYPE);
        }

        public int getAiabService() {
            String value = getStringValue(mAdditionalInfo, RET_AIAB_SERVICE);
            return mParserUtil.aiabServiceId(value);
        }

        public String getAiabServiceStr() {
            return getStringValue(mAdditionalInfo, RET_AIAB_SERVICE);
        }

        public String getAiabId() {
            return getStringValue(mAdditionalInfo, RET_AIAB_ID);
        }

        /**
         * Same conversion as PlayInfo.getItemActions. It returns null when item_actions is missing
         * and keeps reply order. A repeated id takes the later title but keeps its first position.
         */
        public Map<String, String> getItemActions() {
            Map<String, String> result = null;
            List<Object> list = (List<Object>)mRowMap.get(RET_ITEM_ACTIONS);
            if (list != null) {
                result = new LinkedHashMap<>();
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
     * Each setter puts an autoboxed int into the input map, so calling one twice keeps only the
     * last value for that key.
     */
    public void setListHandle(int value) {
        Map<String, Object> input = getInput();
        input.put(ATTR_LIST_HANDLE, value);
    }

    public void setFrom(int value) {
        Map<String, Object> input = getInput();
        input.put(ATTR_FROM, value);
    }

    public void setTo(int value) {
        Map<String, Object> input = getInput();
        input.put(ATTR_TO, value);
    }

    /**
     * Builds a new list on each call, with one AANInfoSingleRow per element of the rows array, in
     * array order; an empty array gives an empty list.
     */
    public List<AANInfoSingleRow> getRows() {
        List<AANInfoSingleRow> result = new ArrayList<>();
        @SuppressWarnings("unchecked") // We expect: "rows": [array of {<RowObject1>}, {<RowObject2>}, ..{<RowObjectN>} ]
        List<Object> list = (List<Object>)getOutputItem(RET_ROWS);
        // Every element must be a map; any other type makes the cast throw ClassCastException.
        for (Object object : list) {
            @SuppressWarnings("unchecked") // We expect: List<Object{..rows..}
            Map<String, Object> rowMap = (Map<String, Object>)object;
            result.add(new AANInfoSingleRow(new Row(rowMap)));
        }
        return result;
    }

    /**
     * With no listener registered, the rows are never parsed.
     */
    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.rowsInfo(getRows());
        }
    }


    /**
     * Together with getTimeout, this tells the base class that the command is long-running and
     * that its timeout value is TIMEOUT, 30000.
     */
    @Override
    public boolean isLongCommand() {
        return true;
    }

    @Override
    public int getTimeout() {
        return TIMEOUT;
    }
}
