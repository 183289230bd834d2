package com.xuvggfpf.vglpaeqk295391;

/**
 * Stand-in for the Airpush ad SDK's listener (the ad service is not rebuilt).
 */
public interface AdListener {
	enum ErrorType {
		NETWORK_ERROR
	}

	void onError(ErrorType error, String message);

	void onAdLoaded();

	void onAdClicked();

	void onAdExpanded();

	void onAdClosed();

	void onAdCached(AdConfig.AdType type);

	void onAdLoading();
}
