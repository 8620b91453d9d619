/*
 * Function 70057 returns a list of media renderers and a pm_clients count, delivered together to
 * the listener's upnpMediaRendererListInfo when complete() runs. getList wraps each element of the
 * mr array in a MediaRenderer view inside an AANUPnPMediaRenderer, in array order. getPmClients
 * reads the count from the top-level output. MediaRenderer keeps a reference to its map, and each
 * getter reads one key raw, with no parser conversion.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANUPnPMediaRenderer;
import com.mellelin.emaslib.netapi.core.AANFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetUPnPMediaRendererList extends AANFunction {
    //Return values
    public static final String RET_PM_CLIENTS = "pm_clients";
    public static final String RET_MR = "mr";

    public static final String RET_MR_INDEX = "index";
    public static final String RET_MR_UDN = "udn";
    public static final String RET_MR_NAME = "name";
    public static final String RET_MR_MODEL = "model";
    public static final String RET_MR_ADDR = "addr";
    public static final String RET_MR_PM_SUPPORT = "pm_support";
    public static final String RET_MR_IS_CLIENT = "is_client";

    public GetUPnPMediaRendererList() {
        super(70057, GetUPnPMediaRendererList.class.getSimpleName());
    }

    public static class MediaRenderer {
        Map<String, Object> mMrMap;
        public MediaRenderer(Map<String, Object> mediaRendererMap) {
            mMrMap = mediaRendererMap;
        }

        public int getIndex() {
            return getIntValue(mMrMap, RET_MR_INDEX);
        }

        public String getUdn() {
            return getStringValue(mMrMap, RET_MR_UDN);
        }

        public String getName() {
            return getStringValue(mMrMap, RET_MR_NAME);
        }

        public String getModel() {
            return getStringValue(mMrMap, RET_MR_MODEL);
        }

        public String getAddress() {
            return getStringValue(mMrMap, RET_MR_ADDR);
        }

        /**
         * pm_support and is_client are read as booleans through getBoolValue; the other renderer
         * fields are ints or strings.
         */
        public boolean getPmSupport() {
            return getBoolValue(mMrMap, RET_MR_PM_SUPPORT);
        }

        public boolean getClient() {
            return getBoolValue(mMrMap, RET_MR_IS_CLIENT);
        }
    }

    public int getPmClients() {
        return getIntValue(getOutput(), RET_PM_CLIENTS);
    }

    /**
     * Builds a new list on each call, and an empty mr array gives an empty list. Every element
     * must be a map, or its cast throws ClassCastException.
     */
    public List<AANUPnPMediaRenderer> getList() {
        List<AANUPnPMediaRenderer> result = new ArrayList<>();

        @SuppressWarnings("unchecked") // We expect: List<{<MediaRenderer1>}, {<MediaRenderer2>}, ..{<MediaRendererN>}
        List<Object> list = (List<Object>)getOutputItem(RET_MR);
        for (Object object : list) {
            //A mediarenderer:
            @SuppressWarnings("unchecked") // We expect: Map<String, Object>
            Map<String, Object> rendererMap = (Map<String, Object>)object;
            result.add(new AANUPnPMediaRenderer(new MediaRenderer(rendererMap)));
        }
        return result;
    }

    /**
     * With no listener, neither value is parsed. Otherwise getPmClients is evaluated before
     * getList, both reading the same getOutput() map.
     */
    @Override
    public void complete() {
        AANMainListener listener = getListener();
        if (listener != null) {
            listener.upnpMediaRendererListInfo(getPmClients(), getList());
        }
    }
}
