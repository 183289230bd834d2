package com.pelterio.mp3musicdownload.tools;

/**
 * List orders. ASC and DESC are written into SQL after ORDER BY as their names.
 */
public enum SortOrder {
	NONE, ASC, DESC
}
