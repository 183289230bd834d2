/*
 * Holds one media selection as a category plus optional title, filter and extra strings, all null
 * until set. PlayerCommands passes it to MusicPlayerModel.getSongs to get a song list, and
 * Serializable lets it travel inside intents or bundles.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

public class MediaSelection implements Serializable
{
	private String title = null;
	private MediaCategory category;
	private String query = null;
	private String filter = null;
	private String extra = null;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getFilter()
	{
		return filter;
	}
	
	public void setFilter(String filter)
	{
		this.filter = filter;
	}
	
	public MediaCategory getCategory()
	{
		return category;
	}
	
	public void setCategory(MediaCategory category)
	{
		this.category = category;
	}
	
	public String getExtra()
	{
		return extra;
	}
	
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
}
