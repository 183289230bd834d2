package com.pelterio.mp3musicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlyStreamService;
import com.pelterio.mp3musicdownload.source.CombinedSource;
import com.pelterio.mp3musicdownload.source.JsonVideoSource;
import com.pelterio.mp3musicdownload.source.PlayItemSource;
import com.pelterio.mp3musicdownload.source.SolrSource;
import com.pelterio.mp3musicdownload.tools.ToolDownloadEngine;
import com.pelterio.mp3musicdownload.tools.ToolDownloadEngineSchema;
import com.pelterio.mp3musicdownload.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.MediaStoreProvider;
import standin.MusicServer;

/**
 * The part Android plays for the app under Robolectric: it starts the app in a fresh state, creates
 * its services and hands their binders to bindService, hands each receiver the component that
 * registered it (see DeviceBroadcastReceiver), gives MediaPlayer what a device's player
 * would find in a source, and stands in the outside world: the music server the sources search
 * and the device's MediaStore with a few songs on external storage.
 */
public class Host {

	/** 128 kbps is 16 bytes a millisecond. */
	private static final long BYTES_PER_MS = 16;

	public static PlyPlayerService playerService;

	/** Songs on the device: title, artist, album, album id, seconds. */
	private static final Object[][] DEVICE_SONGS = {
			{ "Harbor Lights", "Mila Stone", "Coastline", 11, 20 },
			{ "Paper Planes", "Mila Stone", "Coastline", 11, 26 },
			{ "Slow River", "Odd Meadow", "Field Notes", 12, 18 },
	};

	public static MusicServer musicServer;

	/** Which component registered each receiver, as a device remembers it. */
	static Map<BroadcastReceiver, Context> registrants;

	public static void start() {
		PlyPlayerService.isPlaying = false;
		PlyPlayerService.currentSong = null;
		Utils.streamingTrack = null;
		ReflectionHelpers.setStaticField(ToolDownloadEngine.class, "serviceRunning", false);

		registrants = new IdentityHashMap<BroadcastReceiver, Context>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Registrants());

		startMusicServer();
		fillMediaStore();
		giveMediaInfo();
		playerService = bind(PlyPlayerService.class);
		bind(PlyStreamService.class);
		bind(ToolDownloadEngineSchema.class);
	}

	/** Points the sources' address settings at the stand-in music server on this machine. */
	private static void startMusicServer() {
		try {
			if (musicServer == null)
				musicServer = MusicServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		SolrSource.searchUrl = musicServer.base() + "/solr?q={q}";
		SolrSource.trackUrl = musicServer.base() + "/tracks/{id}.mp3";
		PlayItemSource.searchUrl = musicServer.base() + "/fma?q={q}";
		CombinedSource.searchUrl = musicServer.base() + "/web/";
		CombinedSource.trackUrl = musicServer.base() + "/ok?code=";
		JsonVideoSource.searchUrl = musicServer.base() + "/videos?search={q}";
		JsonVideoSource.videoUrlPrefix = musicServer.base() + "/embed/video/";
	}

	private static void fillMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (Object[] song : DEVICE_SONGS) {
			File file = new File(music, song[0] + ".mp3");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(MusicServer.audio((Integer) song[4]));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, (String) song[0]);
			values.put(MediaStore.Audio.Media.ARTIST, (String) song[1]);
			values.put(MediaStore.Audio.Media.ALBUM, (String) song[2]);
			values.put(MediaStore.Audio.Media.ALBUM_ID, (Integer) song[3]);
			values.put(MediaStore.Audio.Media.ARTIST_ID, ((String) song[1]).length());
			values.put(MediaStore.Audio.Media.DURATION, (Integer) song[4] * 1000);
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.YEAR, 2015);
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	private static <S extends Service> S bind(Class<S> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		S service = Robolectric.buildService(serviceClass).create().get();
		claimReceivers(service);
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		return service;
	}

	/** The receivers registered since the last claim were registered by this component. */
	private static void claimReceivers(Context registrant) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			registrants.putIfAbsent(wrapper.broadcastReceiver, registrant);
		}
	}

	/** An activity registers its receivers while it is created and started. */
	private static class Registrants implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPostCreated(Activity activity, Bundle state) {
			claimReceivers(activity);
		}

		@Override
		public void onActivityPostStarted(Activity activity) {
			claimReceivers(activity);
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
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
