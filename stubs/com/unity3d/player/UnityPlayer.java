// Stand-in for the Unity engine's UnityPlayer (the engine is a host that is not served):
// only the member this plugin reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
