/*
 * Names the kinds of media listing, such as albums, folders, playlists and queues, as serializable
 * constants.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import java.io.Serializable;

public enum MediaCategory implements Serializable {
    ALL, ALBUM, ARTITS, GENRES, PLAYLIST, SONG_IN_PLAYLIST, FOLDERS,
	SONG_IN_LIBRARY,
	SONG_IN_FOLDER,
	PRIMARY_QUEUE, SECONDARY_QUEUE, LIBRARY, DOWNLOADED_ALL,
	DOWNLOADED_SONG
}
