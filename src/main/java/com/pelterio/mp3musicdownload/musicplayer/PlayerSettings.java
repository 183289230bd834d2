/*
 * Holds the player's preference keys and fixed numbers. Two sentinels differ: noId is -1 and
 * invalidId is -2. Instance fields are final, while the static uriMarker is not final and can be
 * reassigned.
 */
package com.pelterio.mp3musicdownload.musicplayer;

public class PlayerSettings
{
	public static String uriMarker = "~<URI>~";
	
	public final String lastAlbumKey = "last_album";
	public final String lastSongKey = "last_song";
	public final String lastSongPositionKey = "last_song_position";
	public final String playlistKey = "Playlist";
	public final long noId = -1;
	public final long invalidId = -2;
    public final long seekBackMs = -500;
    public final String recentPeriodKey = "recent_period";
    public final int maxVolume = 15;
    public final int defaultStep = 1;
    public final double thresholdDp = 700.0;
    public final int seconds = 30;
}
