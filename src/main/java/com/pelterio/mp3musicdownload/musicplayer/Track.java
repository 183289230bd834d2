package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One search result, and the item the download engine writes to path.
 */
public class Track implements Serializable {
	public int id;
	public String url;
	public String title;
	public String artist;
	public String duration;
	public String bitrate;
	public int bitrateValue;
	public String info;
	public ArrayList<Track> locations;
	public boolean selected;
	public boolean isVideo;
	public String pageUrl;
	public String path;
	public long size;
}
