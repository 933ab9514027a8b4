/*
 * Schedules and cancels local notifications through AlarmManager for the Unity side. SetPush puts
 * the message, title and request code as extras on a broadcast intent aimed at LocalPushReceiver.
 * It then arms an RTC_WAKEUP alarm the given number of seconds ahead. The request code identifies
 * the PendingIntent, so the same code later replaces or cancels it. The request-code range is kept
 * only in memory and serves only CancelAllPush, so it must be set on the same instance. Every
 * public call takes its context from UnityPlayer.currentActivity.
 */
package jp.co.welbefen.twentythreeseven;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * alarmManagerを使ってローカルPush
 */
public class LocalPushManager
{
	private final String TAG = "LocalPushManager";
	
	//requestCodeがかぶっているとキャンセル処理が
	//正しく実行されないので数をカウントしておく
	private int m_requestCodeStartPoint = 0;
	/**
	 * Both bounds are inclusive. They stay 0 until SetRequestCodeRange is called, so CancelAllPush
	 * then cancels code 0 only.
	 */
	private int m_requestCodeEndPoint = 0;
	
	/**
	 * コンストラクタ
	 */
	public LocalPushManager()
	{
		
	}
	
	/**
	 * リクエストIDの幅をセットする
	 * 幅は配置にセットする
	 */
	public void SetRequestCodeRange(int i_startCode, int i_endCode)
	{	
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetRequestCodeRange");
		Log.i(TAG, String.valueOf(i_startCode));
		Log.i(TAG, String.valueOf(i_endCode));
		Log.i(TAG, "*------------------------------*");
		
		// The bounds are not ordered: if start exceeds end, CancelAllPush cancels nothing.
		m_requestCodeStartPoint = i_startCode;
		m_requestCodeEndPoint = i_endCode;
	}
	
	/**
	 * リクエストIDの幅をセットする
	 * スタートとエンドにセットする
	 */
	public void SetRequestCodeRange(int i_requestCode)
	{	
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetRequestCodeRange");
		Log.i(TAG, String.valueOf(i_requestCode));
		Log.i(TAG, "*------------------------------*");
		
		// A single code makes start and end equal, so CancelAllPush cancels exactly that one
		// alarm.
		m_requestCodeEndPoint = i_requestCode;
		m_requestCodeStartPoint = i_requestCode;
	}

	/**
	 * 通知設定処理
	 * @param i_message push時に出るメッセージ
	 * @param i_title push時に出るタイトル
	 * @param i_time push時の鳴動秒
	 * @param i_requestCode データを識別するためのプライマリーキーにも使う
	 */
	public void SetPush(String i_message, String i_title, int i_time, int i_requestCode)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "Set Push");
		Log.i(TAG, i_message);
		Log.i(TAG, i_title);
		Log.i(TAG, String.valueOf(i_time));
		Log.i(TAG, String.valueOf(i_requestCode));
		Log.i(TAG, "*------------------------------*");
		/*
		AlarmManagerの設定
		*/
		Activity currentActivity = UnityPlayer.currentActivity;
		Context context = currentActivity.getApplicationContext();

		// 通知情報のインテント
		Intent intent = new Intent(context, LocalPushReceiver.class);

		//Intentに必要な追加パラメータ設定.
		intent.putExtra("MESSAGE", i_message);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this code but swaps in these
		// extras, so a second SetPush with the same code replaces the first alarm's text and time.
		intent.putExtra("TITLE", i_title);

		//Intentに必要なProfile_IDの設定.
		// PRIMARY_KEY becomes the notification ID in LocalPushReceiver.
		intent.putExtra("PRIMARY_KEY", i_requestCode);

		//AlamarManager_set
		_alarmSet( context, i_requestCode, intent, i_time, PendingIntent.FLAG_UPDATE_CURRENT );
	}
	
	/**
	 * 通知を一つキャンセルする
	 */
	public void CancelPush(int i_requestCode)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "Cancel Push");
		Log.i(TAG, String.valueOf(i_requestCode));
		Log.i(TAG, "*------------------------------*");
		
		//AlarmManagerの設定
		Activity currentActivity = UnityPlayer.currentActivity;
		Context context = currentActivity.getApplicationContext();
		
		Intent intent = new Intent(context, LocalPushReceiver.class);
		// Extras don't take part in PendingIntent matching, so a bare intent for the same receiver
		// and code finds the scheduled one.
		_alarmCancel( context, i_requestCode, intent );
	}
	
	/**
	 * セットされている全ての通知をキャンセルする
	 */
	public void CancelAllPush()
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "Cancel All Push");
		Log.i(TAG, "*------------------------------*");
		
		Activity currentActivity = UnityPlayer.currentActivity;
		Context context = currentActivity.getApplicationContext();
		
		Intent intent = new Intent(context, LocalPushReceiver.class);
		
		// Example: a range of 10 to 12 cancels codes 10, 11 and 12, and one intent serves every
		// code.
		for(int i = m_requestCodeStartPoint; i <= m_requestCodeEndPoint; ++i)
		{
			_alarmCancel( context, i, intent );
		}
	}
	
	
	/*
	AlarmManager設定
	context			Context
	requestCode		要求コード
	intent			インテント
	timeSec			開始時刻
	flag			FLAG_CANCEL_CURRENT,FLAG_NO_CREATE,FLAG_ONE_SHOT,FLAG_UPDATE_CURRENT
	*/
	private void _alarmSet(Context i_context, int i_requestCode, Intent i_intent, int i_time, int i_flag)
	{
		// 現在時刻に i_time 秒進める.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Example: an i_time of 60 fires one minute after the call; 0 or a negative value gives a
		// time already past, which AlarmManager fires at once.
		calendar.add(Calendar.SECOND, i_time);

		// ブロードキャストを発行し、そのブロードキャストを処理するBroadcastReceiverを応答指定する.
		PendingIntent sender = PendingIntent.getBroadcast(i_context, i_requestCode, i_intent, i_flag );

		// ブロードキャストを発行する「時間」をAlarmManagerに設定する.
		AlarmManager alarmManager = (AlarmManager)i_context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender );
	}

	/*
	AlarmManagerパラメータキャンセル
	context			Context
	requestCode		要求コード
	intent			インテント
	 */
	private void _alarmCancel(Context i_context, int i_requestCode, Intent i_intent)
	{
		// With flags 0, getBroadcast returns the matching PendingIntent or creates an equal one.
		// Cancelling both the alarm and the PendingIntent therefore works even for codes that were
		// never scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(i_context, i_requestCode,i_intent,0);

		AlarmManager alarmManager = (AlarmManager)i_context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		sender.cancel();
	}
}
