/*
 * Feeds library Song objects into recyclable rows and wires each row and its dropdown button to
 * listeners that the host supplies. For each bind it parses the song's duration string into an
 * integer for Utils.formatDuration. Album art is loaded synchronously inside getView, at 100 by
 * 100, but only when the song has an album id other than -1. A missing bitmap falls back to a
 * placeholder drawable. The Song is stored as the tag on both the row and the button, so the
 * listeners identify a song through View.getTag rather than by position.
 */
package com.pelterio.mp3musicdownload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.R;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.tools.AlbumArtLoader;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.util.ArrayList;

/**
 * Adapter for library songs. It shows the title, the duration, the album and artist text, and
 * album art or a placeholder.
 */
public class LibraryListAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	private ArrayList<Song> songs;

	public LibraryListAdapter(Context context, ArrayList<Song> songs) {
		this.context = context;
		this.songs = songs;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem returns null for it.
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int pos) {
		return songs == null ? null : songs.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Positions double as ids, so an id is only valid until the list changes.
		return pos;
	}

	private View.OnClickListener rowClickListener;

	public void setRowClickListener(View.OnClickListener rowClickListener) {
		this.rowClickListener = rowClickListener;
	}

	private View.OnClickListener dropDownClickListener;

	public void setDropDownClickListener(
			View.OnClickListener dropDownClickListener) {
		this.dropDownClickListener = dropDownClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View currentView = convertView;
		if (currentView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			currentView = inflater.inflate(R.layout.row_librarylist, null);
		}

		final ImageButton btnSongListDropDownButton = (ImageButton) currentView
				.findViewById(R.id.btnSongListDropDownButton);
		// The button is found and wired before the null check, so every row returned has the
		// current dropdown listener, which may be null.
		btnSongListDropDownButton.setOnClickListener(dropDownClickListener);

		if (songs != null) {
			// getDuration must hold an integer string for formatDuration. Anything else, including
			// an empty string or null, makes Integer.parseInt throw.
			Song song = songs.get(position);
			((TextView) currentView.findViewById(R.id.lblSongListrowSongTitle))
					.setText(song.getTitle());

			((TextView) currentView
					.findViewById(R.id.lblSongListrowSongSuration))
					.setText(Utils.formatDuration(Integer.parseInt(song.getDuration())));

			((TextView) currentView.findViewById(R.id.lblSongListAlbumTitle))
					.setText(song.getAlbum());
			((TextView) currentView.findViewById(R.id.lblSongListArtitsTitle))
					.setText(song.getArtist());
			final ImageView imgView_SongListIcon = (ImageView) currentView
					.findViewById(R.id.imgSongListIcon);

			Bitmap b = null;
			// An album id of -1, which LibraryDbHelper sets on every song, skips the lookup.
			if (song.getAlbumId() != -1) {
				// The art is looked up on every bind, including binds of recycled rows. This
				// adapter keeps no cache, so scrolling back to a row repeats the load.
				b = AlbumArtLoader.loadAlbumArt(context, song.getAlbumId(),
						100, 100);
			}
			// Both branches set an image, so a recycled row never keeps the art of the song it
			// showed before.
			if (b == null) {
				imgView_SongListIcon.setImageDrawable(currentView
						.getResources().getDrawable(R.drawable.img_emptyrow));
			} else {

				imgView_SongListIcon.setImageBitmap(b);
			}

			// Tagging both views lets either listener recover this Song from the clicked View.
			btnSongListDropDownButton.setTag(song);
			currentView.setTag(song);
		}

		// This is set outside the null check, so the row listener is attached even when no song
		// was bound.
		currentView.setOnClickListener(rowClickListener);

		return currentView;
	}

	@Override
	public void onClick(View v) {

	}

}
