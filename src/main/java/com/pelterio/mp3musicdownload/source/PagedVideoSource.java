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
public class PagedVideoSource implements SearchSource {
	
	private String searchUrl = "aHR0c9DovL3d3dy5tZXRhY2FmZS5jb20vdmlkZW9zX2Fib3V0L3txf8S8===";
	private String linkPrefix = "aHR0c2DovL3d3dy5tZXRhY2FmZS5jb20vd2F50Y2gv";
	private Context context;
	
	public PagedVideoSource(Context context) {		
		this.context = context;
	}	
		
	// reads result pages 1 to 3 and stops at the first page that fails
	@Override
	@SuppressLint("DefaultLocale")
	public ArrayList<Track> search(String... params) {				
		
		ArrayList<Track> resultTracks = new ArrayList<Track>();
		
		// trackId numbers tracks from 0 across all pages, so ids stay unique over the three
		// requests.
		int trackId = 0;
		
		// A page that parses reaches the continue below. A null response, null data or any
		// exception falls through to the break and ends paging.
		for(int page=1; page<4; page++) {
		
		 try{        	 
	    	 	    	 
	    	     HttpClient httpClient = new DefaultHttpClient();
	    	     
	    	     // The page number and a slash are appended after decoding, and then {q} is
	    	     // filled. For example, page 2 ends the URL with "2/".
	    	     String body = Utils.decode(searchUrl)+Integer.toString(page)+"/";
	    	     
	    	     String sURL = body.replace("{q}", URLEncoder.encode(params[0].replace(" ", "_"), "UTF-8"));
	    	     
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
		    	      	
		    	      	// chunks[0] is the page text before the first item marker.
		    	      	String[] chunks = data.split("<div class=\"mc-cl mc-preview item");
		    	      	
		    	      	if(chunks!=null) {
		    	      		
		    	      		// The last chunk is skipped as well, so only items between the first
		    	      		// and last marker are read.
		    	      		for(int s=1; s<chunks.length-1; s++) {
			    	      		
			    	      		try {
			    	      			// The link is located by its decoded prefix and the prefix is
			    	      			// then put back, so watch_link ends up as the full address.
			    	      			String watch_link = Utils.extractBetween(chunks[s], "<a href=\""+Utils.decode(linkPrefix), "\"").trim();
			    	      			
			    	      			watch_link = Utils.decode(linkPrefix)+watch_link;
			    	      			
			    	      			String item_name = Utils.extractBetween(chunks[s], "title=\"", "\"").trim();	    	      		
			    	      			
			    	      			String duration = Utils.extractBetween(chunks[s], "<div class=\"mc-preview-stat-right\">", "<").trim();
			    	      			    	      					    	      			
			    	      			Track tr = new Track();
			    	      			tr.id = trackId;
			    	      			
			    	      			tr.url = "";
			    	      			tr.title = item_name;
			    	      			tr.artist = "";
			    	      			tr.duration = duration;
			    	      			tr.isVideo = true;
			    	      			tr.pageUrl = watch_link;
			    	      		
			    	      			resultTracks.add(tr);
			    	      			
			    	      			// An item whose parsing throws is skipped before trackId advances,
			    	      			// so ids stay consecutive.
			    	      			trackId++;
			    	      		}catch(Exception ex) {}
			    	      	}
		    	      		
		    	      		continue;
		    	      	}	    	      	
	    	      	} 
	    		} 
	        }catch(Exception ex) {
	        	
	        	Log.d("APP1", "ERROR2:"+ex.getMessage());	        	
	        }	
		
		 break;
		}
		
		return resultTracks;		
	}	
	
	  // looks up the video URL keys but always returns ""
	  public static String extractVideoUrl(String data) {
		  
		  Utils.extractBetween(data, "\"video_url\":\"", "\"").trim();
		  Utils.extractBetween(data, "\"video_alt_url\":\"", "\"").trim();
		  Utils.extractBetween(data, "\"video_alt_url2\":\"", "\"").trim();
		  
		  return "";
	   }	   
	
}
