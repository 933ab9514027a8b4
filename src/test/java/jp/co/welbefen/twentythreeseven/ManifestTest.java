/*
 * Reads the merged manifest through the PackageManager to check that the plugin's receiver,
 * services and downloader activity are declared, and that the package both defines and requests
 * the C2D_MESSAGE permission.
 */
package jp.co.welbefen.twentythreeseven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
	@Test
	public void declaresTheComponentsAndThePermission() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Each lookup throws NameNotFoundException when the component is not declared, which fails
		// the test.
		pm.getReceiverInfo(new ComponentName(app, LocalPushReceiver.class), 0);
		pm.getServiceInfo(new ComponentName(app, FirebaseReceiver.class), 0);
		pm.getServiceInfo(new ComponentName(app, FirebaseIDListenerService.class), 0);
		pm.getActivityInfo(new ComponentName(app, UnityDownloaderActivity.class), 0);
		// Manifest here is this package's own class, so the permission checked is the app's own.
		assertEquals(app.getPackageName(), pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
	}
}
