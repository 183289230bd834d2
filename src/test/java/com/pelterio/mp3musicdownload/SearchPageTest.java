/*
 * Drives MainActivity's search page under Robolectric against the local music server. Each test
 * starts the activity, picks a provider in the spinner, types words and triggers a search, then
 * reads the rows the list adapter builds. Background work is awaited with Ui.waitFor, which idles
 * the main looper until a condition holds. Toasts mark progress: type() clears the toast record,
 * so the next toast shows that a search or download has ended. Dialog helpers act on the latest
 * AlertDialog the shadow recorded, and downloads are checked byte for byte against
 * MusicServer.audio.
 */
package com.pelterio.mp3musicdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelterio.mp3musicdownload.Ui.answer;
import static com.pelterio.mp3musicdownload.Ui.text;
import static com.pelterio.mp3musicdownload.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.source.SolrSource;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.MusicServer;

/**
 * Search, stream, download and mp3 info on MainActivity's search page, against the stand-in music
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

	/**
	 * Spinner positions of the providers; type() selects by position, so this order must match the
	 * spinner's entries.
	 */
	private static final int JAME = 0, FMA = 1, WEB = 2, DAILY = 3;

	/**
	 * The activity under test; start() can replace it within a test, as a restart does.
	 */
	private MainActivity home;
	/**
	 * Set by start(), so it always belongs to the latest activity's search page.
	 */
	private ListView list;

	@Before
	public void startApp() {
		Host.start();
		home = start();
	}

	/** Starts MainActivity and opens its search page. */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnSearchPage).performClick();
		// Runs the work the page switch posted, so the search list exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.listSearch);
		return activity;
	}

	private void type(int provider, String words) {
		((Spinner) home.findViewById(R.id.spnProvider)).setSelection(provider);
		((EditText) home.findViewById(R.id.search_text)).setText(words);
		// Lets the spinner's selection reach its listener before any search is started.
		shadowOf(Looper.getMainLooper()).idle();
		// Without this, rows() could take an earlier search's toast as the end of this one.
		ShadowToast.reset();
	}

	/** Searches with the Search button; returns the rows shown. */
	private String[] search(int provider, String words) {
		type(provider, words);
		home.findViewById(R.id.btnSearch).performClick();
		return rows();
	}

	private String[] rows() {
		// A finished search shows a count toast such as "2 item found", so any toast after the
		// reset means the list is ready.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((TextView) row(i).findViewById(R.id.lblSongName)).getText().toString();
		return rows;
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row view on every call.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The row's menu items are chosen by index: the tests use 0 to stream, 1 to download and 2 for
	 * mp3 info.
	 */
	private void menu(int position, int item) {
		row(position).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private void stream(int position) {
		row(position).findViewById(R.id.btn_preview).performClick();
		// The size label stays empty until streaming starts, so this waits for the stream bar to
		// be filled.
		waitFor(() -> !text(home, R.id.lblSize).isEmpty());
	}

	/** Says Yes to the download question and waits for the engine's toast. */
	private File confirmDownload(String title) {
		assertEquals(title + " - Do you confrim to download ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clears the toast record so the wait below sees only this download's toast;
		// String.valueOf keeps that wait from failing while no toast exists yet.
		ShadowToast.reset();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("downloaded."));
		assertEquals(title + " downloaded.", ShadowToast.getTextOfLatestToast());
		// This is the plain title's path; a second download of the same title gets a numbered name
		// instead.
		return new File(Utils.getDownloadFolder(home), title + ".mp3");
	}

	/** The first row's download button saves the track's bytes, and the home count shows it. */
	private void downloadFirstRowAndCountIt(String title, int seconds) throws Exception {
		row(0).findViewById(R.id.btn_download).performClick();
		File file = confirmDownload(title);
		// For example, 27 seconds gives 27 × 16000 = 432000 bytes to compare.
		assertArrayEquals(MusicServer.audio(seconds), Files.readAllBytes(file.toPath()));
		// Back returns to the home page, where the downloads count is shown.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("(1)", text(home, R.id.txtDownloadsCount));
	}

	@Test
	public void eachProviderListsTheMatchingTracks() {
		// "aria nova" matches catalogue tracks 101 and 102, shown in catalogue order.
		assertArrayEquals(new String[] { "Aria Nova - Quiet Hills", "Aria Nova - Sunrise Road" }, search(JAME, "aria nova"));
		assertEquals("2 item found", ShadowToast.getTextOfLatestToast());

		// The keyboard's search action must start the same search as the button.
		type(FMA, "night");
		((EditText) home.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertArrayEquals(new String[] { "Blue Lake - Night Swim", "The Copper Kites - Night Drive" }, rows());
		// Kept so that the next search can be shown not to change this adapter's list.
		ListAdapter shown = list.getAdapter();

		// The web provider's list holds each of the two matching tracks twice, so four rows come
		// from two matches.
		assertArrayEquals(new String[] { "The Copper Kites - Night Drive", "The Copper Kites - Morning Run",
				"The Copper Kites - Night Drive", "The Copper Kites - Morning Run" }, search(WEB, "copper kites"));
		assertEquals("4 item found", ShadowToast.getTextOfLatestToast());
		// the next search did not change the list behind the adapter that was shown
		assertEquals(2, shown.getCount());
	}

	@Test
	public void emptyFieldSearchesNothingAndAWordNoTrackHoldsFindsNone() {
		type(JAME, "");
		home.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please enter an artist album or track name", ShadowToast.getTextOfLatestToast());
		// An empty field only shows a toast and never creates the search dialog.
		assertNull(home.searchDialog);

		// No catalogue entry holds "violin", so the search still ends with a count toast, for
		// zero.
		assertEquals(0, search(DAILY, "violin").length);
		assertEquals("0 item found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailyVideosAreConvertedStreamedAndDownloaded() throws Exception {
		// Video results have an empty artist, so the row text begins with " - ".
		assertArrayEquals(new String[] { " - The Copper Kites - Night Drive" }, search(DAILY, "night drive"));
		assertEquals("1 item found", ShadowToast.getTextOfLatestToast());

		row(0).findViewById(R.id.btn_preview).performClick();
		// Previewing a video first shows a "Converting" dialog before the stream starts.
		assertEquals("Converting", shadowOf(home.searchDialog).getMessage().toString());
		waitFor(() -> !text(home, R.id.lblSize).isEmpty());
		assertTrue(ShadowToast.showedToast("Conversion Success"));
		assertEquals("The Copper Kites - Night Drive", text(home, R.id.lblStreamingItemTitle));
		// 24 seconds × 16000 = 384000 bytes; 384000 / 1024 = 375.0 KB.
		assertEquals("375.0 KB", text(home, R.id.lblSize));

		home.streamDownloadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File file = confirmDownload("The Copper Kites - Night Drive");
		assertArrayEquals(MusicServer.audio(24), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void chosenProviderComesBackOnTheNextStart() {
		search(WEB, "night swim");
		// A fresh activity must restore the last chosen provider; the search text is not restored,
		// so it is typed again.
		home = start();
		assertEquals(WEB, ((Spinner) home.findViewById(R.id.spnProvider)).getSelectedItemPosition());
		((EditText) home.findViewById(R.id.search_text)).setText("night swim");
		ShadowToast.reset();
		home.findViewById(R.id.btnSearch).performClick();
		// One catalogue match, doubled in the web list as in the copper kites search.
		assertEquals(2, rows().length);
	}

	@Test
	public void previewStreamsTheTrackInTheStreamBar() throws Exception {
		search(JAME, "quiet hills");
		stream(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.player_layout).getVisibility());
		assertEquals("Quiet Hills", text(home, R.id.lblStreamingItemTitle));
		// 22 × 16000 = 352000 bytes, and 352000 / 1024 = 343.75, shown as 343.8 KB; 352000 × 8 /
		// 22 s gives 128 kbps.
		assertEquals("343.8 KB", text(home, R.id.lblSize));
		assertEquals("128 kbps", text(home, R.id.lblBitrate));
		// The streaming row is flagged selected until the stream bar closes.
		assertTrue(((Track) list.getAdapter().getItem(0)).selected);

		// Eleven of the track's 22 seconds is half, so the seek bar should reach 50.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		SeekBar progress = (SeekBar) home.findViewById(R.id.streamProgressBar);
		waitFor(() -> progress.getProgress() == 50);

		// The play button toggles: the first click pauses and the second resumes.
		home.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.player.isPlaying());
		home.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.player.isPlaying());

		home.closeButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.player_layout).getVisibility());
		assertFalse(home.player.isPlaying());
		assertFalse(((Track) list.getAdapter().getItem(0)).selected);
	}

	@Test
	public void aStreamThatBreaksOffSaysSo() {
		// A 22-second track whose server dies 5 seconds in; 6 seconds of looper time passes that
		// point.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(22000, 0);
			info.scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
			return info;
		});
		search(JAME, "quiet hills");
		stream(0);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("Unknown streaming error", title());
		assertEquals(View.GONE, home.findViewById(R.id.player_layout).getVisibility());
	}

	@Test
	public void webPageItemsStreamAndDownload() throws Exception {
		search(WEB, "night swim");
		// Menu item 0 streams the row; 27 × 16000 = 432000 bytes, and 432000 / 1024 gives 421.9
		// KB.
		menu(0, 0);
		waitFor(() -> !text(home, R.id.lblSize).isEmpty());
		assertEquals("Night Swim", text(home, R.id.lblStreamingItemTitle));
		assertEquals("421.9 KB", text(home, R.id.lblSize));
		downloadFirstRowAndCountIt("Night Swim", 27);
	}

	@Test
	public void downloadWritesTheTrackAndTheHomeCountGrows() throws Exception {
		search(JAME, "night swim");
		downloadFirstRowAndCountIt("Night Swim", 27);
	}

	@Test
	public void aDownloadThatFailsSaysSoAndIsNotCounted() {
		// a track the server does not have: no length, so nothing is read
		SolrSource.trackUrl = Host.musicServer.base() + "/tracks/9{id}.mp3";
		failDownload();
		// an address with no page behind it: the read fails
		SolrSource.trackUrl = Host.musicServer.base() + "/gone/{id}.mp3";
		failDownload();
		// Neither failed download may raise the home count above zero.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("(0)", text(home, R.id.txtDownloadsCount));
	}

	private void failDownload() {
		search(JAME, "night swim");
		row(0).findViewById(R.id.btn_download).performClick();
		ShadowToast.reset();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The wait ends at the first toast after the "download started" one.
		waitFor(() -> !ShadowToast.getTextOfLatestToast().endsWith("download started"));
		assertEquals("Download error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuAndStreamBarDownloadsKeepTheEarlierFile() throws Exception {
		search(JAME, "night swim");
		menu(0, 1);
		File first = confirmDownload("Night Swim");
		stream(0);
		home.streamDownloadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		confirmDownload("Night Swim");
		// Both downloads keep their full 27 × 16000 = 432000 bytes; the second one goes to "Night
		// Swim1.mp3", beside the first.
		assertEquals(27 * 16000, first.length());
		assertEquals(27 * 16000, new File(first.getParent(), "Night Swim1.mp3").length());
	}

	@Test
	public void mp3InfoShowsNameSizeDurationAndBitrate() {
		search(JAME, "sunrise");
		// Sunrise Road is 35 seconds: 560000 bytes / 1024 = 546.875, shown as 546.9 KB, with
		// duration 0:35.
		menu(0, 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lblFileName) != null);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sunrise Road", ((TextView) info.findViewById(R.id.lblFileName)).getText().toString());
		assertEquals("546.9 KB", ((TextView) info.findViewById(R.id.lblFileSize)).getText().toString());
		assertEquals("0:35", ((TextView) info.findViewById(R.id.lblDuration)).getText().toString());
		assertEquals("128 kbps", ((TextView) info.findViewById(R.id.lblBitrate)).getText().toString());
	}

	@Test
	public void withoutNetworkPlayAndDownloadSaySoAndDoNothing() {
		search(JAME, "blue lake");
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		row(0).findViewById(R.id.btn_preview).performClick();
		assertEquals("There is no network connection", title());
		row(0).findViewById(R.id.btn_download).performClick();
		assertEquals("There is no network connection", title());
		// Neither button may have started a stream.
		assertNull(Utils.streamingTrack);
	}
}
