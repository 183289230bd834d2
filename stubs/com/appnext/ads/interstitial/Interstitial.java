package com.appnext.ads.interstitial;

import android.content.Context;

/**
 * Stand-in for the Appnext ad SDK (the ad service is not rebuilt): an ad never loads.
 */
public class Interstitial {
	public Interstitial(Context context, String placementId) {
	}

	public void setBackButtonCanClose(boolean canClose) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}
}
