package jp.co.welbefen.twentythreeseven;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The hosts' part for the example and the tests: Android's alarms, Firebase's delivery, a web server. */
public final class Hosts {

	/** Sends, as Android would, each alarm due within that time from now. */
	public static void fireAlarmsDueWithin(Context context, Duration time) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + time.toMillis()) {
				alarm.operation.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notification posted under the id, or null. */
	public static Notification posted(Context context, int id) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Creates the manifest's service for the action, as Firebase would, and returns it. */
	public static <T extends Service> T deliver(Context context, String action, Class<T> type) throws Exception {
		String name = context.getPackageManager()
				.queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0).get(0).serviceInfo.name;
		return Robolectric.buildService(Class.forName(name).asSubclass(type)).create().get();
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * A loopback HTTP server with one file it makes. It sends the first quarter, then holds the
	 * rest back until release(); a Range request gets 206 and the bytes from its start, unless
	 * ranges are ignored.
	 */
	public static final class FileServer implements AutoCloseable {
		public final byte[] data = new byte[64 * 1024];
		public final List<String> ranges = new CopyOnWriteArrayList<>();
		public boolean ignoreRanges;
		private final CountDownLatch released = new CountDownLatch(1);
		private final HttpServer server;

		public FileServer() throws IOException {
			new Random(7).nextBytes(data);
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", this::handle);
			server.start();
		}

		public String url(String path) {
			return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
		}

		public void release() {
			released.countDown();
		}

		private void handle(HttpExchange exchange) {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = range == null || ignoreRanges ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			int held = Math.max(from, data.length / 4);
			try (OutputStream out = exchange.getResponseBody()) {
				exchange.sendResponseHeaders(from == 0 ? 200 : 206, data.length - from);
				out.write(data, from, held - from);
				out.flush();
				released.await(10, TimeUnit.SECONDS);
				out.write(data, held, data.length - held);
			} catch (IOException | InterruptedException e) {
				// the client paused and closed the connection
			}
		}

		@Override
		public void close() {
			release();
			server.stop(0);
		}
	}
}
