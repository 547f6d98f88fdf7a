// Stand-in for Unity's engine class UnityPlayer: messages go to android.util.Log.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // This only logs; Unity calls the method on the GameObject.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
