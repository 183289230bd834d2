/*
 * Drives full-screen ads from three networks, rotating among them, and throttles ad slots with
 * per-slot call counters that are stored in SharedPreferences so they survive restarts. It also
 * fetches the app's store listing in the background and, when that fetch fails, shows a blocking
 * dialog that can open an external link. Google Analytics screen views and events go through one
 * static tracker. All state is static and shared across screens: initAnalytics must run before the
 * send methods have any effect, and each network's load call must come before its show call.
 */
package com.pelterio.mp3musicdownload.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.appnext.ads.interstitial.Interstitial;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.pelterio.mp3musicdownload.MainActivity;
import com.pelterio.mp3musicdownload.R;
import com.xuvggfpf.vglpaeqk295391.AdConfig;
import com.xuvggfpf.vglpaeqk295391.AdListener;
import com.xuvggfpf.vglpaeqk295391.Main;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AdHelper {
	
	/**
	 * The order here is the rotation order that nextNetwork follows.
	 */
	public enum AdNetwork {
		AIRPUSH, STARTAPP, APPNEXT
	}
	
	/**
	 * Null until nextNetwork is first called; that first call yields AIRPUSH.
	 */
	public static AdNetwork currentNetwork;
	
	public static int airpushAppId = 332814;
	public static String mainScreenAdSlot = "MAIN_SCREEN_INTERSITIAL_SEARCH";
	
	/**
	 * Runs on every third call for the "APP_STATUS" slot and only with a network connection. The
	 * context must be an Activity, because onPostExecute casts it to check isFinishing.
	 */
	public static void showPlayStoreRemovedAlert(final Context context) {
		if(AdHelper.shouldShowAd(context,"APP_STATUS",3) && Utils.isNetworkAvailable(context)) {
			// The page is fetched in the background, which can take up to the 30 s Jsoup timeout;
			// the dialog is shown when the check ends, unless the screen has closed by then.
			AdHelper.VersionCheckTask task = new AdHelper.VersionCheckTask() {
			@Override
			protected void onPostExecute(String appVersion) {
				// The dialog appears only when the check yields "ERROR".
				if(appVersion != null && appVersion.equals("ERROR") && !((Activity) context).isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(":/ \n \n"+
							Utils.decode("U2Vlb2XMgR29vZ2xlIHJlbW92ZWQgb3VyIGFwcCBmcm9tIFBsYXkgU3Rvc7mUu==")+"\n \n :)\n\n"+
		    		Utils.decode("QnV0I8GRvbnQgd29ycnkgeW91IGNhbiBzdGlsbCBhY2Nlc3Mgb3VyIGFwcHMuIERvIHlvdSB3YW50IHRvIGRvd25sb2FkIGxhdGVzdCB2ZXJzaW92uID8="))
							.setCancelable(false)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// When decoding yields null, the Yes button does nothing
									// beyond closing the dialog.
									String url = Utils.decode("aHR0c5DovL2JpdC5kby9jV0J83RQ==");
									if(url != null) {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										context.startActivity(i);
									}
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			};
			task.execute();
		}
	}

	/**
	 * Round robin AIRPUSH, STARTAPP, APPNEXT, then back to AIRPUSH; a null current value starts
	 * the cycle at AIRPUSH. The new value is stored in the shared static field and also returned.
	 */
	public static AdNetwork nextNetwork() {
		if(currentNetwork == AdNetwork.AIRPUSH) {
			currentNetwork = AdNetwork.STARTAPP;
		}
		else if(currentNetwork == AdNetwork.STARTAPP) {
			currentNetwork = AdNetwork.APPNEXT;
		}
		else if(currentNetwork == AdNetwork.APPNEXT) {
			currentNetwork = AdNetwork.AIRPUSH;
		}
		else {
			currentNetwork = AdNetwork.AIRPUSH;
		}
		
		return currentNetwork;
	}
	
	// counts calls per slot and returns true on every (frequency - 1)-th call; frequency <= 1 always shows
	public static boolean shouldShowAd(Context context, String slot, int frequency) {
		boolean shouldShow = true;
		
		// Trace for frequency 3: the stored count goes 0 (false, store 1), 1 (1 % 2 != 0, false,
		// store 2), 2 (2 % 2 == 0, true, reset to 0). So the ad shows on every third call. With
		// frequency 2, every second call returns true.
		if(frequency > 1) {
			shouldShow = false;
			// If reading or writing the preferences fails, the method returns false, so a
			// throttled slot shows nothing.
			try {
				Context appContext = context.getApplicationContext();
				// The application context ties the preferences to the app rather than to the
				// calling screen. All slots share this one file, keyed by slot name.
				SharedPreferences prefs = appContext.getSharedPreferences("UNIAPP_PREFS", Context.MODE_PRIVATE);
				 
				SharedPreferences.Editor prefsEditor = prefs.edit();
				int currentFrequency = prefs.getInt(slot, 0);		
						
				if(currentFrequency > 0 && currentFrequency%(frequency - 1) == 0) {
					currentFrequency = 0;
					prefsEditor.putInt(slot, currentFrequency);
					// commit writes synchronously, so the next call reads the updated count.
					prefsEditor.commit();
					shouldShow = true;
				} else {
					prefsEditor.putInt(slot, currentFrequency + 1);
					prefsEditor.commit();
				}
			}
			catch(Exception ex) {
			}
		}
	
		return shouldShow;
	}
	
	/**
	 * Returns the listing's version text, null when the page has no version element, or "ERROR"
	 * when Jsoup throws an IOException. Jsoup raises IOException subtypes for HTTP error statuses
	 * and timeouts, so a missing listing shows up as "ERROR".
	 */
	public static class VersionCheckTask extends AsyncTask<String, String, String> {
	    String newVersion;
	    @Override
	    protected String doInBackground(String... params) {
	        try {
	        	// The listing URL is the decoded prefix plus the app's package name. The first
	        	// element marked as softwareVersion holds the version.
	        	Element version = Jsoup.connect(Utils.decode("aHR0c2HM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2l9kPQ==")+MainActivity.appPackage)
	        			.timeout(30000)
	        			.userAgent(Utils.USER_AGENT)
	        			.referrer("http://www.google.com")
	        			.get()
	        			.select("div[itemprop=softwareVersion]")
	        			.first();
	        	// A page without the version element gives no version, and no dialog.
	        	if(version == null) {
	        		return null;
	        	}
	        	newVersion = version.ownText();
	        	if(newVersion == null) {
	        		newVersion = "ERROR";
	            }
	        } catch (IOException e) {
	        	return "ERROR";
	        }
	        return newVersion;
	    }
	}
	
	/**
	 * Both stay null until initAnalytics runs.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	/**
	 * Google Analytics
	 */
	public static void initAnalytics(Context context) {
		AdHelper.analytics = GoogleAnalytics.getInstance(context);
		// Tracker settings come from the global_tracker XML resource.
		AdHelper.tracker = AdHelper.analytics.newTracker(R.xml.global_tracker);
	}
	
	/**
	 * Any exception is swallowed, including the one thrown when the tracker is still null, so a
	 * hit sent before init is silently dropped.
	 */
	public static void sendScreenView(String screenName) {
		try {
			AdHelper.tracker.setScreenName(screenName);
			AdHelper.tracker.send(new HitBuilders.ScreenViewBuilder().build()); 
		} catch(Exception ex) {
		}
	}
	
	/**
	 * A non-interaction event does not count as user engagement in Analytics, such as for bounce
	 * rate.
	 */
	public static void sendSearchEvent(String searchType) {
		try {
			AdHelper.tracker.send(new HitBuilders.EventBuilder()
			.setCategory("Search Type")
			.setAction(searchType)
			.setNonInteraction(true)
			.build()); 
		} catch(Exception ex) {
		}
	}
	
	/**
	 * AIRPUSH AD
	 */
	
	public static String airpushApiKey = "YOUR_AIRPUSH_API_KEY";
	
	/**
	 * One listener is shared by loadAirpushAd and showAirpushAd; it only logs the loading and
	 * loaded callbacks.
	 */
	public static AdListener airpushListener = new AdListener() {
		
		@Override
		public void onError(AdListener.ErrorType error, String message) {
		}

		@Override
		public void onAdLoaded() {
			Log.d("APP1", "AIRPUSH AD LOADED");
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdExpanded() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdCached(AdConfig.AdType type) {
		}

		@Override
		public void onAdLoading() {
			Log.d("APP1", "AIRPUSH AD LOADING");
		}
	};
	
	/**
	 * Caches a smartwall ad for a later showAirpushAd call; failures are only logged.
	 */
	public static void loadAirpushAd(Main airpush) {
		try {
			airpush.startInterstitialAd(AdConfig.AdType.smartwall, airpushListener);
		} catch(Exception ex) {
			Log.d("APP1", "AIRPUSH INTERSITIAL LOAD ERROR:"+ex.getMessage());
		}
	}
	
	public static void showAirpushAd(Main airpush) {
		try {
			airpush.showCachedAd(AdConfig.AdType.smartwall, airpushListener);
		} catch(Exception ex) {
			Log.d("APP1", "AIRPUSH INTERSITIAL SHOW ERROR:"+ex.getMessage());			
		}
	}
	
	/**
	 * STARTAPP AD
	 */
	
	public static void initStartApp(Context context) {
		StartAppSDK.init(context,  "YOUR_STARTAPP_APP_ID", true);
	}
	
	public static void showStartAppAd(Context context) {
		StartAppAd.showAd(context);
	}
	
	/**
	 * APPNEXT AD
	 */
	
	public static Interstitial appnextAd;
		
	public static void loadAppnextAd(Context context) {
		try {
			// Each call replaces any previously loaded Appnext interstitial.
			appnextAd = new Interstitial(context, "YOUR_APPNEXT_PLACEMENT_ID");
			appnextAd.setBackButtonCanClose(true);
			appnextAd.loadAd();
		} catch(Exception ex) {
			Log.d("APP1", "CANT LOAD APPNEXT AD:"+ex.getMessage());
		}
	}
	
	public static void showAppnextAd() {
		try {
			// Does nothing unless the latest loadAppnextAd call has finished loading an ad.
			if(appnextAd != null && appnextAd.isAdLoaded()) {
				appnextAd.showAd();
			}
		} catch(Exception ex) {
			Log.d("APP1", "CANT SHOW APPNEXT AD:"+ex.getMessage());
		}		
	}
}
