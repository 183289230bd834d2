/*
 * Lists the user's playlists from a MusicPlayerModel and lets the user create, open, play or
 * delete them. On every start it refreshes the now-playing bar from PlyPlayerService's static
 * state and reloads the list, which rebuilds the adapter. A row tap opens the playlist's songs in
 * the library list, filtered by the playlist id; the row's drop-down opens one shared ActionMenu.
 * The menu's listener loads the chosen playlist's songs before acting on them, and deletion and
 * creation both reload the list afterwards.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.musicplayer.MediaCategory;
import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.MusicPlayerModel;
import com.pelterio.mp3musicdownload.musicplayer.PlayerCommands;
import com.pelterio.mp3musicdownload.musicplayer.PlaylistAdapter;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.musicplayer.TrackInfo;
import com.pelterio.mp3musicdownload.tools.ActionMenu;
import com.pelterio.mp3musicdownload.tools.MenuBuilder;
import com.pelterio.mp3musicdownload.tools.NowPlayingLauncher;
import com.pelterio.mp3musicdownload.tools.SongAction;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.util.ArrayList;

public class PlaylistList extends Activity {

    /**
     * Holds the databases for the life of the activity; onDestroy closes them.
     */
    private MusicPlayerModel playlistStore=null;
    private PlaylistAdapter playlistAdapter=null;
    private ArrayList<TrackInfo> playlists=null;
    ActionMenu actionMenu=null;
    @Override
    protected void onDestroy() {
        playlistStore.closeDatabases();
        playlistStore=null;
        playlistAdapter=null;
        playlists=null;
        actionMenu=null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list is restored in onCreate, but onStart replaces it when loadPlaylists reads
        // the store again.
        outState.putSerializable("items", playlists);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_playlists);
        playlistStore=new MusicPlayerModel(this);
        setupHeaderButtons();
        if (savedInstanceState != null) {
            playlists = (ArrayList<TrackInfo>) savedInstanceState.getSerializable("items");
        }
    }

    @Override
    protected void onStart() {
        updateNowPlayingBar();
        loadPlaylists();
        super.onStart();
    }

    void updateNowPlayingBar(){
        try {
            LinearLayout panel = (LinearLayout) findViewById(R.id.lytNowPlaying);
            TextView trackName = (TextView) this.findViewById(R.id.trackName);
            TextView trackInfo = (TextView) this.findViewById(R.id.trackInfo);
            // Reads the service's static fields directly; the bar is shown only while something
            // plays, with "artist - title" over the album name, and is hidden with GONE otherwise.
            if (PlyPlayerService.isPlaying) {
                if (PlyPlayerService.currentSong != null) {
                    trackName.setText(PlyPlayerService.currentSong.getArtist() + " - " + PlyPlayerService.currentSong.getTitle());
                    trackInfo.setText(PlyPlayerService.currentSong.getAlbum());
                } else {
                    trackName.setText("");
                    trackInfo.setText("");
                }
                panel.setVisibility(View.VISIBLE);}
                else panel.setVisibility(View.GONE); }
            catch(Exception ignored){ }
    }

    private void setupHeaderButtons() {
        ImageButton addBtn=(ImageButton)findViewById(R.id.btnAddNewPlaylist);
        addBtn.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        showCreatePlaylistDialog();
                                                    }
                                                });
        // Swaps the add button's image on press and release; returning false lets the click
        // listener still open the dialog.
        addBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton button=(ImageButton)v;
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_3));
                        break;
                    case MotionEvent.ACTION_UP:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.img_gui_2));
                        break;
                }
                return false;
            }
        });
        LinearLayout nowPlayingBar=(LinearLayout)findViewById(R.id.lytNowPlaying);
        nowPlayingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlayingLauncher.open(PlaylistList.this);
            }
        });
    }

    /**
     * Builds the action menu only once; loadPlaylists calls this on every reload, and the null
     * check keeps the listener and items from being added again.
     */
    private void setupActionHandlers(){
        if(actionMenu == null) {
            actionMenu = new ActionMenu(this);
            // The switch below handles action ids 0 to 4, and the menu is filled with enqueue,
            // play all, add to playlist, shuffle and delete in that order.
            MenuBuilder.fillMenuItem(this, actionMenu, SongAction.ENQUEUE);
            MenuBuilder.fillMenuItem(this, actionMenu, SongAction.PLAY_ALL);
            MenuBuilder.fillMenuItem(this, actionMenu, SongAction.ADD_TO_PLAYLIST);
            MenuBuilder.fillMenuItem(this, actionMenu, SongAction.SHUFFLE);
            MenuBuilder.fillMenuItem(this, actionMenu, SongAction.DELETE);
            actionMenu.setActionListener(new ActionMenu.ActionListener(){
                ArrayList<Song> selectedSongs=null;
                // One selection object is reused for every menu action; category and filter are
                // reset each time before querying.
                MediaSelection selection =new MediaSelection();
                @Override
                public void onItemSelected(int actionId) {
                    // The playlist row the menu was opened from; its id becomes the selection
                    // filter.
                    TrackInfo playlist=(TrackInfo)actionMenu.getSelectedItem();
                    selection.setCategory(MediaCategory.PLAYLIST);
                    selection.setFilter(Integer.toString(playlist.getId()));
                    // The songs are loaded before the switch, so every action, including delete,
                    // queries the store first.
                    selectedSongs=playlistStore.getSongs(selection,null);
                    switch(actionId){
                        case 0:
                            if(selectedSongs!=null){
                                PlayerCommands.enqueueSongs(PlaylistList.this, selectedSongs);
                                Utils.showMessage(PlaylistList.this, Integer.toString(selectedSongs.size())+" items are enqueued");
                            }
                            break;
                        case 1:
                            if(selectedSongs!=null){
                                // Asks the service to play the whole playlist selection, starting
                                // from the first song's tag.
                                PlayerCommands.sendPlayItem(PlaylistList.this, playlistStore, selection, selectedSongs.get(0)
                                        .getTag(),null);
                            }else
                                Log.d("ocean","item null!");
                            break;
                        case 2:
                            playlistStore.addToPlaylist(selectedSongs);
                            break;
                        case 3:
                            if(selectedSongs!=null){
                                // Sends the playlist selection itself, not the loaded song list;
                                // the list is only checked for null.
                                PlayerCommands.sendPlaylist(PlaylistList.this,playlistStore,selection,null);
                            }
                            break;
                        case 4:
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistList.this);
                            // The dialog cannot be dismissed with back or an outside tap, so the
                            // user must answer yes or no.
                            builder.setMessage("Are you you want to delete this file ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by the playlist's id, passed as a string, then
                                    // reloads so the row disappears.
                                    playlistStore.deletePlaylist(Integer.toString(playlist.getId()));
                                    loadPlaylists();

                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                    }
                }
            });
        }
    }
    /**
     * Reloads the playlists and replaces the adapter, then attaches it to the list.
     */
    private void loadPlaylists() {
        setupActionHandlers();
		playlists = playlistStore.getPlaylists();
		playlistAdapter=new PlaylistAdapter(this, playlists);
        // Each row's tag holds its TrackInfo; a tap opens the library list for that playlist, with
        // its title and its id as a string filter.
        playlistAdapter.setRowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackInfo playlist=(TrackInfo)v.getTag();
                MediaSelection mp3Selection =new MediaSelection();
                mp3Selection.setTitle(playlist.getTitle());
                mp3Selection.setFilter(Integer.toString(playlist.getId()));
                mp3Selection.setCategory(MediaCategory.PLAYLIST);
                MusicPlayerModel.openLibraryList(PlaylistList.this, mp3Selection);
            }
        });

        // The drop-down shows the shared menu anchored to the tapped view; the menu reports that
        // row back through getSelectedItem.
        playlistAdapter.setDropDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.show(v);
            }
        });
		ListView list=(ListView)findViewById(R.id.listPlayList);
		list.setAdapter(playlistAdapter);
	}

    private void showCreatePlaylistDialog(){
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("Create Playlist");
        final EditText input=new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is passed exactly as typed; the list is reloaded so the new playlist
                // shows at once.
                playlistStore.createPlaylist(input.getText().toString());
                loadPlaylists();
            }

        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();
    }
}
