/*
 * Scrapes an HTML music search page for playable items and returns them as Tracks. search passes
 * its first parameter to the static searchTracks, which fills the {q} placeholder of the decoded
 * search URL, fetches the page and splits it on the "play-item" marker. Each piece yields a link,
 * an artist and a title, and the link becomes the Track url as it is. Any exception ends the
 * search silently with the tracks collected so far.
 */
package com.pelterio.mp3musicdownload.source;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("DefaultLocale")
public class PlayItemSource implements SearchSource {
	
	private Context context;
	/**
	 * Decoded before use; searchTracks puts the encoded query in place of any {q} in the decoded
	 * text.
	 */
	public static String searchUrl = "aHR0c8DovL2ZyZWVtdXNpY2FyY2hpdmUub3JnL3NlYXJjaC8/c29ydD10cmFja19kYXRlX3B1Ymxpc2hlZCZkPTEmcGVyX3BhZ2U9MTAwJnBhZ2U9MSZxdWlja3NlYXJjaD127cX0=";
	
	public PlayItemSource(Context context) {		
		this.context = context;
	}	
		
	@Override
	@SuppressLint("DefaultLocale")
	public ArrayList<Track> search(String... params) {				
		
		// Only the first parameter is used; an empty params array throws here, outside
		// searchTracks' catch.
		return searchTracks(params[0]);			
	}
	
	public static String trackUrl = "aHR0c2DovL3N0b3JhZ2UtbmV3Lm5ld2phbWVuZG8uY29tLz90cmFja2lkPXtpZH0mZm9ybWF0PW1wMzE7mdT0w";
	public static ArrayList<Track> searchTracks(String sstr) {
		
		ArrayList<Track> resultTracks = new ArrayList<Track>();
	         
	    try{        	 
	    	 	    	 
	    	     HttpClient httpClient = new DefaultHttpClient();
	    	     
	    	     // URL-encoded, so spaces become '+' here rather than '_', before the query fills {q}.
	    	     sstr = URLEncoder.encode(sstr, "UTF-8");
	    	     
	    	     String search_url_body = Utils.decode(searchUrl);
	    	     
	    	     String sURL = search_url_body.replace("{q}", sstr);
	    	     
	    	     HttpGet httpGet = new HttpGet(sURL);
	    	     
	    	     Utils.prepareRequest(httpGet);
	    	     
	    	     BasicHttpParams httpParameters = new BasicHttpParams();
		         // Set the timeout in milliseconds until a connection is established.
		         // The default value is zero, that means the timeout is not used.
		         int timeoutConnection = 60000;
		         HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		         // Set the default socket timeout (SO_TIMEOUT) 
		         // in milliseconds which is the timeout for waiting for data.
		         int timeoutSocket = 60000;
		         HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		         httpGet.setParams(httpParameters); 
		         httpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	    	     
	    	     HttpResponse httpResponse = httpClient.execute(httpGet);
	    	     
	    	     if(httpResponse!=null) {
	    	      	
	    	      	InputStream inputStream = httpResponse.getEntity().getContent();
	    	      	
	    	      	String data = Utils.readStream(inputStream);
	    	      	
	    	      	if(data!=null) {
		    	      	
		    	      	// Chunk 0 is the text before the first marker, so the loop starts at 1.
		    	      	String[] chunks = data.split("play-item");
		    	      	
		    	      	if(chunks!=null) {
		    	      		
		    	      		for(int s=1; s<chunks.length; s++) {
			    	      			    	      		
			    	      		// The link is matched only where the anchor follows the play icon
			    	      		// span after exactly one newline character.
			    	      		String item_share_url = Utils.extractBetween(chunks[s], "<span class=\"playicn\">\n<a href=\"", "\"");
			    	      		if(item_share_url == "") continue;	    	      			    	      		
			    	      		
			    	      		String artist_name = Utils.extractBetween(chunks[s], "<span class=\"ptxt-artist\">", "</span>");
			    	      		
			    	      		// The span's inner HTML is narrowed a second time to the text of
			    	      		// its inner tag, e.g. <a href="x">Name</a> gives Name; the title
			    	      		// below works the same way.
			    	      		artist_name = Utils.extractBetween(artist_name, "\">", "</");
			    	      		
			    	      		String track_name = Utils.extractBetween(chunks[s], "<span class=\"ptxt-track\">", "</span>");
			    	      		
			    	      		track_name = Utils.extractBetween(track_name, "\">", "</");
			    	      				    	      	
			    	      		Track tr = new Track();
			    	      		// The id is the chunk index, so skipped items leave gaps in the
			    	      		// numbering.
			    	      		tr.id = s;
			    	      		
			    	      		tr.url = item_share_url;
			    	      		tr.title = track_name;
			    	      		tr.artist = artist_name;
			    	      		// No duration is read from the page, so it is left empty.
			    	      		tr.duration = "";
			    	      		
			    	      		resultTracks.add(tr);
			    	      	}	    	      		
		    	      	}	    	      	
	    	      	} 
	    		} 
	        }catch(Exception ex) {}
		      	
		// Also reached after a caught failure, returning the partial list.
		return resultTracks;
	}
}
