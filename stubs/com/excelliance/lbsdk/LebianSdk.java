// Stand-in for the Lebian update SDK (an update service that can't be had, not rebuilt):
// queryUpdate answers -1 when the device has no network, else the update state it holds, 2 (no
// update) unless a test's own call to setUpdateState set another. It answers on the main thread.
package com.excelliance.lbsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LebianSdk {
    private static int sUpdateState = 2;

    public static void setUpdateState(int state) {
        sUpdateState = state;
    }

    public static void queryUpdate(Context context, final IQueryUpdateCallback callback, String tag) {
        Log.d("LebianSdk", "queryUpdate(" + tag + ")");
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final int result = network != null && network.isConnected() ? sUpdateState : -1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateResult(result);
            }
        });
    }
}
