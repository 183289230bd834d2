/*
 * Defines a second SQLite database with five tables: groups, groupItems, nowPlaying, playlists and
 * playlistItems. The tables are described through Table and Column objects instead of literal SQL.
 * Each table's first column is an id that Table.toSql turns into INTEGER PRIMARY KEY
 * AUTOINCREMENT, and every other column uses its ColumnType name as the SQL type. Columns are
 * added in the order they should appear in the statement. Any version change drops all five tables
 * and builds them again, discarding their rows. createTables catches nothing, so a failed
 * statement stops the creation or upgrade.
 */
package com.pelterio.mp3musicdownload.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDatabaseHelper extends SQLiteOpenHelper {

	// Current database version
	private static final int DATABASE_VERSION = 2;

	// Database name
	private final static String DATABASE_NAME = "unimp3music";

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            Context
	 */
	public MusicDatabaseHelper(Context context) {
		// The database name differs from the library database's name, so the two helpers manage
		// separate files. Raising the version runs onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create tables
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop tables
		db.execSQL("DROP TABLE IF EXISTS groups");
		// Each table is dropped with IF EXISTS, so the upgrade still works when a table is
		// missing.
		db.execSQL("DROP TABLE IF EXISTS groupItems");
		db.execSQL("DROP TABLE IF EXISTS nowPlaying");
		db.execSQL("DROP TABLE IF EXISTS playlists");
		db.execSQL("DROP TABLE IF EXISTS playlistItems");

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

		// Groups
		Table groupsTable = new Table();
		groupsTable.setName("groups");
		// The order of the add calls is the column order in the generated statement.
		groupsTable.getColumns()
				.add(new Column("id", ColumnType.PRIMARY_KEY));
		groupsTable.getColumns()
				.add(new Column("groupName",
						ColumnType.TEXT));
		groupsTable.getColumns()
				.add(new Column("groupPath",
						ColumnType.TEXT));
		// For example, this runs "CREATE TABLE groups (id INTEGER PRIMARY KEY
		// AUTOINCREMENT,groupName TEXT,groupPath TEXT);".
		db.execSQL(groupsTable.toSql());

		// Group Items
		Table groupItemsTable = new Table();
		groupItemsTable.setName("groupItems");
		groupItemsTable.getColumns()
				.add(new Column("id", ColumnType.PRIMARY_KEY));
		groupItemsTable.getColumns().add(
				new Column("trackName", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("artitsName", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("gender", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("albumName", ColumnType.TEXT));
		// albumID and artitsID are declared as TEXT, not INTEGER.
		groupItemsTable.getColumns().add(
				new Column("albumID", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("artitsID", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("size", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("duration", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("bitrate", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("path", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("folderName", ColumnType.TEXT));
		groupItemsTable.getColumns().add(
				new Column("parentFolder",
						ColumnType.TEXT));
		// groupItems ends up with 13 columns: the id, 10 track fields, folderName and
		// parentFolder.
		db.execSQL(groupItemsTable.toSql());

		// Now Playing
		Table nowPlayingTable = new Table();
		nowPlayingTable.setName("nowPlaying");
		nowPlayingTable.getColumns()
				.add(new Column("id", ColumnType.PRIMARY_KEY));
		nowPlayingTable.getColumns().add(
				new Column("trackName", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("artitsName", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("gender", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("albumName", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("albumID", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("artitsID", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("size", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("duration", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("bitrate", ColumnType.TEXT));
		nowPlayingTable.getColumns().add(
				new Column("path", ColumnType.TEXT));
		// nowPlaying has the same track fields as groupItems, without the folder columns, plus an
		// INTEGER orderId for play order.
		nowPlayingTable.getColumns().add(
				new Column("orderId", ColumnType.INTEGER));
		db.execSQL(nowPlayingTable.toSql());

		// Playlist
		Table playlistsTable = new Table();
		playlistsTable.setName("playlists");
		playlistsTable.getColumns()
				.add(new Column("id", ColumnType.PRIMARY_KEY));
		playlistsTable.getColumns().add(
				new Column("playlistName", ColumnType.TEXT));
		// playlists holds only an id and a name. The items live in playlistItems.
		db.execSQL(playlistsTable.toSql());

		// Playlist items
		Table playlistItemsTable = new Table();
		playlistItemsTable.setName("playlistItems");
		playlistItemsTable.getColumns()
				.add(new Column("id", ColumnType.PRIMARY_KEY));
		// playlist_id is a plain INTEGER with no foreign key constraint.
		playlistItemsTable.getColumns().add(
				new Column("playlist_id",
						ColumnType.INTEGER));
		playlistItemsTable.getColumns().add(
				new Column("order_id", ColumnType.INTEGER));
		playlistItemsTable.getColumns().add(
				new Column("trackName", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("artitsName", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("gender", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("albumName", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("albumID", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("artitsID", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("size", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("duration", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("bitrate", ColumnType.TEXT));
		playlistItemsTable.getColumns().add(
				new Column("path", ColumnType.TEXT));
		// playlistItems gets two separate ordering columns, order_id and orderID, both INTEGER.
		playlistItemsTable.getColumns().add(
				new Column("orderID",
						ColumnType.INTEGER));
		db.execSQL(playlistItemsTable.toSql());
	}
}
