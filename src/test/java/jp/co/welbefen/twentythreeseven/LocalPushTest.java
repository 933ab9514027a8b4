/*
 * Checks LocalPushManager through Robolectric's alarm and notification shadows. SetPush is
 * expected to schedule an alarm the given number of seconds ahead under the given request code,
 * and firing that alarm is expected to post a notification with that id. CancelPush and
 * CancelAllPush are expected to remove alarms by code.
 */
package jp.co.welbefen.twentythreeseven;

import static jp.co.welbefen.twentythreeseven.Hosts.fireAlarmsDueWithin;
import static jp.co.welbefen.twentythreeseven.Hosts.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocalPushManager push = new LocalPushManager();

	@Before
	public void startGame() {
		// Creating the game activity makes it UnityPlayer.currentActivity before any push is set.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		// Sorting makes the comparison independent of the order the alarms were scheduled in.
		codes.sort(null);
		return codes;
	}

	@Test
	public void setPushPostsTheNotificationWhenTheAlarmFires() throws Exception {
		long before = System.currentTimeMillis();
		push.SetPush("Stamina is full", "Stamina", 3600, 7);
		long trigger = alarms().get(0).getTriggerAtMs();
		// The trigger must fall between 3600 s after the time taken before the call and 3600 s
		// after the time taken after it.
		assertTrue(trigger >= before + 3600_000 && trigger <= System.currentTimeMillis() + 3600_000);

		// At 59 minutes the one-hour alarm is not yet due, so nothing is posted; at 61 it fires.
		fireAlarmsDueWithin(app, Duration.ofMinutes(59));
		assertEquals(null, posted(app, 7));
		fireAlarmsDueWithin(app, Duration.ofMinutes(61));
		Notification n = posted(app, 7);
		assertEquals("Stamina", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.getLargeIcon());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void nullTitleAndMessageShowAsEmpty() throws Exception {
		push.SetPush(null, null, 0, 8);
		// With a delay of 0, the alarm is due now, so a window of zero is enough to fire it.
		fireAlarmsDueWithin(app, Duration.ZERO);
		assertEquals("", posted(app, 8).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("", posted(app, 8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cancelPushCancelsOnlyThatCode() {
		push.SetPush("a", "a", 60, 1);
		push.SetPush("b", "b", 60, 2);
		push.CancelPush(1);
		assertEquals(List.of(2), alarmCodes());
	}

	@Test
	public void cancelAllPushCancelsTheRangeInclusive() {
		for (int code = 9; code <= 13; code++) {
			push.SetPush("m", "t", 60, code);
		}
		// Codes 10, 11 and 12 are cancelled, so both ends of the range count; 9 and 13 stay.
		push.SetRequestCodeRange(10, 12);
		push.CancelAllPush();
		assertEquals(List.of(9, 13), alarmCodes());

		// With one argument the range is the single code 13.
		push.SetRequestCodeRange(13);
		push.CancelAllPush();
		assertEquals(List.of(9), alarmCodes());
	}
}
