/*
 * Turns each incoming Firebase data message into a system notification. Title and body come from
 * the message's data map, with fallbacks, and the large icon is the app's own icon. Tapping opens
 * the running Unity activity's class. Notification IDs rotate through a range read from
 * RemotePushManager's preferences, and the next ID is written back after each post, so successive
 * pushes don't replace each other until the range wraps.
 */
package jp.co.welbefen.twentythreeseven;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class FirebaseReceiver extends FirebaseMessagingService
{
	private final String TAG = "FirebaseReceiver";
	
	private final String APP_TITLE_JAP = "23/7";
	
	private RemotePushManager m_pushManager = new RemotePushManager();
	
	@Override
	public void onMessageReceived(RemoteMessage _remoteMessage)
	{
		super.onMessageReceived(_remoteMessage);
		
		Map<String, String> message = _remoteMessage.getData();
		
		String pushTitle = message.get("title");
		String pushMessage = message.get("body");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);	
		builder.setSmallIcon(android.R.drawable.ic_menu_info_details);
		
		// When neither title nor body is present, the fixed app title is used, and the text falls
		// back to the "message" key, then to "default".
		if(null == pushTitle && null == pushMessage)
		{
			pushTitle = APP_TITLE_JAP;
			pushMessage = message.get("message");
			if(null == pushMessage)
			{
				pushMessage = message.get("default");
			}
		}
		
		// Any value still missing is shown as an empty string.
		if(null == pushTitle)
		{
			pushTitle = "";
		}
		builder.setContentTitle(pushTitle);
		
		if(null == pushMessage)
		{
			pushMessage = "";
		}
		builder.setContentText(pushMessage);
		
		if(null == pushMessage)
		{
			pushMessage = "";
		}
		builder.setTicker(pushMessage);
		
		
		// DEFAULT_ALL turns on every default, so sound, vibration and lights all follow the system
		// settings.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		builder.setAutoCancel(true);
		
		Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try
		{
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
			// Without application info there is no icon to load, so no notification is posted and
			// the stored next ID is left unchanged.
			return;
		}	
		int appIcon = appInfo.icon;
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);
		builder.setLargeIcon(largeIcon);
		
		
		Class<?> activityClass = UnityPlayerActivity.class;
		Activity activity = UnityPlayer.currentActivity;
		
		if(null != activity)
		{
			activityClass = activity.getClass();
		}
		
		Intent notificationIntent = new Intent(this, activityClass);
		notificationIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);

		m_pushManager.SetReceiverContext(context);
		int requestID = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_USED_KEY);
		int requestIDStart = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_START_KEY);
		int requestIDEnd = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_END_KEY);
		
		// IDs below the start of the range are raised to the start; this includes the 0 returned
		// for a key never saved.
		requestID = (requestID < requestIDStart) ? requestIDStart : requestID;
		
		// The request code equals the notification ID, and FLAG_CANCEL_CURRENT replaces any older
		// pending intent that has the same code.
		builder.setContentIntent(PendingIntent.getActivity(this, requestID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		
		NotificationManagerCompat manager = NotificationManagerCompat.from(this);
		
		manager.notify(requestID, builder.build());
		
		// Example: with start 100 and end 105, the IDs run 100 to 104 and then 100 again; the end
		// value itself is never used.
		requestID++;
		requestID = (requestID >= requestIDEnd) ? requestIDStart : requestID;
		
		m_pushManager.SetUsedRequestCode(requestID);
		m_pushManager.DestroyReceiverContext();
	}	
}
