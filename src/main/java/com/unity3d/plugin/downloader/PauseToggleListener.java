package com.unity3d.plugin.downloader;

import android.view.View;

// Toggle pause / resume
final class PauseToggleListener implements View.OnClickListener {

	final UnityDownloaderActivity activity;
	PauseToggleListener(UnityDownloaderActivity owner) {
		activity = owner;
	}
							
	@Override
	public final void onClick(View v) {

		// Calls one of two methods depending on the current flag, then stores the inverted flag,
		// so each click flips it.
		if (activity.paused)
		{
			activity.download.resume();
		}
		else
		{
			activity.download.pause();
		}

		// Set the state to the opposite of what it was
		UnityDownloaderActivity.setPaused(activity, !activity.paused);
	}
}
