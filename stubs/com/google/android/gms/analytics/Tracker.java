package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (the analytics service is not rebuilt): hits go nowhere.
 */
public class Tracker {
	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
