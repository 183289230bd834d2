package com.pelterio.mp3musicdownload.musicplayer;

/**
 * Repeat modes of the player service, sent across the binder as their codes.
 */
public enum PlayMode {
	REPEAT_LIST, REPEAT_SONG, ADVANCE_LIST;

	public static int getCode(PlayMode mode) {
		return mode.ordinal();
	}

	public static PlayMode fromCode(int code) {
		return values()[code];
	}
}
