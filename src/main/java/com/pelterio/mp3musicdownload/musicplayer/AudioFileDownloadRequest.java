/*
 * Declares an Activity subclass with no members of its own, so it behaves exactly like a plain
 * Activity.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.app.Activity;

public class AudioFileDownloadRequest extends Activity
{
}
