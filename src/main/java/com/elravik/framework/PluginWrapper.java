/*
 * init puts the Activity and a copy of the params into PluginHelper, where the plug-ins read them;
 * runOnMainThread queues work on the main looper for the plug-ins and httpPost; each lifecycle
 * call reaches only the last IActivityCallback set and is ignored when none is.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * The game's entry to the framework: it starts the framework with its Activity and developer
 * params before creating the plug-ins, and forwards its Activity's lifecycle here.
 */
public class PluginWrapper {
    /**
     * setActivityCallback replaces any earlier callback; null stops forwarding.
     */
    private static IActivityCallback sActivityCallback = null;

    public static void init(Activity activity, Hashtable<String, String> developerInfo) {
        PluginHelper.sContext = activity;
        // A copy, so later edits to the game's table don't reach the plug-ins; a second init
        // replaces all params, as PayTest does to drop order_server.
        PluginHelper.sParams = new Hashtable<String, String>(developerInfo);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inside the
        // caller.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallback = callback;
    }

    public static void onResume() {
        if (sActivityCallback != null) {
            sActivityCallback.onResume();
        }
    }

    public static void onRestart() {
        if (sActivityCallback != null) {
            sActivityCallback.onRestart();
        }
    }

    public static void onPause() {
        if (sActivityCallback != null) {
            sActivityCallback.onPause();
        }
    }

    public static void onStop() {
        if (sActivityCallback != null) {
            sActivityCallback.onStop();
        }
    }

    public static void onDestroy() {
        if (sActivityCallback != null) {
            sActivityCallback.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        if (sActivityCallback != null) {
            sActivityCallback.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sActivityCallback != null) {
            sActivityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
