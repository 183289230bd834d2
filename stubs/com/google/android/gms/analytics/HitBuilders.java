/*
 * Builds plain hit maps; the real builders also add Measurement Protocol keys such as the hit
 * type.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders (the analytics service is not rebuilt).
 */
public class HitBuilders {
	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setNonInteraction(boolean nonInteraction) {
			hit.put("nonInteraction", String.valueOf(nonInteraction));
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
