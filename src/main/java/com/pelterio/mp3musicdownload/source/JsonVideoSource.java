/*
 * Searches a JSON video API and turns each result into a video Track whose pageUrl points at a
 * page for that video. search decodes the stored search URL, fills its {q} placeholder with the
 * encoded query, downloads the response and splits it on each "id" key, reading an id and a title
 * from every piece. extractVideoUrl works separately on a downloaded body and picks the first H264
 * stream URL among its "url" entries. search logs failures and returns what it has gathered.
 */
package com.pelterio.mp3musicdownload.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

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
public class JsonVideoSource implements SearchSource {
	
	/**
	 * Decoded before use; search replaces any {q} in the decoded text with the URL-encoded query.
	 */
	public static String searchUrl = "aHR0c9HM6Ly9hcGkuZGFpbHltb3Rpb24uY29tL3ZpZGVvcz9zZWFyY2g9e3F9JmxpbWl0PTE2wMA==";
	/**
	 * Decoded prefix to which a result's id is appended to build the Track's pageUrl.
	 */
	public static String videoUrlPrefix = "aHR0c2DovL3d3dy5kYWlseW1vdGlvbi5jb20vZW1iZWQvdml9kZW8v";
	private Context context;
	
	public JsonVideoSource(Context context) {		
		this.context = context;
	}	
		
	@Override
	@SuppressLint("DefaultLocale")
	public ArrayList<Track> search(String... params) {				
		
		ArrayList<Track> resultTracks = new ArrayList<Track>();
		
		 try{        	 
	    	 	    	 
	    	     HttpClient httpClient = new DefaultHttpClient();
	    	     
	    	     String body = Utils.decode(searchUrl);
	    	     
	    	     // Spaces are not turned into underscores here, unlike CombinedSource.searchList;
	    	     // URLEncoder turns them into '+'.
	    	     String sURL = body.replace("{q}", URLEncoder.encode(params[0], "UTF-8"));
	    	     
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
		    	      	
		    	      	// Each chunk after the first starts with the value of one "id" key; chunk
		    	      	// 0 is the text before it.
		    	      	String[] chunks = data.split("\"id\":\"");
		    	      	
		    	      	if(chunks!=null) {
		    	      		
		    	      		// The loop stops one short of the last chunk, so with 17 chunks s runs
		    	      		// from 1 to 15 and the last id never becomes a Track.
		    	      		for(int s=1; s<chunks.length-1; s++) {
			    	      		
		    	      			// The id ends at the first quote followed by a comma, e.g. the
		    	      			// chunk x7abc", "title":... gives parts[0] = x7abc.
		    	      			String[] parts = chunks[s].split("\",");
			    	      		if(parts==null || parts.length<1) continue;	    	      			    	      		
			    	      		
			    	      		String item_id = parts[0].trim();
			    	      		String item_name = Utils.extractBetween(chunks[s], "\"title\":\"", "\"").trim();	
			    	      				    	      		
			    	      		
			    	      		Track tr = new Track();
			    	      		// The id is the chunk index, so results are numbered 1, 2, 3 in
			    	      		// response order.
			    	      		tr.id = s;
			    	      		
			    	      		// url, artist and duration stay empty; the item is identified only
			    	      		// by pageUrl and marked with isVideo.
			    	      		tr.url = "";
			    	      		tr.title = item_name;
			    	      		tr.artist = "";
			    	      		tr.duration = "";
			    	      		tr.isVideo = true;
			    	      		tr.pageUrl = Utils.decode(videoUrlPrefix)+item_id;
			    	      		
			    	      		resultTracks.add(tr);
			    	      	}	    	      		
		    	      	}	    	      	
	    	      	} 
	    		} 
	        }catch(Exception ex) {
	        	
	        	// Any failure, including an empty params array, is logged and the tracks gathered
	        	// so far are returned.
	        	Log.d("APP1", "ERROR2:"+ex.getMessage());	        	
	        }			
		
		return resultTracks;		
	}	
	
	
	  // returns the first "url" entry that mentions H264, or "" if there is none
	  public static String extractVideoUrl(String data) {
		  
		  // data must not be null; each chunk after the first begins with the value of one "url"
		  // key.
		  String[] chunks = data.split("\"url\":\"");
	      	
	      	ArrayList<String> resultMediaArray = new ArrayList<String>();
	      	
	      	if(chunks!=null) {
	      		
	      		for(int s=1; s<chunks.length; s++) {
		      					      				      			
	      			// The H264 test covers the whole chunk up to the next "url" key, so the marker
	      			// may sit after the URL itself.
	      			if(chunks[s].contains("H264")) {		      			
		      			
		      			try {
		      				String videoUrl = chunks[s].split("]")[0].replace("\"}", "").replace("\\/", "/");		      				
			      			
		      				resultMediaArray.add(videoUrl);
		      			}
		      			catch(Exception ex) {}
	      			}	 			      			
		      	}
	      			      	      		
		      	if(resultMediaArray.size()>0) {		      								      				     
		      		// All matches are collected, but only the first one is returned.
		      		return resultMediaArray.get(0);
		      	}		      	
	      	}
	    	    	      
	      	return "";		  
	  }	 
	
}
