/*
 * Answers UPnP ContentDirectory Browse requests over the device's audio library, which LocalStore
 * reads. browse dispatches on the browse flag, and only DIRECT_CHILDREN returns content:
 * getDirectChildren splits the object ID at ":" into a folder name and an optional id, then calls
 * the matching browse*Children method. Each of those fetches a page of DIDL content and a total
 * count from LocalStore and serializes the page with DIDLParser into a BrowseResult. The four root
 * folders are built once in the constructor and are paged from memory.
 */
package com.mellelin.emaslib.mediaserver;

import android.content.Context;
import android.util.Log;

import com.mellelin.emaslib.R;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.StorageFolder;

/**
 * ContentDirectory Service
 *
 * This provides function to allow browsing root, artist, genre, and album directories
 * and return content that can be played from a DLNA device.
 *
 * This class creates hierarchical structure from root, according to the request object ID.
 * Also, data of Root ID(=“0”) is put at the top level
 * Object IDs are assigned such as
 *
 *    -0 (root)
 *      -all
 *      -albums
 *        -albums:<album id>
 *      -artists
 *        -artists:<artist id>
 *      -genres
 *        -genres:<genre id>
 */
public class ContentDirectory extends AbstractContentDirectoryService
{
    /**
     * Object ID of the root; every root folder names it as its parent, and getDirectChildren
     * compares it with the part of the ID before any colon.
     */
    public static final String CONTENT_ROOT = "0";
    /**
     * Root folder names serve as object IDs and as the part before the colon in child IDs, which
     * LocalStore builds in the form "albums:12".
     */
    public static final String CONTENT_ROOT_ALL_TRACKS = "all";
    public static final String CONTENT_ROOT_ALBUMS = "albums";
    public static final String CONTENT_ROOT_ARTISTS = "artists";
    public static final String CONTENT_ROOT_GENRES = "genres";

    /**
     * Equals the number of folders the constructor adds, though paging in browseRootChildren reads
     * mRootContainer.size() instead.
     */
    public static final int CONTENT_ROOT_COUNT = 4;

    Context mContext;
    LocalStore mStorage;

    /**
     * Filled once in the constructor; the list order is the order and index space that root paging
     * uses.
     */
    List<Container> mRootContainer = new ArrayList<Container>();

    public ContentDirectory(Context context, LocalStore storage)
    {
        mContext = context;
        mStorage = storage;

        // create root container
        mRootContainer.add(constructAllTracksContainer());
        // Each construct call asks LocalStore for its child count at this moment, so these counts
        // are not refreshed if the library changes later; the resulting order is all, albums,
        // artists, genres.
        mRootContainer.add(constructAlbumsContainer());
        mRootContainer.add(constructArtistsContainer());
        mRootContainer.add(constructGenresContainer());
    }

    /**
     * Only DIRECT_CHILDREN yields content; METADATA and any other flag give an empty DIDL string
     * with zero returned and zero total. The filter and sort criteria are not applied.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag,
                               String filter,
                               long firstResult, long maxResults,
                               SortCriterion[] orderby) throws ContentDirectoryException
    {
        Log.d("MediaServer", "browse");
        Log.d("MediaServer", "objectID: " + objectID);
        Log.d("MediaServer", "browseFlag: " + browseFlag);
        Log.d("MediaServer", "firstResult: " + firstResult);
        Log.d("MediaServer", "maxResults: " + maxResults);

        try
        {
            BrowseResult result = null;
            switch (browseFlag)
            {
                case METADATA:
                    result = new BrowseResult("", 0L, 0L);
                    break;
                case DIRECT_CHILDREN:
                    result = getDirectChildren(objectID, firstResult, maxResults);
                    break;
                default:
                    result = new BrowseResult("", 0L, 0L);
                    break;
            }
            return result;
        }
        catch (Exception ex)
        {
            // Any failure in routing, storage queries or DIDL generation reaches the client as
            // CANNOT_PROCESS with the exception text.
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
        }
    }

    /**
     * Example: "artists:7" splits into "artists" and "7", so the tracks of artist 7 are listed,
     * while "artists" alone leaves cid null and lists every artist. An ID with two or more colons,
     * such as "artists:7:x", also leaves cid null, and an unknown name falls through to an empty
     * result.
     */
    private BrowseResult getDirectChildren(String objectID,
                                           long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "getDirectChildren");

        // extract container name and artist:album:genre ID
        String[] token = objectID.split(":");
        String containerName = token[0];
        String cid = null;
        if (token.length == 2)
        {
            cid = token[1];
        }

        // Only the first token is compared, so "0:x" also reaches the root listing.
        if (containerName.equals(CONTENT_ROOT))
        {
            return browseRootChildren(firstResult, maxResults);
        }
        else if (containerName.equals(CONTENT_ROOT_ALL_TRACKS))
        {
            return browseAllTracksChildren(firstResult, maxResults);
        }
        else if (containerName.equals(CONTENT_ROOT_ARTISTS))
        {
            return browseArtistsChildren(cid, firstResult, maxResults);
        }
        else if (containerName.equals(CONTENT_ROOT_ALBUMS))
        {
            return browseAlbumsChildren(cid, firstResult, maxResults);
        }
        else if (containerName.equals(CONTENT_ROOT_GENRES))
        {
            return browseGenresChildren(cid, firstResult, maxResults);
        }

