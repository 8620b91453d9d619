/*
 * Stores named playqueues as XML files in a "playqueue" directory under the app's external files
 * directory, or under internal storage when external media is not mounted. save writes a playlist
 * root carrying a track count and a millisecond timestamp, with one track element per item and one
 * child element per non-empty field. load reads those elements back, matching names
 * case-insensitively. An in-memory cache of AATInfoPlayqueue summaries, keyed by playqueue name,
 * is kept in step with save, delete and rename. The cache is filled on every getPlayqueueInfo
 * miss, and after save only when enableInfoCache has been called.
 */
package com.mellelin.emaslib.middleware;

import android.content.Context;
import android.os.Environment;

import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.netapi.core.AANParserUtil;
import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AAMPlayqueueStore {
    private static final String PLAYLIST_PATH = "playqueue";

    /**
     * These names are used both when writing and when reading, so renaming one makes existing
     * files unreadable for that field.
     */
    public static final String PLAYLIST = "playlist";
    public static final String PLAYLIST_TRACK_COUNT = "track_count";
    public static final String PLAYLIST_TIME_STAMP = "time_stamp";
    public static final String TRACK = "track";
    public static final String TRACK_URI = "uri";
    public static final String TRACK_TITLE = "title";
    public static final String TRACK_ARTIST = "artist";
    public static final String TRACK_ALBUM = "album";
    public static final String TRACK_GENRE = "genre";
    public static final String TRACK_MIME = "mime";
    public static final String TRACK_PERFORMER = "performer";
    public static final String TRACK_COMPOSER = "composer";
    public static final String TRACK_CONDUCTOR = "conductor";
    public static final String TRACK_DATE = "date";
    public static final String TRACK_DURATION = "duration";
    public static final String TRACK_ALBUMART_URL = "albumart_url";

    File mPlayqueueDirectory;
    /**
     * Keys are playqueue names, which are also the file names inside mPlayqueueDirectory.
     */
    HashMap<String, AATInfoPlayqueue> mInfoCache;
    boolean mInfoCacheEnabled;
    AANParserUtil mParserUtil;

    public AAMPlayqueueStore(Context context) {
        mPlayqueueDirectory = new File(getStorePath(context), PLAYLIST_PATH);
        // Creates the directory if it is missing; the result of mkdirs is not checked.
        mPlayqueueDirectory.mkdirs();
        mParserUtil = AANParserUtil.getInstance();
        mInfoCache = new HashMap<>();
    }

    /**
     * Affects only the caching done after save. getPlayqueueInfo caches regardless of this flag.
     */
    public void enableInfoCache() {
        mInfoCacheEnabled = true;
    }

    private File getStorePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            return context.getExternalFilesDir(null);
        }

        // Load another directory, probably local memory
        return context.getFilesDir();
    }

    public void save(String playqueueName, List<AANAddFavItemInfo> tracks) {
        // The old summary is dropped before writing, so if the write fails, the next
        // getPlayqueueInfo reloads from disk instead of returning stale data.
        mInfoCache.remove(playqueueName);

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // Create playlist element
            Element rootElement = doc.createElement(PLAYLIST);
            rootElement.setAttribute(PLAYLIST_TRACK_COUNT, Integer.toString(tracks.size()));
            rootElement.setAttribute(PLAYLIST_TIME_STAMP, Long.toString(System.currentTimeMillis()));
            doc.appendChild(rootElement);

            // Append tracks to playlist element
            for (AANAddFavItemInfo track : tracks) {
                rootElement.appendChild(exportPlayqueueItem(doc, track));
            }

            // Write XML to file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // The playqueue name is used directly as the file name. FileOutputStream truncates any
            // existing file of that name.
            FileOutputStream os = new FileOutputStream(new File(mPlayqueueDirectory, playqueueName));

            // The finally block closes the stream even when the transform throws.
            try {
                StreamResult result = new StreamResult(os);
                transformer.transform(source, result);

                // Cache playqueue copy
                cacheInfo(playqueueName, tracks);
            } finally {
                // Close file
                os.close();
            }
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerConfigurationException tce) {
            tce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The track format id is written as a MIME string through the parser util; load turns it back
     * into an id with trackFormatId.
     */
    private Element exportPlayqueueItem(Document doc, AANAddFavItemInfo track) {
        Element trackElement = doc.createElement(TRACK);

        exportPlayqueueItemDetail(doc, trackElement, TRACK_URI, track.getStreamURL());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_MIME, mParserUtil.trackFormatStr(track.getFormat()));
        exportPlayqueueItemDetail(doc, trackElement, TRACK_TITLE, track.getTitle());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_ARTIST, track.getArtist());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_ALBUM, track.getAlbum());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_GENRE, track.getGenre());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_PERFORMER, track.getPerformer());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_COMPOSER, track.getComposer());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_CONDUCTOR, track.getConductor());
        exportPlayqueueItemDetail(doc, trackElement, TRACK_DATE, track.getDate());

        // A duration of 0 is left out, so a loaded track gets whatever duration AANAddFavItemInfo
        // defaults to.
        if (track.getDuration() != 0) {
            exportPlayqueueItemDetail(doc, trackElement, TRACK_DURATION, Integer.toString(track.getDuration()));
        }

        exportPlayqueueItemDetail(doc, trackElement, TRACK_ALBUMART_URL, track.getAlbumArtURL());

        return trackElement;
    }

    private void exportPlayqueueItemDetail(Document doc, Element rootElement, String name, String value) {
        // Null and empty values produce no element at all, so on load the field simply stays
        // unset.
        if ((value == null) || (value.length() <= 0)) {
            return;
        }

        Element detail = doc.createElement(name);
        detail.setTextContent(value);
        rootElement.appendChild(detail);
    }

    /**
     * On a parse or I/O failure, including a missing file, the error is printed and an empty or
     * partly filled list is returned.
     */
    public List<AANAddFavItemInfo> load(String playqueueName) {
        List<AANAddFavItemInfo> result = new ArrayList<AANAddFavItemInfo>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations, when the parser supports it, and not expanding
                // entities keep the parser from resolving declarations in the file.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Parser does not support the feature; continue with defaults
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new File(mPlayqueueDirectory, playqueueName));
            // The document's first child is taken as the playlist root, so files written by save
            // are read as expected.
            Node headerNode = doc.getFirstChild();

            if (headerNode.hasChildNodes()) {
                NodeList tracks = headerNode.getChildNodes();

                for (int i = 0; i < tracks.getLength(); i++) {
                    Node track = tracks.item(i);

                    // Only direct children named track are imported; whitespace text nodes and
                    // other elements fail the name check and are skipped.
                    if (track.getNodeName().equalsIgnoreCase(TRACK)) {
                        result.add(importPlayqueueItem(track));
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Walks the track's children in order. Unknown element names are ignored, and a repeated
     * element overwrites the earlier value.
     */
    private AANAddFavItemInfo importPlayqueueItem(Node trackElement) {
        AANAddFavItemInfo result = new AANAddFavItemInfo();
        Node trackDetail = trackElement.getFirstChild();

        while (trackDetail != null) {
            if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_URI)) {
                result.setStreamURL(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_MIME)) {
                result.setFormat(mParserUtil.trackFormatId(trackDetail.getTextContent()));
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_TITLE)) {
                result.setTitle(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_ARTIST)) {
                result.setArtist(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_ALBUM)) {
                result.setAlbum(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_GENRE)) {
                result.setGenre(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_PERFORMER)) {
                result.setPerformer(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_COMPOSER)) {
                result.setComposer(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_CONDUCTOR)) {
                result.setConductor(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_DATE)) {
                result.setDate(trackDetail.getTextContent());
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_DURATION)) {
                // A non-numeric duration throws NumberFormatException, which load does not catch.
                result.setDuration(Integer.parseInt(trackDetail.getTextContent()));
            } else if (trackDetail.getNodeName().equalsIgnoreCase(TRACK_ALBUMART_URL)) {
                result.setAlbumArtURL(trackDetail.getTextContent());
            }

            trackDetail = trackDetail.getNextSibling();
        }

        return result;
    }

    public String[] getStoredPlayqueues() {
        // Returns file names sorted in File order. listFiles gives null if the directory does not
        // exist, so the directory must exist.
        File[] children = mPlayqueueDirectory.listFiles();
        Arrays.sort(children);
        String[] result = new String[children.length];
        int i = 0;

        for (File child : children) {
            result[i++] = child.getName();
        }

        return result;
    }

    public int getStoredPlayqueueCount() {
        // Counts every entry in the directory, not only files written by save.
        return mPlayqueueDirectory.listFiles().length;
    }

    public void deletePlayqueue(String playqueueName) {
        // The result of delete is not checked, but the cached summary is removed either way.
        new File(mPlayqueueDirectory, playqueueName).delete();
        mInfoCache.remove(playqueueName);
    }

    public void renamePlayqueue(String playqueueName, String newName) {
        // The cached summary is moved under the new name so that no reload is needed. Its stored
        // name is not changed.
        new File(mPlayqueueDirectory, playqueueName).renameTo(new File(mPlayqueueDirectory, newName));
        AATInfoPlayqueue infoPlayqueue = mInfoCache.remove(playqueueName);
        if (infoPlayqueue != null) mInfoCache.put(newName, infoPlayqueue);
    }

    public AATInfoPlayqueue getPlayqueueInfo(String playqueueName) {
        // Returns the cached summary when there is one. On a miss, the whole file is parsed and
        // the result is cached even when caching is disabled; a missing file yields a cached
        // summary of an empty list.
        AATInfoPlayqueue result = mInfoCache.get(playqueueName);
        if (result != null) return result;

        List<AANAddFavItemInfo> playlist = load(playqueueName);
        result = new AATInfoPlayqueue(playqueueName, playlist);
        mInfoCache.put(playqueueName, result);

        return result;
    }

    private void cacheInfo(String playqueueName, List<AANAddFavItemInfo> tracks) {
        // Stores the summary only when enableInfoCache has been called.
        if (!mInfoCacheEnabled) return;
        mInfoCache.put(playqueueName, new AATInfoPlayqueue(playqueueName, tracks));
    }
}
