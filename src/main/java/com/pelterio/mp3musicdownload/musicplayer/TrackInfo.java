package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

/**
 * One playlist row: its name, its id in index and its song count in duration.
 */
public class TrackInfo implements Serializable {
	private String title;
	private int index;
	private int duration;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
