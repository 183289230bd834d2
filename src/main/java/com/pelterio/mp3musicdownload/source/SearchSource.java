/*
 * Shared contract: every source turns search parameters into a Track list.
 */
package com.pelterio.mp3musicdownload.source;

import java.util.ArrayList;

import com.pelterio.mp3musicdownload.musicplayer.Track;

public interface SearchSource {
	
	public ArrayList<Track> search(String... params);
}
