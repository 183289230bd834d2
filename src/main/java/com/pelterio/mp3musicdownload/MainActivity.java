/*
 * Runs the app's home screen and its search screen. The home view shows counts of downloads,
 * library songs and playlists, and opens the list screens. The search view queries one of several
 * search sources, picked with a spinner, and lists the tracks it finds. A result can be streamed
 * through a bound player service, shown in a player bar whose seek bar a one-second timer
 * refreshes, or handed to a bound download service once a free file path is chosen. Network work
 * runs in AsyncTasks that write shared fields such as searchResults, selectedTrack and nowPlaying,
 * then update views on the UI thread.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterio.mp3musicdownload.adapter.SearchListAdapter;
import com.pelterio.mp3musicdownload.database.LibraryDbHelper;
import com.pelterio.mp3musicdownload.musicplayer.BitrateFilter;
import com.pelterio.mp3musicdownload.musicplayer.MediaCategory;
import com.pelterio.mp3musicdownload.musicplayer.MediaSelection;
import com.pelterio.mp3musicdownload.musicplayer.MusicPlayerModel;
import com.pelterio.mp3musicdownload.musicplayer.MusicServiceConnection;
import com.pelterio.mp3musicdownload.musicplayer.PlayerCommands;
import com.pelterio.mp3musicdownload.musicplayer.PlyPlayerService;
import com.pelterio.mp3musicdownload.musicplayer.PlyStream;
import com.pelterio.mp3musicdownload.musicplayer.PlyStreamMSR;
import com.pelterio.mp3musicdownload.musicplayer.PlyStreamService;
import com.pelterio.mp3musicdownload.musicplayer.Track;
import com.pelterio.mp3musicdownload.source.CombinedSource;
import com.pelterio.mp3musicdownload.source.JsonVideoSource;
import com.pelterio.mp3musicdownload.source.PagedVideoSource;
import com.pelterio.mp3musicdownload.source.PlayItemSource;
import com.pelterio.mp3musicdownload.source.SearchSource;
import com.pelterio.mp3musicdownload.source.SolrSource;
import com.pelterio.mp3musicdownload.tools.AdHelper;
import com.pelterio.mp3musicdownload.tools.NowPlayingLauncher;
import com.pelterio.mp3musicdownload.tools.ToolDownloadEngine;
import com.pelterio.mp3musicdownload.tools.ToolDownloadEngineSchema;
import com.pelterio.mp3musicdownload.tools.Utils;
import com.xuvggfpf.vglpaeqk295391.AdConfig;
import com.xuvggfpf.vglpaeqk295391.Main;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Switches between two views in one layout: a home view and a search view with a streaming player
 * bar. Exactly one of the two is visible at a time. onCreate must run setupSearch, which creates
 * statusReceiver, before onStart registers that receiver.
 */
public class MainActivity extends Activity {

	/**
	 * SINGLETON INSTANCE
	 */
	private static MainActivity instance;

	// COMMON DATA
	private MusicPlayerModel libraryStore = null;
	/**
	 * Counts downloaded tracks for the home screen. It is opened in onCreate, and onDestroy closes
	 * it and sets it to null.
	 */
	private LibraryDbHelper dbHelper = null;

	/**
	 * Static, filled in onCreate from the application context's package name.
	 */
	public static String appPackage;
	/**
	 * The unfiltered results of the last search, each with its id set to its index in this list.
	 * They are saved to and restored from the instance state bundle. The list is null before any
	 * search and after a failed one.
	 */
	private ArrayList<Track> searchResults = null;
	/**
	 * Rebuilt on each call to showSearchResults from the bitrate-filtered copy of searchResults,
	 * so it can show fewer rows than searchResults holds.
	 */
	private SearchListAdapter resultsAdapter = null;

	/**
	 * Shared by SearchTask and ConvertTask for their progress dialogs. checkNetwork also dismisses
	 * it, so no spinner is left behind the no-network alert.
	 */
	public ProgressDialog searchDialog = null;
	/**
	 * Range 0 to 100, read as a percentage of the current track's duration, both by ProgressTask
	 * and by the seek handler.
	 */
	public SeekBar progressBar = null;
	/**
	 * Shown while a stream buffers. onStreamStarted or onStreamError dismisses it.
	 */
	public ProgressDialog bufferDialog;
	/**
	 * Progress dialog of FileInfoTask, dismissed when its result arrives.
	 */
	public ProgressDialog fileInfoDialog;

	/**
	 * Home view. Shown together with a GONE searchLayout, and swapped back by the Back key or the
	 * search actions.
	 */
	private LinearLayout mainLayout;
	private LinearLayout searchLayout;

	/**
	 * Title shown in the player bar. setStreamTitle ignores null, so a null title leaves the
	 * previous text in place.
	 */
	private TextView streamTitle = null;
	public ImageButton playButton = null;
	public ImageButton closeButton = null;
	public ImageButton streamDownloadButton = null;

	/**
	 * Its position becomes providerIndex and is saved through Utils so the choice survives a
	 * restart.
	 */
	private Spinner providerSpinner;
	private ListView searchList = null;
	private Button searchButton;
	private LinearLayout adLayout;
	private TextView searchInput = null;
	private TextView sizeLabel;
	private TextView bitrateLabel;

	private LinearLayout searchPageButton;
	private LinearLayout downloadsButton;
	private LinearLayout libraryButton;
	private LinearLayout playlistsButton;
	private LinearLayout converterButton;

	private TextView downloadsCount;
	private TextView libraryCount;
	private TextView playlistCount;

	/**
	 * Set to ALL in initPlayer and not changed anywhere else in this class.
	 */
	private BitrateFilter bitrateFilter;

	/**
	 * Built with this activity as its owner. releaseServices unbinds it and clears its activity
	 * reference.
	 */
	private MusicServiceConnection playerConnection = null;
	/**
	 * Remote player interface. Its calls can throw RemoteException, which the callers here catch.
	 */
	public PlyStream player = null;
	/**
	 * Track being buffered or played. It is saved in the instance state, and onStreamError and
	 * resetPlayer set it back to null.
	 */
	private Track nowPlaying;
	/**
	 * The searchResults entry marked as selected by markSelectedTrack. ConvertTask reads its
	 * pageUrl and writes the resolved url back into it.
	 */
	private Track selectedTrack;

