/*
 * Streams one audio URL at a time through a single MediaPlayer created in onCreate. Remote clients
 * drive it through the binder returned by onBind. It reports state by broadcasting the
 * PLYAER_STATUS action with a "status" extra of playing, pause, error, end or downloadpercent, and
 * it updates an InfoNotifier notification to match. The paused and resumeOnFocus flags are shared
 * by the binder methods, the UI command receiver and the audio focus callback. onCreate registers
 * the receiver and requests audio focus, and onDestroy undoes both and releases the player.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelterio.mp3musicdownload.tools.InfoNotifier;

import java.io.IOException;

public class PlyStreamService extends Service implements  AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Holds the latest buffering percentage, written on each buffering update.
	 */
	private int bufferPercent;
	private String title;
	private String artist;
	private String album;
	private InfoNotifier notifier;
	private AudioManager audioManager;
	
	ContentResolver contentResolver = null;
	Cursor songCursor = null;
	Cursor playlistCursor = null;
	boolean preparing = false;
	/**
	 * Several binder methods call this without a null check, so they rely on onCreate having
	 * created it.
	 */
	MediaPlayer player = null;
	/**
	 * Set only when a focus loss pauses a playing stream. It lets a later focus gain resume only
	 * playback that focus loss paused.
	 */
	boolean resumeOnFocus = false;
	NotificationManager notificationManager = null;
	Notification notification = null;
	RemoteViews remoteViews = null;
	PlayerSettings settings = new PlayerSettings();

	long lastPosition = settings.noId;

	int maxVolume = settings.maxVolume;
	/**
	 * Starts true. It goes false when playback starts through play, playStream or a focus-gain
	 * resume, and back to true on any pause.
	 */
	boolean paused = true;
	
	/**
	 * Registered in onCreate on this service's own PLYAER_UISTATUS action. Only CMD 6 is handled,
	 * by pausing; any other value, including the -1 default, does nothing.
	 */
	BroadcastReceiver commandReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			int cmd = intent.getIntExtra("CMD", -1);
			
			switch (cmd)
			{
				case 6:
			{
				pausePlayback();
				break;
			}
			}
		}
	};
	
	private final PlyStream.PlyStreamStub binder = new PlyStream.PlyStreamStub()
	{

		@Override
		public void setDataSource(String pAudioUrl)
		{
			try
			{
				// Media errors are handled inside playStream by broadcasting "error", so only a
				// cursor index exception reaches this catch.
				playStream(pAudioUrl);
			}
			catch (CursorIndexOutOfBoundsException e)
			{
			}
		}

		@Override
		public void stop() throws RemoteException
		{
			// stop is called only while playing. reset then returns the player to idle, where a
			// new data source can be set.
			if(player.isPlaying())
				player.stop();
			player.reset();
		}

		@Override
		public boolean isPlaying() throws RemoteException
		{
			return player.isPlaying();
		}

		@Override
		public void play() throws RemoteException
		{
			try
			{
				// In some player states getCurrentPosition throws. The empty catch then makes play
				// a silent no-op.
				if (player != null && player.getCurrentPosition() != -1)
				{
					player.start();
					
					// The player service is sent CMD 6 before the playing status is broadcast.
					sendPlayCommand();
					paused = false;
					broadcastPlaying();
				}
			}
			catch (Exception e){}
		}

		@Override
		public void pause() throws RemoteException 
		{
			if (player != null && player.isPlaying())
			{
				player.pause();
				paused = true;
				broadcastPaused();
			}
		}

		@Override
		public int getCurrentPosition() throws RemoteException
		{
			// Returns 0 when there is no player or the position call throws.
			int position = 0;
			
			try
			{
				if(player!=null)
					position = player.getCurrentPosition();
			}
			catch (Exception e){}
			
			return position;
		}

		@Override
		public int getDuration() throws RemoteException
		{
			int duration=0;
			
			if(player!=null)
				duration = player.getDuration();
			
			return duration;
		}

		@Override
		public void release() throws RemoteException
		{
			// Stopping the service leads to onDestroy, which releases the player.
			stopSelf();
		}

		@Override
		public boolean isPrepared() throws RemoteException
		{
			return paused;
		}

		@Override
		public void seekTo(int pPos) throws RemoteException
		{
			player.seekTo(pPos);
		}

		@Override
		public int getPosition() throws RemoteException
		{
			return player.getCurrentPosition();
		}

		@Override
		public void setTitle(String songTitle) throws RemoteException
		{
			// The stored title is shown in the streaming notification text by broadcastPlaying.
			title = songTitle;
		}

		@Override
		public void setArtist(String artist) throws RemoteException
		{
			PlyStreamService.this.artist = artist;
		}

		@Override
		public void setAlbum(String album) throws RemoteException
		{
			PlyStreamService.this.album = album;
		}

		@Override
		public String getTitle() throws RemoteException
		{
			return title;
		}

		@Override
		public String getArtist() throws RemoteException
		{
			return artist;
		}

		@Override
		public String getAlbum() throws RemoteException
		{
			return album;
		}

	};

	@Override
	public void onCreate()
	{		
		this.player = new MediaPlayer();
		this.player.setOnCompletionListener(completionListener);
		this.player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer pMp, int pPercent)
			{
				// Clients receive the buffering progress as an integer "percent" extra from 0 to
				// 100.
				Intent intent = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
				intent.putExtra("status", "downloadpercent");
				intent.putExtra("percent", pPercent);
				PlyStreamService.this.sendBroadcast(intent);
				bufferPercent = pPercent;
			}
		});

		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				broadcastEnded();
			}
		});
		
		// Error listener reports the error to the GUI
		this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				broadcastError();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		
		// This listens on the PlyStreamService action, not the PlyPlayerService action used by
		// sendPlayCommand, so the service does not receive its own CMD 6.
		registerReceiver(commandReceiver, new IntentFilter("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_UISTATUS"));
		
		// Request audio Focus from Audio Manager
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// After this request, focus changes arrive in onAudioFocusChange.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		// InfoNotifier object to show on-screen music info after it starts playing
        notifier = new InfoNotifier(this);
	}
	
	/*
	 * Pause playback on a command from the UI
	 */
	public void pausePlayback()
	{
		// Pauses only a playing player, so repeated pause commands send no extra pause broadcasts.
		if (player != null && player.isPlaying())
		{
			player.pause();
			paused = true;
			broadcastPaused();
		}
	}

	private void sendPlayCommand()
	{
		// Called before every stream start and every play, on the player service's action.
		Intent startIntent = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
		
		startIntent.putExtra("CMD", 6);
	
		sendBroadcast(startIntent);
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The receiver and audio focus are released first, so no command or focus callback reaches
		// a player that is being released.
		unregisterReceiver(commandReceiver);
		audioManager.abandonAudioFocus(this);
		
		notifier = null;
		
		try
		{
			// stop() throws IllegalStateException on a player that was never prepared, so it is
			// called only while playing.
			if(player.isPlaying())
				player.stop();
			// Any failure while stopping or releasing is swallowed so that teardown finishes.
			player.release();
		}
		catch (Exception e)
		{
		
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}
	
	/*
	 * Implement the interface AudioManager.OnAudioFocusChangeListener.
	 */
	public void onAudioFocusChange(int focusChange)
	{
		// Gain resumes only when resumeOnFocus is set, then clears it. Both kinds of loss pause
		// and set it. Other changes, such as a ducking request, leave playback alone.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
		{
			// resume playback from pause
			if (resumeOnFocus && player!=null && player.getCurrentPosition()!=-1)
			{		
				player.start();
				paused = false;
				resumeOnFocus = false;
				broadcastPlaying();		
			}
		}
		
		else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
		{
			// Lost focus for a short time, but we have to stop playback. 
			// We don't release the media player because playback is likely to resume
            if (player != null && player.isPlaying())
            {
            	resumeOnFocus = true;
            	player.pause();
            	paused = true;
            	broadcastPaused();
            }
		}
		
		else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
		{
			// Lost focus for an unbounded amount of time: pause playback
            if (player != null && player.isPlaying())
            {
            	resumeOnFocus = true;
            	player.pause();
            	paused = true;
            	broadcastPaused();
            }
		}
	}
	
	public void playStream(String pAudioUrl)
	{
		// CMD 6 goes to the player service even when the URL is then rejected.
		sendPlayCommand();
		
		// A null or empty URL broadcasts "error" and leaves the current playback untouched.
		if (pAudioUrl == null)
		{
			broadcastError();
			return;
		}
		
		if (pAudioUrl.equals(""))
		{
			broadcastError();
			return;
		}
		
		try
		{
			if(player.isPlaying())
				player.stop();
			// setDataSource is legal only in the idle state, so reset must come first. The stream
			// type must be set before prepare.
			player.reset();
			player.setDataSource(pAudioUrl);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare is synchronous and blocks the calling thread until the stream is ready or
			// fails.
			player.prepare();
			player.start();
			
			broadcastPlaying();
			paused = false;
		}
		catch (IllegalArgumentException e)
		{
			// Each failure broadcasts "error" and logs the exception message. paused is not
			// changed.
			broadcastError();
			Log.d("APP1",e.getMessage());
		}
		catch (IllegalStateException e)
		{
			broadcastError();
			Log.d("APP1",e.getMessage());
		}
		catch (IOException e)
		{
			broadcastError();
			Log.d("APP1",e.getMessage());
		}
	}
	
	public void broadcastPlaying()
	{
		// The notification and broadcast share one try block, so a notifier exception skips the
		// "playing" broadcast.
		try
		{
			Intent intent = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
			intent.putExtra("status", "playing");
			
			// Replace the first notification with the streaming notification
	        notifier.cancelNotification(InfoNotifier.notificationIdFirst);
			notifier.showInfoNotification("(Streaming) " + title, 2, InfoNotifier.notificationIdSecond);
			sendBroadcast(intent);
		}
		catch (Exception e){}
	}
	
	public void broadcastError()
	{
		try
		{
			Intent intent = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
			intent.putExtra("status", "error");
			
			// Clears the streaming notification shown by broadcastPlaying.
			notifier.cancelNotification(InfoNotifier.notificationIdSecond);
			
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			Log.d("APP1", e.getMessage());
		}
	}
	
	public void broadcastEnded()
	{
		try
		{
			Intent intent = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
			intent.putExtra("status", "end");
			
			notifier.cancelNotification(InfoNotifier.notificationIdSecond);
			
			sendBroadcast(intent);
		}
		catch (Exception e){}
	}
	
	public void broadcastPaused()
	{
		try
		{
			Intent intent = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
			intent.putExtra("status", "pause");
			
			// Cancel onscreen notification
			notifier.cancelNotification(InfoNotifier.notificationIdSecond);
			
			sendBroadcast(intent);
		}
		catch (Exception e){}
	}
	
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}
	};
}
