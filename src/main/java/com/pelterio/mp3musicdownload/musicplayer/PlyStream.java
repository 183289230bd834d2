package com.pelterio.mp3musicdownload.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Calls MainActivity makes on PlyStreamService through its binder.
 */
public interface PlyStream {
	void setDataSource(String url) throws RemoteException;
	void stop() throws RemoteException;
	boolean isPlaying() throws RemoteException;
	void play() throws RemoteException;
	void pause() throws RemoteException;
	int getCurrentPosition() throws RemoteException;
	int getDuration() throws RemoteException;
	void release() throws RemoteException;
	boolean isPrepared() throws RemoteException;
	void seekTo(int position) throws RemoteException;
	int getPosition() throws RemoteException;
	void setTitle(String title) throws RemoteException;
	void setArtist(String artist) throws RemoteException;
	void setAlbum(String album) throws RemoteException;
	String getTitle() throws RemoteException;
	String getArtist() throws RemoteException;
	String getAlbum() throws RemoteException;

	/**
	 * The service's binder. The service runs in the app's own process, so the binder is the
	 * interface itself.
	 */
	abstract class PlyStreamStub extends Binder implements PlyStream {
		public static PlyStream asInterface(IBinder binder) {
			return binder instanceof PlyStream ? (PlyStream) binder : null;
		}
	}
}
