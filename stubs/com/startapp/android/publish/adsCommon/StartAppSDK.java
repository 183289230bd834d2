package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK (the ad service is not rebuilt).
 */
public class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
