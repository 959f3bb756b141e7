/*
 * What a custom plug-in reports about its versions and functions.
 */
package com.elravik.framework;

public interface InterfaceCustom {
    String getPluginVersion();

    String getSDKVersion();

    boolean isFunctionSupported(String functionName);
}
