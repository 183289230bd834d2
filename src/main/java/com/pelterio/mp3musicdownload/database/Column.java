package com.pelterio.mp3musicdownload.database;

/**
 * A name and type pair rendered by Table.toSql. There are no setters, and the no-argument
 * constructor leaves both fields null.
 */
public class Column {
	/**
	 * The name of the column.
	 */
	private String name;

	/**
	 * The data type of the column.
	 */
	private ColumnType type;

	/**
	 * Creates a new instance.
	 */
	public Column() {
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param name
	 *            The name of the column.
	 * @param type
	 *            The data type of the column.
	 */
	public Column(String name, ColumnType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @return The data type of the column.
	 */
	public ColumnType getType() {
		return type;
	}

	/**
	 * @return The name of the column.
	 */
	public String getName() {
		return name;
	}
}
