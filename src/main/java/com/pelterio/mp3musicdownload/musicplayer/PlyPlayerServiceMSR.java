/*
 * Routes the player service's status broadcasts to the Player activity: the status string selects
 * refreshUi, showPlayButton, onPlaybackStopped or onPlaybackError, and any other value is ignored.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelterio.mp3musicdownload.Player;

/**
 * Forwards the player service's status broadcasts to the Player activity.
 */
public class PlyPlayerServiceMSR
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {   
    // The receiver must be registered with a Player as its context, or the cast throws
    // ClassCastException; a missing status extra throws NullPointerException at the first equals.
    Player player = (Player)context;
    if (intent.getStringExtra("status").equals("playing"))
    {
      if (player != null)
      {
        player.refreshUi();
      }      
    }
    else if (intent.getStringExtra("status").equals("pause"))
    {
      if (player != null)
      {
        player.showPlayButton();
      }      
    }    
    else if (intent.getStringExtra("status").equals("end"))
    {
      if (player != null)
      {
        player.onPlaybackStopped();
      }      
    }
    else if (intent.getStringExtra("status").equals("error"))
    {
      if (player != null)
      {
        player.onPlaybackError();
      }      
    }    
  }
}
