/*
 * Builds a popup list of action rows and reports which one was tapped. Items are inflated into the
 * lyt_popup layout in the order they are added and numbered from 0. A tap closes the popup and
 * then passes that number to the listener. show(View) records the anchor's tag first, so the
 * listener can read it through getSelectedItem.
 */
package com.pelterio.mp3musicdownload.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterio.mp3musicdownload.R;

/**
 * Drop-down menu of a list row. show(View) opens it under the row's button and remembers the
 * button's tag, which getSelectedItem returns when an item is chosen.
 */
public class ActionMenu extends PopupHelper implements MenuSink {

	public interface ActionListener {
		void onItemSelected(int pos);
	}

	private ViewGroup itemsView;
	private ActionListener actionListener;
	private Object selectedItem;
	private int itemCount = 0;

	public ActionMenu(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.lyt_popup, null);
		itemsView = (ViewGroup) root.findViewById(R.id.tracks);
		setContentView(root);
	}

	public void addItem(ActionItem item) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.lyt_act_item, itemsView, false);
		((ImageView) itemView.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) itemView.findViewById(R.id.tv_title)).setText(item.getLabel());
		// Positions follow insertion order, so the third item added reports 2.
		final int pos = itemCount++;
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, so anything the listener opens
				// appears over a closed menu.
				dismiss();
				if (actionListener != null) {
					actionListener.onItemSelected(pos);
				}
			}
		});
		itemsView.addView(itemView);
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void show(View anchor) {
		// The tag is captured before the popup appears and stays until the next show, so it is
		// already set when any item's click fires.
		selectedItem = anchor.getTag();
		show();
		popupWindow.showAsDropDown(anchor);
	}
}
