/*
 * Posts token-exchange requests to the login server named in the params and passes user results to
 * the game's single user listener, dropping them while none is set.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Joins the user plug-ins to the game: the token exchange on the login server, and the user
 * action results to the game's user listener.
 */
public class UserWrapper {
    /** Param naming the login server's URL. */
    public static final String PARAM_LOGIN_SERVER = "login_server";
    private static ResultListener sListener = null;

    public static void setResultListener(ResultListener listener) {
        sListener = listener;
    }

    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // A missing login_server param gives a null url and so onError.
        PluginHelper.httpPost(PluginHelper.getParamsInfo().get(PARAM_LOGIN_SERVER), info, listener);
    }

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        if (sListener != null) {
            sListener.onResult(code, msg);
        }
    }
}
