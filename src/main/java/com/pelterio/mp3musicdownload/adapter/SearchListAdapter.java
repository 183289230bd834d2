/*
 * Shows Track search results as rows that read "artist - title" over an info line. Each row has a
 * download button and a preview button. All three click targets get their listener from a setter
 * and carry the Track as their tag, so the host handles clicks by reading the tag. The Track's
 * selected flag decides the preview icon and the row background on each bind. getCount and getItem
 * use the results list directly, so a null list must never reach them, even though getView checks
 * for null.
 */
package com.pelterio.mp3musicdownload.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.R;
import com.pelterio.mp3musicdownload.musicplayer.Track;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	/**
	 * All three listeners start as null. Until a setter is called, the matching view is bound with
	 * no handler.
	 */
	private OnClickListener downloadClickListener = null;
	private OnClickListener previewClickListener = null;
	private OnClickListener rowClickListener = null;
	private ArrayList<Track> results;

	public SearchListAdapter(Context context, ArrayList<Track> results) {
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() {
		// This calls results.size() directly, so results must be non-null here.
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no range check; an out-of-range position throws from ArrayList.get.
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDownloadClickListener(OnClickListener downloadClickListener) {
		this.downloadClickListener = downloadClickListener;
	}

	public void setPreviewClickListener(OnClickListener previewClickListener) {
		this.previewClickListener = previewClickListener;
	}

	public void setRowClickListener(OnClickListener rowClickListener) {
		this.rowClickListener = rowClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View currentView = convertView;
		if (currentView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			currentView = inflater.inflate(R.layout.row_searchlist, null);
		}

		if (results != null) {
			Track result = results.get(position);
			TextView lblSongName = (TextView) currentView
					.findViewById(R.id.lblSongName);
			// For example, artist "A" and title "B" display as "A - B". A null field is
			// concatenated as the text "null".
			lblSongName.setText(result.artist + " - " + result.title);

			((TextView) currentView.findViewById(R.id.lblInfo))
					.setText(result.info);

			ImageButton btnDownload = (ImageButton) currentView
					.findViewById(R.id.btn_download);
			// A focusable child inside a list row can take focus away from the row itself. Turning
			// focus off for the button keeps the row able to take focus and clicks.
			btnDownload.setFocusableInTouchMode(false);
			btnDownload.setFocusable(false);
			btnDownload.setOnClickListener(downloadClickListener);
			btnDownload.setTag(result);

			ImageButton btnPreview = (ImageButton) currentView
					.findViewById(R.id.btn_preview);
			// The preview button is made non-focusable for the same reason as the download button.
			btnPreview.setFocusableInTouchMode(false);
			btnPreview.setFocusable(false);
			btnPreview.setOnClickListener(previewClickListener);
			btnPreview.setTag(result);

			// This is the row container whose background shows whether the track is selected.
			LinearLayout rw = (LinearLayout) currentView
					.findViewById(R.id.rwSearch);

			// The selected flag chooses both the preview icon and the row background. Both branches
			// set both values because a recycled row may still show the previous state.
			if (result.selected) {
				btnPreview.setImageResource(R.drawable.img_gui_27);
				rw.setBackgroundDrawable(currentView.getResources()
						.getDrawable(R.drawable.bg_mainmenudown));
			} else {
				btnPreview.setImageResource(R.drawable.img_gui_28);
				rw.setBackgroundDrawable(currentView.getResources().getDrawable(
						R.drawable.btn_defrow));
			}

			// The padding is set after the background because setting a background drawable can
			// replace the view's padding with the drawable's own.
			rw.setPadding(5, 5, 5, 5);
			// The text colour is set to white on every bind, whatever the row's state.
			lblSongName.setTextColor(Color.WHITE);

			currentView.setOnClickListener(rowClickListener);
			// The row's tag is the same Track as the buttons' tags, so all three listeners resolve
			// the same result.
			currentView.setTag(result);
		}

		return currentView;
	}

	@Override
	public void onClick(View v) {

	}

}
