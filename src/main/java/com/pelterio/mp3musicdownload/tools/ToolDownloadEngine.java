/*
 * A bound, sticky Android service that downloads one track to a local file on an AsyncTask and
 * reports the result to a subclass hook. Subclasses supply the track, notification icon, flags and
 * completion handler; startDownload reads the track once and runs the task. The task copies the
 * URL into song.path in 32 KB chunks, refreshes a foreground progress notification every 20
 * chunks, then removes it and calls onDownloadComplete with the track or, on any error, null. The
 * static serviceRunning flag is shared by all instances; onCreate sets it and onDestroy clears it.
 */
package com.pelterio.mp3musicdownload.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelterio.mp3musicdownload.R;
import com.pelterio.mp3musicdownload.musicplayer.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public abstract class ToolDownloadEngine extends Service {
	private NotificationManager notificationManager; 
	protected static boolean serviceRunning = false;
	
	public int serviceNotificationId = 1052932;
	
	/**
	 * Clients binding in the same process get this service instance through
	 * LocalBinder.getService.
	 */
	private final IBinder binder = new LocalBinder();
	private DownloadTask downloadTask = null;
	
	@Override
	public void onCreate() {
		if(serviceRunning == false) {
			serviceRunning = true;
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	/**
	 * Each call replaces the stored task, so onDestroy can cancel only the most recent one. No
	 * task runs when getCurrentItem returns null.
	 */
	public void startDownload() {
		downloadTask = new DownloadTask(getApplicationContext());
		downloadTask.song = getCurrentItem();
		if(downloadTask.song != null) {
			downloadTask.execute();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed; the intent is
		// not read.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if(downloadTask != null && downloadTask.isCancelled() == false) {
			// cancel(true) interrupts the worker, and the copy loop also checks isCancelled
			// between chunks.
			downloadTask.cancel(true);
		}
		serviceRunning = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class LocalBinder extends Binder {
		public ToolDownloadEngine getService() {
			return ToolDownloadEngine.this;
		}
	}
	
	private class DownloadTask extends AsyncTask<Void, Void, Exception> {
		public Track song;
		private Context context;
		
		public DownloadTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(song == null) {
				this.cancel(true);
				return;
			}
			else {
				notification = new Notification(getNotificationIcon(), "Downloading "+song.title, System.currentTimeMillis()); 
				// Each download gets a random id from 0 to 999999, used for both its foreground
				// and its progress notification.
				notificationId = (new Random()).nextInt(1000000);
            }
		}
		
		Notification notification = null;
		private int notificationId;
		/**
		 * Used when buildProgressView returns null: sets plain title and text, then makes the
		 * service foreground so it is less likely to be killed mid-download.
		 */
		protected void showForegroundNotification(Track song, String text, int notificationId) {
			Intent notificationIntent = new Intent();
			// Data and action unique to the id keep PendingIntents for different downloads from
			// matching each other, since Intent.filterEquals compares both.
			notificationIntent.setData(Uri.parse("custom://"+notificationId));
			notificationIntent.setAction("actionstring"+notificationId);
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(), song.title, text, pendingIntent); 
			notification.flags = getNotificationFlags();
			
			startForeground(notificationId, notification);
		}
		
		/**
		 * Replaces the notification body with the custom progress layout and reposts it under the
		 * same id.
		 */
		protected void updateNotificationView(RemoteViews nview, Track song, int notificationId) {
			notification.contentView = nview;
			
			Intent notificationIntent = new Intent();
			notificationIntent.setData(Uri.parse("custom://"+notificationId));
			notificationIntent.setAction("actionstring"+notificationId);
			notification.contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0); 
			
			notification.flags = getNotificationFlags();
			notificationManager.notify(notificationId, notification);
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			String songUrl = song.url;
			String songPath = song.path;
	        try {
		        if (isCancelled() == false) {
		            URL url = new URL(songUrl);
		            // A size of 0 or less skips the download entirely: no file is created and the
		            // task ends with an error.
		            song.size = Utils.getContentLength(url);
		        	// A size of 0 or less skips the download: no file is created, and the task
		        	// ends with an error.
		        	if (song.size > 0) {
			            // Open a connection to that URL. 
			            URLConnection ucon = url.openConnection();
			            ucon.setConnectTimeout(getConnectTimeout());
			            ucon.setReadTimeout(getReadTimeout());
			            
			            BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());
			            FileOutputStream outStream = new FileOutputStream(new File(songPath));			           
			            // Read bytes to the Buffer until there is nothing more to read(-1). 
			            int current = 0;
			            int total   = 0;
			            int reads = 0;
		                byte[] buffer = new byte[32768];
			            // Stops at end of stream or as soon as the task is cancelled.
			            while (isCancelled() == false && (current = bis.read(buffer)) != -1) { 
			                total += current;
			                outStream.write(buffer, 0, current);
			                // refresh the progress notification every 20 chunks
			                if(isCancelled() == false && (reads++ % 20L) == 0L) {
				    			// reads is post-incremented, so the first chunk refreshes the
				    			// view, then every 20th after it. At full 32 KB reads that is
				    			// about every 640 KB.
				    			RemoteViews progressView = buildProgressView(song.title, total, (int)song.size);
				    			// The default buildProgressView never returns null, so the
				    			// plain-text fallback is reached only through a subclass override.
				    			if(progressView == null) {
				    				String sizeText = String.format("%s / %s", formatSize(total), formatSize((int)song.size));
				    				if (isCancelled() == false) {
					    				showForegroundNotification(song, sizeText, notificationId);
				    				} 
			    				} else if (isCancelled() == false) {
				    				updateNotificationView(progressView, song, notificationId);
			    				}			                	
			                }
			            }
			            outStream.close();			            
			            bis.close();
			            
			            // A cancelled task goes to onCancelled instead of onPostExecute, so this
			            // null does not count as a success.
			            if(isCancelled()) {
			            	return null;
			            }
		        	} else {
		        		// The error is returned rather than thrown, so onPostExecute receives it.
		        		return new IOException("No content length: " + songUrl);
		        	}
		        }
	        }
	        catch(Exception ex){
	        	// download error
	        	return ex;
	        }
	        return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// On cancel the notification is removed and onDownloadComplete is not called.
			stopForeground(true);
			notificationManager.cancel(notificationId);
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Foreground state and the progress notification are cleared before the hook runs, for
			// success and failure alike.
			stopForeground(true);
			notificationManager.cancel(notificationId);
			
			// doInBackground returns the error that ended the download, or null when it succeeded.
			if(result == null) {
				onDownloadComplete(song);
			}
			else {
				onDownloadComplete(null);
			}
		}
	}
	
	/**
	 * Receives the finished track on success, or null on any error.
	 */
	protected abstract void onDownloadComplete(Track song);
	
	protected abstract int getNotificationIcon();
	protected abstract int getNotificationFlags();
	protected abstract Track getCurrentItem();
	
	protected RemoteViews buildProgressView(String fileName, int total, int size) {
		RemoteViews progressView = new RemoteViews(this.getPackageName(), R.layout.notf_download);
		
		progressView.setImageViewResource(R.id.dIcon, R.drawable.img_gui_43);
		progressView.setTextViewText(R.id.fileName,"(Downloading) "+fileName);
		// The bar's maximum is the content length and its progress is the bytes written so far.
		progressView.setProgressBar(R.id.progressBar1, size, total, false);
    
		return progressView;
	}
	
	protected int getConnectTimeout() {
		return 10000;
	}
	
	protected int getReadTimeout() {
		return 8000;
	}
	
	/**
	 * Sizes above 1024*1024 bytes show as MB and above 1024 as KB, both with one decimal; anything
	 * else shows as bytes. Because the tests are strict, 1536 gives "1.5 KB", while exactly
	 * 1048576 gives "1024.0 KB".
	 */
	protected String formatSize(int size) {
		String sizeResult = "";
		if(size > (1024*1024)) {
			sizeResult = String.format("%.1f MB", size / (1024f*1024f));
		} else if(size > 1024) {
			sizeResult = String.format("%.1f KB", size / 1024f);
		} else {
			sizeResult = String.format("%d B", size);
		}
		return sizeResult;
	}	
}
