/*
 * Runs UnityDownloaderActivity against the loopback FileServer. Each test builds the activity with
 * the server's URL as intent data, which starts the download, and then waits until the completion
 * callback has started UnityPlayerActivity and the file holds exactly the server's bytes. The
 * tests cover pausing mid-file, a 200 answer to a Range request, and curl logging.
 */
package com.unity3d.plugin.downloader;

import static jp.co.welbefen.twentythreeseven.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.welbefen.twentythreeseven.Hosts.FileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private static final String TAG = "UnityDownloader";
	private final Application app = RuntimeEnvironment.getApplication();
	private final File file;
	private final FileServer server;
	private UnityDownloaderActivity activity;

	public DownloaderTest() throws Exception {
		// getObbDir needs an external directory. The file is deleted so that each download starts
		// from zero bytes unless a test writes some first.
		ShadowEnvironment.addExternalDir("sdcard");
		file = new File(app.getObbDir(), "data.obb");
		file.delete();
		server = new FileServer();
	}

	@After
	public void stopServer() {
		server.close();
	}

	private Button start() {
		Intent intent = new Intent(app, UnityDownloaderActivity.class).setData(Uri.parse(server.url("/obb/data.obb")));
		activity = Robolectric.buildActivity(UnityDownloaderActivity.class, intent).setup().get();
		return (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void awaitGameStart() throws Exception {
		// waitFor idles the main looper, and that is what runs the completion callback
		// DownloadTask posted there.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertArrayEquals(server.data, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pausedDownloadContinuesAndStartsTheGame() throws Exception {
		Button button = start();
		assertEquals("Pause", button.getText().toString());
		// The server sends its first quarter (16384 of 65536 bytes) and then holds the rest, so
		// the click lands mid-download.
		waitFor(() -> file.length() > 0);
		button.performClick();
		assertEquals("Resume", button.getText().toString());
		server.release();
		// After the release, the paused thread reads at most one more buffer, sees it is no longer
		// current, and aborts. The sleep gives it time to do so, and the length check shows it
		// stopped short of the end.
		Thread.sleep(300);
		assertTrue(file.length() < server.data.length);
		button.performClick();
		assertEquals("Pause", button.getText().toString());
		awaitGameStart();

		assertEquals(2, server.ranges.size());
		int resumedFrom = Integer.parseInt(server.ranges.get(1).replaceAll("\\D", ""));
		assertTrue(resumedFrom > 0 && resumedFrom < server.data.length);
	}

	@Test
	public void fullAnswerToARangeRequestIsWrittenAnew() throws Exception {
		// The hundred bytes make the request ask for bytes=100-. The server answers 200 with the
		// whole file, so the byte check passes only if the file is overwritten, not appended to.
		Files.write(file.toPath(), new byte[100]);
		server.ignoreRanges = true;
		server.release();
		start();
		awaitGameStart();
		assertEquals(List.of("bytes=100-"), server.ranges);
	}

	@Test
	public void requestsAreLoggedAsCurlOnlyWhereTheTagIsLoggable() throws Exception {
		server.release();
		start();
		awaitGameStart();
		assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());

		ShadowLog.setLoggable(TAG, Log.VERBOSE);
		// The file is deleted so the whole file is fetched again. The first started activity was
		// already taken, so awaitGameStart waits for the new one.
		file.delete();
		start();
		awaitGameStart();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
		assertEquals(1, logs.size());
		// A GET prints no -X, then one --header per header, then the absolute URL in quotes; one
		// line means one request.
		assertTrue(logs.get(0).msg, logs.get(0).msg.matches("curl (--header \"[^\"]+\" )+\"" + server.url("/obb/data.obb") + "\""));
	}
}
