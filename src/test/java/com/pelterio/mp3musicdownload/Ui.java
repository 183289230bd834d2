package com.pelterio.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MusicServer;

/**
 * What a user does on the screens, for the tests: menus, dialog buttons, opening the screen a
 * button starts, reading a label, a downloaded file, and waiting for the app's background work.
 */
public class Ui {

	public static void select(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog on top. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent next(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static <A extends Activity> A open(Activity from, int buttonId, Class<A> screen) {
		from.findViewById(buttonId).performClick();
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A downloaded file of the given seconds, recorded the way the download engine records it. */
	public static File downloaded(String title, String info, int seconds) {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(Utils.getDownloadFolder(app), title + ".mp3");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(MusicServer.audio(seconds));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Track track = new Track();
		track.title = title;
		track.info = info;
		assertTrue(new LibraryDbHelper(app).addTrack(file.getPath(), track));
		return file;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
