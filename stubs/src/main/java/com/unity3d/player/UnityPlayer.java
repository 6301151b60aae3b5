// Stand-in for Unity's UnityPlayer: a plain replacement so the project's code runs; not the real Unity engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity; the host (a test) sets it. */
    public static Activity currentActivity;
}
