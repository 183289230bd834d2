/*
 * Both methods start an explicit activity intent from the caller's context, and only the home
 * route adds launch flags.
 */
package com.pelterio.mp3musicdownload.tools;

import android.content.Context;
import android.content.Intent;

import com.pelterio.mp3musicdownload.MainActivity;
import com.pelterio.mp3musicdownload.Player;

/**
 * Opens the Player screen, or goes back to the home screen.
 */
public class NowPlayingLauncher {
	public static void open(Context context) {
		context.startActivity(new Intent(context, Player.class));
	}

	public static void openHome(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP closes the activities above an existing MainActivity, and SINGLE_TOP reuses
		// that instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
