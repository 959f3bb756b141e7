/*
 * Called once per result with the plug-in's code and message unchanged.
 */
package com.elravik.framework;

/**
 * The game's listener for the result codes that the plug-ins report through the wrappers.
 */
public interface ResultListener {
    void onResult(int code, String msg);
}
