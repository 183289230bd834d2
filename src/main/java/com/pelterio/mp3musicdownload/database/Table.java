package com.pelterio.mp3musicdownload.database;

import android.text.TextUtils;

import java.util.ArrayList;

public class Table {

	/**
	 * The name of the table.
	 */
	private String tableName;

	/**
	 * The table columns.
	 */
	private ArrayList<Column> columns = new ArrayList<Column>();

	/**
	 * Set table name
	 * 
	 * @param name
	 *            Table name
	 */
	public void setName(String name) {
		this.tableName = name;
	}

	/**
	 * @return The table columns.
	 */
	public ArrayList<Column> getColumns() {
		// Returns the live list, and callers add columns to it directly.
		return columns;
	}

	/**
	 * Get SQL statement to create table.
	 * 
	 * @return SQL string
	 */
	public String toSql() {

		String sql = "CREATE TABLE " + tableName + " (";

		ArrayList<String> columnsString = new ArrayList<String>();
		for (Column column : getColumns()) {
			// This starts as the column name and then gets the type suffix appended.
			String definition = column.getName();

			if (column.getType() == ColumnType.PRIMARY_KEY) {
				definition = definition + " INTEGER PRIMARY KEY AUTOINCREMENT";
			} else {
				// An enum's toString gives its constant name, so TEXT produces "TEXT".
				definition = definition + " " + column.getType();
			}

			columnsString.add(definition);
		}
		// With columns id and name, this gives "CREATE TABLE t (id INTEGER PRIMARY KEY
		// AUTOINCREMENT,name TEXT);". With no columns it gives "CREATE TABLE t ();", which SQLite
		// rejects.
		sql = sql + TextUtils.join(",", columnsString.toArray()) + ");";
		return sql;
	}
}
