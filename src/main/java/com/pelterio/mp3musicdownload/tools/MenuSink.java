package com.pelterio.mp3musicdownload.tools;

/**
 * A menu that MenuBuilder fills with items.
 */
public interface MenuSink {
	void addItem(ActionItem item);
}
