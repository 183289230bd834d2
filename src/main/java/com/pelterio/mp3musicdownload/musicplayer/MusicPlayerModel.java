/*
 * Reads songs and playlists from three sources and turns their rows into Song or TrackInfo
 * objects: MediaStore audio through the ContentResolver, downloaded tracks through
 * LibraryDbHelper, and a playlist SQLite database through MusicDatabaseHelper. getSongs branches
 * on the MediaSelection category. It runs library, album and artist queries itself and hands
 * genre, playlist and downloaded categories to helper methods or to the download database. Each
 * Song gets a colon-separated tag whose first field names its source, and getSongByKey splits that
 * tag to fetch the same song again. Both database helpers are created in the constructor and
 * shared by the playlist and download methods until closeDatabases is called.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelterio.mp3musicdownload.LibraryList;
import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.database.MusicDatabaseHelper;
import com.pelterio.mp3musicdownload.tools.SortOrder;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.util.ArrayList;

public class MusicPlayerModel {

	/**
	 * getSongByKey compares a tag's first colon-separated field against these prefixes. They are
	 * static but not final, so reassigning one changes both the tags built afterwards and how tags
	 * are matched.
	 */
	public static String LIBRARY_PREFIX = "SYS_LIB";
	public static String GENRE_PREFIX = "SYS_GENRE";
	public static String PLAYLIST_PREFIX = "SYS_PLAYLIST";

	
	private Context context;
	private ContentResolver contentResolver;

	/**
	 * Answers the DOWNLOADED_ALL and DOWNLOADED_SONG categories and tags that start with
	 * LibraryDbHelper.DOWNLOAD_PREFIX.
	 */
	LibraryDbHelper songDatabase;
	/**
	 * Holds the playlists table and the playlistItems table. Items link to their playlist through
	 * playlist_id.
	 */
	MusicDatabaseHelper playlistDatabase;

	public MusicPlayerModel(Context context){
		
		this.context = context;
		contentResolver = context.getContentResolver();	
		
		songDatabase = new LibraryDbHelper(context);
		playlistDatabase = new MusicDatabaseHelper(context);
	
	}
	
	/**
	 * Closes both helpers. The playlist and download methods of this model use these helpers, so
	 * call this only when the model is no longer needed.
	 */
	public void closeDatabases(){
		
		if(songDatabase != null)
			songDatabase.close();
		
		if(playlistDatabase != null)
			playlistDatabase.close();
		
	}
		
	/**
	 * The selection is stored under "filter" even when it is null. The "title" extra is added only
	 * for a non-null selection, so the receiving screen has to handle it being absent.
	 */
	public static void openLibraryList(Context context,MediaSelection selection){
			Intent intent = new Intent(context, LibraryList.class);			
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", selection);
			
			if(selection != null){
				bundle.putString("title",selection.getTitle());
			}
			
			intent.putExtras(bundle);
			context.startActivity(intent);

	}
	
	 public boolean deleteSong(Song song){
		
	     // The song's id is the numeric MediaStore _ID, bound as the selection argument.
	     int count =contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	             MediaStore.Audio.Media._ID + "=?",
	             new String[]{song.getId()});
	     
		// The file is deleted only after the MediaStore row is removed, and the result is true
		// only when both succeed.
		return  count >0 && new File(song.getPath()).delete();
			
	}
	 
	 /**
	  * The projection asks MediaStore for a single aggregate column named count. The result stays
	  * 0 when the cursor is null or has no row.
	  */
	 public int countSongs(){
		 	
		 	int count = 0;
		 	
			Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{ "COUNT(_id) AS count"}, 
					null,
					null, 
					null
			);
			
			if(cursor != null){			
				if(cursor.moveToFirst()){
					count = cursor.getInt(cursor.getColumnIndex("count"));
				}

				cursor.close();		
			}
			
			return count;
			
	 }
	 
	 /**
	  * Returns null, not an empty list, when the genre has no members or the query gives no
	  * cursor, so callers of getSongs must check for null. A null order or SortOrder.NONE leaves
	  * the rows unsorted. Any other order sorts by TITLE followed by the order's toString() text.
	  */
	 private ArrayList<Song> getGenreSongs(int genreId,SortOrder order){
		 
		    ArrayList<Song> songsList = new ArrayList<Song>();
	        String orderBy = null;
		    
	        if(order != null){
	        	if(order == SortOrder.NONE){
	        		orderBy = null;
	        	}else{
	        		orderBy = MediaStore.Audio.Media.TITLE + " " + order.toString();
	        	}
	        }
	        
	        Cursor cursor = contentResolver.query(
	        		MediaStore.Audio.Genres.Members.getContentUri("external", genreId), null, null, null, orderBy);
	        
	        if(cursor != null){
		        
		            if (cursor.moveToFirst()){

		                // retrieve the indexes for the data we need
		                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		                int artistIndexId = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
		                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		                int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

		                //add songs to list
		                do {

		                    Song song = new Song();
		                    
		                    song.setTitle(cursor.getString(titleIndex));
		                    song.setAlbum(cursor.getString(albumIndex));
		                    song.setAlbumId(cursor.getInt(albumIdIndex));
		                    song.setArtist(cursor.getString(artistIndex));
		                    song.setArtistId(cursor.getInt(artistIndexId));
		                    song.setDuration(cursor.getString(durationIndex));
		                    song.setCategory(MediaCategory.GENRES);
		                    song.setId(Integer.toString(cursor.getInt(idIndex)));
		                    song.setPath(cursor.getString(pathIndex));
		                    song.setGenreId(genreId);
		                    // The tag keeps both the song id and the genre id, because
		                    // getGenreSong needs both to query the genre's members again. For
		                    // example, song 42 in genre 7 gets "SYS_GENRE:42:7".
		                    song.setTag(GENRE_PREFIX+":"+song.getId()+":"+Integer.toString(genreId));
		                    songsList.add(song);
		        
		                }
		                while (cursor.moveToNext());
		                
		                cursor.close();
		            }else{
		            	cursor.close();
		            	songsList = null;
		            }
			        
        	}else{
        		songsList = null;
        	}
	 
		        return songsList;
	 }
	 
	 /**
	  * Looks up one member of a genre by its MediaStore _ID and fills it the same way
	  * getGenreSongs does. Returns null when the cursor is null or no row matches.
	  */
	 private Song getGenreSong(String songId,int genreId){
		 
		Song song = null;
	    		    
	        Cursor cursor = contentResolver.query(
	        		MediaStore.Audio.Genres.Members.getContentUri("external", genreId), 
	        		null,
	        		MediaStore.Audio.Media._ID +" = ?",
	        		new String[]{songId},
	        		null);
	        
	        if(cursor != null){
		        
		            if (cursor.moveToFirst()){
		                // retrieve the indexes for the data we need
		                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		                int artistIndexId = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
		                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		                int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		            		        	
		                song = new Song();
	                    
		                song.setTitle(cursor.getString(titleIndex));
		                song.setAlbum(cursor.getString(albumIndex));
		                song.setAlbumId(cursor.getInt(albumIdIndex));
		                song.setArtist(cursor.getString(artistIndex));
		                song.setArtistId(cursor.getInt(artistIndexId));
		                song.setDuration(cursor.getString(durationIndex));
		                song.setCategory(MediaCategory.GENRES);
		                song.setId(Integer.toString(cursor.getInt(idIndex)));
		                song.setPath(cursor.getString(pathIndex));
		                song.setGenreId(genreId);
		                song.setTag(GENRE_PREFIX+":"+song.getId()+":"+Integer.toString(genreId));
		                
		                cursor.close();
		            }else{
		            	cursor.close();
		            }
			        
        	}
	 
		        return song;
	 }
	 
	 /**
	  * The category checks run one after another. ALL leaves an empty filter. ALBUM, ARTITS and
	  * SONG_IN_LIBRARY bind option.getFilter() as the single "?" argument. Any other category not
	  * handled below keeps a null filter, which queries every audio row. GENRES and PLAYLIST parse
	  * the filter as an int, and a non-numeric value throws NumberFormatException.
	  */
	 public ArrayList<Song> getSongs(MediaSelection option,SortOrder order){
		 
			String filter = null;
			String[] selectionArgs = null;
			
			if(option.getCategory() == MediaCategory.ALL){
				filter = "";
			}
				
			if(option.getCategory() == MediaCategory.ALBUM){
				filter = MediaStore.Audio.Media.ALBUM_ID + " = ?";
				selectionArgs = new String[]{option.getFilter()};
			}		
			
			if(option.getCategory() == MediaCategory.ARTITS){
				filter = MediaStore.Audio.Media.ARTIST_ID + " = ?";
				selectionArgs = new String[]{option.getFilter()};
			}		
			
			
			if(option.getCategory() == MediaCategory.SONG_IN_LIBRARY){
				filter = MediaStore.Audio.Media._ID + " = ?";
				selectionArgs = new String[]{option.getFilter()};
			}		
			

				// These categories return early from other sources. Their result can be null when
				// nothing matches, while the MediaStore path below returns an empty list.
				if(option.getCategory() == MediaCategory.GENRES){					
					return getGenreSongs(Integer.parseInt(option.getFilter()),order);
				}
			
				if(option.getCategory() == MediaCategory.PLAYLIST){					
					return getPlaylistSongs(Integer.parseInt(option.getFilter()),order);
				}
				if(option.getCategory() == MediaCategory.DOWNLOADED_ALL){					
					return songDatabase.queryTracks(option, order);
				}
				if(option.getCategory() == MediaCategory.DOWNLOADED_SONG){					
					return songDatabase.getTrackById(option.getFilter());
				}
				
			
			ArrayList<Song> songsList = new ArrayList<Song>();

			Uri  uri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					

			String[] projection = {
				    MediaStore.Audio.Media.ALBUM,
				    MediaStore.Audio.Media._ID,
				    MediaStore.Audio.Media.ARTIST,
				    MediaStore.Audio.Media.DISPLAY_NAME,
				    MediaStore.Audio.Media.DURATION,
				    MediaStore.Audio.Media.TITLE,
				    MediaStore.Audio.Media.YEAR,
				    MediaStore.Audio.Media.ALBUM_ID,
				    MediaStore.Audio.Media.DATA,

			};
			
			// append the extra selection clause, if any
			if(option.getExtra()!= null){			
				
				// A null or empty filter takes the extra clause alone. Otherwise the clause is
				// ANDed on. For example, ALBUM with extra "is_music != 0" gives "album_id = ? AND
				// is_music != 0" with the album id bound to the "?".
				if(filter == null){
					filter = "";
				}

				if(filter.equals("")){		
					filter =option.getExtra();
				}else{			
				filter +=  " AND " + option.getExtra();
				}				
			
			}
			
			String orderBy =null;
			
			// Same rule as in getGenreSongs: null or NONE means no ORDER BY, and anything else
			// sorts by title in the given direction.
			if(order != null){
				if(order == SortOrder.NONE){
					orderBy = null;
				}else{
					orderBy = MediaStore.Audio.Media.TITLE + " " + order.toString();
				}
			}
			
			Cursor cursor = contentResolver.query(uri, projection, filter, selectionArgs, orderBy);
						
			if(cursor != null){			
			
				if(cursor.moveToFirst()){
					
					// Only the title and id indexes are cached. The other columns are looked up
					// again on every row.
					int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				
					do{
						Song song = new Song();
						
						long thisId = cursor.getLong(idColumn);
						song.setTitle(cursor.getString(titleColumn));
						song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						song.setDuration(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						song.setAlbumId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
						song.setId(Long.toString(thisId));
						// Album, artist and single-song queries all label their songs LIBRARY, and
						// the tag holds only the MediaStore id, for example "SYS_LIB:42".
						// getSongByKey turns this back into a SONG_IN_LIBRARY query.
						song.setCategory(MediaCategory.LIBRARY);
						song.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
						song.setTag(LIBRARY_PREFIX+":"+song.getId());
						
						songsList.add(song);	
		
					}while(cursor.moveToNext());				

				}
		
				cursor.close();
			}
			
			return songsList;
			
	 }
	 
	 /**
	  * Each playlist becomes a TrackInfo with its name, row id and item count. Returns null when
	  * there are no playlists or no cursor. addToPlaylist then builds its dialog with no menu
	  * items.
	  */
	 public ArrayList<TrackInfo> getPlaylists(){
		 
		 ArrayList<TrackInfo> playlists = new ArrayList<TrackInfo>();
					
	     SQLiteDatabase db = playlistDatabase.getReadableDatabase();
	       
	         // The subquery counts the items of each playlist.
	         String query = "SELECT *,(SELECT COUNT(id) FROM playlistItems WHERE playlist_id = playlists.id) as itemCount FROM playlists";
	                
	         Cursor cursor = db.rawQuery(query,null);
	         
	         if(cursor != null ){
	           if  (cursor.moveToFirst()) {
	        	   
	        	   do{
						TrackInfo playlist = new TrackInfo();
	
						playlist.setTitle(cursor.getString(cursor.getColumnIndex("playlistName")));
						playlist.setId(cursor.getInt(cursor.getColumnIndex("id")));
						playlist.setSongCount(cursor.getInt(cursor.getColumnIndex("itemCount")));
						
						playlists.add(playlist);
					}while (cursor.moveToNext());
					
					cursor.close();
					
	           }else{
	        	   cursor.close();
	        	   playlists = null;
	           }
				      
	         }else{
	        	 playlists = null;
	         }
	         
			return playlists;
	 }

	 /**
	  * The playlist row is deleted first. Its items are then removed by playlist_id, so no items
	  * remain attached to the deleted id.
	  */
	 public void deletePlaylist(String id){
			SQLiteDatabase db = playlistDatabase.getWritableDatabase();
			String query = "DELETE FROM playlists WHERE id = ?";  
			db.execSQL(query, new Object[]{id});
		   
		   db = playlistDatabase.getWritableDatabase();
		   query = "DELETE FROM playlistItems WHERE playlist_id = ?";     
		   db.execSQL(query, new Object[]{id});

	}
	 
	/**
	 * itemId is the playlistItems row id, which getPlaylistSongs and getPlaylistSong store as the
	 * Song id.
	 */
	public void deletePlaylistItem(String itemId){
		
			SQLiteDatabase db = playlistDatabase.getWritableDatabase();
			String query = "DELETE FROM playlistItems WHERE id = ?";     
			db.execSQL(query, new Object[]{itemId});

	 }
	 
	 /**
	  * Nothing is written when this method returns. The inserts run later, in the dialog's click
	  * callback, against the playlist chosen there. playlistItems and songs are final so that the
	  * callback can use them. A null songs list returns before any dialog is shown.
	  */
	 public void  addToPlaylist(final ArrayList<Song> songs){
		 
		 	if(songs == null)
		 		return;
		 	final ArrayList<TrackInfo> playlistItems = getPlaylists();
		 	CharSequence[] menuItems = null;
		 	
		 	// menuItems is filled in the same order as playlistItems. The index that onClick
		 	// receives therefore picks the matching playlist id from playlistItems.
		 	if(playlistItems!= null ){
		 		menuItems = new CharSequence[playlistItems.size()];
		 		for (int i=0;i<menuItems.length;i++){
		 			menuItems[i] = playlistItems.get(i).getTitle();
		 		}
		 	}
		 		
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		  builder.setTitle("Select playlist");  
		  builder.setItems(menuItems, new DialogInterface.OnClickListener() {  
		      public void onClick(DialogInterface dialog, int item) {  
		    	  
		    	  for(Song song : songs){
			    	  String query = "INSERT INTO playlistItems ("+
			    			"albumID,"+
			    			"albumName,"+
			    			"artitsName,"+
			    			"artitsID,"+
			    			"bitrate,"+
			    			"duration,"+
			    			"gender,"+
			    			"path,"+
			    			"size,"+
			    			"trackName,"+
			    			"playlist_id)"+
			    			" VALUES (?,?,?,?,?,?,?,?,?,?,?);";
			    	  // Values bind by position, so they must stay in the same order as the column
			    	  // list above.
			    	  Object[] values = new Object[]{
			    					String.valueOf(song.getAlbumId()),
			    					song.getAlbum(),
			    					song.getArtist(),
			    					String.valueOf(song.getArtistId()),
			    					song.getBitrate(),
			    					song.getDuration(),
			    					song.getGenre(),
			    					song.getPath(),
			    					song.getSize(),
			    					song.getTitle(),
			    					String.valueOf(playlistItems.get(item).getId())};
					// Each song is inserted in its own try block, so an exception on one song is
					// caught and the loop goes on to the next song.
					try {
						playlistDatabase.getWritableDatabase().execSQL(query, values);	
					} catch (Exception e) {
					}
		    	  }
		    	  		    	  
			      // The count shown is the size of the list passed in.
			      Utils.showToast(context, Integer.toString(songs.size())+" items(s) added to playlist.",Toast.LENGTH_SHORT);
		      return;  
		      }  
		  });  
		  builder.show(); 
		 
	 }	 
	 
	 public ArrayList<Song> getPlaylistSongs(int playlistId,SortOrder sortOrder){
			 ArrayList<Song> songsList = new ArrayList<Song>();
			 
			 String orderBy = null;	
			 
			 // The ORDER BY text is appended to the query string. playlistId is an int, so the
			 // WHERE comparison is numeric.
			 if(sortOrder != null){
				 if(sortOrder == SortOrder.NONE){
					 orderBy = null;
				 }else{
					 orderBy = " ORDER BY trackName "+sortOrder.toString();
				 }
				 			 
			 }

		     SQLiteDatabase db = playlistDatabase.getReadableDatabase();
		     // For example, playlist 3 with a non-NONE order gives "SELECT * FROM playlistItems
		     // WHERE playlist_id = 3 ORDER BY trackName " followed by the order's toString() text.
		     String query = "SELECT * FROM playlistItems WHERE playlist_id = "+Integer.toString(playlistId);
		     if(orderBy != null){
		    	 query = query+orderBy;
		     }
		     
		     Cursor cursor = db.rawQuery(query,null);
		         
			 if(cursor != null ){	
				 
				 // Like getGenreSongs, this returns null rather than an empty list when the
				 // playlist has no items.
				 if(cursor.moveToFirst()){
					 
					 do{
						 
						 Song song = new Song();
						 
						 song.setTitle(cursor.getString(cursor.getColumnIndex("trackName")));
						 // albumID holds the album id written by addToPlaylist, so it parses back
						 // into setAlbumId. A non-numeric value throws NumberFormatException.
						 song.setAlbumId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("albumID"))));
						 song.setAlbum(cursor.getString(cursor.getColumnIndex("albumName")));
						 song.setArtist(cursor.getString(cursor.getColumnIndex("artitsName")));
						 song.setBitrate(cursor.getString(cursor.getColumnIndex("bitrate")));
						 song.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
						 song.setPath(cursor.getString(cursor.getColumnIndex("path")));
						 song.setGenre(cursor.getString(cursor.getColumnIndex("gender")));
						 song.setSize(cursor.getString(cursor.getColumnIndex("size")));					 
						 song.setCategory(MediaCategory.PLAYLIST);
						 // The id is the playlistItems row id, not the MediaStore id. The tag
						 // "SYS_PLAYLIST:12" therefore points at item row 12, and getPlaylistSong
						 // looks it up by that row id.
						 song.setId(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
						 song.setTag(PLAYLIST_PREFIX+":"+song.getId());					 
						 songsList.add(song);
				
					 }while(cursor.moveToNext());
					 
					 cursor.close();
					 
				 }else{
					 songsList = null;
					 cursor.close();
				 }	
				 
			 }else{
				 songsList = null;
			 }
	
				return songsList;
	 }
	 

	 /**
	  * Rebuilds one playlist item by its row id, with the same column-to-field mapping as
	  * getPlaylistSongs. Returns null when no row has that id or the cursor is null.
	  */
	 public Song getPlaylistSong(String songId){

			Song song = null;
			String query = "SELECT * FROM playlistItems WHERE id = ?";
		     SQLiteDatabase db = playlistDatabase.getReadableDatabase();    
		     Cursor cursor = db.rawQuery(query,new String[]{songId});
		         
			 if(cursor != null ){	
				 
				 if(cursor.moveToFirst()){
					 
					 song = new Song();				 
					 song.setTitle(cursor.getString(cursor.getColumnIndex("trackName")));
					 song.setAlbumId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("albumID"))));
					 song.setAlbum(cursor.getString(cursor.getColumnIndex("albumName")));
					 song.setArtist(cursor.getString(cursor.getColumnIndex("artitsName")));
					 song.setBitrate(cursor.getString(cursor.getColumnIndex("bitrate")));
					 song.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
					 song.setPath(cursor.getString(cursor.getColumnIndex("path")));
					 song.setGenre(cursor.getString(cursor.getColumnIndex("gender")));
					 song.setSize(cursor.getString(cursor.getColumnIndex("size")));					 
					 song.setCategory(MediaCategory.PLAYLIST);
					 song.setId(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
					 song.setTag(PLAYLIST_PREFIX+":"+song.getId());					 

					 cursor.close();
					 
				 }else{
					 cursor.close();
				 }	
				 
			 }
	
			 return song;
	 }
	
	 /**
	  * Returns an empty string on success and the exception's message on failure. Callers tell the
	  * two cases apart by testing for the empty string.
	  */
	 public String createPlaylist(String name){
		 
		 String result = "";
			try {
				String query = "INSERT INTO playlists (playlistName) VALUES (?)";
							   
				playlistDatabase.getWritableDatabase().execSQL(query, new Object[]{name});
				
			} catch (Exception e) {
				
				result = e.getMessage();
			}
			
			return result;
			
	 }
	 
	 /**
	  * The query returns a single row with one unnamed column, so the count is read by position 0.
	  * It stays 0 when there is no row.
	  */
	 public int countPlaylists(){
		 int count = 0;
	     SQLiteDatabase db = playlistDatabase.getWritableDatabase();

	         String query = "SELECT COUNT(id) FROM playlists";
	                
	         Cursor cursor = db.rawQuery(query,null);
	         
	         if(cursor != null ){
	        	 if(cursor.moveToFirst()){
	        		 
	        		 count = cursor.getInt(0);
	        		 cursor.close();
	        		 
	        	 }else{
	        		 cursor.close();
	        	 }
	        		 
	         } 
	         
			return count;
	 }
	 
	 static int defaultIndex = -1;

	 /**
	  * The tag is split on ":". The first field picks the source and the remaining fields carry
	  * its ids, so library, playlist and download tags need at least two fields and genre tags
	  * need three. A tag with fewer fields throws ArrayIndexOutOfBoundsException. An unknown
	  * prefix returns null.
	  */
	 public Song getSongByKey(String tag){
	  
	    Song song = null;

		 String[] params = tag.split(":");
		 
		 MediaSelection filter = new MediaSelection();
	
		 if(params[0].equals(LIBRARY_PREFIX)){
			 
			 // The library case goes back through getSongs with a SONG_IN_LIBRARY selection and no
			 // sort order, and takes the first song of the result.
			 filter.setFilter(params[1]);
			 filter.setCategory(MediaCategory.SONG_IN_LIBRARY);
			 
			 ArrayList<Song> songs =  getSongs(filter,null);
			 
			 if(songs!=null && !songs.isEmpty()){
				 song = songs.get(0);
			 }
			 
			 
		 }
		 
		 else if(params[0].equals(GENRE_PREFIX)){
			 song = getGenreSong(params[1],Integer.parseInt(params[2]));
		 }
		 
		 else if(params[0].equals(PLAYLIST_PREFIX)){
			 song = getPlaylistSong(params[1]);
		 }

		 else if(params[0].equals(LibraryDbHelper.DOWNLOAD_PREFIX)){
			 // Download tags are resolved by the download database, using the second field as the
			 // track id.
			 ArrayList<Song> songs =  songDatabase.getTrackById(params[1]);
			 if(songs!=null){
				 song = songs.get(0);
			 }
		 } 
		 
		 return song;		 
		 
	 }


}
