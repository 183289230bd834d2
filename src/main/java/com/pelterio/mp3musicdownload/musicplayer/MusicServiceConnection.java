/*
 * Binds MainActivity to the streaming service. When the binder arrives, it is turned into a
 * PlyStream and stored in the activity's player field. A disconnect leaves that field as it was.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelterio.mp3musicdownload.MainActivity;

/**
 * MainActivity's connection to PlyStreamService.
 */
public class MusicServiceConnection implements ServiceConnection {
	public MainActivity activity;

	public MusicServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName classname, IBinder obj) {
		if (activity != null && obj != null) {
			// asInterface gives null for a binder that is not a PlyStream, so player can still be
			// null after connecting.
			activity.player = PlyStream.PlyStreamStub.asInterface(obj);
		}
	}

	public void onServiceDisconnected(ComponentName classname) {
	}
}
