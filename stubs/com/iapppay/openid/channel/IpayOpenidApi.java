// Stand-in for the iapppay sign-in SDK (sign-in, not rebuilt): loginOpenId answers 0 with the
// account that a run or test gave setAccount, as JSON of userID, loginName and loginToken, and 1
// when none was given; exitOpenId answers 2; the rest log what they did.
package com.iapppay.openid.channel;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IpayOpenidApi {
    private static final String TAG = "IpayOpenidApi";
    private static IpayOpenidApi sInstance = null;
    private String mAccount = null;

    public static synchronized IpayOpenidApi getInstance() {
        if (sInstance == null) {
            sInstance = new IpayOpenidApi();
        }
        return sInstance;
    }

    public void setAccount(String userID, String loginName, String loginToken) throws JSONException {
        mAccount = new JSONObject().put("userID", userID).put("loginName", loginName)
                .put("loginToken", loginToken).toString();
    }

    public void initOpenId(Activity activity, int screenType, String appId) {
        Log.d(TAG, "initOpenId(" + screenType + ", " + appId + ")");
    }

    public void initFloatBtn(boolean forceLogin, LoginResultCallback callback) {
        Log.d(TAG, "initFloatBtn(" + forceLogin + ")");
    }

    public void isShowFloatBtn(boolean show) {
        Log.d(TAG, "isShowFloatBtn(" + show + ")");
    }

    /**
     * Answers at once and ignores forceLogin, showing no sign-in screen, unlike the real SDK,
     * which first opens its login UI.
     */
    public void loginOpenId(Activity activity, boolean forceLogin, LoginResultCallback callback) {
        if (mAccount == null) {
            callback.onLoginResult(1, "no account");
        } else {
            callback.onLoginResult(0, mAccount);
        }
    }

    public void exitOpenId(LoginResultCallback callback) {
        callback.onLoginResult(2, "logout");
    }

    public void settingCenterOpenId(Activity activity, LoginResultCallback callback) {
        Log.d(TAG, "settingCenterOpenId()");
    }
}