	/**
	 * A new SizeTask is created on each stream start, since an AsyncTask can only be executed
	 * once.
	 */
	public SizeTask sizeTask;
	/**
	 * One TimerTask instance, created in initPlayer. A TimerTask may be scheduled only once, so
	 * onStreamStarted schedules it only while progressTimer is still null.
	 */
	private ProgressTask progressTask;
	/**
	 * True while the user drags the seek bar. It stops ProgressTask from moving the thumb under
	 * the finger.
	 */
	private boolean isSeeking;
	/**
	 * Created on the first stream start. releaseServices cancels it and sets it to null.
	 */
	private Timer progressTimer;

	/**
	 * Only broadcasts with this action reach statusReceiver. onStart registers the receiver and
	 * onStop unregisters it.
	 */
	protected IntentFilter statusFilter = new IntentFilter(
			"com.uniaudioapps.musicplayer.PlyStreamService.PLYAER_STATUS");
	private PlyStreamMSR statusReceiver = null;

	/**
	 * Player bar. showPlayer and hidePlayer toggle it, and it starts hidden in initStreamPlayer.
	 */
	LinearLayout playerLayout = null;

	/**
	 * 
	 * AIRPUSH
	 */
	private Main adManager;
	private ImageView toastImage;

	/**
	 * DOWNLOADS
	 */
	private ToolDownloadEngineSchema downloadEngine; // obtained through the
														// ToolDownloadEngine binder

	private TextView searchText;
	/**
	 * Spinner position that chooses the search source in SearchTask and the url extractor in
	 * ConvertTask.
	 */
	private int providerIndex;

	/** Receives the download engine once the service is bound */
	ServiceConnection toolConnection = new ServiceConnection() {
		// Casts the binder to the download service's LocalBinder. downloadEngine stays null until
		// this callback runs, and queueDownload uses it directly.
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder localBinder) {
			downloadEngine = (ToolDownloadEngineSchema) ((ToolDownloadEngine.LocalBinder) localBinder)
					.getService();
		}

		// Left empty, so downloadEngine keeps its last value after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only the first instance created is stored. A later instance leaves the stored one in
		// place.
		if (instance == null)
			instance = this;

