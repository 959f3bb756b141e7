/*
 * Serves each user call through the shared IapppayWrapper instance and sends every result, from
 * init, login or the SDK, through actionResult to UserWrapper. PluginWrapper.init must run before
 * construction, which reads the params and posts SDK init to the main thread. Login state and user
 * ID live in the shared instance, so all UserIapppay objects see the same user.
 */
package com.elravik.framework;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * User plugin whose login, logout and settings centre run in the iapppay SDK through the shared
 * IapppayWrapper. Every outcome is reported through actionResult.
 */
public class UserIapppay implements InterfaceUser {
    private static final String LOG_TAG = "UserIapppay";
    private Context mContext = null;
    /**
     * Always this; handed to initSDK and UserWrapper as the source adapter.
     */
    private UserIapppay mAdapter = null;

    /**
     * Construction starts SDK init through the shared IapppayWrapper.
     */
    public UserIapppay(Context context) {
        mContext = context;
        mAdapter = this;
        Hashtable<String, String> curCPInfo = PluginHelper.getParamsInfo();
        // resultCallback, though declared below, is set by its initializer before this body runs,
        // so init never receives null.
        configDeveloperInfo(curCPInfo);
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return IapppayWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return IapppayWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return IapppayWrapper.getInstance().getSDKVersion();
    }

    /**
     * Matches public method names by name only, inherited ones included.
     */
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName + ") invoked!");
        boolean ret = false;
        // Case-sensitive: "enterPlatform" gives true, "EnterPlatform" false, and Object's "wait"
        // true.
        Method[] methods = UserIapppay.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Init success is reported as code 0 and failure as 1.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = cpInfo;
        // Posted rather than run inline, so the constructor returns before initSDK starts.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Only a false return is reported from here; other init outcomes, such as
                // UserTest's "0 init success", reach the game through resultCallback or this
                // adapter, both handed over here.
                if (!IapppayWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, resultCallback)) {
                    actionResult(1, "initSDK false");
                }
            }
        });
    }

    // Hands every SDK outcome to the game as it comes.
    private ILoginCallback resultCallback = new ILoginCallback() {

        @Override
        public void onSuccessed(int code, String msg) {
            // Both branches pass code and message through unchanged, so the game tells success
            // from failure only by code.
            actionResult(code, msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            actionResult(code, msg);
        }
    };

    @Override
    public void login() {
        LogD("login() invoked!");
        // Returns at once; the outcome, "2 alice" in UserTest, reaches the game later.
        IapppayWrapper.getInstance().userLogin(resultCallback);
    }

    @Override
    public void logout() {
        LogD("logout() invoked!");
        // No callback is passed, yet UserTest expects "7 logout success" on the user listener
        // afterwards.
        IapppayWrapper.getInstance().logout();
    }

    public void enterPlatform() {
        LogD("enterPlatform() invoked!");
        IapppayWrapper.getInstance().enterPlatform();
    }

    @Override
    public boolean isLogined() {
        return IapppayWrapper.getInstance().isLogined();
    }

    @Override
    public String getUserID() {
        return IapppayWrapper.getInstance().getUserID();
    }

    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        // A failure while logging is itself logged as an error and never reaches the caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Every outcome reaches UserWrapper.onActionResult here, with this adapter as the source.
     */
    public void actionResult(int ret, String msg) {
        LogD("actionResult( " + ret + ", " + msg + ") invoked!");
        // With no user listener set the result is dropped.
        UserWrapper.onActionResult(mAdapter, ret, msg);
    }
}
