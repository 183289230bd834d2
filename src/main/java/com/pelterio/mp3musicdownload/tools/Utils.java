/*
 * Static helpers shared across the app, with no instances. They build the download folder path on
 * external storage, pull text out of fetched pages, read whole streams, and send the browser
 * User-Agent on requests and HEAD size lookups. They also format durations, sizes and bitrates,
 * show plain and icon toasts, store the chosen provider in a private preference file, check for
 * and launch other packages, and make a song the default ringtone, notification or alarm through
 * MediaStore and RingtoneManager. A few public static fields carry state between screens.
 */
package com.pelterio.mp3musicdownload.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterio.mp3musicdownload.R;
import com.pelterio.mp3musicdownload.musicplayer.Song;
import com.pelterio.mp3musicdownload.musicplayer.Track;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpMessage;

public class Utils {

	/**
	 * Host.start sets this back to null, so each app start under test begins with no streaming
	 * track.
	 */
	public static Track streamingTrack;
	public static boolean libraryChanged = false;
	public static int primaryLimit;
	public static int secondaryLimit;

	/**
	 * The same browser identity is sent on HttpMessage requests and on URLConnection size lookups.
	 */
	static final String USER_AGENT = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
	private static final String DOWNLOAD_FOLDER = "Mp3MusicDownload";

	/**
	 * Makes sure the download folder exists.
	 */
	public static void init(Context context) {
		// mkdirs also creates missing parent directories and simply returns false when the folder
		// already exists, so calling init again does nothing more.
		new File(getDownloadFolder(context)).mkdirs();
	}

	public static String getDownloadFolder(Context context) {
		// The folder always sits under the external storage root; the context argument is not
		// used.
		return new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER).getPath();
	}

	/**
	 * Stored strings are kept as they are: this returns its argument unchanged.
	 */
	public static String decode(String text) {
		return text;
	}

	/**
	 * The text between the first start marker and the next end marker, or the literal "" when
	 * either is missing.
	 */
	public static String extractBetween(String text, String start, String end) {
		// The end marker is searched only after the start marker. For "x]a[b]c" with "[" and "]",
		// from becomes 4, the next "]" is at 5, and the result is "b".
		int from = text.indexOf(start);
		if (from == -1)
			return "";
		from += start.length();
		int to = text.indexOf(end, from);
		if (to == -1)
			return "";
		return text.substring(from, to);
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// The stream is read in 8 KB chunks until it ends, and only the count actually read is
		// written, so a short last read adds no stale bytes.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		// All bytes are decoded together as UTF-8, so a multi-byte character split across two
		// chunks still comes out whole.
		return out.toString("UTF-8");
	}

	public static void prepareRequest(HttpMessage request) {
		request.setHeader("User-Agent", USER_AGENT);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, and that case counts as
		// offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The content length the server gives for the URL, or 0 when it is unknown.
	 */
	public static long getContentLength(URL url) {
		try {
			URLConnection connection = url.openConnection();
			connection.setRequestProperty("User-Agent", USER_AGENT);
			// HEAD asks only for headers, so no body is fetched. Non-HTTP URLs keep their default
			// method.
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).setRequestMethod("HEAD");
			// getContentLengthLong returns -1 when the length header is absent; max turns that
			// into 0, as the catch does for any failure.
			return Math.max(connection.getContentLengthLong(), 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getFileSize(String url) {
		try {
			// A malformed URL throws when it is built here and also yields 0.
			return (int) getContentLength(new URL(url));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Milliseconds as m:ss.
	 */
	public static String formatDuration(long ms) {
		long seconds = ms / 1000;
		// Example: 125,000 ms is 125 s, printed "2:05". Minutes are not capped at 59, so 3,700,000
		// ms prints "61:40".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public static String formatSize(long bytes) {
		// Thresholds are binary units: 1,536 bytes gives "1.5 KB", 1,048,576 gives "1.00 MB", and
		// 500 gives "500 B".
		if (bytes >= 1024 * 1024)
			return String.format("%.2f MB", bytes / (1024f * 1024f));
		if (bytes >= 1024)
			return String.format("%.1f KB", bytes / 1024f);
		return bytes + " B";
	}

	/**
	 * The average bitrate of a file of the given bytes lasting the given seconds.
	 */
	public static String formatBitrate(int size, int seconds) {
		// The long literal keeps size * 8 out of int range. Example: 3,200,000 bytes over 200 s is
		// 25,600,000 bits, or 25,600 kbits, or 128 kbps. seconds must not be 0, since long
		// division by zero throws ArithmeticException.
		return (size * 8L / 1000 / seconds) + " kbps";
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * A toast of the notf_toast layout, with the drawable beside the text.
	 */
	public static void showMessage(Context context, String text, Drawable drawable) {
		View layout = LayoutInflater.from(context).inflate(R.layout.notf_toast, null);
		TextView label = (TextView) layout.findViewById(R.id.txtToast);
		label.setText(text);
		label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// A Toast made with new plus setView shows the inflated layout instead of the default text
		// toast.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static void setFont(TextView view, Context context) {
		// The context is not used; every view gets the platform sans-serif face in bold.
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	public static void saveProvider(Context context, int provider) {
		// commit writes synchronously, and getProvider reads the value back from the same
		// UNIAPP_PREFS file.
		context.getSharedPreferences("UNIAPP_PREFS", Context.MODE_PRIVATE).edit().putInt("provider", provider).commit();
	}

	public static int getProvider(Context context) {
		// Gives 0 when no provider has been saved.
		return context.getSharedPreferences("UNIAPP_PREFS", Context.MODE_PRIVATE).getInt("provider", 0);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only NameNotFoundException, thrown for a package that is not installed, turns into
			// false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
	}

	public static void setAsRingtone(Context context, Song song) {
		// The three public setters differ only in the RingtoneManager type and the MediaStore flag
		// column they pass to setAs.
		setAs(context, song, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
	}

	public static void setAsNotification(Context context, Song song) {
		setAs(context, song, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	public static void setAsAlarm(Context context, Song song) {
		setAs(context, song, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
	}

	/**
	 * Flags the song's file in MediaStore, adding it there when it is missing, and makes it the
	 * default sound of the given type.
	 */
	private static void setAs(Context context, Song song, int type, String flag) {
		ContentResolver resolver = context.getContentResolver();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] path = new String[] { song.getPath() };
		ContentValues values = new ContentValues();
		values.put(flag, true);

		Uri uri = null;
		// The song is looked up by its file path in the DATA column, fetching only _ID.
		Cursor cursor = resolver.query(table, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.DATA + " = ?", path, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The row's id appended to the table URI becomes the sound's URI.
				uri = ContentUris.withAppendedId(table, cursor.getLong(0));
				// Only the flag column changes on an existing row; its title and artist stay as
				// MediaStore has them.
				resolver.update(table, values, MediaStore.Audio.Media._ID + " = ?",
						new String[] { cursor.getString(0) });
			}
			cursor.close();
		}
		// No match, or no cursor at all, means MediaStore does not know the file. It is inserted
		// with the flag plus path, title, artist and an MP3 MIME type, and the insert's URI is
		// used.
		if (uri == null) {
			values.put(MediaStore.Audio.Media.DATA, song.getPath());
			values.put(MediaStore.Audio.Media.TITLE, song.getTitle());
			values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			uri = resolver.insert(table, values);
		}
		// This runs last, once the URI is known, so the default points at the row just found or
		// added.
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
	}
}
