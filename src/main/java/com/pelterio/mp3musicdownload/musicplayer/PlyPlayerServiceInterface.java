/*
 * Declares what the Player screen can ask of the player service: transport control, seeking,
 * shuffle and repeat mode, and the current song's details. Each call may throw RemoteException, as
 * binder calls do. The nested Stub is the binder a service subclass returns, and asInterface hands
 * back that same object cast, with no proxy between caller and service.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Calls the Player screen makes on PlyPlayerService through its binder.
 */
public interface PlyPlayerServiceInterface {
	void stop() throws RemoteException;
	boolean isPlaying() throws RemoteException;
	void resume() throws RemoteException;
	void pause() throws RemoteException;
	int getPosition() throws RemoteException;
	int getDuration() throws RemoteException;
	void shutdown() throws RemoteException;
	boolean isPaused() throws RemoteException;
	void playNext() throws RemoteException;
	void playPrevious() throws RemoteException;
	void setShuffle(boolean shuffle) throws RemoteException;
	boolean isShuffle() throws RemoteException;
	void seekTo(int position) throws RemoteException;
	void setRepeatMode(int mode) throws RemoteException;
	int getRepeatMode() throws RemoteException;
	String getSongId() throws RemoteException;
	String getSongTitle() throws RemoteException;
	String getSongArtist() throws RemoteException;
	String getSongGenre() throws RemoteException;
	int getSongAlbumId() throws RemoteException;
	boolean isSongDownloaded() throws RemoteException;

	/**
	 * The service's binder. The service runs in the app's own process, so the binder is the
	 * interface itself.
	 */
	abstract class Stub extends Binder implements PlyPlayerServiceInterface {
		public static PlyPlayerServiceInterface asInterface(IBinder binder) {
			// A binder of any other class, or null, yields null, so callers must check the result
			// before calling through it.
			return binder instanceof PlyPlayerServiceInterface ? (PlyPlayerServiceInterface) binder : null;
		}
	}
}
