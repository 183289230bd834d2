/*
 * Keeps a SQLite table, libItems, that records downloaded files and turns its rows into Song
 * objects. addTrack first checks that the file exists and broadcasts a media scan for it. It then
 * inserts the path, the title, the track info (stored as the genre), a formatted size and an empty
 * duration. queryTracks and getTrackById build their SELECT, close the cached readable database,
 * open it again, and pass the cursor to cursorToTracks. cursorToTracks closes the cursor and tags
 * each Song with DOWNLOAD_PREFIX and its id. Any version upgrade drops both tables and creates
 * them again, so every stored row is lost.
 */
package com.pelterio.mp3musicdownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.SortOrder;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.util.ArrayList;

public class LibraryDbHelper extends SQLiteOpenHelper {

	// android context used to broadcast media scans of added files
	private Context context;

	// Current database version
	private static final int DATABASE_VERSION = 7;

	// Database name
	private final static String DATABASE_NAME = "unimp3music_library";
	/**
	 * This is public, static and not final, and it forms the start of every Song tag built in
	 * cursorToTracks.
	 */
	public static String DOWNLOAD_PREFIX = "DOWNLOAD_TABLE";

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            Context
	 */
	public LibraryDbHelper(Context context) {
		// Raising the version makes SQLiteOpenHelper call onUpgrade on an existing database, which
		// drops and recreates all tables.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create tables
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop tables
		db.execSQL("DROP TABLE IF EXISTS playlist");	

		// Existing rows are not migrated; both tables start empty after the upgrade.
		db.execSQL("DROP TABLE IF EXISTS libItems");

		// Create the tables again
		createTables(db);
	}

	/**
	 * Creates the tables.
	 * 
	 * @param db
	 *            SQLiteDatabase to create tables in
	 */
	private void createTables(SQLiteDatabase db) {

		// Playlist and library items
		try {

			// Both statements share one try. If this one throws, libItems is never created, and
			// the exception is swallowed.
			db.execSQL("CREATE TABLE playlist (playlistID INTEGER PRIMARY KEY , playlistName TEXT)");

			// addTrack never writes artistName, albumName, filekbps or fileYear, so those fields
			// stay null for rows it inserts.
			db.execSQL("CREATE TABLE libItems(fileID INTEGER PRIMARY KEY AUTOINCREMENT, filePath TEXT, artistName TEXT, trackName TEXT, fileGenre TEXT, albumName TEXT,"
					+ " duration TEXT, filemb TEXT, filekbps TEXT,fileYear TEXT,listID int);");

		} catch (Exception e) {
		}
	}

