// Stand-in for Unity's player class: Unity can't be had here, and the plug-ins read only this field,
// which the Unity player sets to the game's activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
