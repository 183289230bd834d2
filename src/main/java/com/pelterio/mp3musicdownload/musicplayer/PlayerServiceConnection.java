package com.pelterio.mp3musicdownload.musicplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelterio.mp3musicdownload.Player;

public class PlayerServiceConnection implements ServiceConnection {
    public Player player;

    public PlayerServiceConnection(Player player) {
        this.player = player;
    }

    public void onServiceConnected(ComponentName classname, IBinder obj) {
        // playbackController is set and the player refreshed only when both are present.
        if (player != null && obj != null) {
            player.playbackController = PlyPlayerServiceInterface.Stub.asInterface(obj);
            player.refreshUi();
        }
    }

    /**
     * player.playbackController is left as it was.
     */
    public void onServiceDisconnected(ComponentName classname) {
    }
}
