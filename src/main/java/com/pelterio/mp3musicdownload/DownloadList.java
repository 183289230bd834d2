/*
 * Lists the downloaded songs, lets the user narrow them with a track-name text filter and a sort
 * order, and routes taps to the player. refreshTrackList is the single place the list is rebuilt:
 * it queries MusicPlayerModel with the current filterText and sortOrder and installs a new
 * DownloadsAdapter. It runs on every start, after each filter or sort change, and after a
 * successful delete. Row taps play the tapped song through PlayerCommands and open the now-playing
 * screen, while each row's drop-down shows one shared ActionMenu built once in onCreate. The
 * now-playing bar mirrors the static fields of PlyPlayerService each time the screen starts.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.adapter.DownloadsAdapter;
import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.MediaCategory;
import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlayerCommands;
import com.pelterio.mp3musicdownload.musicplayer.MusicPlayerModel;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.tools.AdHelper;
import com.pelterio.mp3musicdownload.tools.ActionItem;
import com.pelterio.mp3musicdownload.tools.ActionMenu;
import com.pelterio.mp3musicdownload.tools.SortOrder;
import com.pelterio.mp3musicdownload.tools.Utils;
import com.pelterio.mp3musicdownload.tools.NowPlayingLauncher;

import java.util.ArrayList;

public class DownloadList extends Activity {

    private DownloadsAdapter adapter;
    /**
     * Songs currently shown; replaced on each refresh and handed to the new adapter.
     */
    private ArrayList<Song> tracks;
    /**
     * Database helper used here only for deleting tracks; closed in onDestroy.
     */
    private LibraryDbHelper store;
    /**
     * Shared per-row action menu, created once by initTrackMenu; the order its items are added in
     * fixes the positions handled in onItemSelected.
     */
    ActionMenu fileMenu = null;
    /**
     * Source for song queries, playlist additions and play commands; its databases are closed in
     * onDestroy.
     */
    MusicPlayerModel repository = null;
    LinearLayout filterTitleLayout;

    /**
     * Null means no filter; a non-empty string becomes a trackName LIKE clause and makes the
     * filter bar visible. The dialog maps empty input to null, so an empty string is not kept.
     */
    String filterText;

    /**
     * Unset until a choice is made in the sort dialog; passed unchanged to the song query and to
     * every play command, so the player uses the same order as the list.
     */
    SortOrder sortOrder;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_downloads);

        // load database
        store = new LibraryDbHelper(DownloadList.this);
        repository = new MusicPlayerModel(this);

        // The menu is built before any list exists, because the drop-down listener installed by
        // refreshTrackList calls fileMenu.show when a row's drop-down is tapped.
        initTrackMenu();

        // Looked up here because refreshTrackList, first run from onStart, toggles this bar's
        // visibility. Tapping the bar clears the text filter and requeries.
        filterTitleLayout = (LinearLayout) findViewById(R.id.textFilterTitle);
        filterTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText = null;
                refreshTrackList();
            }
        });

        LinearLayout nowPlaying = (LinearLayout) findViewById(R.id.lytNowPlaying);
        nowPlaying.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NowPlayingLauncher.open(DownloadList.this);
            }
        });

        initLayout();

        AdHelper.sendScreenView("Downloads Page");

    }

    private void initLayout() {

    }

    /**
     * Releases the helper and the model's databases, then drops the references so the activity no
     * longer holds them.
     */
    @Override
    protected void onDestroy() {
        // cleanup

        store.close();

        store = null;
        tracks = null;
        adapter = null;
        fileMenu = null;
        repository.closeDatabases();
        repository = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mnu_downloads_window, menu);
        return true;
    }

    /**
     * Every item, handled or not, is reported as consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mnuHome:
            NowPlayingLauncher.openHome(this);
            break;
        case R.id.mnuNowPlaying:
            NowPlayingLauncher.open(this);
            break;
        case R.id.mnuFilter:
            showFilterDialog();
            break;
        case R.id.mnuSort:
            showSortDialog();
            break;
        }

        return true;
    }

    /**
     * Asks for filter text. OK stores it, turning empty input into null so the filter is cleared,
     * and then requeries; Cancel leaves the current filter untouched.
     */
    private void showFilterDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(null);
        alert.setMessage("Please enter filter value");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);

        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                filterText = input.getText().toString();
                if (filterText.equals("")) {
                    filterText = null;
                }
                refreshTrackList();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Refreshing here rather than in onCreate rebuilds the list and the now-playing bar each time
     * the screen becomes visible again, so changes made elsewhere are picked up.
     */
    @Override
    protected void onStart() {
        updateNowPlaying();
        refreshTrackList();
        super.onStart();
    }

    /**
     * The bar is visible only while PlyPlayerService.isPlaying is set; if there is no current song
     * it stays visible but blank. Any exception from the view lookups or the song getters is
     * swallowed, which leaves the bar as it was.
     */
    void updateNowPlaying() {
        try {
            LinearLayout nowPlayingLayout = (LinearLayout) findViewById(R.id.lytNowPlaying);
            TextView trackName = (TextView) findViewById(R.id.trackName);
            TextView trackInfo = (TextView) findViewById(R.id.trackInfo);
            if (PlyPlayerService.isPlaying) {
                if (PlyPlayerService.currentSong != null) {
                    trackName.setText(PlyPlayerService.currentSong.getArtist() + " - "
                            + PlyPlayerService.currentSong.getTitle());
                    trackInfo.setText(PlyPlayerService.currentSong.getAlbum());
                } else {
                    trackName.setText("");
                    trackInfo.setText("");
                }
                nowPlayingLayout.setVisibility(View.VISIBLE);
            } else {
                nowPlayingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The choice index maps in order to NONE, ASC and DESC; any choice triggers a requery, even
     * when the order is unchanged.
     */
    private void showSortDialog() {
        final CharSequence[] items = { "None", "Ascending", "Descending" };
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Sort");
        alert.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                case 0:
                    sortOrder = SortOrder.NONE;
                    break;
                case 1:
                    sortOrder = SortOrder.ASC;
                    break;
                case 2:
                    sortOrder = SortOrder.DESC;
                    break;
                }

                refreshTrackList();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    /**
     * Rebuilds everything on each call: a fresh selection, a new query, and a new adapter with new
     * listeners. The row listener captures this selection, so a tap plays within the same
     * filtered, sorted set the user sees.
     */
    private void refreshTrackList() {
        final MediaSelection selection = new MediaSelection();
        selection.setCategory(MediaCategory.DOWNLOADED_ALL);
        String extra = null;
        // Example: the filter text rock 'n becomes the clause trackName LIKE ('%rock ''n%'), which
        // is stored as the selection's extra.
        if (filterText != null) {
            // quotes are doubled so the text stays inside the SQL literal
            extra = "trackName LIKE ('%" + filterText.replace("'", "''") + "%')";
        }

        selection.setExtra(extra);
        tracks = repository.getSongs(selection, sortOrder);

        adapter = new DownloadsAdapter(this, tracks);

        ListView downloadsList = (ListView) findViewById(R.id.listDownloads);

        adapter.setRowClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view carries its Song as its view tag, and the song's own tag
                // identifies it to the play command within the selection.
                Song song = (Song) v.getTag();
                PlayerCommands.sendPlayItem(DownloadList.this, repository, selection, song.getTag(), sortOrder);
                NowPlayingLauncher.open(DownloadList.this);
            }
        });

        adapter.setDropDownClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared menu anchored at the tapped drop-down; the song it acts on is
                // read from fileMenu.getSelectedItem when an item is picked.
                fileMenu.show(v);
            }
        });

        // The bar also serves as the clear-filter button, so it is shown only while a text filter
        // is active.
        if (filterText != null) {
            filterTitleLayout.setVisibility(View.VISIBLE);
        } else {
            filterTitleLayout.setVisibility(View.GONE);
        }
        downloadsList.setClickable(true);
        downloadsList.setFastScrollEnabled(true);
        downloadsList.setAdapter(adapter);
    }

    /**
     * Builds the menu only once. Items are added in the order Play, Add to playlist, Enqueue,
     * Delete, Set as, which gives the positions 0 to 4 handled by the listener below.
     */
    private void initTrackMenu() {
        if (fileMenu == null) {
            ActionItem playMenuItem = new ActionItem();
            ActionItem addToPlaylistMenuItem = new ActionItem();
            playMenuItem.setLabel("Play");
            playMenuItem.setIcon(getResources().getDrawable(R.drawable.img_gui_11));
            addToPlaylistMenuItem.setLabel("Add to playlist");
            addToPlaylistMenuItem.setIcon(getResources().getDrawable(R.drawable.img_gui_7));

            ActionItem enqueueMenuItem = new ActionItem();
            enqueueMenuItem.setLabel("Enqueue");
            enqueueMenuItem.setIcon(getResources().getDrawable(R.drawable.img_gui_9));

            ActionItem deleteItem = new ActionItem();
            deleteItem.setLabel("Delete");
            deleteItem.setIcon(getResources().getDrawable(R.drawable.img_gui_8));

            ActionItem setAsMenuItem = new ActionItem();
            setAsMenuItem.setLabel("Set as");
            setAsMenuItem.setIcon(getResources().getDrawable(R.drawable.img_gui_12));

            fileMenu = new ActionMenu(this);
            fileMenu.addItem(playMenuItem);
            fileMenu.addItem(addToPlaylistMenuItem);
            fileMenu.addItem(enqueueMenuItem);

            fileMenu.addItem(deleteItem);
            fileMenu.addItem(setAsMenuItem);

            fileMenu.setActionListener(new ActionMenu.ActionListener() {

                @Override
                public void onItemSelected(int pos) {

                    // Declared final so the dialog callbacks below can still use the song after
                    // this method has returned.
                    final Song song = (Song) fileMenu.getSelectedItem();
                    // A fresh selection of all downloads with no extra clause, so play from this
                    // menu covers the whole download set, not only the filtered view.
                    MediaSelection selection = new MediaSelection();
                    selection.setCategory(MediaCategory.DOWNLOADED_ALL);

                    switch (pos) {
                    case 0:

                        // Unlike a row tap, this does not open the now-playing screen.
                        PlayerCommands.sendPlayItem(DownloadList.this, repository, selection, song.getTag(), sortOrder);

                        break;
                    case 1:

                        // The model's addToPlaylist takes a list, so the single song is wrapped in
                        // one.
                        ArrayList<Song> songList = new ArrayList<Song>();
                        songList.add(song);
                        repository.addToPlaylist(songList);

                        break;

                    case 2:

                        // enqueueSongs takes a list; with one song the message reads "1 items are
                        // enqueued".
                        ArrayList<Song> enqueueList = new ArrayList<Song>();

                        enqueueList.add(song);

                        PlayerCommands.enqueueSongs(DownloadList.this, enqueueList);
                        Utils.showMessage(DownloadList.this, Integer.toString(enqueueList.size()) + " items are enqueued");

                        break;

                    case 3:

                        // Deletion needs confirmation, and because the dialog is not cancelable it
                        // closes only through Yes or No.
                        AlertDialog.Builder builderx = new AlertDialog.Builder(DownloadList.this);
                        builderx.setMessage("Are you sure you want to delete this file ?").setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // deleteTrack reports success as a boolean. Only on
                                        // success is the list requeried so the row disappears; on
                                        // failure the list stays as it is and only a message is
                                        // shown.
                                        if (DownloadList.this.store.deleteTrack(song)) {
                                            Utils.showMessage(DownloadList.this, "File deleted");
                                            refreshTrackList();
                                        } else {
                                            Utils.showMessage(DownloadList.this, "(I/O)Delete error,file can't be deleted");
                                        }

                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertx = builderx.create();
                        alertx.show();

                        break;
                    case 4:
                        // Index 0, 1 and 2 map to ringtone, notification and alarm; any other
                        // index does nothing.
                        final CharSequence[] items = { "Ringtone", "Notification", "Alarm" };
                        AlertDialog.Builder alert = new AlertDialog.Builder(DownloadList.this);
                        alert.setTitle("Set File As");
                        alert.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                if (position == 0) {
                                    Utils.setAsRingtone(DownloadList.this, song);
                                } else if (position == 1) {
                                    Utils.setAsNotification(DownloadList.this, song);
                                } else if (position == 2) {
                                    Utils.setAsAlarm(DownloadList.this, song);
                                }
                            }
                        });
                        AlertDialog alert1 = alert.create();
                        alert1.show();
                        break;
                    default:
                        break;
                    }

                }

            });
        }
    }
}
