package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

/** Contains the bare basics of information needed to define a media file. */
public class Song implements Serializable {

    private String artist;
    private String title;
    private String path;
    private String size;
    private String bitrate; 
    private int albumId;
    private int artistId;
    private boolean downloaded;

    /**
     * The tag is what PlayerCommands sends to the player to name a song.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String tag;
    private String genre;
    private String album;
    private String id;
    private MediaCategory category;
    private String duration;
    private String folderPath;
    
    private int genreId;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getArtist()
    {
        /*
         * Some songs have tag <unknown> for atrist
         */
        return (artist == null ? "" : artist.equals("<unknown>") ? "" : artist);
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    /**
     * Artist, title, genre and album map both null and "<unknown>" to "". Path, size and bitrate
     * map only null.
     */
    public String getTitle()
    {
        return (title == null ? "" : title.equals("<unknown>") ? "" : title);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPath()
    {
        return (path == null ? "" : path);
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getGenre()
    {
    	return (genre == null ? "" : genre.equals("<unknown>") ? "" : genre);
    }
    
    public void setGenre(String genre)
    {
    	this.genre = genre;
    }
    
    public String getAlbum()
    {
    	return (album == null ? "" : album.equals("<unknown>") ? "" : album);
    }
    
    public void setAlbum(String album)
    {
    	this.album = album;
    }
    
    public String getSize()
    {
        return (size == null ? "" : size);
    }

    public void setSize(String size)
    {
        this.size = size;
    }
    
    public String getBitrate()
    {
    	return (bitrate == null ? "" : bitrate);
    }
    
    public void setBitrate(String bitrate)
    {
    	this.bitrate = bitrate;
    }
    
    public String getDuration()
    {
    	// An unset duration reads as "0", not "", unlike the other text getters.
    	return (duration == null ? "0" : duration);
    }
    
    public void setDuration(String duration)
    {
    	this.duration = duration;
    }

    public void setAlbumId(int albumId)
    {
        this.albumId = albumId;
    }

    public int getAlbumId()
    {
        return albumId;
    }

    public void setArtistId(int artistId)
    {
        this.artistId = artistId;
    }

    public int getArtistId()
    {
        return artistId;
    }
    
    public void setId(String id)
    {
    	this.id = id;
    }
    
    /**
     * There is no null mapping here, so an unset id returns null.
     */
    public String getId()
    {
    	return id;
    }
    
    /**
     * category, genreId and folderPath have setters only and are never read in this class.
     */
    public void setCategory(MediaCategory pCate)
    {
    	this.category = pCate;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
    }
}