		appPackage = getApplicationContext().getPackageName();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_main);

		// Both stores are opened before setupHomeButtons reads their counts, and onDestroy closes
		// both.
		libraryStore = new MusicPlayerModel(this);
		dbHelper = new LibraryDbHelper(this);

		PlayerCommands.startPlayerService(this);

		mainLayout = (LinearLayout) findViewById(R.id.frmMain);
		searchLayout = (LinearLayout) findViewById(R.id.frmSearch);

		searchPageButton = (LinearLayout) findViewById(R.id.btnSearchPage);
		downloadsButton = (LinearLayout) findViewById(R.id.btnDownloads);
		libraryButton = (LinearLayout) findViewById(R.id.btnLibrary);
		playlistsButton = (LinearLayout) findViewById(R.id.btnPlayLists);
		converterButton = (LinearLayout) findViewById(R.id.btnGetConverter);

		downloadsCount = (TextView) findViewById(R.id.txtDownloadsCount);
		libraryCount = (TextView) findViewById(R.id.txtLibraryCount);
		playlistCount = (TextView) findViewById(R.id.txtPlaylistCount);

		// The now-playing bar opens the player screen. refreshNowPlaying decides whether it is
		// visible.
		LinearLayout lytNowPlaying = (LinearLayout) findViewById(R.id.lytNowPlaying);

		lytNowPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NowPlayingLauncher.open(MainActivity.this);
			}
		});

		// Needs libraryStore, dbHelper and the button fields found above, because it reads counts
		// and sets listeners on those views.
		setupHomeButtons();

		Utils.init(this);
		AdHelper.initAnalytics(this);
		AdHelper.showPlayStoreRemovedAlert(this);

		/**
		 * Init Airpush & StartApp
		 */
		initAds();
		AdHelper.sendScreenView("Main Page");

		// swallow clicks on the toast image
		toastImage = (ImageView) findViewById(R.id.imgToast);
		toastImage.setClickable(true);
		toastImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		// Binds the services, builds the player bar and restores saved results. The lines after it
		// then show the home view even when results were restored.
		setupSearch(savedInstanceState);
		mainLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// searchList is set in setupSearch, so after onCreate this check only guards calls made
		// before it.
		if (searchList != null) {
			searchList.requestFocus();
		}
		// Pairs with the unregister in onStop, so broadcasts arrive only while the activity is
		// visible.
		registerReceiver(statusReceiver, statusFilter);
		// Takes the playing state again, since playback may have changed while another screen was
		// in front.
		this.refreshNowPlaying();
		// recount, so the home page follows what the list screens changed
		setupHomeButtons();
	}

	@Override
	protected void onStop() {
		// The unregister must match the register in onStart, or the next onStart would register a
		// second time.
		unregisterReceiver(statusReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed, so releaseServices still runs even if closing a store fails.
		try {
			libraryStore.closeDatabases();
			libraryStore = null;
			dbHelper.close();
			dbHelper = null;
		} catch (Exception e) {

		}
		releaseServices();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		TextView textView = (TextView) findViewById(R.id.search_text);
		// Track must be Serializable for these puts. A null list or a null track is stored as null
		// and restored as null.
		outState.putSerializable("items", searchResults);
		outState.putSerializable("nowPlaying", nowPlaying);
		outState.putString("search_string", textView.getText().toString());
	}

	/**
	 * Reads the static playing state and current song of the player service. The bar is visible
	 * only while it is playing. A playing service with no current song shows empty texts. Any
	 * exception leaves the views as they were.
	 */
	void refreshNowPlaying() {
		try {
			LinearLayout lytStreaming = (LinearLayout) findViewById(R.id.lytNowPlaying);
			TextView trackName = (TextView) findViewById(R.id.trackName);
			TextView trackInfo = (TextView) findViewById(R.id.trackInfo);

			if (PlyPlayerService.isPlaying) {
				if (PlyPlayerService.currentSong != null) {
					trackName.setText(PlyPlayerService.currentSong.getArtist() + " - "
							+ PlyPlayerService.currentSong.getTitle());
					trackInfo
							.setText(PlyPlayerService.currentSong.getAlbum());
				} else {
					trackName.setText("");
					trackInfo.setText("");
				}
				lytStreaming.setVisibility(View.VISIBLE);
			} else {
				lytStreaming.setVisibility(View.GONE);
			}
		} catch (Exception e2) {
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back on the search screen returns to the home screen, with its counts taken again (a
		// download may have added one), instead of leaving. Only the first key event is handled
		// this way, and repeats are passed through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (searchLayout.getVisibility() == View.VISIBLE) {
				mainLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				setupHomeButtons();
			} else {
				// Back on the home view is left to the platform, which by default finishes the
				// activity.
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Returning true keeps the menu shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		// Same switch to the search view as the home search button, and it also runs the
		// interstitial check.
		case R.id.search:
			mainLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			showInterstitialAd();
			break;

		case R.id.dsc:
			this.startActivity(new Intent(this, DiscInfo.class));
			break;

		case R.id.exitApplication:
			try {
				// Not cancelable, so the user must answer Yes or No. Only Yes reaches
				// exitApplication.
				builder.setMessage("Are you sure you want to close ?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										exitApplication();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {

			}

			break;
		case R.id.mnuNowPlaying:
			Intent i = new Intent(this, Player.class);
			startActivity(i);
			break;
		}
		return true;
	}

	/**
	 * Cancels all of the app's notifications, then ends the process. Exceptions are swallowed.
	 */
	public void exitApplication() {
		try {
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();

			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			System.exit(0);
		} catch (Exception e) {
		}
	}

	private void setupHomeButtons() {
		// Taken again on every call (onCreate, onStart and Back from search), so the labels follow
		// changes made on the list screens.
		int songs = libraryStore.countSongs();
		int playlists = libraryStore.countPlaylists();
		int downloads = dbHelper.countTracks();

		Utils.primaryLimit = 8;
		Utils.secondaryLimit = 5;
		// Found again on each call and reassigned to the same fields set in onCreate.
		downloadsCount = (TextView) findViewById(R.id.txtDownloadsCount);
		libraryCount = (TextView) findViewById(R.id.txtLibraryCount);
		playlistCount = (TextView) findViewById(R.id.txtPlaylistCount);

		// Shows a count in parentheses, for example 12 downloads shows "(12)".
		downloadsCount.setText("(" + downloads + ")");

		libraryCount.setText("(" + songs + ")");

		playlistCount.setText("(" + playlists + ")");

		// Listeners are set again on each call. Each one replaces the previous listener on its
		// view, so clicks never stack.
		searchPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				showInterstitialAd();
			}
		});

		downloadsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						DownloadList.class);
				MainActivity.this.startActivity(intent);
			}
		});

		libraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaSelection mediaSelection = new MediaSelection();
				mediaSelection.setTitle("Library");
				mediaSelection.setFilter("-1");
				mediaSelection.setCategory(MediaCategory.ALL);
				MusicPlayerModel.openLibraryList(MainActivity.this,
						mediaSelection);
			}
		});

		playlistsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						PlaylistList.class);
				MainActivity.this.startActivity(intent);
			}
		});

		converterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both strings pass through Utils.decode before use. The first is checked as an
				// installed package name and launched when it is present. Otherwise the second is
				// parsed as a Uri and opened with ACTION_VIEW. A failure to start either one is
				// ignored.
				String converter = Utils
						.decode("Y29tL8nVuaWFwcHMubXAzdmlkZW9jb252ZXJ09ZXI==");
				if (!Utils.isAppInstalled(MainActivity.this, converter)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(Utils
										.decode("bWFya82V0Oi8vZGV0YWlscz9pZD1jb20udW5pYXBwcy5tcDN2aWRlb2NvbnZlcnR2lcg==")));
						MainActivity.this.startActivity(intent);
					} catch (Exception e) {
					}
				} else {
					try {
						Utils.launchApp(MainActivity.this, converter);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Initializes Ad Libs
	 */
	private void initAds() {
		// The two ad SDKs start in separate try blocks, so a failure in the first still lets the
		// second start. Each failure is only logged.
		try {
			// The static configuration is set before the manager is constructed.
			AdConfig.setAppId(AdHelper.airpushAppId);
			AdConfig.setApiKey(AdHelper.airpushApiKey);
			AdConfig.setCachingEnabled(true);
			AdConfig.setPlacementId(0);

			this.adManager = new Main(this, AdHelper.airpushListener);
			AdHelper.loadAirpushAd(this.adManager);
		} catch (Exception e) {
			Log.d("APP1", "AIRPUSH ERROR INITIALIZATION:" + e.getMessage());
		}

		try {
			AdHelper.initStartApp(this);
		} catch (Exception e) {
			Log.d("APP1", "STARTAPP ERROR INITIALIZATION:" + e.getMessage());
		}
	}

	/**
	 * Shows interstitial ad according to last shown ad settings
	 */
	private void showInterstitialAd() {

		// AdHelper decides from the main-screen slot and the value 2 whether an ad is due. If so,
		// nextNetwork picks which one to show. The second and third branches also load an ad for
		// another network after showing theirs.
		if (AdHelper.shouldShowAd(this, AdHelper.mainScreenAdSlot, 2)) {
			switch (AdHelper.nextNetwork()) {
			case AIRPUSH:
				AdHelper.showAirpushAd(this.adManager);
				break;
			case STARTAPP:
				AdHelper.showStartAppAd(this);
				AdHelper.loadAppnextAd(this);
				break;
			case APPNEXT:
				AdHelper.showAppnextAd();
				AdHelper.loadAirpushAd(this.adManager);
			}
		}
	}

	private void setupSearch(Bundle savedInstanceState) {
		// Services are bound and the player views found before the spinner and list are set up.
		// initPlayer also creates the ProgressTask that onStreamStarted schedules later.
		System.gc();
		bindServices();
		initPlayer();

		providerSpinner = (Spinner) findViewById(R.id.spnProvider);
		searchList = (ListView) findViewById(R.id.listSearch);
		searchList.setFocusableInTouchMode(true);

		// The positions 0 to 3 of these labels are the provider indexes that SearchTask and
		// ConvertTask switch on, so the order must stay in step with those switches.
		List<String> providers = new ArrayList<String>();
		providers.add("JAME API");
		providers.add("FMA API");
		providers.add("WEB SEARCH API");
		providers.add("DAILY-M CONVERT API");

		providerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						providerIndex = pos;
						// Saved at once, so getProvider below returns it the next time setupSearch
						// runs.
						Utils.saveProvider(MainActivity.this, pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// With no selection the first source, index 0, is used.
						providerIndex = 0;
						Utils.saveProvider(MainActivity.this, 0);
					}
				});

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, providers);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		providerSpinner.setAdapter(dataAdapter);
		// Restores the last saved provider position into the spinner.
		int pos = Utils.getProvider(this);
		providerSpinner.setSelection(pos);

		searchInput = (TextView) findViewById(R.id.search_text);

		searchButton = (Button) findViewById(R.id.btnSearch);
		adLayout = (LinearLayout) findViewById(R.id.lytAdMains);

		// Restore saved state
		if (savedInstanceState != null) {
			// searchList is already found above, which showSearchResults needs. A null list from
			// the bundle shows nothing.
			searchResults = (ArrayList<Track>) savedInstanceState
					.getSerializable("items");
			showSearchResults();
			searchInput.setText(savedInstanceState.getString("search_string"));
			nowPlaying = (Track) savedInstanceState
					.getSerializable("nowPlaying");
		}

		// registered in onStart, which follows
		statusReceiver = new PlyStreamMSR();

		// Runs the same search as the keyboard search action set up in initStreamPlayer.
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startSearch();
				} catch (InterruptedException e) {
				}
			}
		});
	}

	private void releaseServices() {

		// All steps share one try, so an exception in one step skips every step after it.
		try {
			if (playerConnection != null) {
				unbindService(playerConnection);
				// Clears the connection's reference to this activity once unbound.
				playerConnection.activity = null;
				playerConnection = null;
			}
			if (toolConnection != null) {
				unbindService(toolConnection);
				// Set to null so a second call does not unbind it again.
				toolConnection = null;
			}
			if (statusReceiver != null) {
				try {
					// The receiver may already be unregistered by onStop, and that case throws
					// IllegalArgumentException.
					unregisterReceiver(statusReceiver);
				} catch (IllegalArgumentException e) {
					// already unregistered in onStop
				}
			}
			statusReceiver = null;
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			progressTimer = null;
			searchDialog = null;
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = null;
			if (bufferDialog != null) {
				bufferDialog.dismiss();
			}
			bufferDialog = null;
			searchResults = null;
			player = null;
			nowPlaying = null;
		} catch (Exception e) {
		}
	}

	private void bindServices() {
		// Each service is started before it is bound, so it keeps running after this activity
		// unbinds. The player binding uses flags 0, which relies on the startService call just
		// before it. The download binding uses BIND_AUTO_CREATE.
		playerConnection = new MusicServiceConnection(this);

		Intent serviceIntent = new Intent(this, PlyStreamService.class);
		startService(serviceIntent);
		bindService(new Intent(this, PlyStreamService.class), playerConnection,
				0);

		serviceIntent = new Intent(this, ToolDownloadEngineSchema.class);
		startService(serviceIntent);
		bindService(new Intent(this, ToolDownloadEngineSchema.class), toolConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sets up the player bar views and handlers, the ALL bitrate filter and the one ProgressTask
	 * instance.
	 */
	private void initPlayer() {

		initStreamPlayer();

		bitrateFilter = BitrateFilter.ALL;
		progressTask = new ProgressTask();
	}

	public ArrayList<Track> filterByBitrate(ArrayList<Track> tracks) {
		// With ALL, the same list object is returned. Otherwise a new list holds only the tracks
		// that pass, and the input is not changed. BIGGER_THAN_128K keeps values strictly above
		// 128, so 128 is dropped and 192 kept. EQUALS_360K keeps 320 and above. Any other filter
		// value keeps nothing.
		if (bitrateFilter != BitrateFilter.ALL) {
			ArrayList<Track> tmpList = new ArrayList<Track>();
			boolean flag = false;
			for (Track track : tracks) {
				flag = false;

				if (bitrateFilter == BitrateFilter.BIGGER_THAN_128K) {
					if (track.bitrateValue > 128)
						flag = true;
				} else if (bitrateFilter == BitrateFilter.EQUALS_360K) {
					if (track.bitrateValue >= 320)
						flag = true;
				}

				if (flag)
					tmpList.add(track);
			}
			tracks = tmpList;
		}

		return tracks;
	}

	private void showSearchResults() {
		// Builds a new adapter on each call. Each row's view tag holds its Track, which the three
		// listeners below read back.
		if (searchResults != null) {
			ArrayList<Track> displayResults = filterByBitrate(searchResults);
			resultsAdapter = new SearchListAdapter(this, displayResults);

			searchList.setClickable(true);
			searchList.setAdapter(resultsAdapter);

			resultsAdapter.setDownloadClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download button's tag holds the row's Track.
					Track track = (Track) v.getTag();
					startDownloadFlow(track);
					searchList.requestFocus();
				}
			});

			resultsAdapter.setRowClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Track track = (Track) v.getTag();
					showTrackMenu(track);
					searchList.requestFocus();
				}
			});

			resultsAdapter.setPreviewClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Track track = (Track) v.getTag();
					try {
						playStream(track);
						searchList.requestFocus();
					} catch (Exception e) {

					}
				}
			});
		}
	}

	private void showTrackMenu(final Track track) {
		// The index of each label is the case handled in the click switch below.
		CharSequence[] items = new CharSequence[3];
		items[0] = "Stream Listen";
		items[1] = "Download";
		items[2] = "Mp3 info";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(track.title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					try {
						playStream(track);
					} catch (Exception e) {

					}
					break;
				case 1:
					startDownloadFlow(track);
					break;
				case 2:
					// Argument order url, title, duration, bitrate must match the order
					// fetchFileSize reads.
					new FileInfoTask().execute(new String[] { track.url,
							track.title, track.duration, track.bitrate });
					break;
				}
			}

		});
		builder.create().show();
	}

	private void startDownloadFlow(final Track track) {

		// A missing network shows an alert and stops here, before any dialog opens.
		if (!checkNetwork())
			return;

		// A null list or a single location skips the location picker, and the track itself is
		// queued.
		boolean multiSite = track.locations != null
				&& track.locations.size() > 1;

		if (multiSite) {
			String[] locs = buildLocationNames(track);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("This mp3 file have multiple server locations");

			// The picked index chooses an entry in track.locations, and that entry Track is what
			// gets queued, not the result row.
			builder.setItems(locs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {
							// Only the positive button acts. No falls through the switch, and the
							// dialog just closes.
							switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								// Dialog clicks already arrive on the UI thread, where
								// runOnUiThread runs the Runnable at once.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										queueDownload(track.locations
												.get(which));
									}
								});
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setMessage(
							track.title + " - Do you confrim to download ?")
							.setPositiveButton("Yes", listener)
							.setNegativeButton("No", listener).show();
				}
			});
			builder.create().show();
		} else {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								queueDownload(track);
							}
						});

						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(track.title + " - Do you confrim to download ?")
					.setPositiveButton("Yes", listener)
					.setNegativeButton("No", listener).show();
		}
	}

	private void queueDownload(Track t) {

		// Sets the target path on the track before the engine gets it. The engine holds one song,
		// which startDownload then fetches.
		Track track = assignFilePath(t);
		if (track != null) {
			downloadEngine.setSong(track);
			downloadEngine.startDownload();

			notifyDownloadStarted(track);
		}
	}

	private void notifyDownloadStarted(Track track) {
		Utils.showMessage(this, track.title + " - download started");
	}

	private String[] buildLocationNames(Track track) {

		// Returns null for an empty list, though startDownloadFlow only calls this with two or
		// more locations.
		if (track.locations.size() == 0)
			return null;

		ArrayList<String> items = new ArrayList<String>();

		for (int ii = 0; ii < track.locations.size(); ii++) {
			// Labels are numbered from 1. For example, three locations give "Location 1",
			// "Location 2" and "Location 3".
			items.add("Location " + Integer.toString(ii + 1));
		}

		// The passed array is one slot short, so toArray allocates a new array of the right size.
		// Three locations still give three labels.
		return items.toArray(new String[items.size() - 1]);
	}

	private void togglePlayPause() {
		try {
			// Does nothing until a player is set.
			if (player == null)
				return;
			if (this.player.isPlaying()) {
				this.player.pause();
			} else {
				this.player.play();
			}

		} catch (RemoteException e) {
		}
	}

	private void stopStream() {
		if (player == null)
			return;
		try {
			// Pauses before stopping. A RemoteException at either step is ignored.
			player.pause();
			player.stop();

		} catch (RemoteException e) {
		}
	}

	private void downloadStreamingTrack() {
		// Utils.streamingTrack is set by playStream, so this downloads the last track that was
		// streamed. Nothing happens before any stream.
		if (Utils.streamingTrack == null)
			return;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							queueDownload(Utils.streamingTrack);
						}
					});

					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Utils.streamingTrack.title + " - Do you confrim to download ?")
				.setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
	}

	public void showPlayer() {
		playerLayout.setVisibility(View.VISIBLE);
	}

	public void hidePlayer() {
		// Only changes the visibility when the bar is not already GONE.
		if (playerLayout.getVisibility() != View.GONE)
			playerLayout.setVisibility(View.GONE);
	}

	private void initStreamPlayer() {

		searchText = (TextView) findViewById(R.id.search_text);
		// The keyboard search action runs the same search as the search button and reports the
		// action as handled. Other actions are left to the platform.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						startSearch();
					} catch (InterruptedException e) {

					}
					handled = true;
				}
				return handled;
			}
		});

		playerLayout = (LinearLayout) findViewById(R.id.player_layout);
		// The player bar stays hidden until onStreamStarted or showPlayer shows it.
		hidePlayer();
		streamTitle = (TextView) findViewById(R.id.lblStreamingItemTitle);
		streamTitle.setSelected(true);
		streamTitle.setText("");

		playButton = (ImageButton) findViewById(R.id.stream_player_button);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayPause();
			}
		});

		closeButton = (ImageButton) findViewById(R.id.btnCloseStream);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the highlight on the selected row before stopping, so the list no longer
				// shows it as playing.
				if (resultsAdapter != null && selectedTrack != null) {
					selectedTrack.selected = false;
					resultsAdapter.notifyDataSetChanged();
				}
				hidePlayer();
				stopStream();
				selectedTrack = null;
			}
		});

		streamDownloadButton = (ImageButton) findViewById(R.id.btnDownloadStream);
		streamDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadStreamingTrack();
			}
		});

		progressBar = (SeekBar) findViewById(R.id.streamProgressBar);
		// bufferStream resets the 50 and 25 shown here to 0 before any stream is shown.
		progressBar.setMax(100);
		progressBar.setProgress(50);
		progressBar.setSecondaryProgress(25);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				try {
					// Seeking is flagged only while something plays, so a drag when nothing plays
					// sends no seek.
					if (player != null && player.isPlaying())
						isSeeking = true;
				} catch (Exception e) {
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					if (player != null && player.isPlaying()) {
						int duration = player.getDuration();
						// Scales the duration by the bar position out of 100,
						// multiplying first so integer division keeps precision. For example,
						// 200000 at position 40 gives 200000 * 40 / 100 = 80000, which is passed
						// to seekTo.
						int seekValue = (duration * seekBar.getProgress()) / 100;
						player.seekTo(seekValue);
					}
				} catch (Exception e) {
				}
				// Cleared even when the seek throws, so ProgressTask resumes updating.
				isSeeking = false;
			}
		});

		// The same list setupSearch finds. Fast scroll helps with long result lists.
		searchList = (ListView) findViewById(R.id.listSearch);
		searchList.setFastScrollEnabled(true);
		sizeLabel = (TextView) findViewById(R.id.lblSize);

		bitrateLabel = (TextView) findViewById(R.id.lblBitrate);
		sizeLabel.setText("");
		bitrateLabel.setText("");
	}

	private boolean checkNetwork() {
		// Shows a modal alert and returns false when Utils reports no network. Callers then stop
		// their flow.
		if (!Utils.isNetworkAvailable(this)) {
			if (searchDialog != null)
				searchDialog.dismiss();
			AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
			helpBuilder.setTitle("There is no network connection");
			helpBuilder.setPositiveButton("Ok", null);
			helpBuilder.create().show();
			return false;
		} else {
			return true;
		}
	}

	public void onStreamStarted() {
		try {
			// Ends the buffering dialog opened by bufferStream.
			if (bufferDialog != null)
				bufferDialog.dismiss();

			playButton.setImageResource(R.drawable.img_gui_74);
			if (nowPlaying != null) {
				setStreamTitle(nowPlaying.title);
				showPlayer();
			}

			// The timer is created only once. It runs ProgressTask at once and then every 1000 ms.
			// Later stream starts reuse it, because a TimerTask cannot be scheduled twice.
			if (progressTimer == null) {
				progressTimer = new Timer();
				if (progressTask != null)
					progressTimer.schedule(progressTask, 0, 1000);
			}

			progressBar.setEnabled(true);
			playButton.setImageResource(R.drawable.img_gui_74);

			if (player != null) {

				// While playing, the player's title is shown, and its album and artist, which
				// SizeTask set to the bitrate and size text, fill the bitrate and size labels.
				if (player.isPlaying()) {
					setStreamTitle(player.getTitle());
					bitrateLabel.setText(player.getAlbum());
					sizeLabel.setText(player.getArtist());
					showPlayer();
				} else
					setStreamTitle("");
			}

		} catch (RemoteException e) {

		} catch (Exception e) {
			// nothing to do
		}
		// Runs after the try, so the size lookup for the current url starts even if updating the
		// views failed.
		if (nowPlaying != null) {
			sizeTask = new SizeTask();
			sizeTask.execute(new String[] { nowPlaying.url });
		}

	}

	public void onStreamError() {
		// Closes the buffering dialog before the error alert, then clears the track and resets the
		// bar.
		if (bufferDialog != null)
			bufferDialog.dismiss();

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle("Unknown streaming error");
		helpBuilder.setPositiveButton("Ok", null);
		helpBuilder.create().show();

		nowPlaying = null;
		resetPlayer();
	}

	public void resetPlayer() {
		// Shows the stopped icon, disables the bar at 0 and hides it.
		playButton.setImageResource(R.drawable.img_gui_75);
		progressBar.setEnabled(false);
		progressBar.setProgress(0);
		nowPlaying = null;
		hidePlayer();
	}

	public void showStoppedIcon() {
		playButton.setImageResource(R.drawable.img_gui_75);
	}

	private void playStream(Track t) {

		if (!checkNetwork())
			return;

		// Stored before any conversion, so the player bar's download button acts on this track.
		Utils.streamingTrack = t;
		// Highlights the chosen row and sets selectedTrack, which ConvertTask reads.
		markSelectedTrack(t);

		// Video tracks first go through ConvertTask, which resolves url from pageUrl. Other
		// tracks are buffered directly from url.
		if (!t.isVideo)
			bufferStream(t);
		else
			new ConvertTask().execute(new String[0]);
	}

	private void bufferStream(Track t) {
		// Clears the bar and title so the previous track's progress is not shown during buffering.
		hidePlayer();
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		setStreamTitle("");

		bufferDialog = ProgressDialog.show(MainActivity.this, "Please wait",
				"Buffering mp3 file stream", false);
		// Cancelable, but the cancel listener is empty, so cancelling closes the dialog and leaves
		// playback setup running.
		bufferDialog.setCancelable(true);

		bufferDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Set before posting, so onStreamStarted and SizeTask refer to this track.
		nowPlaying = t;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (nowPlaying != null)
						playOnService(nowPlaying);
				} catch (Exception ex) {

				}
			}
		});
	}

	private void setStreamTitle(String s) {
		if (s != null) {
			streamTitle.setText(s);
			streamTitle.measure(0, 0);
		}
	}

	private Track assignFilePath(Track t) {
		String filePath = "";
		boolean exists = false;
		int counter = 0;

		// Use the configured download folder.
		// If it can't be created use the sdcard root folder
		String folderPath = Utils.getDownloadFolder(this);
		File folder = new File(folderPath);
		if (!folder.exists()) {
			// The folder path doesn't exist must be created.
			if (!folder.mkdir()) {
				// we have an error creating folder use sdcard root instead.
				folderPath = Environment.getExternalStorageDirectory().getPath();
			}
		}
		// Trimmed and given a trailing slash so the file name joins directly.
		folderPath = folderPath.trim();
		if (!folderPath.endsWith("/"))
			folderPath += "/";

		// append a counter until the file name is free
		do {
			// Slashes in the title become underscores, and a null title becomes "null". For
			// example, title "A/B" in "/sdcard/Music/" gives "A_B.mp3", then "A_B1.mp3" and
			// "A_B2.mp3" while earlier names exist.
			String fileName = String.valueOf(t.title).replace('/', '_')
					.replace(File.separatorChar, '_');
			if (counter > 0)
				fileName += Integer.toString(counter);
			filePath = folderPath + fileName + ".mp3";

			File aFile = new File(filePath);
			exists = aFile.exists();
			counter++;
		} while (exists);

		// Writes the path into the given track and returns that same object.
		t.path = filePath;

		return t;
	}

	private void markSelectedTrack(Track track) {
		// Does nothing without results. Otherwise only the entry whose id matches is marked, and
		// the adapter is told to redraw.
		if (searchResults != null) {

			if (track == null) {
				for (Track tmpTrack : searchResults) {
					tmpTrack.selected = false;
					selectedTrack = null;
				}
			} else {
				for (Track tmpTrack : searchResults) {
					// Ids are list indexes set in SearchTask, so this matches only against tracks
					// from the same search.
					if (tmpTrack.id == track.id) {
						tmpTrack.selected = true;
						selectedTrack = tmpTrack;
					} else {
						tmpTrack.selected = false;
					}
				}
			}
			// Redraws the rows so the highlight follows the selected flag.
			resultsAdapter.notifyDataSetChanged();
		}
	}

	private void playOnService(final Track t) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The title is set before the data source. A RemoteException ends the thread
					// quietly.
					player.setTitle(t.title);
					player.setDataSource(t.url);
				} catch (RemoteException e) {
				}
			}
		}).start();
	}

	public void startSearch() throws InterruptedException {

		EditText txtEditor = (EditText) findViewById(R.id.search_text);
		Editable text = txtEditor.getText();

		// Only a length of 0 is refused. A field of spaces passes here and is trimmed to an empty
		// query in SearchTask.search.
		if (text.length() == 0)
			Utils.showMessage(this, "Please enter an artist album or track name");
		else {
			SearchTask searchTask = new SearchTask();
			searchTask.execute(searchInput.getText().toString());
		}
	}

	/****************** AsyncTasks *****************************/
	private class FileInfoTask extends AsyncTask<Object, Void, Object> {
		/**
		 * These fields are written in fetchFileSize on the worker thread and read in showFileInfo
		 * on the UI thread.
		 */
		private String url;
		private String title;
		private String duration;
		private String bitrate;

		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchFileSize((String[]) arg0);
		}

		protected void onPostExecute(Object data) {
			showFileInfo((Integer) data);
		}

		/**
		 * Expects four strings in the order url, title, duration and bitrate, as showTrackMenu
		 * passes them.
		 */
		protected Integer fetchFileSize(String... uri) {
			url = uri[0];
			title = uri[1];
			duration = uri[2];
			bitrate = uri[3];
			return Utils.getFileSize(url);
		}

		protected void showFileInfo(Integer size) {
			// Ends the progress dialog from onPreExecute before the info dialog opens.
			if (fileInfoDialog != null) {
				fileInfoDialog.dismiss();
				fileInfoDialog = null;
			}

			Context mContext = MainActivity.this;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dlg_fileinfo,
					(ViewGroup) findViewById(R.id.layout_root));

			TextView lblTitle = (TextView) layout
					.findViewById(R.id.lblFileName);
			TextView lblFileSize = (TextView) layout
					.findViewById(R.id.lblFileSize);
			TextView lblDuration = (TextView) layout
					.findViewById(R.id.lblDuration);
			TextView lblBitrate = (TextView) layout
					.findViewById(R.id.lblBitrate);

			try {
				lblTitle.setText(title);

				// File Size
				if (size == 0)
					lblFileSize.setText("");
				else
					lblFileSize.setText(Utils.formatSize(size));

				// Duration
				lblDuration.setText(Utils.formatDuration(Integer.parseInt(duration) * 1000));

				// Bitrate
				lblBitrate.setText(Utils.formatBitrate(size, Integer.parseInt(duration)));

			} catch (Exception e2) {
				// On any parse or format failure, the raw duration and bitrate strings from the
				// track are shown instead.
				lblBitrate.setText("");
				lblDuration.setText(duration);
				lblBitrate.setText(bitrate);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

			builder.setPositiveButton("Ok", null);
			builder.setView(layout);

			builder.create().show();

		}

		@Override
		protected void onPreExecute() {
			fileInfoDialog = ProgressDialog.show(MainActivity.this, "Please wait",
					"Accessing to file", true);
		}

	}

	/**
	 * Runs one search off the UI thread. Results collect in found, and onSearchResult shows them.
	 */
	private class SearchTask extends AsyncTask<String, String, String> {
		// filled off the UI thread, shown by onSearchResult; null when the search failed
		private ArrayList<Track> found = new ArrayList<Track>();

		@Override
		protected String doInBackground(String... arg0) {
			return search(arg0);
		}

		protected void onPostExecute(String result) {
			onSearchResult(result);
		}

		protected String search(String... urls) {
			SearchSource searchSource = null;

			// The query is read from the field again, and the arguments passed to execute are not
			// used.
			String searchInput = MainActivity.this.searchInput.getText()
					.toString();
			if (searchInput != null)
				searchInput = searchInput.trim();

			// The list the adapter shows stays as it is until onSearchResult replaces it.
			try {
				// The index follows the order of the provider names built in setupSearch. An index
				// with no case leaves searchSource null, so the call below throws and is caught,
				// and the search ends with no result list.
				switch (MainActivity.this.providerIndex) {

				case 0: // JAME
					searchSource = new SolrSource(MainActivity.this);
					AdHelper.sendSearchEvent("JAME");
					break;
				case 1: // FMA
					searchSource = new PlayItemSource(MainActivity.this);
					AdHelper.sendSearchEvent("FMA");
					break;
				case 2: // WEB SEARCH
					searchSource = new CombinedSource(MainActivity.this);
					break;
				case 3: // DAILY
					searchSource = new JsonVideoSource(MainActivity.this);
					AdHelper.sendSearchEvent("DAILY");
					break;
				case 4: // METCF
					searchSource = new PagedVideoSource(MainActivity.this);
					AdHelper.sendSearchEvent("METCF");
					break;
				}

				// Copies the results and numbers them 0 to n-1. markSelectedTrack relies on these
				// ids.
				ArrayList<Track> foundItems = searchSource.search(searchInput);
				for (int ii = 0; ii < foundItems.size(); ii++) {
					Track tmpTrack = foundItems.get(ii);
					tmpTrack.id = ii;
					found.add(tmpTrack);
				}
			} catch (Exception e) {

				Log.d("APP1", String.valueOf(e.getMessage()));
				// A null list tells onSearchResult that the search failed.
				found = null;
			}
			// The string result carries nothing. Success or failure travels in found.
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts, and the keyboard is hidden so
			// the list is visible.
			searchDialog = ProgressDialog.show(MainActivity.this, "Please wait",
					"Searching", true);

			// Hide the keboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			super.onPreExecute();
		}

		protected void onSearchResult(String result) {

			if (searchDialog != null)
				searchDialog.dismiss();

			// searchResults is replaced even on failure. It then becomes null while the adapter
			// keeps showing the previous list.
			searchResults = found;
			if (searchResults == null) {
				Toast toast = Toast.makeText(MainActivity.this,
						"Unknown network error", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Utils.showMessage(MainActivity.this,
						Integer.toString(searchResults.size()) + " item found");
				showSearchResults();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Resolves a playable url for video results from their page, then hands the track to
	 * bufferStream.
	 */
	private class ConvertTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			return convert((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {

			onConvertResult((String) result);
		}

		protected void onPreExecute() {
			searchDialog = ProgressDialog.show(MainActivity.this,
					"Please wait", "Converting", true);

			// Hide the keboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			super.onPreExecute();
		}

		protected String convert(String... urls) {

			// resolve the playable url of the selected track
			try {

				// selectedTrack is set by markSelectedTrack in playStream. Without it there is
				// nothing to convert.
				if (MainActivity.this.selectedTrack == null)
					return null;

				HttpClient mClient = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(
						MainActivity.this.selectedTrack.pageUrl);
				Utils.prepareRequest(getRequest);

				BasicHttpParams mParams = new BasicHttpParams();
				// Both the connection and read timeouts are 160000 ms, that is 160 seconds each.
				int timeoutConnection = 160000;
				HttpConnectionParams.setConnectionTimeout(mParams,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 160000;
				HttpConnectionParams.setSoTimeout(mParams, timeoutSocket);

				getRequest.setParams(mParams);
				getRequest.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);

				HttpResponse response = mClient.execute(getRequest);
				if (response != null) {
					InputStream stream = response.getEntity().getContent();
					String content = Utils.readStream(stream);
					if (content != null) {
						// Only indexes 3 and 4 have an extractor. Other providers leave the url
						// unchanged.
						switch (MainActivity.this.providerIndex) {
						case 3:
							MainActivity.this.selectedTrack.url = JsonVideoSource.extractVideoUrl(content);
							break;
						case 4:
							MainActivity.this.selectedTrack.url = PagedVideoSource.extractVideoUrl(content);
							break;
						}
					}
				}

			} catch (Exception e) {

			}
			// Always returns null. Success is judged by the track's url in onConvertResult.
			return null;
		}

		protected void onConvertResult(String result) {
			if (MainActivity.this.selectedTrack == null)
				return;

			if (searchDialog != null)
				searchDialog.dismiss();

			// Only an empty url counts as a failed conversion. Any other value is buffered as the
			// stream source.
			if ("".equals(MainActivity.this.selectedTrack.url)) {
				Utils.showMessage(MainActivity.this, "Conversion Error");
			} else {
				Utils.showMessage(MainActivity.this, "Conversion Success");
				bufferStream(MainActivity.this.selectedTrack);
			}
			super.onPostExecute(result);
		}
	}

	private class ProgressTask extends TimerTask {
		/**
		 * Runs on the timer thread and posts the update to the UI thread, where views may be
		 * touched.
		 */
		public void run() {
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (player != null) {
						try {
							if (!isSeeking && player.isPlaying()
									&& player.getDuration() > 0) {
								// The percentage is getCurrentPosition * 100 / getDuration. The
								// check above keeps the divisor above zero. For example, 30 and
								// 120 give 3000 / 120 = 25.
								int progress = (player.getCurrentPosition() * 100)
										/ player.getDuration();
								progressBar.setProgress(progress);
							}
						} catch (IllegalStateException e) {
						} catch (Exception ex) {
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches the current stream's size. The size and bitrate texts it shows are also stored on
	 * the player, where onStreamStarted reads them back.
	 */
	private class SizeTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchSize((String[]) arg0);
		}

		protected void onPostExecute(Object size) {
			showSize((Integer) size);
		}

		protected Integer fetchSize(String... uri) {
			// Only the first argument, the stream url, is used.
			return Utils.getFileSize(uri[0]);
		}

		protected void showSize(Integer size) {

			try {
				// A size of 0 is treated as unknown and shown as blank.
				if (size == 0)
					sizeLabel.setText("");
				else
					sizeLabel.setText(Utils.formatSize(size));
				// Bitrate Text
				try {
					// Try parsing values
					int duration = Integer.parseInt(nowPlaying.duration);
					bitrateLabel.setText(Utils.formatBitrate(size, duration));

				} catch (Exception e2) {
					// Something gone wrong
					bitrateLabel.setText(nowPlaying.bitrate);
				}

				// The label texts are copied into the player's artist and album so a later
				// onStreamStarted can restore them.
				player.setArtist(sizeLabel.getText().toString());
				player.setAlbum(bitrateLabel.getText().toString());

			} catch (Exception ex) {
				// Any failure, including a missing player or track, clears both labels.
				sizeLabel.setText("");
				bitrateLabel.setText("");
			}
		}

		@Override
		protected void onPreExecute() {
			sizeLabel.setText("");
			bitrateLabel.setText("");
		}

	}

}
