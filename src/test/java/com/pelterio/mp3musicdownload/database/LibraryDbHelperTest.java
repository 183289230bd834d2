/*
 * Adds three tracks to the library database, each backed by an empty temporary file, then queries
 * them with an extra SQL filter and a sort order and counts the rows.
 */
package com.pelterio.mp3musicdownload.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.SortOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryDbHelperTest {

	@Test
	public void addedTracksComeBackFilteredAndSorted() throws Exception {
		LibraryDbHelper db = new LibraryDbHelper(RuntimeEnvironment.getApplication());
		for (String title : new String[] { "Blue Moon", "Azure Sky", "Red Sun" }) {
			File file = File.createTempFile("track", ".mp3");
			new FileOutputStream(file).close();
			Track track = new Track();
			track.title = title;
			db.addTrack(file.getPath(), track);
		}
		MediaSelection selection = new MediaSelection();
		// Only "Blue Moon" and "Red Sun" contain an "n", so two tracks match.
		selection.setExtra("trackName LIKE ('%n%')");
		ArrayList<Song> songs = db.queryTracks(selection, SortOrder.DESC);
		assertEquals(2, songs.size());
		// Descending order puts Red Sun before Blue Moon.
		assertEquals("Red Sun", songs.get(0).getTitle());
		assertEquals("Blue Moon", songs.get(1).getTitle());
		// The count ignores the filter and covers all three tracks.
		assertEquals(3, db.countTracks());
	}
}
