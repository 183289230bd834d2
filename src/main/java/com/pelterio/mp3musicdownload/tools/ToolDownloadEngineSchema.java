/*
 * Concrete download service. It holds one track, set through setSong before startDownload, uses
 * the system download icon and an ongoing-event flag, and on success adds the file to the library
 * database. Success also marks the library as changed and shows a toast; failure shows an error
 * toast.
 */
package com.pelterio.mp3musicdownload.tools;

import android.app.Notification;

import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.Track;

public class ToolDownloadEngineSchema extends ToolDownloadEngine {
	private Track song;
	
	public ToolDownloadEngineSchema() {
	}
	
	public void setSong(Track song) {
		this.song = song;
	}
	
	@Override
	protected int getNotificationFlags() {
		return Notification.FLAG_ONGOING_EVENT;
	}

	@Override
	protected void onDownloadComplete(Track song) {
		if(song == null) {
			Utils.showToast(this, "Download error");
		}
		else {
			LibraryDbHelper libraryDb = new LibraryDbHelper(this);
			// The library flag and the toast are set only when addTrack reports that the track was
			// added.
			if(libraryDb.addTrack(song.path, song)) {
				Utils.libraryChanged = true;
				Utils.showToast(this, song.title + " downloaded.");
			}
			libraryDb.close();
		}
	}
	
	@Override
	protected int getNotificationIcon() {
		return android.R.drawable.stat_sys_download;
	}
	
	@Override
	protected Track getCurrentItem() {
		return song;
	}
}
