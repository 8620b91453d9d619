/*
 * Reads audio tracks, albums, artists and genres from Android MediaStore and turns rows into jupnp
 * DIDL objects: MusicTrack items whose resource URL points at mHttpServerAddress, and
 * StorageFolder containers whose IDs follow the "<folder>:<row id>" form that ContentDirectory
 * parses. Listing methods page and sort through createCursor, which uses a query Bundle from API
 * 30 and a LIMIT/OFFSET sort string before that. Count methods run separate unpaged queries and
 * return the cursor's row count, which gives ContentDirectory its totals. setHttpServerAddress has
 * to run before any track listing, since each track URL embeds the address.
 */
package com.mellelin.emaslib.mediaserver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;

import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.util.MimeType;

public class LocalStore
{
    Context mContext;
    String mHttpServerAddress;

    public LocalStore(Context context)
    {
        mContext = context;
    }

    void setHttpServerAddress(String address)
    {
        mHttpServerAddress = address;
    }

    /**
     * Unfiltered tracks from the external audio table, ordered by title ascending.
     */
    public DIDLContent getAllTracks(long startIdx, long maxCount)
    {
        return getAllTracks(startIdx, maxCount, null, new String[]{MediaStore.Audio.Media.TITLE}, true);
    }

    /**
     * Uses the external audio table; the genre path calls the next overload with its own URI
     * instead.
     */
    public DIDLContent getAllTracks(long startIdx, long maxCount, String condition, String[] sortColumns, boolean isAsc)
    {
        return getAllTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, startIdx, maxCount, condition, sortColumns, isAsc);
    }

    /**
     * Shared by every track listing: one MusicTrack per cursor row, in cursor order. A null or
     * empty cursor yields an empty DIDLContent, and the finally block closes the cursor even when
     * constructTrack throws.
     */
    public DIDLContent getAllTracks(Uri externalContentUri, long startIdx, long maxCount, String condition,
                                    String[] sortColumns, boolean isAsc)
    {
        DIDLContent didlContent = new DIDLContent();

        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ARTIST_ID
        };
        Cursor cursor = createCursor(mContext.getContentResolver(), externalContentUri, projection, condition, null,
                        sortColumns, isAsc, maxCount, startIdx);
        if (cursor != null)
        {
            try
            {
            if (cursor.moveToFirst())
            {
                do
                {
                    MusicTrack musicTrack = constructTrack(cursor);
                    didlContent.addItem(musicTrack);

                } while (cursor.moveToNext());
            }

            }
            finally
            {
                cursor.close();
            }
        }

        return didlContent;
    }

    private MusicTrack constructTrack(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
        String songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
        String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
        String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
        String mimeTypeStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
        // DATA is the same file path that HttpServer puts in its allowed set, and the URL path is
        // built from it.
        String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
        // convert to valid url
        data = "http://" + mHttpServerAddress + data.replace(' ', '+');

        // Splits at the first slash: "audio/mpeg" gives type "audio" and subtype "mpeg". A value
        // with no slash makes indexOf return -1, and substring then throws.
        MimeType mimeType = new MimeType(mimeTypeStr.substring(0, mimeTypeStr.indexOf('/')), mimeTypeStr.substring(mimeTypeStr.indexOf('/') + 1));
        Res res = new Res(mimeType, size, data);

        Log.d("MediaServer", "id: " + id);
        Log.d("MediaServer", "Track: " + songTitle);
        Log.d("MediaServer", "data: " + data);
        Log.d("MediaServer", "album: " + albumName);

        // The item ID is the MediaStore row ID as text, and its parent is always "all", even when
        // it is listed under an album, artist or genre; the artist name also becomes the
        // performer.
        return new MusicTrack(Long.toString(id),
                ContentDirectory.CONTENT_ROOT_ALL_TRACKS,
                songTitle,
                artistName,
                albumName,
                new PersonWithRole(artistName, "Performer"),
                res);
    }

    public int getAllTracksCount()
    {
        return getTracksCount(null);
    }

    public int getTracksCount(String selection)
    {
        return getTracksCount(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection);
    }

    /**
     * Counts rows by querying only _ID, with no paging or sort; a null selection counts every row,
     * and a null cursor gives 0.
     */
    public int getTracksCount(Uri externalContentUri, String selection)
    {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(externalContentUri,
                new String[]{MediaStore.Audio.Media._ID},
                selection,
                null,
                null);
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Album containers ordered by album name ascending, paged through createCursor.
     */
    public DIDLContent getAllAlbums(long startIdx, long maxCount)
    {
        DIDLContent didlContent = new DIDLContent();

        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        Cursor cursor = createCursor(mContext.getContentResolver(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        projection, null, null,
                        new String[]{MediaStore.Audio.Albums.ALBUM}, true, maxCount, startIdx);
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                Container album = constructAlbum(cursor);
                didlContent.addContainer(album);

            } while (cursor.moveToNext());
        }

        // Closed outside the loop, so a cursor with no rows is also released.
        if (cursor != null)
        {
            cursor.close();
        }
        return didlContent;
    }

    /**
     * Example: row ID 12 gives container ID "albums:12" with parent "albums", which
     * getDirectChildren splits back into name and id; the child count is the album's song count.
     */
    private Container constructAlbum(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
        String albumTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM));
        int songCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));

        StorageFolder storageFolder = new StorageFolder(String.format("%s:%d", ContentDirectory.CONTENT_ROOT_ALBUMS, id),
                                                        ContentDirectory.CONTENT_ROOT_ALBUMS,
                                                        albumTitle,
                                                        "",
                                                        songCount,
                                                        -1L);
        return storageFolder;
    }

    public int getAllAlbumsCount()
    {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID},
                null,
                null,
                null);
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Selection example: aid "12" becomes album_id = '12' through toSqlValue; rows are ordered by
     * track number, then title.
     */
    public DIDLContent getAlbumTracks(String aid, long startIdx, long maxCount)
    {
        return getAllTracks(startIdx, maxCount,
                            MediaStore.Audio.Media.ALBUM_ID + " = " + toSqlValue(aid),
                            new String[]{MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.TITLE},
                            true);

    }

    /**
     * Uses the same selection as getAlbumTracks, so the total matches the filtered listing.
     */
    public int getAlbumTrackCount(String aid)
    {
        return getTracksCount(MediaStore.Audio.Media.ALBUM_ID + " = " + toSqlValue(aid));
    }

    /**
     * Artist containers ordered by artist name, with the child count taken from NUMBER_OF_TRACKS.
     */
    public DIDLContent getAllArtists(long startIdx, long maxCount)
    {
        DIDLContent didlContent = new DIDLContent();

        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        Cursor cursor = createCursor(mContext.getContentResolver(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                                        projection,
                                        null,
                                        null,
                                        new String[]{MediaStore.Audio.Artists.ARTIST},
                                        true,
                                        maxCount,
                                        startIdx);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    Container artist = constructArtist(cursor);
                    didlContent.addContainer(artist);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return didlContent;
    }

    private Container constructArtist(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
        String artistTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST));
        int songCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS));

        StorageFolder storageFolder = new StorageFolder(String.format("%s:%d", ContentDirectory.CONTENT_ROOT_ARTISTS, id),
                                                        ContentDirectory.CONTENT_ROOT_ARTISTS,
                                                        artistTitle,
                                                        "",
                                                        songCount,
                                                        -1L);
        return storageFolder;
    }

    public int getAllArtistsCount()
    {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID},
                null,
                null,
                null);
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Filters on ARTIST_ID with the escaped aid and sorts by title only.
     */
    public DIDLContent getArtistTracks(String aid, long startIdx, long maxCount)
    {
        return getAllTracks(startIdx, maxCount,
                            MediaStore.Audio.Media.ARTIST_ID + " = " + toSqlValue(aid),
                            new String[]{MediaStore.Audio.Media.TITLE},
                            true);

    }

    public int getArtistTrackCount(String aid)
    {
        return getTracksCount(MediaStore.Audio.Media.ARTIST_ID + " = " + toSqlValue(aid));
    }

    /**
     * Genre rows carry only an ID and a name, so constructGenre passes -1 as the child count.
     */
    public DIDLContent getAllGenres(long startIdx, long maxCount)
    {
        DIDLContent didlContent = new DIDLContent();

        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
        };
        Cursor cursor = createCursor(mContext.getContentResolver(), MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                new String[]{MediaStore.Audio.Genres.NAME},
                true,
                maxCount,
                startIdx);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    Container genre = constructGenre(cursor);
                    didlContent.addContainer(genre);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return didlContent;
    }

    private Container constructGenre(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
        String genreTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME));

        // Example: genre row 3 gives "genres:3", and getDirectChildren later passes "3" to
        // makeGenreUri.
        StorageFolder storageFolder = new StorageFolder(String.format("%s:%d", ContentDirectory.CONTENT_ROOT_GENRES, id),
                ContentDirectory.CONTENT_ROOT_GENRES,
                genreTitle,
                "",
                -1,
                -1L);
        return storageFolder;
    }

    public int getAllGenresCount()
    {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID},
                null,
                null,
                null);
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Genre membership comes from the genre's members URI, so no selection is passed, while the
     * same paging and title sort apply.
     */
    public DIDLContent getGenreTracks(String gid, long startIdx, long maxCount)
    {
        return getAllTracks(makeGenreUri(gid),
                            startIdx,
                            maxCount,
                            null,
                            new String[]{MediaStore.Audio.Media.TITLE},
                            true);

    }

    /**
     * Counts the genre's members through the same URI that getGenreTracks uses.
     */
    public int getGenreTrackCount(String gid)
    {
        return getTracksCount(makeGenreUri(gid), null);
    }

    /**
     * gid is appended as it is: "5" gives the genres URI followed by "/5/members".
     */
    private Uri makeGenreUri(String gid)
    {
        return Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/" + gid + "/members");
    }

    // quote an id taken from a browse request before putting it into a selection
    private static String toSqlValue(String id)
    {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so a'b
        // becomes 'a''b' and stays one literal; null becomes the NULL keyword, which matches no
        // row under an = comparison.
        return id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id);
    }


    /**
     * From API 30 paging and sorting go through a query Bundle; older releases append them to the
     * sort-order string instead.
     */
    private Cursor createCursor(ContentResolver contentResolver, Uri externalContentUri, String[] projection, String selection,
                                String[] selectionArgs, String[] sortColumns, Boolean isAsc, long maxCount, long startIdx)
    {
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // From API 30, paging, sorting and selection are passed as query arguments that the
            // provider applies itself.
            Bundle selectionsBund = createSelectionBundle(selection, selectionArgs, sortColumns, isAsc, maxCount, startIdx);
            cursor = contentResolver.query(externalContentUri,
                    projection,
                    selectionsBund,
                    null);
        }
        else
        {
            // put sort order at the last
            String order = isAsc?"ASC":"DESC";

            // sort order
            String sortOrder = TextUtils.join(", ", sortColumns) + " " + order;

            // limit and offset
            String limit = " LIMIT " + maxCount;
            String offset = " OFFSET " + startIdx;

            // Example: columns {track, title}, ascending, maxCount 20 and startIdx 40 give "track,
            // title ASC LIMIT 20 OFFSET 40"; ASC attaches only to the last column.
            cursor = contentResolver.query(externalContentUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder + limit + offset);
        }

        return cursor;
    }

    /**
     * Limit and offset are narrowed to int, so values beyond int range wrap; a null selection or
     * argument array is stored as null.
     */
    private Bundle createSelectionBundle(String selection, String[] selectionArgs,
                                         String[] sortColumns, Boolean isAsc, long maxCount, long startIdx)
    {
        Bundle selectionsBund = new Bundle();
        selectionsBund.putInt(ContentResolver.QUERY_ARG_LIMIT, (int) maxCount);
        selectionsBund.putInt(ContentResolver.QUERY_ARG_OFFSET, (int) startIdx);
        selectionsBund.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, sortColumns);
        selectionsBund.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, (isAsc)?ContentResolver.QUERY_SORT_DIRECTION_ASCENDING :
                                                                                ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        selectionsBund.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        selectionsBund.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        return selectionsBund;
    }

    /**
     * Static and unpaged: returns every track's DATA path, unsorted, for HttpServer's allowed file
     * set, and returns an empty list rather than null when no rows are found.
     */
    public static ArrayList<String> getAllTracksData(Context context)
    {
        ArrayList<String> dataList = new ArrayList<String>();

        String[] projection = {
                MediaStore.Audio.AudioColumns.DATA
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                    Log.d("MediaServer", "" + data);
                    dataList.add(data);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return dataList;
    }


}
