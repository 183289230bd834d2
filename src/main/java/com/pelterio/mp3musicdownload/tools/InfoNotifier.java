/*
 * Posts a persistent status-bar notification that shows the app name and one line of text in a
 * custom layout. Tapping it opens the player or the main screen, depending on the target code
 * passed in.
 */
package com.pelterio.mp3musicdownload.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelterio.mp3musicdownload.MainActivity;
import com.pelterio.mp3musicdownload.Player;
import com.pelterio.mp3musicdownload.R;

public class InfoNotifier {
	public static int notificationIdFirst = 855674435;
	public static int notificationIdSecond = 723445566;
	
	private NotificationManager notificationManager;
	private Context context;
	
	public int notificationKey = 32135543;
	public String text = "";
	
	public InfoNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	/**
	 * A target of 1 opens Player and 2 opens MainActivity. Reusing a notificationId replaces the
	 * earlier notification with that id.
	 */
	public void showInfoNotification(String text, int target, int notificationId) {
		// Any existing notification with this id is removed before the new one is posted.
		cancelNotification(notificationId);
		
	    long when = System.currentTimeMillis();

	    Notification notification = new Notification(R.drawable.img_gui_43, null, when);
	    // The user cannot swipe or clear it; it stays until cancelNotification is called with the
	    // same id.
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	
	    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notf_info);
	    contentView.setImageViewResource(R.id.aIcon, R.drawable.img_gui_43);
	    contentView.setTextViewText(R.id.i1, this.context.getString(R.string.app_name));
	    contentView.setTextViewText(R.id.i2, text);
	    notification.contentView = contentView;
	    
	    Intent notificationIntent = null;
	    if(target == 1) {
	    	notificationIntent = new Intent(context,Player.class);
	    } else if(target == 2) {
	    	notificationIntent = new Intent(context,MainActivity.class);	    	
	    }

	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    notification.contentIntent = contentIntent;
        notificationManager.notify(notificationId, notification);
	}
	
	public void cancelNotification(int notificationId) {
		notificationManager.cancel(notificationId); 
	}
	
}
