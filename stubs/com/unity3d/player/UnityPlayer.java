package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity game engine's player, which is not to be had here: only the activity that
 * the engine runs the game in. Whoever plays the host sets it.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
