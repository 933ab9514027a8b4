/*
 * Checks RemotePushManager and the Firebase services declared in the manifest. Messages delivered
 * through those services are expected to post notifications whose ids count through the range set
 * in remote_prefs, and whose content intent opens the class of UnityPlayer.currentActivity. Tests
 * also cover the fallbacks for missing keys and saving a refreshed token.
 */
package jp.co.welbefen.twentythreeseven;

import static jp.co.welbefen.twentythreeseven.Hosts.deliver;
import static jp.co.welbefen.twentythreeseven.Hosts.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
	/** A game activity of its own class, to tell it from UnityPlayerActivity. */
	public static class GameActivity extends UnityPlayerActivity {
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final RemotePushManager push = new RemotePushManager();

	@Before
	public void startGame() {
		// GameActivity becomes UnityPlayer.currentActivity, so a content intent for it shows that
		// the current activity's class is used.
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	private void receive(Map<String, String> data) throws Exception {
		// deliver creates whichever service the manifest declares for the action, so this also
		// tests the manifest entry.
		deliver(app, "com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage(data));
	}

	private static String text(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void rangeAndCounterAreKeptInRemotePrefs() {
		push.SetRequestCodeRange(100, 105);
		push.SetUsedRequestCode(103);
		// The start is read straight from the remote_prefs file to show where the range is stored.
		SharedPreferences prefs = app.getSharedPreferences("remote_prefs", Context.MODE_PRIVATE);
		assertEquals(100, prefs.getInt(push.REMOTE_PUSH_START_KEY, -1));
		assertEquals(105, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_END_KEY));
		assertEquals(103, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_USED_KEY));

		// A single code makes the start and the end the same.
		push.SetRequestCodeRange(7);
		assertEquals(7, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_START_KEY));
		assertEquals(7, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_END_KEY));
	}

	@Test
	public void messageIsShownAndOpensTheCurrentGameActivity() throws Exception {
		push.SetRequestCodeRange(100, 105);
		receive(Map.of("title", "News", "body", "Maintenance"));
		Notification n = posted(app, 100);
		assertEquals("News", text(n, Notification.EXTRA_TITLE));
		assertEquals("Maintenance", text(n, Notification.EXTRA_TEXT));
		assertNotNull(n.getLargeIcon());
		assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(101, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_USED_KEY));

		// With no current activity, the content intent falls back to UnityPlayerActivity; the next
		// id is 101.
		UnityPlayer.currentActivity = null;
		receive(Map.of("title", "Later"));
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(posted(app, 101).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void idsCycleFromStartToEndMinusOne() throws Exception {
		push.SetRequestCodeRange(100, 102);
		// With range 100 to 102, the ids go 100, 101, then wrap back to 100, so three replaces one
		// and 102 is never used.
		receive(Map.of("body", "one"));
		receive(Map.of("body", "two"));
		receive(Map.of("body", "three"));
		assertEquals("three", text(posted(app, 100), Notification.EXTRA_TEXT));
		assertEquals("two", text(posted(app, 101), Notification.EXTRA_TEXT));
		assertEquals(null, posted(app, 102));
		// After the wrap, the counter holds the next id, 101.
		assertEquals(101, push.GetRemoteRequestIdRange(push.REMOTE_PUSH_USED_KEY));
	}

	@Test
	public void withoutTitleAndBodyTheAppTitleAndMessageOrDefaultAreShown() throws Exception {
		// The field is private and is read from a new FirebaseReceiver, since it is an instance
		// field.
		Field appTitle = FirebaseReceiver.class.getDeclaredField("APP_TITLE_JAP");
		appTitle.setAccessible(true);
		push.SetRequestCodeRange(100, 105);
		// A message with no title gets the app title, and message takes priority over default.
		receive(Map.of("message", "from message", "default", "from default"));
		receive(Map.of("default", "from default"));
		assertEquals(appTitle.get(new FirebaseReceiver()), text(posted(app, 100), Notification.EXTRA_TITLE));
		assertEquals("from message", text(posted(app, 100), Notification.EXTRA_TEXT));
		assertEquals("from default", text(posted(app, 101), Notification.EXTRA_TEXT));
	}

	@Test
	public void tokenRefreshSavesTheToken() throws Exception {
		// Before any refresh, no token is saved, and the getter gives an empty string.
		assertEquals("", push.GetRegistrationId());
		deliver(app, "com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class).onTokenRefresh();
		assertEquals(FirebaseInstanceId.getInstance().getToken(), push.GetRegistrationId());
	}
}
