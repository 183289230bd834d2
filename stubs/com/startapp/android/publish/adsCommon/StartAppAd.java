package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK (the ad service is not rebuilt): there is never an ad to show.
 */
public class StartAppAd {
	public static void showAd(Context context) {
	}
}
