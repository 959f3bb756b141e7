/*
 * Wraps the Lebian update SDK as a custom plugin. Construction reads the shared parameter table
 * and logs it. queryUpdate asks the SDK for an update status, and that status only reaches the
 * debug log. actionResult forwards a code and message to CustomWrapper with this instance as the
 * source. The version and ID getters return fixed strings, and every public entry point logs
 * through LogD, which falls back to LogE if logging itself throws.
 */
package com.elravik.framework;

import android.content.Context;

import com.excelliance.lbsdk.IQueryUpdateCallback;
import com.excelliance.lbsdk.LebianSdk;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class CustomLebian implements InterfaceCustom {
    private static final String PLUGIN_VERSION = "2.0.9_17.7.3";
    private static final String LOG_TAG = "CustomA8CSDK";
    private static final String PLUGIN_ID = "503";
    private static final String CHANNEL = "lebian";
    private static final String SDK_VERSION = "17.7.3";
    private Context mContext = null;
    private CustomLebian mAdapter = null;

    public CustomLebian(Context context) {
        mContext = context;
        // mAdapter always refers to this instance and is the source passed to
        // CustomWrapper.onCustomResult.
        mAdapter = this;
        Hashtable<String, String> curCPInfo = PluginHelper.getParamsInfo();
        configDeveloperInfo(curCPInfo);
    }

    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return PLUGIN_ID;
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        boolean ret = false;
        // getMethods lists public methods, including inherited ones such as toString, and only
        // names are compared, so any public name on this class or a supertype counts as supported
        // whatever its parameters.
        Method[] methods = CustomLebian.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void actionResult(int ret, String msg) {
        LogD("actionResult( " + ret + ", " + msg + ") invoked!");
        CustomWrapper.onCustomResult(mAdapter, ret, msg);
    }

    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            // Errors from the debug logger go to the error log, so a logging failure does not
            // propagate to the caller.
            LogE("LogD error", e);
        }
    }

    /**
     * 查询更新，结果只写入日志
     *
     * @param tag 传给乐变SDK的标记
     */
    public void queryUpdate(String tag) {
        LogD("queryUpdate() invoke!");
        LebianSdk.queryUpdate(mContext, new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                // Each SDK code maps to one log line: -1 request failed, 1 unknown error, 2 no
                // update, 3 optional update, 4 forced update. Any other value logs nothing, and no
                // result is sent to CustomWrapper in any case.
                if (result == -1) {
                    LogD("request failed");
                } else if (result == 1) {
                    LogD("unknown error");
                } else if (result == 2) {
                    LogD("no update");
                } else if (result == 3) {
                    LogD("There is a UnforcedUpdate!");
                } else if (result == 4) {
                    LogD("There is a ForcedUpdate!");
                }

            }
        }, tag);
    }
}
