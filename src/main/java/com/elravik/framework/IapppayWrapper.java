/*
 * Process-wide singleton that holds the iapppay SDK state shared by the user and IAP adapters: app
 * id, public key, login flags and the signed-in user. initSDK must run before login or payment.
 * The first call reads the config and, on the main thread, initialises the login-center SDK, the
 * float button and the pay SDK; later calls only record the adapter. Login goes through the login
 * center into loginResultCallback, which exchanges the token for a backend session in
 * getAccessToken and reports through loginCallback. Activity lifecycle hooks show, hide and
 * late-initialise the float button.
 */
package com.elravik.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elravik.Util.SdkHttpListener;
import com.iapppay.openid.channel.IpayOpenidApi;
import com.iapppay.openid.channel.LoginResultCallback;
import com.iapppay.sdk.main.IAppPay;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IapppayWrapper {
    private static final String PLUGIN_VERSION = "2.0.5_4.0.1";
    private static final String LOG_TAG = "IapppayWrapper";
    private static final String PLUGIN_ID = "98";
    private static final String CHANNEL = "iapppay";
    private static final String SDK_VERSION = "4.0.1";

    private static IapppayWrapper mInstance = null;
    private UserIapppay mUserAdapter = null;
    private IAPOnlineIapppay mIAPAdapter = null;
    private boolean mDebug = false;
    private Context mContext = null;
    private boolean isLogined = false;
    private boolean isInited = false;

    /**
     * Created lazily on first use. Both adapters reach this same instance, which is how the IAP
     * adapter sees the user id and init state the user adapter produced.
     */
    public static IapppayWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new IapppayWrapper();
        }
        return mInstance;
    }

    //是否强制登录
    private boolean forceLogin = false;
    //是否显示悬浮按钮
    private boolean showFloat = false;
    /**
     * userId starts empty, becomes the login center's userID on login, then is replaced by the
     * backend uid once getAccessToken succeeds.
     */
    private String userId = "";
    private String userName = "";
    private String token = "";
    private String appId = "";
    private String publicKey = "";
    //登录回调
    private ILoginCallback loginCallback = new ILoginCallback() {

        @Override
        public void onSuccessed(int code, String msg) {
            // The default listener forwards login results to the user adapter. userLogin swaps in
            // the caller's listener, and later success and failure reports go there instead.
            mUserAdapter.actionResult(code, msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            mUserAdapter.actionResult(code, msg);
        }
    };
    //登录中心登录回调
    private LoginResultCallback loginResultCallback = new LoginResultCallback() {

        @Override
        public void onLoginResult(int resultCode, String resultInfo) {
            LogD("-------resultCode：" + resultCode + ";resultInfo=" + resultInfo);
            // Login center codes: 0 is success with a JSON body, 1 is failure reported as code 5,
            // and 2 is a user logout sent to the user adapter as code 7. Other codes are ignored.
            switch (resultCode) {
                case 0:
                    LogD("登录成功");
                    try {
                        // resultInfo must hold userID, loginName and loginToken; a missing key
                        // throws and is reported as code 5 with isLogined cleared. Login is not
                        // complete here, because isLogined is set only after the backend accepts
                        // the token in getAccessToken.
                        JSONObject userInfo = new JSONObject(resultInfo);
                        userId = userInfo.getString("userID");
                        userName = userInfo.getString("loginName");
                        token = userInfo.getString("loginToken");
                        LogD("------userId：" + userId + ";userName=" + userName);
                        getAccessToken(loginCallback);
                    } catch (JSONException e) {
                        LogE("get login result exception", e);
                        isLogined = false;
                        loginCallback.onFailed(5, "get login result exception");
                    }
                    break;
                case 1:
                    LogD(resultInfo);
                    isLogined = false;
                    loginCallback.onFailed(5, "login fail");
                    break;
                case 2:
                    LogD("用户退出");
                    isLogined = false;
                    mUserAdapter.actionResult(7, "logout success");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化SDK
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, ILoginCallback listener) {
        // The caller is recorded by interface before the init check, so a second adapter is still
        // registered after init has happened. The casts mean any other implementer of these
        // interfaces would throw ClassCastException.
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserIapppay) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (IAPOnlineIapppay) adapter;
        }

        if (isInited) {
            return isInited;
        }
        // Set before the main-thread work is posted, so isInited() is true as soon as this
        // returns, and a repeat call returns true at once without running any step or its
        // listener.
        isInited = true;
        mContext = context;
        mDebug = PluginHelper.getDebugModeStatus();
        appId = cpInfo.get("iapppay_AppId");
        publicKey = cpInfo.get("iapppay_Publickey");
        // Boolean.parseBoolean gives false for a missing key (null) and true only for "true" in
        // any letter case, e.g. "TRUE" gives true and "yes" gives false.
        forceLogin = Boolean.parseBoolean(cpInfo.get("iapppay_ForceLogin"));
        showFloat = Boolean.parseBoolean(cpInfo.get("iapppay_ShowFloat"));
        setActivityCallback();
        PluginWrapper.runOnMainThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void run() {
                int screenType;
                // screenType is 0 only for "landscape"; "portrait" and any other value, null
                // included, give 1.
                if ("landscape".equals(PluginHelper.getApplicationOrientation())) {
                    screenType = 0;
                } else if ("portrait".equals(PluginHelper.getApplicationOrientation())) {
                    screenType = 1;
                } else {
                    screenType = 1;
                }
                IpayOpenidApi.getInstance().initOpenId((Activity) mContext, screenType, appId);
                // From API 23 the float button needs overlay permission. Without it, the settings
                // screen is opened and initFloatBtn waits for onActivityResult, matched by
                // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST. mContext must be an Activity for these
                // casts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(mContext)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mContext.getPackageName()));
                        ((Activity) mContext).startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST);
                    } else {
                        IpayOpenidApi.getInstance().initFloatBtn(forceLogin, loginResultCallback);
                    }
                } else {
                    IpayOpenidApi.getInstance().initFloatBtn(forceLogin, loginResultCallback);
                }
                IpayOpenidApi.getInstance().isShowFloatBtn(showFloat);
                IAppPay.init((Activity) mContext, screenType, appId);
                // The listener hears code 0 once the SDK calls above have returned.
                listener.onSuccessed(0, "init success");
            }
        });
        return isInited;
    }

    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                // The swap happens on the main thread, so only results arriving after this
                // runnable runs reach the new listener.
                loginCallback = listener;
                IpayOpenidApi.getInstance().loginOpenId((Activity) mContext, forceLogin, loginResultCallback);
            }
        });

    }


    public void getAccessToken(final ILoginCallback listener) {
        // Sends plugin id, channel, and the login center's uid, name and token to the backend
        // through UserWrapper.
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("uid", userId);
        codeInfo.put("userName", userName);
        codeInfo.put("token", token);

        LogD("getAccessTokenParams:" + codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // On status "ok", isLogined becomes true, userId is replaced by common.uid,
                    // and ext is passed as success code 2. Otherwise data.error_no and data.error
                    // are joined, e.g. "error_no=101error=bad", and reported as code 5; any
                    // exception, such as a missing common or data object, also gives code 5.
                    String status = jsonObj.optString("status");
                    if (status != null && status.equals("ok")) {
                        isLogined = true;
                        userId = jsonObj.getJSONObject("common").optString("uid");

                        String ext = jsonObj.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        listener.onSuccessed(2, ext);
                    } else {
                        isLogined = false;
                        String errorCode = jsonObj.getJSONObject("data").optString("error_no");
                        String error = jsonObj.getJSONObject("data").optString("error");
                        listener.onFailed(5, "error_no=" + errorCode + "error=" + error);
                    }

                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            // A network failure clears isLogined and reports code 5 to the same listener.
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }

        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The outcome returns through loginResultCallback, where code 2 marks the user logged out
        // and sends code 7.
        IpayOpenidApi.getInstance().exitOpenId(loginResultCallback);
    }

    /**
     * 进入平台（进入设置界面）
     */
    public void enterPlatform() {
        // Settings screen events also land in loginResultCallback, so a code 2 from there is
        // handled the same way as logout.
        IpayOpenidApi.getInstance().settingCenterOpenId((Activity) mContext, loginResultCallback);
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getUserID() {
        return userId;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    protected void setActivityCallback() {
        // Keeps the float button in step with the host activity: shown per showFloat on resume,
        // hidden on stop, and initialised after return from the overlay permission screen if
        // permission was granted.
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onResume() {
                IpayOpenidApi.getInstance().isShowFloatBtn(showFloat);
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onPause() {

            }


            @Override
            public void onStop() {
                IpayOpenidApi.getInstance().isShowFloatBtn(false);
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                switch (requestCode) {
                    case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(mContext)) {
                                LogD("系统悬浮窗权限已被禁止，悬浮按钮功能将不可用");
                            } else {
                                IpayOpenidApi.getInstance().initFloatBtn(forceLogin, loginResultCallback);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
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
            LogE("LogD error", e);
        }
    }

    /**
     * Request code that links the overlay permission request in initSDK to its branch in
     * onActivityResult.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST = 0;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * IAPOnlineIapppay uses this to verify the payment signature; it is null if iapppay_Publickey
     * was absent.
     */
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
