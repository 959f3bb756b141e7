/*
 * Calls the game makes on a user plug-in, as UserIapppay implements them.
 */
package com.elravik.framework;

public interface InterfaceUser {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void login();

    void logout();

    boolean isLogined();

    String getUserID();
}
