/*
 * Calls each search source directly against the local music server, with no activity. The Solr,
 * play-item, combined and JSON video sources each get one query the catalogue matches and one it
 * does not. Utils' text helpers are checked with worked numbers.
 */
package com.pelterio.mp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.source.CombinedSource;
import com.pelterio.mp3musicdownload.source.JsonVideoSource;
import com.pelterio.mp3musicdownload.source.PlayItemSource;
import com.pelterio.mp3musicdownload.source.SolrSource;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each source's reading of its page, and the text rules the search page rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

	@Before
	public void startHost() {
		Host.start();
	}

	/**
	 * Expects exactly one track and checks the fields each source fills.
	 */
	private static void assertTrack(List<Track> found, String artist, String title, String duration) {
		assertEquals(1, found.size());
		assertEquals(artist, found.get(0).artist);
		assertEquals(title, found.get(0).title);
		assertEquals(duration, found.get(0).duration);
	}

	@Test
	public void eachSourceReadsItsPageAndAPageWithNoItemsGivesNone() throws Exception {
		List<Track> solr = SolrSource.searchTracks("blue lake");
		// Solr gives the duration as raw seconds; the play-item page has none, and the web list
		// gives a label.
		assertTrack(solr, "Blue Lake", "Night Swim", "27");
		assertEquals(Host.musicServer.trackUrl("103"), solr.get(0).url);

		List<Track> fma = PlayItemSource.searchTracks("night swim");
		assertTrack(fma, "Blue Lake", "Night Swim", "");
		assertEquals(Host.musicServer.trackUrl("103"), fma.get(0).url);

		List<Track> web = CombinedSource.searchList("night swim");
		assertTrack(web, "Blue Lake", "Night Swim", "0:27");
		// The web source builds its link from the item's data-secret id.
		assertEquals(Host.musicServer.base() + "/ok?code=103", web.get(0).url);

		List<Track> daily = new JsonVideoSource(RuntimeEnvironment.getApplication()).search("night swim");
		assertTrack(daily, "", "Blue Lake - Night Swim", "");
		assertTrue(daily.get(0).isVideo);
		String videoPage = Utils.readStream(new URL(daily.get(0).pageUrl).openStream()).toString();
		// The video page lists an HLS stream first; only the H264 entry is taken.
		assertEquals(Host.musicServer.base() + "/cdn/H264/103.mp3", JsonVideoSource.extractVideoUrl(videoPage));
		// A page holding only an HLS address gives an empty string.
		assertEquals("", JsonVideoSource.extractVideoUrl("{\"url\":\"http:\\/\\/host\\/hls\\/103.m3u8\"}"));

		assertTrue(SolrSource.searchTracks("violin").isEmpty());
		assertTrue(PlayItemSource.searchTracks("violin").isEmpty());
		assertTrue(CombinedSource.searchList("violin").isEmpty());
		assertTrue(new JsonVideoSource(RuntimeEnvironment.getApplication()).search("violin").isEmpty());
	}

	@Test
	public void aQueryWithCharactersNotAllowedInAnAddressIsSentEncoded() {
		// The quotes must be sent percent-encoded; the server decodes them and splits on anything
		// but letters and digits, so the match is on "quiet" and "hills".
		assertTrack(SolrSource.searchTracks("\"quiet hills\""), "Aria Nova", "Quiet Hills", "22");
		assertTrack(PlayItemSource.searchTracks("\"quiet hills\""), "Aria Nova", "Quiet Hills", "");
	}

	@Test
	public void extractBetweenGivesTheLiteralEmptyStringWhenAMarkerIsMissing() {
		assertEquals("27", Utils.extractBetween("<int>27</int>", "<int>", "<"));
		// assertSame requires the literal "" instance, not just an equal string.
		assertSame("", Utils.extractBetween("<int>27</int>", "<str>", "<"));
		// The end marker is missing here, so the result is empty too.
		assertSame("", Utils.extractBetween("<int>27", "<int>", "<"));
	}

	@Test
	public void sizeDurationAndBitrateText() {
		assertEquals("900 B", Utils.formatSize(900));
		// 352000 / 1024 = 343.75, shown as 343.8 KB; 2621440 / 1048576 = 2.50 MB.
		assertEquals("343.8 KB", Utils.formatSize(352000));
		assertEquals("2.50 MB", Utils.formatSize(2621440));
		assertEquals("1:05", Utils.formatDuration(65000));
		// 352000 bytes × 8 over 22 seconds is 128000 bits a second.
		assertEquals("128 kbps", Utils.formatBitrate(352000, 22));
	}
}
