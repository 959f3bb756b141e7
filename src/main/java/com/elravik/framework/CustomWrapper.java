/*
 * Passes every custom plug-in result to the single listener the game last set; while none is set,
 * results are dropped.
 */
package com.elravik.framework;

/**
 * Joins the custom plug-ins to the game: their results go to the game's custom listener.
 */
public class CustomWrapper {
    private static ResultListener sListener = null;

    public static void setResultListener(ResultListener listener) {
        sListener = listener;
    }

    public static void onCustomResult(InterfaceCustom adapter, int code, String msg) {
        if (sListener != null) {
            sListener.onResult(code, msg);
        }
    }
}
