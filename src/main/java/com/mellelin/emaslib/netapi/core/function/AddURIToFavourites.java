/*
 * Builds the input for function 70051, which adds a stream URI with its metadata to favourites at
 * an optional position. The metadata includes the MIME text derived from the format code, tags,
 * date, duration and album-art URL. The class allows duplicates, so several such requests can wait
 * in the send queue together.
 */
package com.mellelin.emaslib.netapi.core.function;

import android.text.TextUtils;

import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class AddURIToFavourites extends AANFunction {
    
    public static final String ATTR_TRACK_URI = "track_uri";
    public static final String ATTR_MIME = "mime";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_ARTIST = "artist";
    public static final String ATTR_ALBUM = "album";
    public static final String ATTR_GENRE = "genre";
    public static final String ATTR_PERFORMER = "performer";
    public static final String ATTR_COMPOSER = "composer";
    public static final String ATTR_CONDUCTOR = "conductor";
    public static final String ATTR_DATE = "date";
    public static final String ATTR_DURATION = "duration";
    public static final String ATTR_ALBUMART_URL = "albumart_url";
    public static final String ATTR_FAVLIST_POS = "favlist_pos";
    
    AANParserUtil mParserUtil = AANParserUtil.getInstance();

    public AddURIToFavourites() {
        super(70051, AddURIToFavourites.class.getSimpleName());
    }
    
    public void setItemInfo(AANAddFavItemInfo itemInfo) {
        getInput().put(ATTR_TRACK_URI, itemInfo.getStreamURL());
        // The numeric format code is turned into its MIME text by the shared parser utility.
        getInput().put(ATTR_MIME, mParserUtil.trackFormatStr(itemInfo.getFormat()));
        // When the title is null or empty, the artist is sent as the title and no artist key is
        // written. For example, title "" with artist "X" gives only title=X.
        if (TextUtils.isEmpty(itemInfo.getTitle())) {
            getInput().put(ATTR_TITLE, itemInfo.getArtist());
        }
        else {
            getInput().put(ATTR_TITLE, itemInfo.getTitle());
            getInput().put(ATTR_ARTIST, itemInfo.getArtist());
        }
        getInput().put(ATTR_ALBUM, itemInfo.getAlbum());
        getInput().put(ATTR_GENRE, itemInfo.getGenre());
        getInput().put(ATTR_PERFORMER, itemInfo.getPerformer());
        getInput().put(ATTR_COMPOSER, itemInfo.getComposer());
        getInput().put(ATTR_CONDUCTOR, itemInfo.getConductor());
        getInput().put(ATTR_DATE, itemInfo.getDate());
        // A duration of 0 is treated as unknown and left out of the input.
        if (itemInfo.getDuration() != 0) {
            getInput().put(ATTR_DURATION, itemInfo.getDuration());
        }
        getInput().put(ATTR_ALBUMART_URL, itemInfo.getAlbumArtURL());
    }
    
    public void setPosition(int position) {
        getInput().put(ATTR_FAVLIST_POS, position);
    }
    
    @Override
    public boolean isDuplicationAllowed() {
        return true;
    }
}
