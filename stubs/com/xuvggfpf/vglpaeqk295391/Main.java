package com.xuvggfpf.vglpaeqk295391;

import android.content.Context;

/**
 * Stand-in for the Airpush ad SDK (the ad service is not rebuilt): there is never an ad, so a
 * load reports an error and a show does nothing.
 */
public class Main {
	public Main(Context context, AdListener listener) {
	}

	public void startInterstitialAd(AdConfig.AdType type, AdListener listener) {
		listener.onError(AdListener.ErrorType.NETWORK_ERROR, "no ad service");
	}

	public void showCachedAd(AdConfig.AdType type, AdListener listener) {
	}
}
