package com.unity3d.plugin.downloader.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one URL into a file on its own thread; pause() pauses it, resume() continues it from
 * the bytes already written.
 */
public final class DownloadTask implements Runnable {
	private static final String TAG = "UnityDownloader";

	private final DownloaderHttpClient client = new DownloaderHttpClient();
	private final String url;
	private final File file;
	private final Runnable onComplete;
	// The thread that may go on downloading; any other stops after its current buffer.
	private volatile Thread thread;

	public DownloadTask(String url, File file, Runnable onComplete) {
		this.url = url;
		this.file = file;
		this.onComplete = onComplete;
		client.enableCurlLogging(TAG, Log.VERBOSE);
	}

	/** Pauses after the current buffer. */
	public void pause() {
		thread = null;
	}

	/** Starts, or continues from the bytes already written. */
	public void resume() {
		thread = new Thread(this);
		thread.start();
	}

	// Synchronized: a continued download waits until the paused one has stopped writing.
	@Override
	public synchronized void run() {
		Thread self = Thread.currentThread();
		HttpGet get = new HttpGet(url);
		long written = file.length();
		if (written > 0) {
			get.setHeader("Range", "bytes=" + written + "-");
		}
		try {
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
				Log.e(TAG, "download failed: " + response.getStatusLine());
				get.abort();
				return;
			}
			// 200 sends the whole file, so it is written anew; 206 sends the rest.
			try (OutputStream out = new FileOutputStream(file, status == HttpStatus.SC_PARTIAL_CONTENT)) {
				InputStream in = response.getEntity().getContent();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					if (thread != self) {
						get.abort();
						return;
					}
				}
			}
			new Handler(Looper.getMainLooper()).post(onComplete);
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
		}
	}
}