	/**
	 * Converts a cursor to a list of tracks.
	 * 
	 * @param cursor
	 *            Cursor
	 * @return List of tracks
	 */
	private ArrayList<Song> cursorToTracks(Cursor cursor) {

		// fileYear goes to folderPath.
		ArrayList<Song> tracks = new ArrayList<Song>();

		// An empty cursor returns an empty list.
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();

			// The loop is bounded by the row count, and the isLast check below stops it before it
			// moves past the final row.
			for (int i = 0; i < cursor.getCount(); i++) {

				Song track = new Song();
				track.setId(cursor.getString(cursor
						.getColumnIndex("fileID")));

				track.setPath(cursor.getString(cursor
						.getColumnIndex("filePath")));
				
				track.setArtist(cursor.getString(cursor
						.getColumnIndex("artistName")));
				track.setTitle(cursor.getString(cursor
						.getColumnIndex("trackName")));
				track.setGenre(cursor.getString(cursor
						.getColumnIndex("fileGenre")));
				track.setAlbum(cursor.getString(cursor
						.getColumnIndex("albumName")));
				// addTrack never fills fileYear, so songs added there get a null folder path.
				track.setFolderPath(cursor.getString(cursor
						.getColumnIndex("fileYear")));
				track.setDownloaded(true);

				// The album id is always set to -1, which makes the library list show its
				// placeholder instead of looking up art.
				track.setAlbumId(-1);

				// Null text fields become empty strings and the rest are trimmed, so callers get
				// no nulls for album, title or artist.
				if (track.getAlbum() == null) {
					track.setAlbum("");
				} else {
					track.setAlbum(track.getAlbum().trim());
				}

				if (track.getTitle() == null) {
					track.setTitle("");
				} else {
					track.setTitle(track.getTitle().trim());
				}

				if (track.getArtist() == null) {
					track.setArtist("");
				} else {
					track.setArtist(track.getArtist().trim());
				}

				// For example, a row whose fileID is 12 gets the tag "DOWNLOAD_TABLE:12".
				track.setTag(DOWNLOAD_PREFIX + ":" + track.getId());
				tracks.add(track);

				if (cursor.isLast()) {
					break;
				}

				// Move to the next row
				cursor.moveToNext();
			}
		}
		// The cursor is closed here, so callers hand it over and must not use it afterwards.
		cursor.close();
		return tracks;
	}

	/**
	 * Returns 0 both when the table is empty and when the query throws, for example when libItems
	 * does not exist.
	 */
	public int countTracks() {
		int count = 0;

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor;
		try {
			String countTracksQuery = "SELECT COUNT(fileID) AS total FROM libItems";
			cursor = database.rawQuery(countTracksQuery, null);
		} catch (Exception e) {
			return count;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			count = cursor.getInt(0);
			cursor.close();
		}

		return count;
	}

	public boolean deleteTrack(Song track) {
		boolean deleted = false;

		// The delete runs through the handle from getReadableDatabase. Any exception leaves the
		// result false.
		SQLiteDatabase database = getReadableDatabase();
		try {
			String deleteTrackQuery = "DELETE FROM libItems WHERE fileID = ?";

			database.execSQL(deleteTrackQuery,
					new Object[] { track.getId() });

			// The result of the file delete is ignored, so true means only that the row delete ran.
			new File(track.getPath()).delete();

			deleted = true;
		} catch (Exception e) {

		}
		return deleted;
	}

	/**
	 * A null sortOrder, or NONE, leaves the rows unordered. Any other value appends ORDER BY
	 * trackName followed by that value's toString text.
	 */
	public ArrayList<Song> queryTracks(MediaSelection filters,
			SortOrder sortOrder) {

		String orderBy = null;
		if (sortOrder != null) {
			if (sortOrder.equals(SortOrder.NONE)) {
				orderBy = null;
			} else {
				orderBy = " ORDER BY trackName " + sortOrder.toString();
			}
		}

		// Add search query, if any
		String selectTracksQuery = "SELECT *  FROM libItems";
		// The filter's extra text is appended as raw SQL after WHERE, so it must be a complete SQL
		// condition.
		if (filters != null && filters.getExtra() != null) {
			selectTracksQuery = "SELECT * " + " FROM libItems"
					+ (" WHERE " + filters.getExtra());
		}

		// Add sort order, if any
		if (orderBy != null) {
			selectTracksQuery += orderBy;
		}

		// This closes the helper's cached database so that the next call opens it again, and the
		// query runs on a freshly opened connection.
		if (getReadableDatabase().isOpen()) {
			getReadableDatabase().close();
		}
		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectTracksQuery, null);

		return cursorToTracks(cursor);
	}

	/**
	 * fileID is the primary key, so the list holds at most one song, and is empty when no row
	 * matches.
	 */
	public ArrayList<Song> getTrackById(String id) {
		String selectTrackQuery = "SELECT *  FROM libItems WHERE fileID = ?";

		if (getReadableDatabase().isOpen()) {
			getReadableDatabase().close();
		}
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(selectTrackQuery,
				new String[] { String.valueOf(id) });

		return cursorToTracks(cursor);
	}

	/**
	 * Sends a MEDIA_SCANNER_SCAN_FILE broadcast for the file's URI. true means only that the
	 * broadcast was sent without an exception, not that the scan finished.
	 */
	public static boolean scanFile(Context context, File file) {
		boolean sent = false;
		try {
			Uri uri = Uri.fromFile(file);
			Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			i.setData(uri);
			context.sendBroadcast(i);
			sent = true;
		} catch (Exception e) {
			sent = false;
		}
		return sent;
	}

	/**
	 * Returns false when path or track is null, when no file exists at the path, or when the
	 * insert fails.
	 */
	public boolean addTrack(String path, Track track) {
		boolean added = false;

		if (path != null && track != null) {
			File file = new File(path);
			if (!file.exists()) {

				added = false;
			} else {
				// The scan result is ignored, so the row is inserted even if the broadcast fails.
				scanFile(context, file);
				Song song = new Song();

				SQLiteDatabase database = getWritableDatabase();
				added = false;
				ContentValues contentValues = new ContentValues();
				contentValues.put("filePath", path);
				song.setTitle(track.title);
				contentValues.put("trackName", song.getTitle());
				// Every added row gets -1 as its listID.
				contentValues.put("listID", -1);
				// The track info is stored as the genre, which cursorToTracks reads back and
				// DownloadsAdapter shows as the row description.
				contentValues.put("fileGenre", track.info);
				contentValues.put("filemb", Utils.formatSize(file.length()));

				// cursorToTracks never reads this column, so songs loaded from this table never
				// get a duration from it.
				contentValues.put("duration", "");

				// insert returns -1 on failure. trackName is the column SQLite may set to NULL if
				// the values are ever empty.
				if (database.insert("libItems", "trackName", contentValues) != -1) {
					added = true;
				} else {
					added = false;
				}
			}
		}
		return added;

	}

}
