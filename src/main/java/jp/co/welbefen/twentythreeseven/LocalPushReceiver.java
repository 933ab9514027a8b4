/*
 * Posts the notification for an alarm scheduled by LocalPushManager. It reads the message, title
 * and PRIMARY_KEY extras from the broadcast and builds a notification with the app icon as its
 * large icon. PRIMARY_KEY serves both as the notification ID and as the request code of the
 * PendingIntent that opens UnityPlayerActivity on tap.
 */
package jp.co.welbefen.twentythreeseven;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayerActivity;

/*
アラーム（通知）のブロードキャスト受信
 */
public class LocalPushReceiver extends BroadcastReceiver 
{
	private final String TAG = "LocalPushReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//PushIntentに乗っけたデータ取り出し.
		String message = intent.getStringExtra("MESSAGE");
		String title = intent.getStringExtra("TITLE");
		// A missing key yields 0, so such alarms share notification ID 0 and replace each other.
		int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
		
		//通知充填処理を行う際のIntent定義.
		Intent notifyIntent = new Intent(context, UnityPlayerActivity.class);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same code before it
		// creates this one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, primary_key, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);		

	    PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try
		{
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// Without application info there is no icon to load, so nothing is shown.
			return;
		}	
	    int appIcon = appInfo.icon;
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);
		

		/*
		通知の内容設定
		NotificationCompat.Builderは後方互換性対応したBuilder
		*/
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		//通知がタップされたらContentIntentから、activityが起動されるようにする.
    	builder.setContentIntent(contentIntent);
		// The ticker is set before the null check below, so it receives the raw message, which may
		// be null.
		builder.setTicker(message);

		//小アイコン
		builder.setSmallIcon(android.R.drawable.ic_menu_info_details);
		
		if(null == title)
		{
			title = "";
		}
		//タイトルをセットも対応.
		builder.setContentTitle(title);

		if(null == message)
		{
			message = "";
		}
		//メッセージをセット.
		builder.setContentText(message);

		//大アイコンをセットする.
		builder.setLargeIcon(largeIcon);
		
		//ステータスバー表示.
		builder.setWhen(System.currentTimeMillis());
		
		//鳴動パラメータ.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);

		//通知をクリックする毎に通知を削除する.
		builder.setAutoCancel(true);
		
		builder.setFullScreenIntent(contentIntent, false);
		
		// Notificationを作成.
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		manager.notify(primary_key, builder.build());		
	}
}
