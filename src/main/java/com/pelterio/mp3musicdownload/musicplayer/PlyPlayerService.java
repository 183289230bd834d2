/*
 * Runs local song playback in a sticky, bindable Android service built around one MediaPlayer.
 * Commands arrive in two ways: as broadcasts carrying an integer CMD extra, and through the binder
 * stub that clients get from onBind. The playlist holds song tags; the repository turns them into
 * Song objects, nextSong and previousSong pick one according to shuffle and repeat mode, and
 * playSong resets, prepares and starts the player. Status goes out as PLAYER_STATUS broadcasts
 * with a status string (playing, pause, end, error), and an ongoing foreground notification is
 * shown while a song plays. onCreate must run first, because it creates the player, registers the
 * receiver and resolves the foreground methods that the other paths rely on.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.pelterio.mp3musicdownload.Player;
import com.pelterio.mp3musicdownload.R;
import com.pelterio.mp3musicdownload.tools.InfoNotifier;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

/**
 * Service that handles media playback. This is the Service implementation. Use
 * this to start and stop the player.
 */
public class PlyPlayerService
  extends Service implements AudioManager.OnAudioFocusChangeListener
{

  /**
   * Parameter type lists passed to getMethod so that setForeground, startForeground and
   * stopForeground can be looked up by reflection.
   */
  private static final Class<?>[] PARAM_SET_FOREGROUND = new Class[] { boolean.class };
  private static final Class<?>[] PARAMS_START_FOREGROUND = new Class[] { int.class, Notification.class };
  private static final Class<?>[] PARAMS_STOP_FOREGROUND = new Class[] { boolean.class };
  /**
   * Resolved in onCreate; a null value here makes stopForegroundNotification take the
   * setForeground fallback.
   */
  private Method stopForegroundMethod; 
  private Method startForegroundMethod;
  private Method setForegroundMethod;
  private AudioManager audioManager;
  private NotificationManager notificationManager;
  /**
   * Resolves playlist tags to Song objects.
   */
  MusicPlayerModel repository;
  boolean shuffle = false;
  /**
   * Default mode: after the last entry, playback wraps around to the first.
   */
  PlayMode repeatMode = PlayMode.REPEAT_LIST;
  /**
   * Song tags, not Song objects; commands 2 and 9 replace the whole list and command 12 appends to
   * it.
   */
  private ArrayList<String> playlist;  
  /**
   * One player is reused across songs through reset; only command 10 replaces it.
   */
  MediaPlayer mediaPlayer = null;

  // Set when playback was paused because the audio focus was lost
  boolean pausedByFocus = false;

  NotificationManager notifier = null;
  Notification notification = null;
  RemoteViews notificationViews = null;
  PlayerSettings settings = new PlayerSettings();
  int timeoutSeconds = settings.seconds;
  // Used by the GUI to track whether the playback has been paused
  boolean paused = true;

  /**
   * Static, so other classes can read the playback state and current song without binding to the
   * service.
   */
  public static boolean isPlaying;
  public static Song currentSong; 

  /**
   * Created in onCreate only on the setForeground fallback path, otherwise lazily by randomIndex.
   */
  Random random = null;

  public PlyPlayerService()
  {
    super();
  }

  /**
   * Calls the given method on this service; invocation and access failures are swallowed, so a
   * failed foreground change is silent.
   */
  void invokeMethod(Method method, Object[] args)
  {
    try
    {
      method.invoke(this, args);
    }    
    catch (InvocationTargetException e) 
    {
    } 
    catch (IllegalAccessException e) 
    {
    }
  }

  /**
   * Leaves foreground state: with stopForeground available it calls stopForeground(true), which
   * also removes the notification; otherwise it cancels the notification by id and calls
   * setForeground(false).
   */
  void stopForegroundNotification(int id)
  {
    if(stopForegroundMethod != null)
    {
      stopArgs[0] = Boolean.TRUE;
      invokeMethod(stopForegroundMethod, stopArgs);
    }
    else
    {
      notificationManager.cancel(id);
      cancelArgs[0] = Boolean.FALSE;
      invokeMethod(setForegroundMethod, cancelArgs);
    }
  }

  /**
   * START_STICKY asks the system to recreate the service after killing it; the intent itself is
   * ignored because commands come in as broadcasts.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return(START_STICKY);
  }

  /**
   * CMD 11 matches no case in this service's commandReceiver switch, so that receiver ignores it;
   * other receivers registered for the same action can react to it.
   */
  public static void sendUiRefresh(Context context)
  {
    Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
    // UI refresh command
    broadcast.putExtra("CMD", 11);
    context.sendBroadcast(broadcast);
  }

  @Override
  public void onCreate()
  {
    // The player and its completion listener exist before the receiver is registered, so the first
    // command already finds a player.
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(completionListener);
    IntentFilter commandFilter = new IntentFilter("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_UISTATUS");
    // From Android 13 the receiver is registered as not exported, so only broadcasts from this app
    // reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      registerReceiver(commandReceiver, commandFilter);
    }
    audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // Focus is requested once at creation; later gains and losses arrive in onAudioFocusChange.
    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    repository = new MusicPlayerModel(this);

    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    // If startForeground/stopForeground can't be found, the code falls back to setForeground, and
    // if that is missing as well, creating the service fails with IllegalStateException.
    try
    {
      startForegroundMethod = getClass().getMethod("startForeground", PARAMS_START_FOREGROUND);
      stopForegroundMethod = getClass().getMethod("stopForeground", PARAMS_STOP_FOREGROUND);
    }
    catch (NoSuchMethodException e)
    {
      // Running on an older platform.
      startForegroundMethod = stopForegroundMethod = null;
      try
      {
        setForegroundMethod = getClass().getMethod("setForeground", PARAM_SET_FOREGROUND);
      }
      catch (NoSuchMethodException ee)
      {
        throw new IllegalStateException(
            "OS doesn't have Service.startForeground OR Service.setForeground!");
      }
      random = new Random();
    }

  }  

  /**
   * After release the player can't be used again; the command 10 path replaces it right away.
   * broadcastEnd also takes the service out of the foreground.
   */
  private void releasePlayer()
  {
    mediaPlayer.stop();
    mediaPlayer.release();
    broadcastEnd();
    isPlaying = false;
  }

  private Song findSong(String tag)
  {
    return repository.getSongByKey(tag);
  }

  /**
   * Sends command 6 to the stream service's UI receiver before local
   * playback starts.
   */
  private void sendStreamStatus()
  {
    Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_UISTATUS");
    // Called from playSong and from the focus-gain resume, so it is sent each time local audio
    // starts; 6 is the code this service's own receiver treats as pause.
    broadcast.putExtra("CMD", 6);
    sendBroadcast(broadcast);
  }

  @Override
  public void onStart(Intent intent, int startId)
  {

  }

  /**
   * Handles the playlist commands sent by the UI: play a song, pause,
   * shuffle, skip to another song and add songs to the playlist.
   */
  BroadcastReceiver commandReceiver = new BroadcastReceiver()
  {  

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A missing CMD yields -1, which matches no case, so such intents are ignored.
      int cmd = intent.getIntExtra("CMD", -1);
      String itemTag = intent.getStringExtra("ITEM_ID");

      switch(cmd)
      {
        case 2: // play song
          // The list sent with the command replaces the old one, and the requested tag is played
          // only if it appears in that new list.
          playlist = (ArrayList<String>) intent.getSerializableExtra("PLAYLIST");
          playById(itemTag);
          break;

        case 6: // pause
          pausePlayback();
          break;

        case 9: // shuffled next song
          // Shuffle stays on afterwards until command 7 or the binder's setShuffle turns it off.
          playlist = (ArrayList<String>) intent.getSerializableExtra("PLAYLIST");
          shuffle = true;
          playSong(nextSong()); 
          break;             

        case 7: // set shuffle
          shuffle = intent.getBooleanExtra("shuffle", false);          
          break;

        case 10: // release the player and play the next song on a new one
          releasePlayer();
          mediaPlayer = new MediaPlayer();
          // The new player needs the completion listener again, or songs would stop advancing on
          // their own.
          mediaPlayer.setOnCompletionListener(completionListener);
          playSong(nextSong());
          break;

        case 12: // add to playlist
          ArrayList<String> selected = (ArrayList<String>) intent.getSerializableExtra("ITEMS");
          if (selected != null)
          {
            // A missing playlist is created so the added items form a new one; duplicates are
            // appended as they are.
            if (playlist == null)
              playlist = new ArrayList<String>();

            for (String item: selected)
            {
              playlist.add(item);
            }
          }
          break;
      }
    }
  };

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Every teardown step sits in one try block, so an exception at any step skips the remaining
    // ones without notice.
    try
    {
      if (mediaPlayer.isPlaying())
        mediaPlayer.stop();
      mediaPlayer.release();      
      isPlaying = false;
      audioManager.abandonAudioFocus(this);

	  stopForegroundNotification(InfoNotifier.notificationIdFirst);
	  
      if (commandReceiver != null)
      {
        unregisterReceiver(commandReceiver);
      }

    }    
    catch (Exception e)
    {      
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Clients control and query playback through this stub.
    return binder;
  }

  @Override
  public void onAudioFocusChange(int focusChange)
  {
    // Transient and permanent loss are handled the same way: the player pauses and pausedByFocus
    // is set. A later gain resumes only a pause caused by focus, so a pause made by the user isn't
    // undone. A loss kind other than these two, such as one that allows ducking, leaves playback
    // running.
    if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
    {
      if (pausedByFocus && mediaPlayer != null)
      {
        // Position -1 is treated as "no song loaded", and the player is not started in that case.
        if (mediaPlayer.getCurrentPosition() != -1)
        {
          sendStreamStatus();
          mediaPlayer.start();
          paused = false;
          isPlaying = true;
          pausedByFocus = false;
          broadcastPlaying();
        }
      }        
    }
    else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
    {
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        pausedByFocus = true;
        mediaPlayer.pause();
        paused = true;
        isPlaying = false;
        broadcastPause();
      }
    }
    else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
    {
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        pausedByFocus = true;
        mediaPlayer.pause();
        paused = true;
        isPlaying = false;
        broadcastPause();
      }
    }
  }

  /**
   * Picks a random playlist index that differs from the current song's whenever the list has more
   * than one entry, and returns -1 for an empty list. Example: with 3 songs and the current one at
   * index 1, a draw of 1 is repeated until it gives 0 or 2. With a single entry it returns 0, even
   * when that entry is the current song.
   */
  private int randomIndex()
  {
    if (random == null)
    {
      random = new Random();
    }

    int pos = playlist.isEmpty() ? -1 : random.nextInt(playlist.size());
    if (playlist != null && playlist.size() > 1)
    {
      if (currentSong != null)
      {
        int currentIndex = indexOf(currentSong);
        if (pos == currentIndex)
        {
          do
          {
            pos = random.nextInt(playlist.size());
          }
          while(pos == currentIndex);
        }
      }
    }
    return pos;
  }

  /**
   * Chooses the next song. With shuffle on, a random entry is used. With ADVANCE_LIST, the next
   * index is used, or null after the last entry. With REPEAT_LIST, the next index is used,
   * wrapping to 0. Example with 3 songs and the current one at index 2: REPEAT_LIST gives index 0,
   * ADVANCE_LIST gives null. A current song that is not in the list has index -1, so it leads to
   * index 0. Any other mode, including REPEAT_SONG, yields null here.
   */
  private Song nextSong()
  {
    Song newSong = null;
    if (playlist != null)
    {
      int currentIndex = shuffle ? -1 : indexOf(currentSong);
      if (shuffle)
      {
        if (randomIndex() != -1)
          newSong = findSong(playlist.get(randomIndex()));
      }
      else if (repeatMode == PlayMode.ADVANCE_LIST)
      {
        if (currentIndex + 1 < playlist.size())
          newSong = findSong(playlist.get(currentIndex + 1));
      }
      else if (repeatMode == PlayMode.REPEAT_LIST)
      {
        if (currentIndex + 1 < playlist.size())
          newSong = findSong(playlist.get(currentIndex + 1));
        else if (!playlist.isEmpty())
          newSong = findSong(playlist.get(0));
      }
    }
    return newSong;
  }

  /**
   * Moves one entry back and never wraps: index 0, or a current song not in the list, yields null.
   * Repeat mode is ignored; shuffle picks a random entry.
   */
  private Song previousSong()
  {
    Song newSong = null;
    if (playlist != null)
    {
      int currentIndex = indexOf(currentSong);
      if (shuffle)
      {
        if (randomIndex() != -1)
          newSong = findSong(playlist.get(randomIndex()));
      }
      else if (currentIndex > 0)
      {
        newSong = findSong(playlist.get(currentIndex - 1));
      }
    }
    return newSong;
  }

  /**
   * Linear scan comparing tags; with duplicate tags the first match wins, and -1 means not found
   * or no list.
   */
  public int indexOf(Song obj)
  {
    if (playlist != null && obj != null)
    {
      for (int i = 0; i < playlist.size(); i++)
      {
        String item = playlist.get(i);
        if (item.equals(obj.getTag()))
        {
          return i;
        }
      }
      return -1;
    }
    else
      return -1;
  }

  /**
   * Plays only tags that are present in the current playlist; an unknown tag gives null, which
   * playSong ignores.
   */
  private Song findSongById(String tag)
  {
    if (playlist != null)
    {
      for (String obj: playlist)
      {
        if (obj.equals(tag))
          return findSong(obj);
      }
    }
    return null;
  }

  public void playById(String songID)
  {
    playSong(findSongById(songID));
  }

  public void pausePlayback()
  {
    if (mediaPlayer != null)
    {
      if (mediaPlayer.isPlaying())
      {
        mediaPlayer.pause();
        paused = true;       
        isPlaying = false;
        broadcastPause();
      }
    }

  }

  /**
   * A null song does nothing. reset clears the previous data source, and prepare loads the file
   * synchronously on the calling thread before start. currentSong is set before prepare, so after
   * a failure broadcastError moves on from the failed song.
   */
  public void playSong(Song info)
  {
    if (info != null)
    {
      sendStreamStatus();

      try
      {
        if (mediaPlayer.isPlaying())
        {
          mediaPlayer.stop();
        }
        currentSong = info;
        mediaPlayer.reset();
        mediaPlayer.setDataSource(info.getPath());
        mediaPlayer.prepare();
        mediaPlayer.start();

        broadcastPlaying();
        paused = false;
        isPlaying = true;
      } 
      catch (IllegalArgumentException e)
      {
        // A failure to load or start leads to broadcastError, which advances currentSong but does
        // not start playback.
        broadcastError();
      }
      catch (IllegalStateException e)
      {
        broadcastError();
      }
      catch (IOException e)
      {
        broadcastError();
      }
    }
  }

  /**
   * Runs when a song finishes. REPEAT_SONG replays the current song; otherwise nextSong picks the
   * next one, and a null result (end of an ADVANCE_LIST list) leaves playback stopped after the
   * end broadcast.
   */
  MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
  {
    @Override
    public void onCompletion(MediaPlayer mp)
    {
      broadcastEnd();
      isPlaying = false;

      try 
      {
        // The one-second gap between songs blocks the thread that delivers the completion
        // callback.
        Thread.sleep(1000);
      }
      catch (InterruptedException e1) 
      {
      }
      if (repeatMode == PlayMode.REPEAT_SONG)
      {
        playSong(currentSong);
      }
      else
      {
        playSong(nextSong());    
      }
    }
  };

  /**
   * Tells the GUI that we are now playing a song.
   */
  public void broadcastPlaying()
  {
    try
    {
      Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_STATUS");
      broadcast.putExtra("status", "playing");
      // The notification is built before the broadcast, so with no current song the title lookup
      // throws, the catch swallows it, and no playing broadcast is sent.
      showNotification(currentSong.getTitle());
      sendBroadcast(broadcast);
    }    
    catch (Exception e)
    {
    }   
  }
  
  /**
   * Cancels any previous notification, then posts an ongoing notification under the same id as the
   * foreground notification; tapping it opens the Player activity. FLAG_NO_CLEAR and
   * FLAG_ONGOING_EVENT keep it from being dismissed.
   */
  private void showNotification(String songName) {
	      	 
  	  notificationManager.cancel(InfoNotifier.notificationIdFirst);

  	  long when = System.currentTimeMillis(); 

  	  Notification notification = new Notification(R.drawable.img_gui_43, null, when); 
  	  notification.flags |= Notification.FLAG_NO_CLEAR; 
  	  notification.flags |= Notification.FLAG_ONGOING_EVENT; 

  	  RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notf_info); 
  	  notificationView.setImageViewResource(R.id.aIcon, R.drawable.img_gui_43); 
  	  notificationView.setTextViewText(R.id.i1, getString(R.string.app_name)); 
  	  notificationView.setTextViewText(R.id.i2, songName); 
  	  
  	  notification.contentView = notificationView; 
  	  notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Player.class), 0); 

  	  startForeground(InfoNotifier.notificationIdFirst, notification);
  } 

  /**
   * Tells the GUI that we could not start or continue playback.
   */
  public void broadcastError()
  {
    try
    {
      if (playlist != null)
      {
        // Moving currentSong to the next song means the binder's song getters then report that
        // song, even though it isn't playing.
        currentSong = nextSong();
      }
      Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_STATUS");
      broadcast.putExtra("status", "error");
      sendBroadcast(broadcast);
    }    
    catch (Exception e)
    {
    }
  }

  /**
   * Tells the GUI that playback of the current song has ended.
   */
  public void broadcastEnd()
  {
    try
    {
      Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_STATUS");
      broadcast.putExtra("status", "end");
      // Foreground state, and with it the notification, is dropped before the UI is told.
      stopForegroundNotification(InfoNotifier.notificationIdFirst);
      sendBroadcast(broadcast);
    }    
    catch (Exception e)
    {
    }   
  }

  /**
   * Tells the GUI that playback has been paused.
   */
  public void broadcastPause()
  {
    try
    {
      Intent broadcast = new Intent("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_STATUS");
      broadcast.putExtra("status", "pause");
      stopForegroundNotification(InfoNotifier.notificationIdFirst);
      sendBroadcast(broadcast);
    }
    catch (Exception e)
    {
    }
  }

  private final PlyPlayerServiceInterface.Stub binder = new PlyPlayerServiceInterface.Stub()
  {
    @Override
    public void stop() throws RemoteException
    {
      // reset leaves the player idle. currentSong is kept, so the song getters still report it;
      // the paused flag isn't changed and no broadcast is sent.
      if (mediaPlayer.isPlaying())
      {
        mediaPlayer.stop();
      }
      mediaPlayer.reset();
      isPlaying = false;
    }

    @Override
    public boolean isPlaying() throws RemoteException
    {     
      return isPlaying;
    }

    @Override
    public void resume() throws RemoteException
    {
      try
      {
        // The start call, flag changes and broadcast are skipped when no song is loaded; any
        // exception is swallowed.
        if (mediaPlayer != null 
            && mediaPlayer.getCurrentPosition() != -1)
        {
          mediaPlayer.start();
          paused = false;
          isPlaying = true;
          broadcastPlaying();
        }
      }     
      catch (Exception e)
      {
      }
    }

    @Override
    public void pause() throws RemoteException
    {
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        mediaPlayer.pause();
        paused = true;
        broadcastPause();
        isPlaying = false;
      }
    }

    /**
     *
     * @return The current playback position; returns 0 if there is no
     * player or the position cannot be read
     */
    @Override
    public int getPosition() throws RemoteException
    {
      int position = 0;

      try
      {
        // A position read that throws leaves the 0 default in place.
        if (mediaPlayer != null)
          position = mediaPlayer.getCurrentPosition();
      }
      catch (Exception e)
      {
      }

      return(position);
    }

    /**
     *
     * @return The duration of the current song; returns 0 if there is
     * no player
     */
    @Override
    public int getDuration() throws RemoteException
    {
      int result = 0;
      // Unlike getPosition, this read isn't wrapped in a try block.
      if (mediaPlayer != null) result = mediaPlayer.getDuration();
      return(result);
    }

    /**
     * Call to remotely stop the service
     */
    @Override
    public void shutdown() throws RemoteException
    {
      // stopSelf leads to onDestroy, which releases the player and unregisters the receiver.
      stopSelf();
    }

    /**
     *
     * @return Whether the Player is currently paused
     */
    @Override
    public boolean isPaused() throws RemoteException
    {
      return(paused);
    }

    @Override
    public void playNext() throws RemoteException
    {
      Song info = nextSong();
      // A null result, such as the end of an ADVANCE_LIST list, keeps the current song playing.
      if (info != null) playSong(info);
    }

    @Override
    public void playPrevious() throws RemoteException
    {
      Song info = previousSong();
      if (info != null) playSong(info);
    }

    @Override
    public void setShuffle(boolean shuffle) throws RemoteException
    {
      PlyPlayerService.this.shuffle = shuffle;
    }  

    @Override
    public boolean isShuffle() throws RemoteException
    {
      return shuffle;
    }

    @Override
    public void seekTo(int position) throws RemoteException
    {
      if (mediaPlayer != null)
      {
        mediaPlayer.seekTo(position);
      }
    }

    @Override
    public void setRepeatMode(int mode) throws RemoteException
    {
      // Repeat modes cross the binder as int codes; PlayMode.fromCode and getCode convert in both
      // directions.
      PlyPlayerService.this.repeatMode = PlayMode.fromCode(mode);     
    }

    @Override
    public int getRepeatMode() throws RemoteException
    {
      return PlayMode.getCode(PlyPlayerService.this.repeatMode);
    }

    @Override
    public String getSongId() throws RemoteException
    {
      // The song getters return null, -1 or false while there is no current song.
      return (currentSong == null ? null : currentSong.getId());
    }

    @Override
    public String getSongTitle() throws RemoteException
    {
      return (currentSong != null ? currentSong.getTitle() : null);
    }

    @Override
    public String getSongArtist() throws RemoteException
    {
      return (currentSong != null ? currentSong.getArtist() : null);
    }

    @Override
    public String getSongGenre() throws RemoteException
    {
      return (currentSong != null ? currentSong.getGenre() : null);
    }

    @Override
    public int getSongAlbumId() throws RemoteException
    {
      return (currentSong != null ? currentSong.getAlbumId() : -1);
    }

    @Override
    public boolean isSongDownloaded() throws RemoteException
    {
      return (currentSong != null ? currentSong.isDownloaded() : false);
    }
  };
  /**
   * Reused argument arrays for the reflective foreground calls; slot 0 is overwritten before each
   * invoke.
   */
  private Object[] cancelArgs = new Object[1];
  private Object[] invokeArgs = new Object[2]; 
  private Object[] stopArgs = new Object[1];
}
