package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

/** Contains the bare basics of information needed to define a media file. */
public class Song implements Serializable {

    private String artist;
    private String title;
    private String album;
    private String albumArtUri;
    private String year; 
    private int duration;
    private int trackId;
    private boolean selected;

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
    private String composer;
    private String dataUri;
    private MediaCategory category;
    private String bitrate;
    private String folderPath;
    
    private int position;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
     * Artist, title, genre and composer map both null and "<unknown>" to "". Album, art URI and
     * year map only null.
     */
    public String getTitle()
    {
        return (title == null ? "" : title.equals("<unknown>") ? "" : title);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAlbum()
    {
        return (album == null ? "" : album);
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public String getGenre()
    {
    	return (genre == null ? "" : genre.equals("<unknown>") ? "" : genre);
    }
    
    public void setGenre(String genre)
    {
    	this.genre = genre;
    }
    
    public String getComposer()
    {
    	return (composer == null ? "" : composer.equals("<unknown>") ? "" : composer);
    }
    
    public void setComposer(String composer)
    {
    	this.composer = composer;
    }
    
    public String getAlbumArtUri()
    {
        return (albumArtUri == null ? "" : albumArtUri);
    }

    public void setAlbumArtUri(String albumArtUri)
    {
        this.albumArtUri = albumArtUri;
    }
    
    public String getYear()
    {
    	return (year == null ? "" : year);
    }
    
    public void setYear(String year)
    {
    	this.year = year;
    }
    
    public String getBitrate()
    {
    	// An unset bitrate reads as "0", not "", unlike the other text getters.
    	return (bitrate == null ? "0" : bitrate);
    }
    
    public void setBitrate(String bitRate)
    {
    	this.bitrate = bitRate;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setTrackId(int trackId)
    {
        this.trackId = trackId;
    }

    public int getTrackId()
    {
        return trackId;
    }
    
    public void setDataUri(String dataUri)
    {
    	this.dataUri = dataUri;
    }
    
    /**
     * There is no null mapping here, so an unset URI returns null.
     */
    public String getDataUri()
    {
    	return dataUri;
    }
    
    /**
     * category, position and folderPath have setters only and are never read in this class.
     */
    public void setCategory(MediaCategory pCate)
    {
    	this.category = pCate;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
