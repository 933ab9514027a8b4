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
		if (activity.k)
		{
			activity.m_2.c();
		}
		else
		{
			activity.m_2.b();
		}

		// Set the state to the opposite of what it was
		UnityDownloaderActivity.access$1700(activity, !activity.k);
	}
}
