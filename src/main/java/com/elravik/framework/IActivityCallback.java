/*
 * Lifecycle hooks of one plug-in; PluginWrapper holds only the last callback set and calls it only
 * when one is set.
 */
package com.elravik.framework;

import android.content.Intent;

/**
 * Receives the game Activity's lifecycle, which the game forwards through PluginWrapper.
 */
public interface IActivityCallback {
    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
