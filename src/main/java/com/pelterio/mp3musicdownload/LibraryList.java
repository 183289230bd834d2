/*
 * Lists the songs of a MediaSelection passed by the launching activity in the intent extra
 * "filter", titled by the optional extra "title", and adds a text filter over title, artist and
 * album plus a sort order. refreshTrackList rereads that selection, writes the filter clause into
 * it and queries MusicPlayerModel. The same selection is then handed to the play commands, so
 * playback follows what is shown. Row taps play the song and open now-playing, and each row's
 * drop-down opens one shared ActionMenu. For a playlist selection, that menu refuses to add the
 * song to a playlist, and delete removes the playlist entry rather than the file.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.pelterio.mp3musicdownload.adapter.LibraryListAdapter;
import com.pelterio.mp3musicdownload.musicplayer.MediaCategory;
import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlayerCommands;
import com.pelterio.mp3musicdownload.musicplayer.MusicPlayerModel;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.tools.ActionItem;
import com.pelterio.mp3musicdownload.tools.ActionMenu;
import com.pelterio.mp3musicdownload.tools.SortOrder;
import com.pelterio.mp3musicdownload.tools.Utils;
import com.pelterio.mp3musicdownload.tools.NowPlayingLauncher;

import java.util.ArrayList;

public class LibraryList extends Activity {
	/**
	 * Songs currently shown and the list handed to the adapter; the playlist-removal path edits it
	 * in place.
	 */
	ArrayList<Song> tracks = null;
	LibraryListAdapter adapter = null;
	ActionMenu trackMenu = null;
	MusicPlayerModel repository = null;
	/**
	 * Selection read from the intent. Each refresh overwrites its extra clause, and the play
	 * commands use it.
	 */
	MediaSelection filter = null;
	/**
	 * Null means unfiltered. The text is restored from saved state in onCreate before the first
	 * query, so it survives recreation.
	 */
	String filterText = null;

	TextView titleView = null;

	/**
	 * Starts as NONE and is changed only by the sort dialog.
	 */
	SortOrder sortOrder = SortOrder.NONE;

	LinearLayout filterTitleLayout;

	/**
	 * OK stores the text, turning empty input into null so the filter bar hides and the clause is
	 * dropped; Cancel keeps the current filter.
	 */
	private void showFilterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(null);
		alert.setMessage("Please enter filter value");
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setPadding(5, 0, 5, 0);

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        repository = new MusicPlayerModel(this);
		setContentView(R.layout.lyt_librarylist);

		initTrackMenu();
		initLayout();

		// Restoring the filter here, before refreshTrackList below, makes the very first query
		// already apply it.
		if (savedInstanceState != null) {
			filterText = savedInstanceState.getString("filterString");
		}

		// Both views must be found before refreshTrackList runs, because it sets the title and
		// toggles the filter bar.
		titleView = (TextView) findViewById(R.id.lblTitle);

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
				NowPlayingLauncher.open(LibraryList.this);
			}
		});

		refreshTrackList();
	}

	private void initLayout() {

	}

	/**
	 * Any exception during cleanup is ignored, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			repository.closeDatabases();
			repository = null;
			tracks = null;
			adapter = null;
			trackMenu = null;

		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * The bar is visible only while PlyPlayerService.isPlaying is set and is blank when there is
	 * no current song; exceptions are swallowed and leave the bar unchanged.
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
	 * Index 0, 1 and 2 map to NONE, ASC and DESC, and every pick requeries.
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
	 * The String is stored with putSerializable and read back with getString in onCreate; a null
	 * filter is restored as null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("filterString", filterText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mnu_song_list_window, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuNowPlaying:
			NowPlayingLauncher.open(this);
			break;
		case R.id.mnuFilter:
			showFilterDialog();

			break;
		case R.id.mnuSort:

			showSortDialog();
			break;
		// Starts playback at the first shown song, within the current selection and order; nothing
		// happens when the list is empty.
		case R.id.mnuPlayAll:

			if (tracks != null && !tracks.isEmpty()) {
				PlayerCommands.sendPlayItem(LibraryList.this, repository, filter, tracks.get(0).getTag(), sortOrder);
			}
			break;
		// Sends the whole selection as a playlist in the current order; it only requires that a
		// list has been loaded.
		case R.id.mnuShuffleAll:
			if (tracks != null) {

				PlayerCommands.sendPlaylist(LibraryList.this, repository, filter, sortOrder);
			}
			break;

		}

		return true;
	}

	/**
	 * Only the now-playing bar is updated here. The list is queried in onCreate and after filter,
	 * sort or delete actions, not on every start.
	 */
	@Override
	protected void onStart() {
		updateNowPlaying();
		super.onStart();
	}

	/**
	 * Guarded, so the second call from refreshTrackList reuses the existing menu. playlistItem is
	 * created first but added second; the addItem order Play, Add to playlist, Enqueue, Delete,
	 * Set as is what gives the positions 0 to 4 handled below.
	 */
	private void initTrackMenu() {
		if (trackMenu == null) {
			ActionItem playlistItem = new ActionItem();
			playlistItem.setLabel("Add to playlist");
			playlistItem.setIcon(getResources().getDrawable(R.drawable.img_gui_7));

			ActionItem playItem = new ActionItem();
			playItem.setLabel("Play");
			playItem.setIcon(getResources().getDrawable(R.drawable.img_gui_11));

			ActionItem enqueueItem = new ActionItem();
			enqueueItem.setLabel("Enqueue");
			enqueueItem.setIcon(getResources().getDrawable(R.drawable.img_gui_9));

			ActionItem deleteItem = new ActionItem();
			deleteItem.setLabel("Delete");
			deleteItem.setIcon(getResources().getDrawable(R.drawable.img_gui_8));

			ActionItem setAsMenuItem = new ActionItem();
			setAsMenuItem.setLabel("Set as");
			setAsMenuItem.setIcon(getResources().getDrawable(R.drawable.img_gui_12));

			trackMenu = new ActionMenu(this);

			trackMenu.addItem(playItem);
			trackMenu.addItem(playlistItem);
			trackMenu.addItem(enqueueItem);
			trackMenu.addItem(deleteItem);
			trackMenu.addItem(setAsMenuItem);
			trackMenu.setActionListener(new ActionMenu.ActionListener() {

				@Override
				public void onItemSelected(int pos) {

					final Song song = (Song) trackMenu.getSelectedItem();

					switch (pos) {
					case 0:

						PlayerCommands.sendPlayItem(LibraryList.this, repository, filter, song.getTag(), sortOrder);

						break;
					case 1:

						// A song shown from a playlist selection is refused, and the break leaves
						// the switch without adding it.
						if (filter != null && filter.getCategory() == MediaCategory.PLAYLIST) {
							Utils.showMessage(LibraryList.this, "This track already exists in this playlist");
							break;
						}

						ArrayList<Song> songList = new ArrayList<Song>();
						songList.add(song);
						repository.addToPlaylist(songList);
						break;

					case 2:
						ArrayList<Song> enqueueList = new ArrayList<Song>();
						enqueueList.add(song);

						PlayerCommands.enqueueSongs(LibraryList.this, enqueueList);

						Utils.showMessage(LibraryList.this, Integer.toString(enqueueList.size()) + " items are enqueued");

						break;

					case 3:
						// delete
						if (filter == null || filter.getCategory() != MediaCategory.PLAYLIST) {
							// Outside playlist views, or when there is no selection, delete
							// removes the file through the model after confirmation. On success
							// the list is requeried; on failure only a message is shown.
							AlertDialog.Builder builderx = new AlertDialog.Builder(LibraryList.this);
							builderx.setMessage("Are you sure you want to delete this file ?").setCancelable(false)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											if (repository.deleteSong(song)) {
												Utils.showMessage(LibraryList.this, "File deleted.");
												refreshTrackList();
											} else {
												Utils.showMessage(LibraryList.this,
														"(I/O)Delete error,file can't be deleted");
											}

										}
									}).setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertx = builderx.create();
							alertx.show();
						} else

						{
							// In a playlist view the same menu entry removes the playlist entry
							// instead and leaves the file in place.
							AlertDialog.Builder builderx = new AlertDialog.Builder(LibraryList.this);
							builderx.setMessage("Are you sure you want to remove this track from this playlist ? ")
									.setCancelable(false)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											// The entry is removed by its id, and the shown
											// list is updated locally without a requery.
											repository.deletePlaylistItem(song.getId());
											tracks.remove(song);
											adapter.notifyDataSetChanged();

										}
									}).setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertx = builderx.create();
							alertx.show();
						}

						break;
					case 4:
						// Index 0, 1 and 2 map to ringtone, notification and alarm; other indices
						// do nothing.
						final CharSequence[] items = { "Ringtone", "Notification", "Alarm" };
						AlertDialog.Builder alert = new AlertDialog.Builder(LibraryList.this);
						alert.setTitle("Set File As");
						alert.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int position) {
								if (position == 0) {
									Utils.setAsRingtone(LibraryList.this, song);
								} else if (position == 1) {
									Utils.setAsNotification(LibraryList.this, song);
								} else if (position == 2) {
									Utils.setAsAlarm(LibraryList.this, song);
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

	/**
	 * On each call, reads the selection and title from the launching intent, replaces the
	 * selection's extra clause with the current text filter, requeries, and installs a new adapter
	 * with fresh listeners.
	 */
	private void refreshTrackList() {

		Intent parentIntent = this.getIntent();
		Bundle bundle = parentIntent.getExtras();

		if (bundle != null) {
			filter = (MediaSelection) bundle.getSerializable("filter");
		}

		if(bundle.getString("title")!=null){
			titleView.setText(bundle.getString("title"));
		}
		String filterQuery = null;

		// Example: the text it's becomes it''s, giving title LIKE ('%it''s%') OR artist
		// LIKE('%it''s%') OR album LIKE('%it''s%').
		if (filterText != null) {
			// quotes are doubled so the text stays inside the SQL literals
			String escapedText = filterText.replace("'", "''");
			filterQuery = "title LIKE ('%" + escapedText + "%') " + "OR artist LIKE('%" + escapedText
					+ "%') OR album LIKE('%" + escapedText + "%')";
		}
		// A null clause clears any earlier text filter from the selection.
		filter.setExtra(filterQuery);
		tracks=repository.getSongs(filter,sortOrder);


		if (filterText != null) {
			filterTitleLayout.setVisibility(View.VISIBLE);
		} else {
			filterTitleLayout.setVisibility(View.GONE);
		}

		// Builds the menu only if it does not exist yet, so the drop-down listener below always
		// has one to show.
		initTrackMenu();
		adapter = new LibraryListAdapter(this, tracks);
		adapter.setRowClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row view's tag is its Song, and the song's own tag locates it within the
				// selection for the play command.
				Song song = (Song) v.getTag();
				PlayerCommands.sendPlayItem(LibraryList.this, repository, filter, song.getTag(), sortOrder);
				NowPlayingLauncher.open(LibraryList.this);
			}
		});

		adapter.setDropDownClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackMenu.show(v);
			}
		});

		ListView trackList = (ListView) findViewById(R.id.listSongs);
		trackList.setFastScrollEnabled(true);

		trackList.setAdapter(adapter);
	}

}
