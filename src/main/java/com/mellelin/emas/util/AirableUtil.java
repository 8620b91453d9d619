/*
 * Rewrites image URLs that contain the host tag and a "/<width>x<height>" segment so the requested
 * size fits inside a target box, and maps numeric source and type ids to localized service-name
 * strings. applyScaleToUrl relies on getScaleFactor to pick the ratio, and getServiceName hands
 * source id 1 on to getAirableServiceName.
 */
package com.mellelin.emas.util;

import android.content.Context;

import com.mellelin.emas.R;
import com.mellelin.emaslib.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirableUtil {

    private static final String TAG = "AirableUtil";
    private static final String AIRABLE_URL_TAG = "airable.io";
    private static final Pattern SCALE_PATTERN = Pattern.compile("/(\\d+)x(\\d+)");
    private static final String SCALE_FORMAT = "/%dx%d";

    public static String applyScaleToUrl(String url, float targetWidth, float targetHeight) {
        // URLs without the tag come back unchanged, so only that host's URLs are ever rewritten.
        if (!url.contains(AIRABLE_URL_TAG)) {
            return url;
        }
        Matcher m = SCALE_PATTERN.matcher(url);

        // Only urls containing a "/<width>x<height>" part can have a scaling applied
        if (!m.find()) {
            return url;
        }

        // A digit run beyond int range makes parseInt throw NumberFormatException, which reaches
        // the caller.
        int originalWidth = Integer.parseInt(m.group(1));
        int originalHeight = Integer.parseInt(m.group(2));

        float scale = getScaleFactor(originalWidth, originalHeight, targetWidth, targetHeight);

        Log.d(TAG, "Apply scale factor to Airable url: " + scale);
        // Only the first size segment is replaced and the products are truncated, e.g. "/600x400"
        // with target 300x300 gives scale min(0.5, 0.75) = 0.5 and "/300x200".
        return m.replaceFirst(String.format(SCALE_FORMAT, (int)(originalWidth * scale), (int)(originalHeight * scale)));
    }

    private static float getScaleFactor(int originalWidth, int originalHeight, float targetWidth, float targetHeight) {
        // Taking the smaller ratio keeps the aspect ratio and makes both dimensions fit inside the
        // target.
        return Math.min(targetWidth / originalWidth, targetHeight / originalHeight);
    }
    /**
     *
     * @param context: Context
     * @param sourceId: source id
     * @param airableType: airable type, used when the source is airable based
     * @return appropriate source name
     */
    public static String getServiceName(Context context, int sourceId, int airableType) {
        // Id 0 returns null, so callers must handle null; any id not listed falls back to the
        // generic online name.
        switch (sourceId) {
            case 0:
                return null;
            case 1:
                // Airable based
                return getAirableServiceName(context, airableType);
            case 3:
                // Tidal
                return context.getString(R.string.aiab_service_tidal);
            case 4:
                // Deezer
                return context.getString(R.string.aiab_service_deezer);
            case 6:
                // Qobuz
                return context.getString(R.string.aiab_service_qobuz);
            default:
                return context.getString(R.string.aiab_service_online);
        }
    }

    private static String getAirableServiceName(Context context, int airableType) {
        // Unlisted type values get the same generic online string as getServiceName's default.
        switch (airableType) {
            case 3:
                return context.getString(R.string.aiab_service_podcast);
            case 5:
                return context.getString(R.string.aiab_service_internet_radio);
            default:
                return context.getString(R.string.aiab_service_online);
        }
    }
}
