package com.mellelin.emaslib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Looks up the best matching Wikipedia article through the opensearch API, first in the source
 * language wiki, then in the fallback one. The calls block, so they must run off the UI thread.
 */
public class WikiAPI {

    /**
     * The names are the Wikipedia sub-domains.
     */
    public enum Language {
        en, de, fr, it, es, nl
    }

    private static final String TAG = "WikiAPI";
    private static final String SEARCH_URL =
            "https://%s.wikipedia.org/w/api.php?action=opensearch&format=json&namespace=0&limit=1&search=%s";
    private static final int TIMEOUT = 10000;

    private final Language mSource;
    private final Language mFallback;

    public WikiAPI(Language source, Language fallback) {
        mSource = source;
        mFallback = fallback;
    }

    /**
     * Returns the URL of the best matching article, or null when neither wiki has one.
     */
    public String querySearch(String search) {
        String url = query(mSource, search);
        if (url == null && mFallback != mSource) {
            url = query(mFallback, search);
        }
        return url;
    }

    /**
     * The opensearch answer is [search, [titles], [descriptions], [urls]].
     */
    private String query(Language language, String search) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(String.format(SEARCH_URL, language.name(), URLEncoder.encode(search, "UTF-8")));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            JSONArray result = new JSONArray(read(connection.getInputStream()));
            JSONArray urls = result.getJSONArray(3);
            return (urls.length() > 0) ? urls.getString(0) : null;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "querySearch " + language + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
