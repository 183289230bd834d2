/*
 * Sets up the host, builds MainActivity through its whole create, start and resume setup, and then
 * reads three count labels off the live views. It renders the window's decor view into an ARGB
 * bitmap and writes it out as PNG.
 */
package com.pelterio.mp3musicdownload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: mvn -q test -Dtest=AppStart. Prints what the home screen
 * shows and saves a screenshot of it as target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must run before the activity is built, so the services' binders are registered
		// before MainActivity binds to them.
		Host.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("Downloads " + text(activity, R.id.txtDownloadsCount));
		System.out.println("Library " + text(activity, R.id.txtLibraryCount));
		System.out.println("Playlists " + text(activity, R.id.txtPlaylistCount));

		File screens = new File("target/screens");
		screens.mkdirs();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes its width and height from the decor view as setup laid it out, and the
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compressing fails. PNG ignores the quality
		// argument.
		try (FileOutputStream out = new FileOutputStream(new File(screens, "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(screens, "home.png").getAbsolutePath());
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
