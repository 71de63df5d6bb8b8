// Stand-in for the Unity engine, which hosts the plug-in in a game. It only logs each message
// under the tag "Unity" so that a run shows what the game object would have received.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
