/*
 * Robolectric tests of the app at start and of the screens it opens from the home page: the
 * counts, the list buttons, and the menu items for search, now playing and the disclaimer. They
 * also cover the converter button and the exit dialog. Each test calls Host.start before building
 * MainActivity. Screens started by a click are read back as the intent the shadow records and,
 * where their content is checked, built from that intent.
 */
package com.pelterio.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelterio.mp3musicdownload.Ui.answer;
import static com.pelterio.mp3musicdownload.Ui.next;
import static com.pelterio.mp3musicdownload.Ui.open;
import static com.pelterio.mp3musicdownload.Ui.select;
import static com.pelterio.mp3musicdownload.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, the home page's own jobs, and each screen opened from where the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The package name the converter button looks for; one test installs a package by this name.
	 */
	private static final String CONVERTER = "Y29tL8nVuaWFwcHMubXAzdmlkZW9jb252ZXJ09ZXI==";

	private MainActivity home;

	@Before
	public void startApp() {
		Host.start();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTheHomePageWithItsCounts() {
		assertEquals(View.VISIBLE, home.findViewById(R.id.frmMain).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.frmSearch).getVisibility());
		assertEquals("(0)", text(home, R.id.txtDownloadsCount));
		// Only the Library starts with songs; downloads and playlists start empty.
		assertEquals("(3)", text(home, R.id.txtLibraryCount));
		assertEquals("(0)", text(home, R.id.txtPlaylistCount));
	}

	@Test
	public void homeButtonsOpenTheListScreens() {
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		assertNotNull(downloads.findViewById(R.id.listDownloads));
		assertEquals(View.GONE, downloads.findViewById(R.id.textFilterTitle).getVisibility());

		LibraryList library = open(home, R.id.btnLibrary, LibraryList.class);
		assertEquals("Library", text(library, R.id.lblTitle));
		assertNotNull(library.findViewById(R.id.listSongs));

		PlaylistList playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		assertNotNull(playlists.findViewById(R.id.btnAddNewPlaylist));
		assertNotNull(playlists.findViewById(R.id.listPlayList));
	}

	@Test
	public void menuOpensTheSearchPagePlayerAndDisclaimer() {
		select(home, R.id.search);
		assertEquals(View.GONE, home.findViewById(R.id.frmMain).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frmSearch).getVisibility());

		// Back on the search page returns to the main page instead of finishing the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, home.findViewById(R.id.frmMain).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.frmSearch).getVisibility());
		assertFalse(home.isFinishing());

		select(home, R.id.mnuNowPlaying);
		Player player = Robolectric.buildActivity(Player.class, next(home, Player.class)).setup().get();
		assertNotNull(player.findViewById(R.id.btnPlay));
		assertNotNull(player.playbackController);
		// With no song played, the Player still opens and shows a duration of 0:00.
		assertEquals("0:00", text(player, R.id.lblDuration));

		select(home, R.id.dsc);
		DiscInfo disc = Robolectric.buildActivity(DiscInfo.class, next(home, DiscInfo.class)).setup().get();
		assertTrue(text(disc, R.id.textView).startsWith("This app searches music"));
	}

	@Test
	public void converterButtonOpensTheStorePageUnlessTheAppIsInstalled() {
		home.findViewById(R.id.btnGetConverter).performClick();
		// Without the package installed, the button starts a view intent that carries a data URI.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertNotNull(view.getData());

		PackageInfo converter = new PackageInfo();
		converter.packageName = CONVERTER;
		// A launcher activity and its MAIN/LAUNCHER filter are registered so the package manager
		// can resolve a launch intent for the package.
		shadowOf(home.getPackageManager()).installPackage(converter);
		ComponentName main = new ComponentName(CONVERTER, CONVERTER + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
		home.findViewById(R.id.btnGetConverter).performClick();
		assertEquals(CONVERTER, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void exitAsksFirstAndOnYesClearsNotificationsAndEnds() {
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so clearing it on exit can be seen.
		notifications.notify(1, new Notification.Builder(home).setSmallIcon(R.drawable.img_gui_43).build());

		select(home, R.id.exitApplication);
		// No keeps the app open and the notification in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		assertEquals(1, shadowOf(notifications).size());

		// The trap is removed in finally so a failure cannot leave it installed for later tests.
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			select(home, R.id.exitApplication);
			answer(DialogInterface.BUTTON_POSITIVE);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(Integer.valueOf(0), trap.status);
	}

	/** Keeps System.exit from ending the test JVM and remembers its status. */
	private static class ExitTrap extends SecurityManager {
		Integer status;

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit trapped");
		}

		/**
		 * Every other permission check passes, so the test runs normally and can set the manager
		 * back to null.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}
}
