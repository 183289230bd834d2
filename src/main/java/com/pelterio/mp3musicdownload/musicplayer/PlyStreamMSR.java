/*
 * Routes stream status broadcasts to MainActivity, where the status string picks the activity
 * method or progress update to run; unknown values are ignored.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelterio.mp3musicdownload.MainActivity;

/**
 * BroadcastReceiver that forwards stream status changes to MainActivity.
 */
public class PlyStreamMSR
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Requires registration with a MainActivity context; a missing status extra throws at the
    // first equals.
    MainActivity activity = (MainActivity)context;
    if (intent.getStringExtra("status").equals("playing"))
    {
      activity.onStreamStarted();
    }
    else if (intent.getStringExtra("status").equals("pause"))
    {
      activity.showStoppedIcon();
    }
    else if (intent.getStringExtra("status").equals("end"))
    {
      activity.resetPlayer();
    }
    else if (intent.getStringExtra("status").equals("downloadpercent"))
    {
      // The download share is shown as secondary progress; a missing percent extra sets it to 0.
      activity.progressBar.setSecondaryProgress(intent.getIntExtra("percent", 0));
    }
    else if (intent.getStringExtra("status").equals("error"))
    {
      activity.onStreamError();
    } 
  }
}
