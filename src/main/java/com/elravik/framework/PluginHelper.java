/*
 * Holds the state PluginWrapper.init sets, the Activity as sContext and a copy of the developer
 * params, and gives plug-ins logging, a network check, build and screen queries, and a background
 * form POST. Anything reading sContext needs init to have run first. httpPost is where requests to
 * the order and login servers go out, and it gives each caller exactly one answer through
 * PluginWrapper.runOnMainThread.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * What the plug-ins read of the started framework (the game's params and Activity), logging, and
 * the HTTP requests to the framework's servers.
 */
public class PluginHelper {
    private static final String LOG_TAG = "PluginHelper";
    /**
     * Null until init; getDebugModeStatus and getApplicationOrientation read it.
     */
    static Context sContext = null;
    /**
     * Starts empty, so a plug-in made before init sees no params; init swaps in a new table rather
     * than filling this one.
     */
    static Hashtable<String, String> sParams = new Hashtable<String, String>();

    /**
     * The developer params that the game started the framework with.
     */
    public static Hashtable<String, String> getParamsInfo() {
        return sParams;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, as after the tests' goOffline, or one not connected both count as
        // unreachable.
        return info != null && info.isConnected();
    }

    /**
     * True when the game is a debuggable build.
     */
    public static boolean getDebugModeStatus() {
        return (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getApplicationOrientation() {
        // Every orientation but landscape, undefined included, gives "portrait".
        if (sContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        }
        return "portrait";
    }

    /**
     * Posts info as a form to url on a worker thread; the answer's body, or the error when the
     * server can't be reached or doesn't answer 200, comes back on the main thread.
     */
    static void httpPost(final String url, final Hashtable<String, String> info, final SdkHttpListener listener) {
        // A new thread per call keeps network I/O off the main thread, where Android refuses it;
        // the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null selects onError below, so an empty 200 body still goes to onResponse as "".
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Hashtable order is unspecified, so fields go out in any order; each key and
                    // value is URL-encoded, "100 gems" becoming "100+gems".
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and reading; a timeout throws into the catch
                    // and ends in onError.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // Any other status leaves body null, so a 404 ends in onError with the body
                    // unread.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // The bytes are collected first and decoded once, so a UTF-8 character
                        // split across two reads stays whole.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception, including a null url when the server param is missing, is
                    // logged and then ends in onError.
                    LogE(LOG_TAG, "post to " + url + " failed", e);
                }
                final String response = body;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }
}
