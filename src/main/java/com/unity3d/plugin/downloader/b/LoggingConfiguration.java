package com.unity3d.plugin.downloader.b;

import android.util.Log;

/**
 * Logging configuration of the downloader's HTTP client: the tag and level requests are logged at.
 */
final class LoggingConfiguration {
	private final String tag;
	private final int level;

	LoggingConfiguration(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	static boolean isLoggable(LoggingConfiguration config) {
		return Log.isLoggable(config.tag, config.level);
	}

	static void println(LoggingConfiguration config, String text) {
		Log.println(config.level, config.tag, text);
	}
}
