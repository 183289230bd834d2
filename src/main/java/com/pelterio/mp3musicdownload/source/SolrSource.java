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
public class SolrSource implements SearchSource {
	
	private Context context;
	public static String searchUrl = "aHR0c9DovL3NvbHIuamFtZW5kby5jb20vc29sci9qYW1jb20/cT17cX0jJnN0YXJ0PTAmZnE9bGljZW5zZV9jYzolMjgtbmM2lMjk=";
	
	public SolrSource(Context context) {		
		this.context = context;
	}	
		
	@Override
	@SuppressLint("DefaultLocale")
	public ArrayList<Track> search(String... params) {				
		
		// Only the first parameter is used. Calling with no arguments throws here, outside any
		// catch.
		return searchTracks(params[0]);			
	}
	
	public static String trackUrl = "aHR0c2DovL3N0b3JhZ2UtbmV3Lm5ld2phbWVuZG8uY29tLz90cmFja2lkPXtpZH0mZm9ybWF0PW1wMzE7mdT0w";
	/**
	 * Static so CombinedSource can call it without an instance. Never returns null. Any exception
	 * leaves the list holding only the tracks added before it.
	 */
	public static ArrayList<Track> searchTracks(String sstr) {
		
		ArrayList<Track> resultTracks = new ArrayList<Track>();
	         
	    try{        	 
	    	 	    	 
	    	     HttpClient httpClient = new DefaultHttpClient();
	    	     
	    	     // Spaces become underscores before the query fills the {q} placeholder. The query is
	    	     // then URL-encoded, so other characters reach the server as typed.
	    	     sstr = URLEncoder.encode(sstr.replace(" ", "_"), "UTF-8");
	    	     
	    	     // stored URLs are encoded and decoded before use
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
		    	      	
		    	      	// Splitting on <doc> leaves the text before the first document in
		    	      	// chunks[0], so the loop starts at 1.
		    	      	String[] chunks = data.split("<doc>");
		    	      	
		    	      	if(chunks!=null) {
		    	      		
		    	      		for(int s=1; s<chunks.length; s++) {
			    	      		
			    	      		String item_id = Utils.extractBetween(chunks[s], "<str name=\"id\">", "<");
			    	      		if(item_id == "") continue;	    	      			    	      		
			    	      		
			    	      		String artist_name = Utils.extractBetween(chunks[s], "<str name=\"artist_name\">", "<");
			    	      		
			    	      		String track_name = Utils.extractBetween(chunks[s], "<str name=\"name\">", "<");
			    	      		
			    	      		String sDuration = Utils.extractBetween(chunks[s], "<int name=\"duration\">", "<");
			    	      		long duration = 0;
			    	      			    	      		
			    	      		// The page gives whole seconds, kept as such: MainActivity parses
			    	      		// them for the duration and bitrate text. A non-numeric value throws
			    	      		// and ends the whole search with the tracks collected so far.
			    	      		if(sDuration!=null) duration = Long.parseLong(sDuration);
			    	      		
			    	      		Track tr = new Track();
			    	      		// The id is the chunk position, so ids start at 1 and have gaps
			    	      		// where chunks are skipped.
			    	      		tr.id = s;
			    	      		
			    	      		// The track URL is the decoded template with {id} replaced by the
			    	      		// document id.
			    	      		tr.url = Utils.decode(trackUrl).replace("{id}", item_id);
			    	      		tr.title = track_name;
			    	      		tr.artist = artist_name;
			    	      		tr.duration = Long.toString(duration);
			    	      		
			    	      		resultTracks.add(tr);
			    	      	}	    	      		
		    	      	}	    	      	
	    	      	} 
	    		} 
	        }catch(Exception ex) {}
		      	
		return resultTracks;
	}	
}
