/*
 * Plays the hosts' part once and prints what the plugin makes of it. The game's scripts set and
 * cancel local pushes, alarms due within five minutes fire, two Firebase messages and a token
 * refresh reach the manifest's services, and a download is paused and resumed until the game
 * starts.
 */
package jp.co.welbefen.twentythreeseven;

import static jp.co.welbefen.twentythreeseven.Hosts.deliver;
import static jp.co.welbefen.twentythreeseven.Hosts.fireAlarmsDueWithin;
import static jp.co.welbefen.twentythreeseven.Hosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start: does the hosts' part (the Unity game, Android, Firebase, a web server)
 * and prints what the plugin makes of it. Run with: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The game activity must exist first, so that UnityPlayer.currentActivity is set when the
		// plugin builds notifications.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();

		// The game's scripts
		LocalPushManager local = new LocalPushManager();
		local.SetPush("Your stamina is full", "Stamina", 60, 1);
		local.SetPush("A new event starts", "Event", 120, 2);
		local.SetPush("Daily bonus", "Login", 180, 3);
		local.CancelPush(2);
		local.SetRequestCodeRange(3);
		// Code 2 was cancelled alone and code 3 by the one-code range, so only the 60-second push
		// for code 1 should be left to fire.
		local.CancelAllPush();
		RemotePushManager remote = new RemotePushManager();
		// The two remote messages are expected to take ids 100 and 101.
		remote.SetRequestCodeRange(100, 102);

		// Android: five minutes pass and the alarms due by then fire
		fireAlarmsDueWithin(app, Duration.ofMinutes(5));

		// Firebase: two messages and a token refresh reach the manifest's services
		deliver(app, "com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage(Map.of("title", "News", "body", "Maintenance at 15:00")));
		deliver(app, "com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage(Map.of("message", "Come back and play")));
		// The refreshed token is what GetRegistrationId prints below.
		deliver(app, "com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class).onTokenRefresh();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// After two messages in 100 to 102, RemotePushTest expects this counter to read 101.
		System.out.println("next remote id: " + remote.GetRemoteRequestIdRange(remote.REMOTE_PUSH_USED_KEY));
		System.out.println("token: " + remote.GetRegistrationId());

		// The host starts the download screen on a device with external storage; the player
		// pauses and resumes it
		ShadowEnvironment.addExternalDir("sdcard");
		try (Hosts.FileServer server = new Hosts.FileServer()) {
			Intent start = new Intent(app, UnityDownloaderActivity.class).setData(Uri.parse(server.url("/obb/main.obb")));
			Activity downloader = Robolectric.buildActivity(UnityDownloaderActivity.class, start).setup().get();
			Button button = (Button) ((ViewGroup) downloader.findViewById(android.R.id.content)).getChildAt(0);
			File file = new File(downloader.getObbDir(), "main.obb");
			// The server holds back all but the first quarter, so the first press pauses a
			// download that is under way.
			waitFor(() -> file.length() > 0);
			button.performClick();
			System.out.println("after the first press the button reads " + button.getText());
			server.release();
			// The press follows the release at once: the resumed run is synchronized, so it waits
			// for the paused thread to stop writing, then asks for the rest by Range.
			button.performClick();
			System.out.println("after the second press the button reads " + button.getText());
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			// Once the game has started, the file length should equal the server's 65536 bytes.
			System.out.println("downloaded " + file.length() + " bytes of the server's " + server.data.length);
			System.out.println("then started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
