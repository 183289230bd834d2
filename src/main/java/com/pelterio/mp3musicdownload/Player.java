/*
 * Drives the now-playing screen: it binds to PlyPlayerService through a PlayerServiceConnection
 * built with this activity, and registers a PlyPlayerServiceMSR for the service's status
 * broadcasts. Button, seek bar and volume handlers forward user actions to playbackController. A
 * Timer fires once a second and posts a progress refresh to the UI thread. That task and the seek
 * bar listener share isSeeking, so a drag in progress is not overwritten. refreshUi,
 * showPlayButton, onPlaybackStopped and onPlaybackError are public and redraw the labels, buttons
 * and art from the controller's state. onDestroy unbinds, stops the timer and unregisters the
 * receiver.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.musicplayer.PlayMode;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerServiceMSR;
import com.pelterio.mp3musicdownload.musicplayer.PlyVolumeBar;
import com.pelterio.mp3musicdownload.musicplayer.PlayerServiceConnection;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerServiceInterface;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.tools.AdHelper;
import com.pelterio.mp3musicdownload.tools.AlbumArtLoader;
import com.pelterio.mp3musicdownload.tools.NowPlayingLauncher;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class Player extends Activity {
    private AlbumArtLoader artLoader = null;
    private ImageButton playButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton soundButton;
    private ImageButton mainPageButton;
    private TextView titleView;
    private TextView artistView;
    private TextView positionView;
    public TextView durationText;
    public SeekBar progressBar = null;
    private ImageView albumArtView;

    private Timer progressTimer;
    private ProgressUpdateTask progressTask;
    /**
     * True only while the user drags the seek bar during playback; the timer task skips its update
     * while it is set, so the thumb is not pulled back under the finger.
     */
    private boolean isSeeking;
    /**
     * Remote handle to the playback service; this class only ever clears it, and handlers such as
     * the play, skip, repeat and seek listeners check it for null before calling it.
     */
    public PlyPlayerServiceInterface playbackController = null;
    /**
     * Built with this activity in bindPlaybackService; onDestroy clears its player field before
     * dropping it.
     */
    public PlayerServiceConnection serviceConnection = null;
    PlyPlayerServiceMSR statusReceiver;
    private AudioManager audioManager = null;
    public Context context = null;
    Song currentItem;
    /**
     * Runs on the Timer's background thread and hands the work to the UI thread, because the seek
     * bar and labels may only be touched there.
     */
    private class ProgressUpdateTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (playbackController != null) {
                        try {
                            if ((!isSeeking) && playbackController.isPlaying()) {
                                // A zero duration is skipped here, which also keeps the division
                                // below from failing.
                                if (playbackController.getDuration() > 0) {

                                    // Converts position to a percent of the duration with integer
                                    // division: position 30000 and duration 120000 give
                                    // 30000*100/120000 = 25.
                                    int progress=(playbackController.getPosition() * 100) / playbackController.getDuration();
                                    // The range is set to 100 on every tick, which restores it
                                    // after resetPlayerUi has set it to 0.
                                    progressBar.setMax(100);
                                    progressBar.setProgress(progress);
                                    positionView.setText(Utils.formatDuration(playbackController.getPosition()));
                                }
                            }//end if isplaying
                        }catch (IllegalStateException ise){

                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }
    }//end task

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lyt_player);
        initViews();
        initState();
        // Binding and receiver registration happen before the timer starts; until the controller
        // is available, each tick does nothing.
        bindPlaybackService();
        context=this;
        progressTask=new ProgressUpdateTask();
        progressTimer=new Timer();
        // No initial delay, then one tick every 1000 ms for the life of the activity.
        progressTimer.schedule(progressTask, 0, 1000);
        AdHelper.sendScreenView("Player Page");

    }

    private void initState() {
    }

    @Override
    protected void onDestroy() {
        // Everything runs inside one try, so an exception, for example from unregisterReceiver,
        // skips the clearing that follows it; super.onDestroy is still called after the catch.
        try{
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection.player = null;
                serviceConnection = null;
            }
            playbackController = null;
            if (progressTask != null) progressTask.cancel();
            progressTask = null;
            if (progressTimer != null) progressTimer.cancel();
            progressTimer = null;
            unregisterReceiver(statusReceiver);
            statusReceiver = null;
            currentItem = null;
            artLoader = null;
            context = null;
        }catch(Exception ex){

        }
        super.onDestroy();
    }

    private void bindPlaybackService() {
        serviceConnection = new PlayerServiceConnection(this);
        // Flag 0 leaves out BIND_AUTO_CREATE, so this binding does not create the service; the
        // connection is made only when the service exists.
        bindService(new Intent(this, PlyPlayerService.class), serviceConnection,0);
        statusReceiver=new PlyPlayerServiceMSR();
		// Only broadcasts with this exact action string reach statusReceiver.
		registerReceiver(statusReceiver, new IntentFilter("com.uniaudioapps.musicplayer.PlyPlayerService.PLAYER_STATUS"));
    }

    /**
     * Called from refreshUi with the service's album id; the load and the view update are posted
     * to the UI thread.
     */
    private void loadAlbumArt(final int albumId) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Requests a 300 by 300 bitmap; real art is stretched to fill the view, while the
                // placeholder in the else branch keeps its own size and is centered.
                Bitmap bm = artLoader.getAlbumArt(Player.this, albumId, 300,300);
                if (bm != null) {
                    BitmapDrawable bd = new BitmapDrawable(bm);
                    albumArtView.setImageDrawable(bd);
                    albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_82));
                    albumArtView.setScaleType(ImageView.ScaleType.CENTER);
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mnu_now_playing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, including ones not listed, so the selection is always treated
        // as handled.
        switch (item.getItemId()) {
            case R.id.mnuHome:
                NowPlayingLauncher.openHome(this);
                break;
            case R.id.mnuSearch:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.mnuDownloads:
                startActivity(new Intent(this, DownloadList.class));
                break;
        }
        return true;
    }

    /**
     * Reads playback state, song labels, duration, album art, repeat mode and shuffle from the
     * controller. The three try blocks are separate so a RemoteException in one part does not skip
     * the rest.
     */
    public void refreshUi() {

        try {
            if (playbackController.isPlaying()) {
                playButton.setImageResource(R.drawable.btn_pauseup);
            } else {
                playButton.setImageResource(R.drawable.btn_playup);
            }
        } catch (RemoteException e2) {

        }

        try {
            updateRepeatButton();

            // The two labels take different service fields depending on whether the song was
            // downloaded.
            if (!playbackController.isSongDownloaded()) {
                setTextCentered(titleView, playbackController.getSongTitle());
                setTextCentered(artistView, playbackController.getSongArtist());
            }
            else {
                setTextCentered(titleView, playbackController.getSongTitle());
                setTextCentered(artistView, playbackController.getSongGenre());
            }

            // The duration label is set once per refresh; only the position label is updated every
            // second by the timer.
            durationText.setText(Utils.formatDuration(playbackController.getDuration()));
            loadAlbumArt(playbackController.getSongAlbumId());

        } catch (RemoteException e2) {

        }

        try {
            if (!playbackController.isShuffle()) {
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_64));
            } else {
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_65));
            }
        } catch (RemoteException | Resources.NotFoundException ignored) { }
    }//end refresh ui

    /**
     * Restores the empty state used when playback stops or fails: placeholder art, play icon,
     * empty time labels and the app name as title.
     */
    private void resetPlayerUi(){
        albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_82));
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_playup));
        progressBar.setProgress(0);
        // Max 0 leaves the bar empty until the next timer tick sets it back to 100.
        progressBar.setMax(0);
        positionView.setText("");
        durationText.setText("");
        artistView.setText("");
        titleView.setText(getString(R.string.app_name));
        currentItem =null;
    }

    private void initViews() {
        artLoader = new AlbumArtLoader();
        progressBar=(SeekBar)findViewById(R.id.progressBar);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeatMode);
        titleView = (TextView) this.findViewById(R.id.lblSongTitle);
        artistView = (TextView) this.findViewById(R.id.lblArtistTitle);
        prevButton = (ImageButton) findViewById(R.id.btnPrew);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        soundButton=(ImageButton)findViewById(R.id.btnSound);
        mainPageButton = (ImageButton) findViewById(R.id.btnMainPage);

        positionView = (TextView) this.findViewById(R.id.lblCurrentPosition);
        durationText = (TextView) this.findViewById(R.id.lblDuration);
        albumArtView = (ImageView) this.findViewById(R.id.imgAlbumArt);
        Utils.setFont(titleView, this);
        Utils.setFont(artistView, this);
        // The bar works in percent; onStopTrackingTouch and the timer task convert between percent
        // and the service's position.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                try {
                    if (playbackController != null &&  playbackController.isPlaying()) {
                        // Converts the released percent back to a position: duration 120000 at
                        // progress 25 gives 120000*25/100 = 30000.
                        int sp = (playbackController.getDuration() * seekBar.getProgress())/100;
                        playbackController.seekTo(sp);
                        }
                }catch (Exception ignored){

                }
                // Cleared whether or not a seek happened, so the timer resumes even if the
                // controller is missing or throws.
                isSeeking=false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    // Seeking is only flagged while playing; a drag while paused neither blocks
                    // the timer nor causes a seek on release.
                    if (playbackController != null && playbackController.isPlaying()) {
                        isSeeking=true;
                    }
                }catch(Exception ex){

                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(playbackController!=null){
                    try {
                        playbackController.playPrevious();
                    } catch (RemoteException e) { }
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 if(playbackController!=null){
                     try {
                         playbackController.playNext();
                     } catch (RemoteException ignored) { }
                }
            }
        });

        mainPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NowPlayingLauncher.openHome(Player.this);
            }
        });

        // Cycles the repeat mode REPEAT_LIST to REPEAT_SONG to ADVANCE_LIST and back, showing a
        // message with the new mode's icon; the button image then follows through
        // updateRepeatButton.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    try {
                        if(playbackController!=null){
                        switch(PlayMode.fromCode(playbackController.getRepeatMode())){
                            case REPEAT_LIST:
                                playbackController.setRepeatMode(PlayMode.getCode(PlayMode.REPEAT_SONG));
                                Utils.showMessage(Player.this,"Repeat current",
                                        getResources().getDrawable(R.drawable.img_gui_60));
                                break;
                            case REPEAT_SONG:
                                playbackController.setRepeatMode(PlayMode.getCode(PlayMode.ADVANCE_LIST));
                                Utils.showMessage(Player.this, "Play to end",
                                        getResources().getDrawable(R.drawable.img_gui_58));
                                break;
                            case ADVANCE_LIST:
                                playbackController.setRepeatMode(PlayMode.getCode(PlayMode.REPEAT_LIST));
                                Utils.showMessage(Player.this,"Repeat all",
                                        getResources().getDrawable(R.drawable.img_gui_59));
                                break;
                        }
                        }
                        updateRepeatButton();

                   }catch (RemoteException remoteEx){
                        remoteEx.printStackTrace();
                    }
            }
        });

        // Shows the pressed or released image of the action the tap will trigger: the pause images
        // while stopped, the play images while playing. Returning false lets the click listener
        // below still receive the tap.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    if (playbackController != null) {
                        try {
                            ImageButton imageButton = (ImageButton) v;
                            if (!playbackController.isPlaying()) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pausedown));
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_pauseup));
                                        break;
                                }
                            }//end if
                            else{
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_playdown));
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_playup));
                                        break;
                                }
                            }//end else
                        } catch (RemoteException ignored) { } catch (Resources.NotFoundException ignored) { }
                    }
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    if (playbackController != null) {
                        if (playbackController.isPlaying()) {
                            playbackController.pause();
                        } else {
                            playbackController.resume();
                        }
                    }
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                }
        });

        // Shows the "on" image while pressed and the "off" image on release whatever the state;
        // onClick runs after the release and then sets the image for the new state.
        shuffleButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton ib=(ImageButton)v   ;
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ib.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_65));
                        break;
                    case MotionEvent.ACTION_UP:
                        ib.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_64));
                        break;
                }
                return false;
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The controller is not checked for null here; the catch for Exception absorbs
                    // that case along with remote failures.
                    if (playbackController.isShuffle()) {
                        playbackController.setShuffle(false);
                        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_64));
                        Utils.showMessage(Player.this, "Shuffle off", getResources().getDrawable(R.drawable.img_gui_64));
                    } else {
                        playbackController.setShuffle(true);
                        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_65));
                        Utils.showMessage(Player.this, "Shuffle on", getResources().getDrawable(R.drawable.img_gui_65));

                    }
                }catch(Exception ex){

                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleVolumeBar();
            }});

        // The volume bar starts hidden and is kept in step with the system music stream, using
        // that stream's maximum as its range.
        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        PlyVolumeBar vb=(PlyVolumeBar)findViewById(R.id.pnlSound);
        vb.setBackgroundDrawable(R.drawable.img_gui_67);
        vb.setThumbDrawable(R.drawable.img_gui_68);
        vb.setHideOnMouseUp(true);
        vb.setMinThumbY(30.0F);
        vb.setVisibility(View.INVISIBLE);
        vb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        vb.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        vb.setOnBarChangedListener(new PlyVolumeBar.OnBarChangedListener() {
            public void onBarChanged(PlyVolumeBar bar, int newValue) {
                // Flag 0 changes the stream volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,newValue,0);
            }
        });
    }

    /**
     * Volume and back keys resynchronise the bar with the stream volume, and every key is still
     * passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BACK:
                PlyVolumeBar vb=(PlyVolumeBar)findViewById(R.id.pnlSound);
                vb.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Uses the same icon for each mode as the messages in the repeat button handler, so the button
     * matches the last message shown.
     */
    private void updateRepeatButton() {
        try {
            switch(PlayMode.fromCode(playbackController.getRepeatMode())){
                case REPEAT_LIST:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_59));
                    break;
                case REPEAT_SONG:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_60));
                    break;
                case ADVANCE_LIST:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_58));
                    break;
            }
        } catch (RemoteException | Resources.NotFoundException ignored) { }
    }

    /**
     * Only switches between VISIBLE and INVISIBLE; on showing, the bar is refreshed because the
     * volume may have changed while it was hidden.
     */
    private void toggleVolumeBar(){
        PlyVolumeBar vb=(PlyVolumeBar)findViewById(R.id.pnlSound);
        if(vb.getVisibility()==View.VISIBLE){
            vb.setVisibility(View.INVISIBLE);
        }
        else if(vb.getVisibility()==View.INVISIBLE){
            vb.setVisibility(View.VISIBLE);
            vb.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
    public  void showPlayButton(){
        playButton.setImageResource(R.drawable.btn_playup);
    }

    public void onPlaybackStopped() {
        resetPlayerUi();
    }

    public void onPlaybackError() {
        Utils.showMessage(this, "I/O Playing error");
        resetPlayerUi();

    }

    /**
     * Measuring with 0, 0 gives the text's natural width before the view is compared with its
     * current width; setSelected(true) is what lets a marquee ellipsize scroll if the layout sets
     * one.
     */
    private void setTextCentered(TextView titleView, String songTitle) {
        titleView.setText(songTitle);
        titleView.measure(0, 0);
        if (titleView.getMeasuredWidth() > titleView.getWidth()) {
            titleView.setGravity(Gravity.CENTER);

        } else {
            titleView.setGravity(Gravity.CENTER);
        }
        titleView.setSelected(true);
    }
}
