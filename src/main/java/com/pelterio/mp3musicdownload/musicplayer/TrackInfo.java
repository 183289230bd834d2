package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

/**
 * One playlist row: its name, its id and its song count.
 */
public class TrackInfo implements Serializable {
	private String title;
	private int id;
	private int songCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}
}
