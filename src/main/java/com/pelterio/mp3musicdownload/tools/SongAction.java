package com.pelterio.mp3musicdownload.tools;

/**
 * Song actions that MenuBuilder turns into labelled menu entries with icons.
 */
public enum SongAction {
	PLAY, ENQUEUE, ADD_TO_PLAYLIST, DELETE, INFO, SHUFFLE, PLAY_ALL, DELETE_ALL 
}
