package com.pelterio.mp3musicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlyStreamService;
import com.pelterio.mp3musicdownload.tools.ToolDownloadEngineSchema;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part Android plays for the app under Robolectric: it creates the app's services and hands
 * their binders to bindService, and it gives MediaPlayer what a device's player would find in a
 * source.
 */
public class Host {

	/** 128 kbps is 16 bytes a millisecond. */
	private static final long BYTES_PER_MS = 16;

	public static PlyPlayerService playerService;
	public static PlyStreamService streamService;
	public static ToolDownloadEngineSchema downloadEngine;

	public static void start() {
		giveMediaInfo();
		playerService = bind(PlyPlayerService.class);
		streamService = bind(PlyStreamService.class);
		downloadEngine = bind(ToolDownloadEngineSchema.class);
	}

	private static <S extends Service> S bind(Class<S> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		S service = Robolectric.buildService(serviceClass).create().get();
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		return service;
	}

	/**
	 * A file that exists or a URL that answers plays for as long as its bytes last at 128 kbps;
	 * anything else has no media, so MediaPlayer refuses it.
	 */
	private static void giveMediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			String source = ReflectionHelpers.getField(dataSource, "dataSource");
			long length = source.startsWith("http") ? contentLength(source) : new File(source).length();
			return length > 0 ? new ShadowMediaPlayer.MediaInfo((int) (length / BYTES_PER_MS), 0) : null;
		});
	}

	private static long contentLength(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			return connection.getResponseCode() == 200 ? connection.getContentLengthLong() : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
