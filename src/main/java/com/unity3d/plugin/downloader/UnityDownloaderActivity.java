package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.plugin.downloader.b.DownloadTask;

import java.io.File;

/**
 * Downloads the file at the launching intent's URL into the OBB folder, then starts the game.
 * The screen is one pause / resume button.
 */
public class UnityDownloaderActivity extends Activity {
	// Whether the download is paused
	boolean paused;
	// The running download
	DownloadTask download;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		button = new Button(this);
		button.setOnClickListener(new PauseToggleListener(this));
		setContentView(button);
		setPaused(this, false);

		Uri url = getIntent().getData();
		download = new DownloadTask(url.toString(), new File(getObbDir(), url.getLastPathSegment()), () -> {
			startActivity(new Intent(this, UnityPlayerActivity.class));
			finish();
		});
		download.resume();
	}

	// Stores the paused state and shows it on the button
	static void setPaused(UnityDownloaderActivity activity, boolean paused) {
		activity.paused = paused;
		activity.button.setText(paused ? "Resume" : "Pause");
	}
}
