/*
 * Persists remote-push settings in the private "remote_prefs" shared preferences: the notification
 * ID range, the next ID to use and the registration token. Each setter writes its values in one
 * synchronous commit, and each getter reads one key, defaulting to 0 or an empty string. The
 * preferences come from the current Unity activity when one exists. Otherwise a context must be
 * lent with SetReceiverContext before any read or write.
 */
package jp.co.welbefen.twentythreeseven;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class RemotePushManager
{
	private final String TAG = "RemotePushManager";
	
	private final String REMOTE_PUSH_DATA_NAME = "remote_prefs";
	
	/**
	 * These keys are public so FirebaseReceiver can pass them to GetRemoteRequestIdRange.
	 */
	public final String REMOTE_PUSH_START_KEY = "remote_push_start_key";
	public final String REMOTE_PUSH_END_KEY = "remote_push_end_key";
	public final String REMOTE_PUSH_USED_KEY = "remote_push_used_key";
	private final String REMOTE_PUSH_REGIST_KEY = "remote_push_regist_key";
	
	/**
	 * This context is used only when no Unity activity is current; the callers shown set it for
	 * one operation and clear it afterwards.
	 */
	private Context m_firebaseContext = null;
	
	public RemotePushManager()
	{
		
	}
	
	public void SetRequestCodeRange(int i_startCode, int i_endCode)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetRequestCodeRange");
		Log.i(TAG, String.valueOf(i_startCode));
		Log.i(TAG, String.valueOf(i_endCode));
		Log.i(TAG, "*------------------------------*");
		
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put(REMOTE_PUSH_START_KEY, i_startCode);
		values.put(REMOTE_PUSH_END_KEY, i_endCode);
		_savePrefsIntData(values);
	}
	
	/**
	 * Start and end both become the code, so FirebaseReceiver then reuses that single ID for every
	 * push.
	 */
	public void SetRequestCodeRange(int i_requestCode)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetRequestCodeRange");
		Log.i(TAG, String.valueOf(i_requestCode));
		Log.i(TAG, "*------------------------------*");
		
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put(REMOTE_PUSH_START_KEY, i_requestCode);
		values.put(REMOTE_PUSH_END_KEY, i_requestCode);
		_savePrefsIntData(values);
	}
	
	/**
	 * Stores the ID for the next remote notification, not the one just shown.
	 */
	public void SetUsedRequestCode(int i_requestCode)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetUsedRequestCode");
		Log.i(TAG, String.valueOf(i_requestCode));
		Log.i(TAG, "*------------------------------*");
		
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put(REMOTE_PUSH_USED_KEY, i_requestCode);
		_savePrefsIntData(values);
	}
	
	public void SetRegistrationId(String i_registrationId)
	{
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "SetRegistrationId");
		Log.i(TAG, i_registrationId);
		Log.i(TAG, "*------------------------------*");
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(REMOTE_PUSH_REGIST_KEY, i_registrationId);
		_savePrefsStringData(values);
	}
	
	public void SetReceiverContext(Context i_context)
	{
		m_firebaseContext = i_context;
	}
	
	public void DestroyReceiverContext()
	{
		m_firebaseContext = null;
	}
	
	public int GetRemoteRequestIdRange(String key)
	{
		return _loadIntPrefsData(key);
	}
	
	public String GetRegistrationId()
	{
		return _loadStringPrefsData(REMOTE_PUSH_REGIST_KEY);
	}
	
	private void _savePrefsIntData(HashMap<String, Integer> data)
	{
		SharedPreferences pref = _getSharedPrefs();
		SharedPreferences.Editor editor = pref.edit();
		for(String key :data.keySet())
		{
			editor.putInt(key, data.get(key).intValue());
		}
		// commit() writes to storage before it returns, so a saved value is visible to the next
		// read, even from a new instance.
		editor.commit();
	}
	
	private void _savePrefsStringData(HashMap<String, String> data)
	{
		SharedPreferences pref = _getSharedPrefs();
		SharedPreferences.Editor editor = pref.edit();
		for(String key :data.keySet())
		{
			editor.putString(key, data.get(key));
		}
		editor.commit();
	}
	
	private int _loadIntPrefsData(String key)
	{
		SharedPreferences pref = _getSharedPrefs();
		// Keys that were never saved read as 0.
		return pref.getInt(key, 0);
	}
	
	private String _loadStringPrefsData(String key)
	{
		SharedPreferences pref = _getSharedPrefs();
		return pref.getString(key, "");
	}
	
	private SharedPreferences _getSharedPrefs()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		if( null != currentActivity)
		{
			return currentActivity.getApplicationContext().getSharedPreferences(REMOTE_PUSH_DATA_NAME,
					Context.MODE_PRIVATE);
		}
		else
		{
			// This branch runs only when no Unity activity is current, so SetReceiverContext must
			// have been called first.
			return m_firebaseContext.getSharedPreferences(REMOTE_PUSH_DATA_NAME,
					Context.MODE_PRIVATE);
		}
	}
}
