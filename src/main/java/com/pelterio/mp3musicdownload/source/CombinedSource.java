/*
 * Gathers track search results from two places and joins them into one list. search sends its
 * first parameter to searchList, which fetches an HTML results page and turns each list item into
 * a Track, then appends whatever SolrSource.searchTracks returns for the same query. Tracks from
 * searchList come first, in page order, followed by the SolrSource tracks, with no deduplication.
 * Both steps catch their own failures, so a caller gets a list, possibly empty, instead of an
 * exception.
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
public class CombinedSource implements SearchSource {
	
	private Context context;
	/**
	 * Encoded base of the search request, decoded through Utils.decode on every call; searchList
	 * appends the query straight after its decoded text.
	 */
	public static String searchUrl = "aHR0c5DovL3Blc25pay5zdS97tcDMv";
	/**
	 * Encoded prefix of a playback URL; the data-secret value of each result is appended to its
	 * decoded form.
	 */
	public static String trackUrl = "aHR0c8DovL2Rvd25sb2FkLmxpc3Rlbm9kLnJ1L2Rvd25sb2FkL29rLz9jb2R4lPQ==";
	
	public CombinedSource(Context context) {		
		this.context = context;
	}	
		
	// merges the results of searchList with those of SolrSource
	@Override
	@SuppressLint("DefaultLocale")
	public ArrayList<Track> search(String... params) {				
		
		ArrayList<Track> resultTracks = new ArrayList<Track>();		
		
		try{			
			
			// Only the first parameter is used; an empty params array throws here and is caught
			// below, so the call returns an empty list.
			ArrayList<Track> tmpTracks_1 = searchList(params[0]);
			
			if(tmpTracks_1!=null) {
				for(int i=0; i<tmpTracks_1.size(); i++) {
					resultTracks.add(tmpTracks_1.get(i));
				}
			}
			
			
			// Runs even when searchList found nothing or failed, since searchList catches its own
			// exceptions and still returns a list.
			ArrayList<Track> tmpTracks_2 = SolrSource.searchTracks(params[0]);			
			
			if(tmpTracks_2!=null) {
			for(int i=0; i<tmpTracks_2.size(); i++) {
				resultTracks.add(tmpTracks_2.get(i));
			}}		
						
			return resultTracks;					
			
		}catch(Exception ex){
			// Reached only if something escapes the two calls; tracks already added are still
			// returned below.
			Log.d("APP1", "ERROR2:"+ex.getMessage());
		}
		
		return resultTracks;
	}
	
	
	
	
	
	
	
	  /**
	   * Static and never returns null. The query, with spaces turned into underscores and then
	   * URL-encoded, is appended to the end of the decoded base URL rather than filling a placeholder.
	   */
	  public static ArrayList<Track> searchList(String sstr) {
	        
		  ArrayList<Track> resultTracks = new ArrayList<Track>();
	        
	         
	        try{        	 
	         	
	    	     HttpClient httpClient = new DefaultHttpClient();
	    	    
	    	     String sURL =  Utils.decode(searchUrl)+URLEncoder.encode(sstr.replace(" ", "_"), "UTF-8");
	    	     
	    	     HttpGet httpGet = new HttpGet(sURL);
	    	     
	    	     Utils.prepareRequest(httpGet);
	    	     
	    	     BasicHttpParams httpParameters = new BasicHttpParams();
		         // Set the timeout in milliseconds until a connection is established.
		         // The default value is zero, that means the timeout is not used.
		         int timeoutConnection = 60000;
		         // Both timeouts are 60000 ms, so a stalled connect or read can hold the calling
		         // thread for up to one minute each.
		         HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		         // Set the default socket timeout (SO_TIMEOUT) 
		         // in milliseconds which is the timeout for waiting for data.
		         int timeoutSocket = 60000;
		         HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		         httpGet.setParams(httpParameters); 
		         // Turns off the Expect: 100-continue handshake, so the request is sent in a
		         // single step.
		         httpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	    	     
	    	     HttpResponse httpResponse = httpClient.execute(httpGet);
	    	     
	    	     if(httpResponse!=null) {
	    	     
	    	     InputStream in = httpResponse.getEntity().getContent();
	    	     
	    	     String html = Utils.readStream(in);
	    	     
	    	     if(html!=null) {
	    	     	
	    	     	// Each result sits in its own <li> element; chunk 0 is the text before the
	    	     	// first <li>, so the loop starts at 1.
	    	     	String[] chunks = html.split("<li>");
		    	      	
		    	      	if(chunks!=null) {
		    	      		
		    	      		for(int s=1; s<chunks.length;s++) {
		    	      			
		    	      			// The id is the chunk index, so ids start at 1 and show gaps
		    	      			// wherever an item is skipped.
		    	      			int track_id = s;	
	    	      		    	     			    	     			    	     				    	     				    	     			
	    	      		    	    String secret = Utils.extractBetween(chunks[s], "data-secret=\"", "\"");	    	      		    	    	 
	    	      		    	    if(secret=="") continue;
	    	      		    	    
	    	      		    	    String item_author = Utils.extractBetween(chunks[s], "itemprop=\"byArtist\">", "<");
			    		      		String item_name = Utils.extractBetween(chunks[s], "itemprop=\"name\">", "<");
			    		      		String duration = Utils.extractBetween(chunks[s], "class=\"label label-default\">", "<");
	    	      		    	    
	    	      		    	    
	    	      		    	   Track tr = new Track();
	    	      		    	   tr.id = track_id;
	    	      		    	   // The playback URL is the decoded track prefix with the secret
	    	      		    	   // appended, e.g. a secret of abc gives prefix followed by abc.
	    	      		    	   tr.url = Utils.decode(trackUrl)+secret;
	    	      		    	   tr.title = item_name;
	    	      		    	   tr.artist = item_author;
	    	      		    	   tr.duration = duration;
	    	      		    	   
	    	      		    	   resultTracks.add(tr);
		    	      		}
		    	      	}
		    	      	
		    	      	return resultTracks;	    	     		
	    	     }
	    	     }
	        }
	        catch (Exception e) {    	 
	        	// Network or parse failures are logged here and the tracks collected so far are
	        	// returned.
	        	Log.d("APP1", "ERR 1:"+e.getMessage());
	        }
	        
	        return resultTracks;
	 }	
	
}
