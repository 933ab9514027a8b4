package com.unity3d.plugin.downloader.b;

import android.util.Log;

/**
 * Logging configuration of the downloader's HTTP client: the tag and level requests are logged at.
 */
final class e {
	private final String tag;
	private final int level;

	e(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	static boolean access$2000(e config) {
		return Log.isLoggable(config.tag, config.level);
	}

	static void access$1700(e config, String text) {
		Log.println(config.level, config.tag, text);
	}
}
