/*
 * PluginHelper.httpPost calls exactly one of these once for each post.
 */
package com.elravik.Util;

/**
 * Answer of an HTTP request to the framework's servers, delivered on the main thread.
 */
public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
