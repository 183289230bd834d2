package com.pelterio.mp3musicdownload.database;

/**
 * TEXT and INTEGER go into the SQL as their constant names. PRIMARY_KEY becomes an autoincrement
 * integer key.
 */
public enum ColumnType {

	/**
	 * Text column type.
	 */
	TEXT,

	/**
	 * Integer column type.
	 */
	INTEGER,

	/**
	 * Primary key column type.
	 */
	PRIMARY_KEY;
}
