/*
 * Each test sets up the host afresh and builds the home activity. It then drives the Downloads,
 * Library or Playlists screen through filter and sort dialogs, row taps and row drop-down menus.
 * Results are checked in the rows as laid out, in the latest toast, and in the commands broadcast
 * to the player service. The private helpers lay a ListView out at a fixed size so its rows exist
 * as children, open a row's menu by clicking the row's last child, and find the newest player
 * broadcast to read its CMD and extras. Within a test, each step's playlists, deletions and
 * MediaStore rows carry into the next step.
 */
package com.pelterio.mp3musicdownload;

import static com.pelterio.mp3musicdownload.Ui.answer;
import static com.pelterio.mp3musicdownload.Ui.downloaded;
import static com.pelterio.mp3musicdownload.Ui.next;
import static com.pelterio.mp3musicdownload.Ui.open;
import static com.pelterio.mp3musicdownload.Ui.select;
import static com.pelterio.mp3musicdownload.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The Downloads, Library and Playlists screens, each opened from the home page's buttons, with the
 * stand-in MediaStore's three device songs.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/**
	 * Every command the helper below inspects carries this action, and commands are told apart by
	 * their integer CMD extra.
	 */
	private static final String COMMAND = "com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS";
	/**
	 * These are item positions in a song row's drop-down menu, used by rowMenu. Playlist rows
	 * order their items differently, so those tests pass plain numbers.
	 */
	private static final int PLAY = 0, ADD = 1, ENQUEUE = 2, DELETE = 3, SET_AS = 4;

	private ActivityController<MainActivity> homeController;
	private MainActivity home;

	@Before
	public void startApp() {
		// The host is set up before the activity is built, so the services are bound and the
		// MediaStore holds its three songs when the home screen starts.
		Host.start();
		homeController = Robolectric.buildActivity(MainActivity.class).setup();
		home = homeController.get();
	}

	@Test
	public void downloadsFilterSortPlayAndRowMenu() throws Exception {
		File blue = downloaded("Blue Moon", null, 2);
		downloaded("Azure Sky", null, 2);
		downloaded("Red Sun", null, 2);
		createPlaylist("Road");
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		ListView list = downloads.findViewById(R.id.listDownloads);
		// With no sort chosen, the rows keep the order in which the files were created.
		assertEquals(Arrays.asList("Blue Moon", "Azure Sky", "Red Sun"), titles(list, R.id.lblTitle));

		// "su" matches only Red Sun, and an active filter shows the filter banner.
		filter(downloads, "su");
		assertEquals(Arrays.asList("Red Sun"), titles(list, R.id.lblTitle));
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.textFilterTitle).getVisibility());
		// An empty filter brings back all three rows. Tapping the banner also clears a filter and
		// hides the banner.
		filter(downloads, "");
		assertEquals(3, list.getCount());
		filter(downloads, "e");
		downloads.findViewById(R.id.textFilterTitle).performClick();
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, downloads.findViewById(R.id.textFilterTitle).getVisibility());

		// Sort dialog item 1 orders titles ascending, item 2 descending, and item 0 goes back to
		// creation order.
		sort(downloads, 1);
		assertEquals(Arrays.asList("Azure Sky", "Blue Moon", "Red Sun"), titles(list, R.id.lblTitle));
		sort(downloads, 2);
		assertEquals(Arrays.asList("Red Sun", "Blue Moon", "Azure Sky"), titles(list, R.id.lblTitle));
		sort(downloads, 0);
		assertEquals(Arrays.asList("Blue Moon", "Azure Sky", "Red Sun"), titles(list, R.id.lblTitle));

		// Tapping a row opens Player and sends command 2 with the row's id. Download ids run 1 to
		// 3 in creation order, so Azure Sky is DOWNLOAD_TABLE:2.
		tapRow(list, 1);
		next(downloads, Player.class);
		assertEquals("DOWNLOAD_TABLE:2", command(2).getStringExtra("ITEM_ID"));
		assertEquals("Azure Sky", PlyPlayerService.currentSong.getTitle());

		// The menu's Play item sends the same command for Red Sun, id 3.
		rowMenu(list, 2, PLAY);
		assertEquals("DOWNLOAD_TABLE:3", command(2).getStringExtra("ITEM_ID"));
		// Add opens a playlist chooser whose item 0 is Road, created above, so Road then counts
		// one song.
		rowMenu(list, 0, ADD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1 items(s) added to playlist.", ShadowToast.getTextOfLatestToast());
		ListView playlists = open(home, R.id.btnPlayLists, PlaylistList.class).findViewById(R.id.listPlayList);
		assertEquals(Arrays.asList("1 song(s)"), titles(playlists, R.id.lblPlayListSecondTitle));
		// Enqueue sends command 12 with a list holding only this row's id.
		rowMenu(list, 0, ENQUEUE);
		assertEquals("1 items are enqueued", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("DOWNLOAD_TABLE:1"), command(12).getSerializableExtra("ITEMS"));

		// Set as offers ringtone, notification and alarm in this order. After each choice, that
		// kind's default URI must name a MediaStore row whose DATA is Blue Moon's file.
		int[] kinds = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int kind = 0; kind < kinds.length; kind++) {
			rowMenu(list, 0, SET_AS);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(downloads, kinds[kind]);
			assertEquals(blue.getPath(), column(sound, MediaStore.Audio.Media.DATA));
		}

		// Delete asks first. The positive answer removes the file from disk and its row from the
		// list.
		rowMenu(list, 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Azure Sky", "Red Sun"), titles(list, R.id.lblTitle));
		assertFalse(blue.exists());
	}

	@Test
	public void libraryListsDeviceSongsAndRunsItsMenus() throws Exception {
		// A playlist must exist so that Add's chooser has an item to click.
		createPlaylist("Road");
		LibraryList library = openLibrary();
		ListView list = library.findViewById(R.id.listSongs);
		View row = row(list, 0);
		assertEquals("Harbor Lights", label(row, R.id.lblSongListrowSongTitle));
		// Host stores 20 s as a DURATION of 20,000 ms, which the row shows as 0:20.
		assertEquals("0:20", label(row, R.id.lblSongListrowSongSuration));
		assertEquals("Coastline", label(row, R.id.lblSongListAlbumTitle));
		assertEquals("Mila Stone", label(row, R.id.lblSongListArtitsTitle));

		// "meadow" matches the artist Odd Meadow rather than any title.
		filter(library, "meadow");
		assertEquals(Arrays.asList("Slow River"), titles(list, R.id.lblSongListrowSongTitle));
		library.findViewById(R.id.textFilterTitle).performClick();
		sort(library, 2);
		assertEquals(Arrays.asList("Slow River", "Paper Planes", "Harbor Lights"), titles(list, R.id.lblSongListrowSongTitle));

		// Play all sends command 2 from the first shown row, with the whole shown order as
		// PLAYLIST. SYS_LIB ids are the MediaStore ids 1 to 3 in insertion order, so after the
		// descending sort Slow River, id 3, comes first.
		select(library, R.id.mnuPlayAll);
		Intent play = command(2);
		assertEquals("SYS_LIB:3", play.getStringExtra("ITEM_ID"));
		assertEquals(Arrays.asList("SYS_LIB:3", "SYS_LIB:2", "SYS_LIB:1"), play.getSerializableExtra("PLAYLIST"));
		// Shuffle all sends command 9 with the same list.
		select(library, R.id.mnuShuffleAll);
		assertEquals(Arrays.asList("SYS_LIB:3", "SYS_LIB:2", "SYS_LIB:1"), command(9).getSerializableExtra("PLAYLIST"));

		// After the descending sort, row 1 is Paper Planes.
		tapRow(list, 1);
		next(library, Player.class);
		assertEquals("Paper Planes", PlyPlayerService.currentSong.getTitle());
		rowMenu(list, 0, PLAY);
		assertEquals("SYS_LIB:3", command(2).getStringExtra("ITEM_ID"));
		rowMenu(list, 0, ADD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1 items(s) added to playlist.", ShadowToast.getTextOfLatestToast());
		rowMenu(list, 0, ENQUEUE);
		assertEquals("1 items are enqueued", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("SYS_LIB:3"), command(12).getSerializableExtra("ITEMS"));
		// Set as item 2 is alarm. Slow River already has MediaStore id 3, so the URI is the
		// content URI plus "/3" and no new row is inserted.
		rowMenu(list, 0, SET_AS);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/3",
				RingtoneManager.getActualDefaultRingtoneUri(library, RingtoneManager.TYPE_ALARM).toString());

		// Deleting from the Library removes both the file and its MediaStore row, leaving two
		// songs. Its toast ends with a period, unlike the Downloads screen's.
		rowMenu(list, 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Paper Planes", "Harbor Lights"), titles(list, R.id.lblSongListrowSongTitle));
		assertEquals(2, songsInMediaStore());
		assertFalse(deviceSong("Slow River").exists());
	}

	@Test
	public void playlistsCreateOpenAndRunTheirMenus() throws Exception {
		// Spare is created first, so Road lands at row 1 and gets playlist id 2.
		createPlaylist("Spare");
		PlaylistList playlists = createPlaylist("Road");
		ListView rows = playlists.findViewById(R.id.listPlayList);
		assertEquals("Road", label(row(rows, 1), R.id.lblPlayLisrRowTitle));
		assertEquals("0 song(s)", label(row(rows, 1), R.id.lblPlayListSecondTitle));
		LibraryList library = openLibrary();
		// Adds Harbor Lights (row 0) and then Slow River (row 2) to chooser item 1, Road.
		addToPlaylist(library, 0, 1);
		addToPlaylist(library, 2, 1);
		playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		rows = playlists.findViewById(R.id.listPlayList);
		assertEquals("2 song(s)", label(row(rows, 1), R.id.lblPlayListSecondTitle));

		tapRow(rows, 1);
		// The tap starts LibraryList by intent, and the test builds that activity from the intent
		// next returns to see the playlist's songs.
		LibraryList road = Robolectric.buildActivity(LibraryList.class, next(playlists, LibraryList.class)).setup().get();
		assertEquals("Road", text(road, R.id.lblTitle));
		ListView songs = road.findViewById(R.id.listSongs);
		assertEquals(Arrays.asList("Harbor Lights", "Slow River"), titles(songs, R.id.lblSongListrowSongTitle));
		// Adding a song the playlist already holds is refused with a toast.
		rowMenu(songs, 0, ADD);
		assertEquals("This track already exists in this playlist", ShadowToast.getTextOfLatestToast());
		// Deleting inside a playlist removes only the entry: the MediaStore keeps three songs and
		// the file stays on disk.
		rowMenu(songs, 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Slow River"), titles(songs, R.id.lblSongListrowSongTitle));
		assertEquals(3, songsInMediaStore());
		assertTrue(deviceSong("Harbor Lights").exists());

		playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		rows = playlists.findViewById(R.id.listPlayList);
		assertEquals("1 song(s)", label(row(rows, 1), R.id.lblPlayListSecondTitle));
		// Playlist row menus differ from song rows: item 0 enqueues (command 12), item 1 plays
		// (command 2), item 3 shuffles (command 9), item 2 adds to another playlist, and item 4
		// deletes.
		rowMenu(rows, 1, 0);
		assertEquals("1 items are enqueued", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("SYS_PLAYLIST:2"), command(12).getSerializableExtra("ITEMS"));
		rowMenu(rows, 1, 1);
		assertEquals("SYS_PLAYLIST:2", command(2).getStringExtra("ITEM_ID"));
		rowMenu(rows, 1, 3);
		assertEquals(Arrays.asList("SYS_PLAYLIST:2"), command(9).getSerializableExtra("PLAYLIST"));
		// Copying Road's song into chooser item 0, Spare, is why Spare still counts one song after
		// Road is deleted.
		rowMenu(rows, 1, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rowMenu(rows, 1, 4);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Spare"), titles(rows, R.id.lblPlayLisrRowTitle));
		assertEquals("1 song(s)", label(row(rows, 0), R.id.lblPlayListSecondTitle));
	}

	@Test
	public void homeCountsFollowTheListScreensWhenShownAgain() throws Exception {
		downloaded("Blue Moon", null, 2);
		// Running the home activity through stop and restart makes it count again, so the new
		// download shows as (1).
		homeController.pause().stop().restart().start().resume();
		assertEquals("(1)", text(home, R.id.txtDownloadsCount));

		createPlaylist("Road");
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		// Deleting the only download and one library song should leave counts of (0) and (2),
		// while the playlist count stays (1).
		rowMenu(downloads.findViewById(R.id.listDownloads), 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		LibraryList library = openLibrary();
		rowMenu(library.findViewById(R.id.listSongs), 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		homeController.pause().stop().restart().start().resume();
		assertEquals("(0)", text(home, R.id.txtDownloadsCount));
		assertEquals("(2)", text(home, R.id.txtLibraryCount));
		assertEquals("(1)", text(home, R.id.txtPlaylistCount));
	}

	@Test
	public void filtersMatchTitleArtistOrAlbumAndKeepAQuoteInsideTheText() throws Exception {
		// The quotes in the filter text must match literally, not break the query.
		downloaded("Rock 'n' Roll", null, 2);
		downloaded("Red Sun", null, 2);
		DownloadList downloads = open(home, R.id.btnDownloads, DownloadList.class);
		filter(downloads, "'n'");
		assertEquals(Arrays.asList("Rock 'n' Roll"), titles(downloads.findViewById(R.id.listDownloads), R.id.lblTitle));

		// This row has only a title and a duration, with no artist, album or file path, and the
		// Library must still list and filter it.
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, "Rock 'n' Roll");
		song.put(MediaStore.Audio.Media.DURATION, 1000);
		home.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		LibraryList library = openLibrary();
		ListView list = library.findViewById(R.id.listSongs);
		// "planes" matches a title and "field" matches the album Field Notes, both regardless of
		// case.
		filter(library, "planes");
		assertEquals(Arrays.asList("Paper Planes"), titles(list, R.id.lblSongListrowSongTitle));
		filter(library, "field");
		assertEquals(Arrays.asList("Slow River"), titles(list, R.id.lblSongListrowSongTitle));
		filter(library, "'n'");
		assertEquals(Arrays.asList("Rock 'n' Roll"), titles(list, R.id.lblSongListrowSongTitle));
	}

	@Test
	public void aPlaylistCountsSortsAndRemovesOnlyItsOwnSongs() throws Exception {
		createPlaylist("Road");
		createPlaylist("Spare");
		LibraryList library = openLibrary();
		// Chooser item 0 is Road and item 1 is Spare. Road gets Harbor Lights and Slow River, and
		// Spare gets Slow River too.
		addToPlaylist(library, 0, 0);
		addToPlaylist(library, 2, 0);
		addToPlaylist(library, 2, 1);
		PlaylistList playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		ListView rows = playlists.findViewById(R.id.listPlayList);
		assertEquals(Arrays.asList("2 song(s)", "1 song(s)"), titles(rows, R.id.lblPlayListSecondTitle));

		tapRow(rows, 0);
		LibraryList road = Robolectric.buildActivity(LibraryList.class, next(playlists, LibraryList.class)).setup().get();
		ListView songs = road.findViewById(R.id.listSongs);
		sort(road, 2);
		assertEquals(Arrays.asList("Slow River", "Harbor Lights"), titles(songs, R.id.lblSongListrowSongTitle));
		// Removing Slow River from Road leaves Spare's copy, so both playlists count one song.
		rowMenu(songs, 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Harbor Lights"), titles(songs, R.id.lblSongListrowSongTitle));
		playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		rows = playlists.findViewById(R.id.listPlayList);
		assertEquals(Arrays.asList("1 song(s)", "1 song(s)"), titles(rows, R.id.lblPlayListSecondTitle));
	}

	@Test
	public void emptyListsSendNothingAndAFailedDeleteSaysSo() throws Exception {
		// Road is empty, so its enqueue and play items must broadcast nothing. Play all over a
		// filter that matches nothing must broadcast nothing either.
		ListView rows = createPlaylist("Road").findViewById(R.id.listPlayList);
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		rowMenu(rows, 0, 0);
		rowMenu(rows, 0, 1);
		LibraryList library = openLibrary();
		filter(library, "nothing like this");
		select(library, R.id.mnuPlayAll);
		assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		select(library, R.id.mnuShuffleAll);
		// Shuffle all over the empty list leaves the player stopped.
		assertFalse(PlyPlayerService.isPlaying);

		library.findViewById(R.id.textFilterTitle).performClick();
		// The file is removed outside the app, so the delete fails and reports an I/O error.
		assertTrue(deviceSong("Harbor Lights").delete());
		rowMenu(library.findViewById(R.id.listSongs), 0, DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("(I/O)Delete error,file can't be deleted", ShadowToast.getTextOfLatestToast());

		// the device's MediaStore gone: the Library opens empty
		ShadowContentResolver.registerProviderInternal("media", null);
		assertEquals(0, ((ListView) openLibrary().findViewById(R.id.listSongs)).getCount());
	}

	// ---- helpers

	private static File deviceSong(String title) {
		// This mirrors where Host writes the device songs: external storage's Music folder, as the
		// title plus ".mp3".
		return new File(new File(Environment.getExternalStorageDirectory(), "Music"), title + ".mp3");
	}

	/**
	 * Leaves the Playlists screen open with the new playlist added after any earlier ones.
	 */
	private PlaylistList createPlaylist(String name) {
		PlaylistList playlists = open(home, R.id.btnPlayLists, PlaylistList.class);
		playlists.findViewById(R.id.btnAddNewPlaylist).performClick();
		type(name);
		return playlists;
	}

	private LibraryList openLibrary() {
		return open(home, R.id.btnLibrary, LibraryList.class);
	}

	/** Picks the row's Add to playlist and the playlist at the given place. */
	private static void addToPlaylist(LibraryList library, int row, int playlist) {
		rowMenu(library.findViewById(R.id.listSongs), row, ADD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(playlist);
	}

	private static void filter(Activity screen, String text) {
		select(screen, R.id.mnuFilter);
		type(text);
	}

	/** Types into the dialog on top and taps its positive button. */
	private static void type(String text) {
		// The dialog's custom view must be the EditText itself for the cast to hold.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	private static void sort(Activity screen, int item) {
		select(screen, R.id.mnuSort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The list laid out as the screen shows it, and one of its rows. */
	private static View row(ListView list, int position) {
		// Rows become children only after a measure and layout pass. 4000 px is tall enough for
		// every row these tests create, so getChildAt's index matches the row position from row 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	/**
	 * The count comes from the adapter, and each row is read after its own layout pass.
	 */
	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(label(row(list, i), titleId));
		return titles;
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		row(list, position).performClick();
		// Idling the main looper runs whatever the click posted to the main thread before the test
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the row's drop-down menu and taps its item at the given place. */
	private static void rowMenu(ListView list, int position, int item) {
		ViewGroup rowView = (ViewGroup) row(list, position);
		// The menu button is the row's last child. Its click shows an ActionMenu, whose items sit
		// under R.id.tracks in insertion order.
		rowView.getChildAt(rowView.getChildCount() - 1).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu.findViewById(R.id.tracks)).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last command broadcast to the player service, which must be the given one. */
	private static Intent command(int cmd) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Scans from the newest broadcast back and skips CMD 11, so the result is the latest other
		// player command. A missing CMD extra reads as -1 and fails the assertion.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (COMMAND.equals(sent.get(i).getAction()) && sent.get(i).getIntExtra("CMD", -1) != 11) {
				assertEquals(cmd, sent.get(i).getIntExtra("CMD", -1));
				return sent.get(i);
			}
		}
		// Reaching here means no player command was broadcast at all.
		throw new AssertionError("no command");
	}

	private static int songsInMediaStore() {
		// A null projection and selection return every row of the external audio table.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static String column(Uri row, String column) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null);
		// Precondition: the URI names one existing row that has the column.
		cursor.moveToFirst();
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}
}
