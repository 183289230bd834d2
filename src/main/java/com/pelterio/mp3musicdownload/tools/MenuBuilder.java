/*
 * Turns one SongAction into an ActionItem with a fixed English label and icon, then appends it to
 * the given menu sink; each call adds exactly one item.
 */
package com.pelterio.mp3musicdownload.tools;

import android.content.Context;

import com.pelterio.mp3musicdownload.R;

public class MenuBuilder {
	/**
	 * Each of the eight actions matches one branch. PLAY and PLAY_ALL share an icon, and so do
	 * DELETE and DELETE_ALL.
	 */
	public static void fillMenuItem(Context context, MenuSink menu, SongAction action) {
		ActionItem actionItem = new ActionItem();	
		if(action == SongAction.PLAY) {
			actionItem.setLabel("Play");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_11));
		}
		if(action == SongAction.PLAY_ALL) {
			actionItem.setLabel("Play all");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_11));
		}
		if(action == SongAction.ENQUEUE) {
			actionItem.setLabel("Enqueue");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_9));
		}
		if(action == SongAction.ADD_TO_PLAYLIST) {
			actionItem.setLabel("Add to playlist");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_7));
		}
		if(action == SongAction.DELETE) {
			actionItem.setLabel("Delete");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_8));
		}
		if(action == SongAction.DELETE_ALL) {
			actionItem.setLabel("Delete all");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_8));
		}
		if(action == SongAction.INFO) {
			actionItem.setLabel("Info");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_10));
		}
		if(action == SongAction.SHUFFLE) {
			actionItem.setLabel("Shuffle");
			actionItem.setIcon(context.getResources().getDrawable(R.drawable.img_gui_13));
		}
		// The item is added even when no branch matched, such as for a null action, in which case
		// both label and icon stay null.
		menu.addItem(actionItem);
	}
}
