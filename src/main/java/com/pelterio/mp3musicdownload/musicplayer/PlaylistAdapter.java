/*
 * Shows TrackInfo items as list rows with a title, an "N song(s)" line, a placeholder icon and a
 * drop-down button. The two click listeners are set from outside and attached in getView. Each row
 * and its button are tagged with their TrackInfo, so a listener reads the item through getTag.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.R;

import java.util.ArrayList;

/**
 * List adapter for playlist rows.
 */
public class PlaylistAdapter extends BaseAdapter implements android.view.View.OnClickListener {
    private Context context;
    private ArrayList<TrackInfo> items;
    
    private View.OnClickListener rowClickListener;
    private View.OnClickListener dropDownClickListener;


    public PlaylistAdapter(Context context, ArrayList<TrackInfo> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // A null list shows zero rows, so getView is then never asked for a position.
        return (items == null ? 0 : items.size());
    }

    public Object getItem(int position) {
        return (items == null ? null : items.get(position));
    }

    public long getItemId(int position) {
        // The row id is just its position, so ids shift when items are inserted or removed.
        return position;
    }
    
    public void setRowClickListener(View.OnClickListener itemClickListener)
    {
    	this.rowClickListener = itemClickListener;
    }
    
    public void setDropDownClickListener(View.OnClickListener dropDownClickListener)
    {
    	this.dropDownClickListener = dropDownClickListener;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
                
        // Recycled rows are reused and a layout is inflated only when none is offered. Inflating
        // with a null parent skips the parent's layout params.
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.row_playlistlist, null);
        }

        ImageButton dotButton = (ImageButton) vi
            .findViewById(R.id.btnPlaylistRowDropDow);

        // Listeners are reattached on every bind, so a listener changed later applies to rows
        // bound after the change.
        dotButton.setOnClickListener(dropDownClickListener);
        
        if (items != null) {
            TrackInfo playlist = items.get(position);

            TextView txtTitle = (TextView) vi.findViewById(R.id.lblPlayLisrRowTitle);
            TextView txtSecondTitle = (TextView) vi.findViewById(R.id.lblPlayListSecondTitle);

            txtTitle.setText(playlist.getTitle());
            // For example, a song count of 3 shows "3 song(s)".
            txtSecondTitle.setText(Integer.toString(playlist.getSongCount()) + " song(s)");

            ImageView icon = (ImageView) vi.findViewById(R.id.imgPlayListListIcon);

            Resources res = vi.getResources();
            // Every row gets the same placeholder drawable, whatever the item.
            icon.setImageDrawable(res.getDrawable(R.drawable.img_emptyrow));

            // Both tags are set only when the list is non-null.
            vi.setTag(playlist);
            dotButton.setTag(playlist);
        }
        
        vi.setOnClickListener(rowClickListener);

        return vi;
    }
    
	@Override
	public void onClick(View v) {
		
	}

}
