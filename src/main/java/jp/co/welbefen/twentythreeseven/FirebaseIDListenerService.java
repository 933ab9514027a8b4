/*
 * Saves each refreshed Firebase Instance ID token into RemotePushManager's shared preferences. It
 * logs the token, lends the application context to the manager for the write, then clears it
 * again.
 */
package jp.co.welbefen.twentythreeseven;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDListenerService extends FirebaseInstanceIdService
{
	private final String TAG = "FBListenService";
	
	private RemotePushManager m_pushManager = null;
	
	public FirebaseIDListenerService()
	{
		super();
		
		this.m_pushManager = new RemotePushManager();
	}
	
	@Override
	public void onTokenRefresh()
	{
		super.onTokenRefresh();
		
		String registrationID = FirebaseInstanceId.getInstance().getToken();
		
		Log.i(TAG, "*------------------------------*");
		Log.i(TAG, "onTokenRefresh");
		Log.i(TAG, registrationID);
		Log.i(TAG, "*------------------------------*");
		
		//push用設定に登録.
		m_pushManager.SetReceiverContext(getApplicationContext());
		// The context must be set first: when no Unity activity is current, RemotePushManager
		// opens its preferences through this context.
		m_pushManager.SetRegistrationId(registrationID);
		m_pushManager.DestroyReceiverContext();
	}
}
