/*
 * Binds a list of downloaded Song objects to list rows, each showing the song's title and genre
 * beside a fixed placeholder icon. When the list passes in a recycled row as convertView it is
 * reused; otherwise a new row is inflated. The host supplies one listener for the whole row and
 * one for its dropdown button. Both are read again on every getView call, so a listener set later
 * only reaches rows bound after that. Each row and its button carry the Song as their tag, so a
 * shared listener can find which song was clicked. The adapter's own onClick is empty.
 */
package com.pelterio.mp3musicdownload.adapter;

import android.content.Context;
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

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter implements
		OnClickListener {
	private Context context;
	private ArrayList<Song> songs;

	public DownloadsAdapter(Context context,
			ArrayList<Song> songs) {
		this.context = context;
		this.songs = songs;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks this adapter for a view.
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int pos) {
		// The position is not range-checked, so an index outside the list throws from
		// ArrayList.get.
		return songs == null ? null : songs.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is only the position, so it changes whenever songs are inserted or removed before
		// this row.
		return pos;
	}

	private View.OnClickListener rowClickListener;

	public void setRowClickListener(
			View.OnClickListener rowClickListener) {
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

			currentView = inflater.inflate(R.layout.row_downloadslist, null);
		}

		if (songs != null) {
			Song song = songs.get(position);
			((TextView) currentView.findViewById(R.id.lblTitle)).setText(song
					.getTitle());
			((TextView) currentView.findViewById(R.id.lblDesc)).setText(song
					.getGenre());
			final ImageView imgView_SongListIcon = (ImageView) currentView
					.findViewById(R.id.imgSongListIcon);

			final ImageButton btnSongListDropDownButton = (ImageButton) currentView
					.findViewById(R.id.btnDownloadslistRowDropDow);
			// The listener is set again on every bind because a recycled row may belong to a
			// different song. It may be null if the setter has not been called.
			btnSongListDropDownButton
					.setOnClickListener(dropDownClickListener);

			// Every row gets the same placeholder, whatever the song.
			imgView_SongListIcon
					.setImageDrawable(currentView.getResources().getDrawable(R.drawable.img_emptyrow));
			// Both views carry the song, so either listener can read it from the View it receives.
			btnSongListDropDownButton.setTag(song);
			currentView.setTag(song);
		}

		// This is outside the null check, so the row listener is attached even when no song was
		// bound.
		currentView.setOnClickListener(rowClickListener);

		return currentView;
	}

	@Override
	public void onClick(View v) {

	}

}
