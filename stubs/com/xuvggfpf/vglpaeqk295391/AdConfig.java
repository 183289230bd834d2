package com.xuvggfpf.vglpaeqk295391;

/**
 * Stand-in for the Airpush ad SDK's settings (the ad service is not rebuilt).
 */
public class AdConfig {
	public enum AdType {
		smartwall
	}

	public static void setAppId(int id) {
	}

	public static void setApiKey(String key) {
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int id) {
	}
}
