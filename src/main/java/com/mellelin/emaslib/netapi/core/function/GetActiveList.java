/*
 * Reports the list that is currently active to the main listener. complete() first pulls the
 * nested "additionalInfo" and "metadata" maps out of the output into fields. It then fills an
 * AANActiveListInfo from the top-level values and those maps, and hands it to activeListInfo. The
 * aiab getters and getMetadata read those fields, so they reflect the output only after complete()
 * has run.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANActiveListInfo;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANRowMetadataInfo;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

import java.util.Map;

public class GetActiveList extends AANFunction {
    public static final String RET_TITLE = "title";
    public static final String RET_CONTENT_BROWSER = "content_browser";
    public static final String RET_LIST_HANDLE = "list_handle";
    public static final String RET_COUNT = "count";
    public static final String RET_DEPTH = "depth";
    public static final String RET_SELECTION_HINT = "selection_hint";
    public static final String RET_ADDITIONAL_INFO = "additionalInfo";
    public static final String RET_AIAB_TYPE = "itype";
    public static final String RET_AIAB_SERVICE = "stype";
    public static final String RET_AIAB_ID = "itemid";
    public static final String RET_METADATA = "metadata";

    AANParserUtil mParserUtil = AANParserUtil.getInstance();

    /**
     * Set only in complete(); before that both fields are null.
     */
    Map<String, Object> mAdditionalInfo;
    Map<String, Object> mMetadtaInfo;

    public GetActiveList() {
        super(70007, GetActiveList.class.getSimpleName());
    }

    public String getTitle() {
        // Top-level values are cast directly, so the title must be a String and the four number
        // fields must be Integers.
        return (String)getOutputItem(RET_TITLE);
    }

    public int getContentBrowser() {
        String value = (String)getOutputItem(RET_CONTENT_BROWSER);
        return mParserUtil.contentBrowserId(value);
    }

    public int getListHandle() {
        // The Integer is unboxed into an int, so this entry must be present in the output.
        return (Integer)getOutputItem(RET_LIST_HANDLE);
    }

    public int getCount() {
        return (Integer)getOutputItem(RET_COUNT);
    }

    public int getDepth() {
        return (Integer)getOutputItem(RET_DEPTH);
    }

    public int getSelectionHint() {
        return (Integer)getOutputItem(RET_SELECTION_HINT);
    }

    public String getAiabType() {
        return getStringValue(mAdditionalInfo, RET_AIAB_TYPE);
    }

    public String getAiabService() {
        return getStringValue(mAdditionalInfo, RET_AIAB_SERVICE);
    }

    public String getAiabId() {
        return getStringValue(mAdditionalInfo, RET_AIAB_ID);
    }

    public AANRowMetadataInfo getMetadata() {
        // When the output has no "metadata" map, no metadata object is built and null is passed
        // on.
        if (mMetadtaInfo == null) {
            return null;
        }

        // Wraps the map in GetRows.Metadata and then in AANRowMetadataInfo; a new pair is built on
        // each call.
        return new AANRowMetadataInfo(new GetRows.Metadata(mMetadtaInfo));
    }

    @Override
    public void complete() {
        // Must run before the aiab getters and getMetadata below, which read these two fields.
        mAdditionalInfo = (Map<String, Object>)getOutput().get(RET_ADDITIONAL_INFO);
        mMetadtaInfo = (Map<String, Object>)getOutput().get(RET_METADATA);

        AANMainListener l = getListener();
        if (l != null) {
            AANActiveListInfo info = new AANActiveListInfo();
            info.setTitle(getTitle());
            info.setContentBrowser(getContentBrowser());
            info.setListId(getListHandle());
            info.setTotalCount(getCount());
            info.setBrowseDepth(getDepth());
            info.setSelectionHint(getSelectionHint());
            info.setAiabType(getAiabType());
            info.setAiabService(getAiabService());
            info.setAiabId(getAiabId());
            info.setMetadata(getMetadata());
            l.activeListInfo(info);
        }
    }


}