        return new BrowseResult("", 0L, 0L);
    }

    /**
     * The four construct helpers share one shape: a StorageFolder with a fixed ID, parent "0", a
     * localized title from resources, an empty creator, the store's current count as child count
     * and -1 for storage used.
     */
    private Container constructAllTracksContainer()
    {
        int count = mStorage.getAllTracksCount();

        StorageFolder storageFolder = new StorageFolder(CONTENT_ROOT_ALL_TRACKS,
                CONTENT_ROOT,
                mContext.getString(R.string.mediaserver_all_tracks),
                "",
                count,
                -1L);
        return storageFolder;
    }

    private Container constructArtistsContainer()
    {
        int count = mStorage.getAllArtistsCount();

        StorageFolder storageFolder = new StorageFolder(CONTENT_ROOT_ARTISTS,
                CONTENT_ROOT,
                mContext.getString(R.string.mediaserver_artists),
                "",
                count,
                -1L);
        return storageFolder;
    }

    private Container constructAlbumsContainer()
    {
        int count = mStorage.getAllAlbumsCount();

        StorageFolder storageFolder = new StorageFolder(CONTENT_ROOT_ALBUMS,
                CONTENT_ROOT,
                mContext.getString(R.string.mediaserver_albums),
                "",
                count,
                -1L);
        return storageFolder;
    }

    /**
     * Child count here is the number of genre rows, not the number of tracks.
     */
    private Container constructGenresContainer()
    {
        int count = mStorage.getAllGenresCount();

        StorageFolder storageFolder = new StorageFolder(CONTENT_ROOT_GENRES,
                CONTENT_ROOT,
                mContext.getString(R.string.mediaserver_genres),
                "",
                count,
                -1L);
        return storageFolder;
    }

    /**
     * Pages the fixed root list in memory. Example: firstResult 1 and maxResults 2 give endIdx 3,
     * returning albums and artists with 2 returned and 4 total; maxResults 0 runs to the end of
     * the list, and a firstResult of 4 or more returns nothing.
     */
    private BrowseResult browseRootChildren(long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "browseRootChildren");

        // local data structure
        DIDLContent didl = new DIDLContent();

        // get eligible range of containers
        long startIdx = firstResult;
        long endIdx = startIdx + maxResults;
        if (maxResults == 0 || endIdx > mRootContainer.size())
        {
            endIdx = mRootContainer.size();
        }

        // insert containers
        for (long idx = startIdx; idx < endIdx; ++idx)
        {
            didl.addContainer(mRootContainer.get((int) idx));
        }

        // return results
        int count = didl.getContainers().size();
        // BrowseResult takes the DIDL XML, the number returned in this page and the total
        // available, which lets clients request further pages.
        return new BrowseResult(new DIDLParser().generate(didl), count, mRootContainer.size());
    }

    /**
     * Paging is passed through to LocalStore's title-sorted query, while the total comes from a
     * separate unpaged count query.
     */
    private BrowseResult browseAllTracksChildren(long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "browseAllTracksChildren");

        // local data structure
        DIDLContent didl = mStorage.getAllTracks(firstResult, maxResults);

        // get details info to return
        int count = didl.getItems().size();
        Log.d("MediaServer", "count: " + count);

        int allCount = mStorage.getAllTracksCount();
        Log.d("MediaServer", "allCount: " + allCount);

        return new BrowseResult(new DIDLParser().generate(didl), count, allCount);
    }

    /**
     * With no id after the colon the page holds artist containers, counted from getContainers;
     * with an id it holds that artist's tracks as items, counted from getItems, and the total
     * comes from a count query using the same filter.
     */
    private BrowseResult browseArtistsChildren(String cid, long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "browseArtistsChildren");

        // local data structure
        DIDLContent didl = null;
        int count = 0;
        int totalCount = 0;

        if (cid == null)
        {
            didl = mStorage.getAllArtists(firstResult, maxResults);
            count = didl.getContainers().size();
            totalCount = mStorage.getAllArtistsCount();
        }
        else
        {
            didl = mStorage.getArtistTracks(cid, firstResult, maxResults);
            count = didl.getItems().size();
            totalCount = mStorage.getArtistTrackCount(cid);
        }

        // return results
        return new BrowseResult(new DIDLParser().generate(didl), count, totalCount);
    }

    /**
     * Same split as for artists: album containers, or one album's tracks ordered by track number
     * then title.
     */
    private BrowseResult browseAlbumsChildren(String cid, long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "browseAlbumsChildren");

        // local data structure
        DIDLContent didl = null;
        int count = 0;
        int totalCount = 0;

        if (cid == null)
        {
            didl = mStorage.getAllAlbums(firstResult, maxResults);
            count = didl.getContainers().size();
            totalCount = mStorage.getAllAlbumsCount();
        }
        else
        {
            didl = mStorage.getAlbumTracks(cid, firstResult, maxResults);
            count = didl.getItems().size();
            totalCount = mStorage.getAlbumTrackCount(cid);
        }

        // return results
        return new BrowseResult(new DIDLParser().generate(didl), count, totalCount);
    }

    /**
     * Same split; a genre's tracks and total come from that genre's members URI rather than from a
     * selection on the tracks table.
     */
    private BrowseResult browseGenresChildren(String cid, long firstResult, long maxResults) throws Exception  {
        Log.d("MediaServer", "browseGenresChildren");

        // local data structure
        DIDLContent didl = null;
        int count = 0;
        int totalCount = 0;

        if (cid == null)
        {
            didl = mStorage.getAllGenres(firstResult, maxResults);
            count = didl.getContainers().size();
            totalCount = mStorage.getAllGenresCount();
        }
        else
        {
            didl = mStorage.getGenreTracks(cid, firstResult, maxResults);
            count = didl.getItems().size();
            totalCount = mStorage.getGenreTrackCount(cid);
        }

        // return results
        return new BrowseResult(new DIDLParser().generate(didl), count, totalCount);
    }

}
