/*
 * Sends commands to the player service by broadcast. Each broadcast uses the PLAYER_UISTATUS
 * action and carries an integer CMD extra. When a command takes songs, they travel as a list of
 * tag strings built by toTagList, not as Song objects. startPlayerService starts PlyPlayerService,
 * and the broadcast methods assume it is running to receive them.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.Context;
import android.content.Intent;

import com.pelterio.mp3musicdownload.tools.SortOrder;

import java.util.ArrayList;

/**
 * Provides methodes for interaction with player's classes.
 */
public class PlayerCommands 
{
    public static void startPlayerService(Context context) {

        // Calling startService on a running service delivers another start request and does not
        // create a second instance.
        Intent intentStartService = new Intent(context, PlyPlayerService.class);
        context.startService(intentStartService);

    }
    
    // Convert an arrayList of songs to an arrayList of song's tags
    private static ArrayList<String> toTagList(ArrayList<Song> songs)
    {

        // A null input gives an empty list, never null, so the receiver always gets a PLAYLIST or
        // ITEMS extra.
        ArrayList<String> songTags = new ArrayList<String>();

        if (songs != null) {
            for(Song song : songs) {
                songTags.add(song.getTag());
            }
        }

        return songTags;
    }
 
    /** Play an item together with the songs of a selection. */
    public static void sendPlayItem(Context context, MusicPlayerModel model,
            MediaSelection mediaSelection, String itemTag, SortOrder sortOrder)
    {
    	Intent intentSend = new Intent(
    			"com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
    	
    	// The broadcast list is whatever the model returns for this selection and order. ITEM_ID
    	// names the song within it to start with.
    	ArrayList<Song> list = model.getSongs(mediaSelection, sortOrder);
    	
        intentSend.putExtra("CMD", 2);        
        intentSend.putExtra("ITEM_ID", itemTag);
        intentSend.putExtra("PLAYLIST", toTagList(list));
        
        context.sendBroadcast(intentSend);
    }
    
   
    /** Send a list of songs into the player for playback. */
    public static void sendPlaylist(Context context, MusicPlayerModel model,
            MediaSelection mediaSelection, SortOrder sortOrder) {

		Intent intentSend = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
		ArrayList<Song> list = model.getSongs(mediaSelection, sortOrder);

		intentSend.putExtra("CMD", 9);
		intentSend.putExtra("PLAYLIST", toTagList(list));

		context.sendBroadcast(intentSend);
	}
    
    // Enqueue the given songs
    public static boolean enqueueSongs(Context context, ArrayList<Song> songs)
    {
    	// A null list sends nothing and returns false. An empty list is still broadcast and
    	// returns true.
    	if (songs == null)
    		return false;
    	
    	Intent intentSend = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
    	
    	// The UI refresh request is sent before the enqueue broadcast.
    	PlyPlayerService.sendUiRefresh(context);
    	
    	intentSend.putExtra("CMD", 12);
    	intentSend.putExtra("ITEMS", toTagList(songs));
    	
    	context.sendBroadcast(intentSend);
    	return true;
    }

}
