/*
 * Holds title, artist, album and album art URI for one track; reading goes through public getters,
 * while the protected setters limit filling the fields to this package and subclasses. Each field
 * stays null until its setter runs.
 */
package com.mellelin.emaslib.mediacontroller;

public class TrackMetaData
{
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mAlbumArtUri;

    public String getTitle()
    {
        return mTitle;
    }

    public String getArtist()
    {
        return mArtist;
    }

    public String getAlbum()
    {
        return mAlbum;
    }

    public String getAlbumArtUri()
    {
        return mAlbumArtUri;
    }

    protected void setTitle(String title)
    {
        mTitle = title;
    }

    protected void setArtist(String artist)
    {
        mArtist = artist;
    }

    protected void setAlbum(String album)
    {
        mAlbum = album;
    }

    protected void setAlbumArtUri(String albumArtUri)
    {
        mAlbumArtUri = albumArtUri;
    }
}
