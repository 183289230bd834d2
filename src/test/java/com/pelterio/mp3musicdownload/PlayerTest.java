/*
 * Robolectric tests that drive the player the way a user would, starting from a list screen
 * instead of calling the service directly. Each test builds the home screen, opens a list, and
 * taps a row. It then builds the Player activity from the intent that tap started and checks the
 * Player's labels, its icons and its playback controller. No real time passes.
 * ShadowLooper.idleMainLooper moves the main looper's clock forward, which is how progress, song
 * ends and repeat modes are reached at exact seconds. The current song and the playing flag are
 * read from static fields of PlyPlayerService.
 */
package com.pelterio.mp3musicdownload;

import static com.pelterio.mp3musicdownload.Ui.downloaded;
import static com.pelterio.mp3musicdownload.Ui.next;
import static com.pelterio.mp3musicdownload.Ui.open;
import static com.pelterio.mp3musicdownload.Ui.select;
import static com.pelterio.mp3musicdownload.Ui.text;
import static com.pelterio.mp3musicdownload.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlyStream;
import com.pelterio.mp3musicdownload.musicplayer.PlyVolumeBar;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Player screen and the playback service, driven from the list screens as a user plays songs.
 * The Library holds Harbor Lights (20 s), Paper Planes (26 s) and Slow River (18 s), in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Library titles in list order, so row 0 is Harbor Lights and row 2 is Slow River; shuffle
	 * tests check every pick against this list.
	 */
	private static final List<String> LIBRARY = Arrays.asList("Harbor Lights", "Paper Planes", "Slow River");

	/**
	 * The controller is kept, not just the activity, so a test can take the home screen through
	 * pause, stop, restart and resume.
	 */
	private ActivityController<MainActivity> homeScreen;
	private MainActivity home;

	@Before
	public void startApp() {
		Host.start();
		// setup() takes the activity through create, start and resume, so the home screen can take
		// clicks at once.
		homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		home = homeScreen.get();
	}

	@Test
	public void playerShowsTheSongAndItsProgressAndDraggingTheBarSeeks() throws Exception {
		Player player = playFromLibrary(0);
		assertEquals("Harbor Lights", text(player, R.id.lblSongTitle));
		assertEquals("Mila Stone", text(player, R.id.lblArtistTitle));
		assertEquals("0:20", text(player, R.id.lblDuration));

		// Moves the looper clock 5 s forward and runs everything due by then, which plays 5 s of
		// the song.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// 5 s of a 20 s song is 25 percent, so the bar reads 25 and the position label reads 0:05.
		waitFor(() -> player.progressBar.getProgress() == 25);
		assertEquals("0:05", text(player, R.id.lblCurrentPosition));

		// Three quarters of 20 s is 15 000 ms; the asserted range of 14 000 to 16 000 leaves room
		// for how the bar rounds a pixel to a position.
		drag(player.progressBar, 0.75f);
		assertTrue(player.playbackController.getPosition() >= 14000);
		assertTrue(player.playbackController.getPosition() < 16000);
	}

	@Test
	public void aDownloadedSongShowsItsInfoLineForArtist() {
		// The third argument is the length in seconds, shown as 0:04; the info line takes the
		// place of the artist.
		downloaded("Night Drive", "128 kbps, 0.1 MB", 4);
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		Player player = tapRow(downloads, R.id.listDownloads, 0);
		assertEquals("Night Drive", text(player, R.id.lblSongTitle));
		assertEquals("128 kbps, 0.1 MB", text(player, R.id.lblArtistTitle));
		assertEquals("0:04", text(player, R.id.lblDuration));
	}

	@Test
	public void playPausesAndResumesAndPreviousNextMoveWithinTheList() throws Exception {
		Player player = playFromLibrary(0);
		assertEquals(R.drawable.btn_pauseup, icon(player, R.id.btnPlay));
		tap(player, R.id.btnPlay);
		assertFalse(player.playbackController.isPlaying());
		assertEquals(R.drawable.btn_playup, icon(player, R.id.btnPlay));
		// Position is taken while paused; 3 s on the clock must not change it, and 2 s after
		// resuming it must have moved at least 2000 ms.
		int at = player.playbackController.getPosition();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(at, player.playbackController.getPosition());
		tap(player, R.id.btnPlay);
		assertTrue(player.playbackController.isPlaying());
		assertEquals(R.drawable.btn_pauseup, icon(player, R.id.btnPlay));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(player.playbackController.getPosition() >= at + 2000);

		// Previous on the first song of the list keeps it rather than wrapping to the last.
		tap(player, R.id.btnPrew);
		assertEquals("Harbor Lights", song());
		tap(player, R.id.btnNext);
		assertEquals("Paper Planes", text(player, R.id.lblSongTitle));
		tap(player, R.id.btnPrew);
		assertEquals("Harbor Lights", text(player, R.id.lblSongTitle));

		// 21 s runs past the 20 s end of Harbor Lights; the default mode is Repeat all, so Paper
		// Planes follows and keeps playing.
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertEquals("Paper Planes", text(player, R.id.lblSongTitle));
		assertTrue(player.playbackController.isPlaying());
	}

	@Test
	public void repeatAndShuffleButtonsChangeTheModeWithMessageAndIcon() throws Exception {
		Player player = playFromLibrary(0);
		// The starting icon is the one the third tap comes back to, so the default mode is 0,
		// Repeat all.
		assertEquals(R.drawable.img_gui_59, icon(player, R.id.btnRepeatMode));
		String[] messages = { "Repeat current", "Play to end", "Repeat all" };
		int[] icons = { R.drawable.img_gui_60, R.drawable.img_gui_58, R.drawable.img_gui_59 };
		// Each tap moves the mode up by one modulo 3: 0 to 1 Repeat current, 1 to 2 Play to end, 2
		// to 0 Repeat all.
		for (int i = 0; i < 3; i++) {
			tap(player, R.id.btnRepeatMode);
			assertEquals(messages[i], toast());
			assertEquals(icons[i], icon(player, R.id.btnRepeatMode));
			assertEquals((i + 1) % 3, player.playbackController.getRepeatMode());
		}

		tap(player, R.id.btnShuffle);
		assertEquals("Shuffle on", toast());
		assertEquals(R.drawable.img_gui_65, icon(player, R.id.btnShuffle));
		// With shuffle on, Next from Harbor Lights must pick another song.
		tap(player, R.id.btnNext);
		assertNotEquals("Harbor Lights", song());
		tap(player, R.id.btnShuffle);
		assertEquals("Shuffle off", toast());
		assertEquals(R.drawable.img_gui_64, icon(player, R.id.btnShuffle));
		assertFalse(player.playbackController.isShuffle());
	}

	@Test
	public void aSongEndingFollowsTheRepeatMode() throws Exception {
		Player player = playFromLibrary(2);
		// Slow River is 18 s and last in the list; in Repeat all its end wraps to the first song.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertEquals("Harbor Lights", text(player, R.id.lblSongTitle));

		// One tap sets Repeat current, so after Harbor Lights' 20 s end the same song starts again
		// and is under 3 s in.
		tap(player, R.id.btnRepeatMode);
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertEquals("Harbor Lights", text(player, R.id.lblSongTitle));
		assertTrue(player.playbackController.getPosition() < 3000);

		// Previous keeps Harbor Lights, the next tap sets Play to end, and two Nexts reach Slow
		// River, the last song.
		tap(player, R.id.btnPrew);
		tap(player, R.id.btnRepeatMode);
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		assertEquals("Slow River", text(player, R.id.lblSongTitle));
		// In Play to end, the last song ending stops playback: the title falls back to the app
		// name and the service leaves the foreground.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertEquals(home.getString(R.string.app_name), text(player, R.id.lblSongTitle));
		assertTrue(shadowOf(Host.playerService).isForegroundStopped());
		// Nothing restarts on its own, yet the service still holds Slow River, so Play resumes
		// that song.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("Slow River", song());
		assertEquals(home.getString(R.string.app_name), text(player, R.id.lblSongTitle));
		tap(player, R.id.btnPlay);
		assertTrue(player.playbackController.isPlaying());
		assertEquals("Slow River", text(player, R.id.lblSongTitle));
	}

	@Test
	public void nextAndPreviousAtTheEndsOfTheList() {
		Player player = playFromLibrary(0);
		// Previous at the start stays put, while in Repeat all three Nexts go 0 to 1 to 2 and wrap
		// back to 0.
		tap(player, R.id.btnPrew);
		assertEquals("Harbor Lights", song());
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		assertEquals("Harbor Lights", song());

		tap(player, R.id.btnPrew);
		assertEquals("Harbor Lights", song());
		// Two taps set Play to end, where Next stops at the last song instead of wrapping;
		// Previous then steps back one.
		tap(player, R.id.btnRepeatMode);
		tap(player, R.id.btnRepeatMode);
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		assertEquals("Slow River", song());
		tap(player, R.id.btnPrew);
		assertEquals("Paper Planes", song());
	}

	@Test
	public void shuffleNeverPlaysTheCurrentSongAgain() {
		Player player = playFromLibrary(0);
		tap(player, R.id.btnShuffle);
		// Thirty Nexts in a row, each checked against the song just before it and against the
		// library list.
		for (int i = 0; i < 30; i++) {
			String before = song();
			tap(player, R.id.btnNext);
			assertNotEquals(before, song());
			assertTrue(LIBRARY.contains(song()));
		}
	}

	@Test
	public void soundButtonShowsTheVolumeBarWhichSetsTheVolumeAndHides() {
		Player player = playFromLibrary(0);
		PlyVolumeBar bar = (PlyVolumeBar) player.findViewById(R.id.pnlSound);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar starts hidden; the sound button shows it.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		tap(player, R.id.btnSound);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A down and up at the bar's top left set the music stream volume, and the release hides
		// the bar again.
		touch(bar, MotionEvent.ACTION_DOWN, 0, 5);
		touch(bar, MotionEvent.ACTION_UP, 0, 5);
		assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void homeButtonAndMenuGoToHomeSearchAndDownloads() {
		Player player = playFromLibrary(0);
		// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse the home screen already in the back stack
		// rather than stacking a new one; the Home button and the Home menu item both set it.
		tap(player, R.id.btnMainPage);
		Intent intent = next(player, MainActivity.class);
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		select(player, R.id.mnuHome);
		assertTrue((next(player, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		select(player, R.id.mnuSearch);
		next(player, MainActivity.class);
		select(player, R.id.mnuDownloads);
		next(player, DownloadList.class);
	}

	@Test
	public void aFileThatCannotBePlayedShowsAnErrorAndResetsTheScreen() {
		// Deleting what downloaded returns leaves a row whose song cannot be played, so tapping it
		// gives the I/O error toast.
		downloaded("Gone Song", "128 kbps", 4).delete();
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		Player player = tapRow(downloads, R.id.listDownloads, 0);
		assertEquals("I/O Playing error", ShadowToast.getTextOfLatestToast());
		// After the error the title falls back to the app name and the duration is blank, where a
		// Player with no song shows 0:00.
		assertEquals(home.getString(R.string.app_name), text(player, R.id.lblSongTitle));
		assertEquals("", text(player, R.id.lblDuration));
		assertFalse(PlyPlayerService.isPlaying);
	}

	@Test
	public void playingShowsTheNotificationAndTheNowPlayingBarWhichOpensThePlayer() {
		Player player = playFromLibrary(0);
		// While playing, the service is in the foreground with a notification built from the
		// notf_info layout.
		assertFalse(shadowOf(Host.playerService).isForegroundStopped());
		assertEquals(R.layout.notf_info,
				shadowOf(Host.playerService).getLastForegroundNotification().contentView.getLayoutId());

		// The home screen goes through a full stop and restart so it resumes after the song began
		// and can show the now-playing bar.
		homeScreen.pause().stop().restart().resume();
		// Home and the three list screens are checked with the same artist and title line and the
		// same album line.
		Activity[] pages = { home, open(home, R.id.btnDownloads, DownloadList.class),
				open(home, R.id.btnLibrary, LibraryList.class), open(home, R.id.btnPlayLists, PlaylistList.class) };
		for (Activity page : pages) {
			assertEquals(View.VISIBLE, page.findViewById(R.id.lytNowPlaying).getVisibility());
			assertEquals("Mila Stone - Harbor Lights", text(page, R.id.trackName));
			assertEquals("Coastline", text(page, R.id.trackInfo));
			page.findViewById(R.id.lytNowPlaying).performClick();
			// Clicking the bar starts the Player; it is built from that intent to check it shows
			// the playing song.
			Player opened = Robolectric.buildActivity(Player.class, next(page, Player.class)).setup().get();
			assertEquals("Harbor Lights", text(opened, R.id.lblSongTitle));
		}

		// Pausing takes the service out of the foreground.
		tap(player, R.id.btnPlay);
		assertTrue(shadowOf(Host.playerService).isForegroundStopped());
	}

	@Test
	public void shuffleAllWithNothingPlayedYetPlaysARandomSong() {
		LibraryList library = open(home, R.id.btnLibrary, LibraryList.class);
		select(library, R.id.mnuShuffleAll);
		assertTrue(PlyPlayerService.isPlaying);
		assertTrue(LIBRARY.contains(song()));
	}

	@Test
	public void enqueueAddsToTheQueueThatIsPlaying() {
		// The Library queue holds three songs, so the enqueued download lands fourth: Next goes 0
		// to 1 to 2 to Night Drive.
		Player player = playFromLibrary(0);
		enqueueADownload();

		assertEquals("Harbor Lights", song());
		tap(player, R.id.btnNext);
		assertEquals("Paper Planes", song());
		tap(player, R.id.btnNext);
		tap(player, R.id.btnNext);
		assertEquals("Night Drive", song());
	}

	@Test
	public void previousAndNextBeforeAnySongPlayed() {
		enqueueADownload();
		Player player = Robolectric.buildActivity(Player.class).setup().get();
		// With no song played yet, Previous starts nothing, but Next plays the first song in the
		// queue, the one just enqueued.
		tap(player, R.id.btnPrew);
		assertFalse(PlyPlayerService.isPlaying);
		tap(player, R.id.btnNext);
		assertEquals("Night Drive", song());
	}

	/** Enqueues the downloaded Night Drive from its row's menu on the Downloads screen. */
	private void enqueueADownload() {
		downloaded("Night Drive", "128 kbps", 4);
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		ListView list = (ListView) downloads.findViewById(R.id.listDownloads);
		// getView with a null convertView builds a fresh row; its drop-down button opens the row's
		// popup menu.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownloadslistRowDropDow).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		// The third entry of the popup's tracks group is the enqueue action, as the toast checked
		// below confirms.
		menu.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 items are enqueued", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStreamStartingPausesTheSongAndKeepsTheQueue() throws Exception {
		Player player = playFromLibrary(0);
		// The home screen is paused and stopped first, as it is when the Player is in front.
		homeScreen.pause().stop();
		// What the home page does to play a search result on the stream service.
		PlyStream stream = home.player;
		stream.setTitle("Stream");
		stream.setDataSource(Host.musicServer.trackUrl("101"));
		// Runs the queued work so the stream starts and the Player's song is paused in response.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stream.isPlaying());
		assertFalse(player.playbackController.isPlaying());
		assertEquals(R.drawable.btn_playup, icon(player, R.id.btnPlay));

		// Play resumes the paused queue rather than the stream, and Next still goes to the song
		// after Harbor Lights.
		tap(player, R.id.btnPlay);
		assertTrue(player.playbackController.isPlaying());
		assertFalse(player.playbackController.isPaused());
		tap(player, R.id.btnNext);
		assertEquals("Paper Planes", song());
	}

	private Player playFromLibrary(int row) {
		return tapRow(open(home, R.id.btnLibrary, LibraryList.class), R.id.listSongs, row);
	}

	/** Taps a song's row, which plays it within the list and opens the Player. */
	private static Player tapRow(Activity list, int listId, int row) {
		ListView songs = (ListView) list.findViewById(listId);
		// Clicking the row runs the list's own click handler, which starts playback and launches
		// the Player.
		songs.getAdapter().getView(row, null, songs).performClick();
		// Building the Player from the intent the list started gives it whatever extras that
		// intent carries.
		Player player = Robolectric.buildActivity(Player.class, next(list, Player.class)).setup().get();
		// Idles the looper so the service's queued start work has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after each click lets handlers the click posted run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with no meta keys pressed.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the seek bar's thumb to the given fraction of its width. */
	private static void drag(View bar, float fraction) {
		// Starts at the bar's middle, then moves to a point on the padded track: with width 200,
		// 10 px padding each side and fraction 0.75, x = 10 + 0.75 × 180 = 145.
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft()
				+ fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y);
		touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft()
				+ fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String song() {
		return PlyPlayerService.currentSong.getTitle();
	}

	private static int icon(Activity activity, int id) {
		// The shadow records which drawable resource the image was made from, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The text of the latest message toast, which has the notf_toast layout. */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString();
	}
}
