// Stand-in for the iapppay pay SDK (billing, not rebuilt): startPay answers unpaid (code 2,
// "unpaid") unless a test's own call to setNextPayAnswer set the answer for the next payment.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    private static final String TAG = "IAppPay";
    private static int sCode = 2;
    private static String sSignValue = "";
    private static String sResultInfo = "unpaid";

    public static void init(Activity activity, int screenType, String appId) {
        Log.d(TAG, "init(" + screenType + ", " + appId + ")");
    }

    /**
     * Answers before returning, with no payment screen, unlike the real SDK, which first opens its
     * checkout UI.
     */
    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        Log.d(TAG, "startPay(" + params + ")");
        int code = sCode;
        String signValue = sSignValue;
        String resultInfo = sResultInfo;
        setNextPayAnswer(2, "", "unpaid");
        callback.onPayResult(code, signValue, resultInfo);
    }

    /** For tests only: the answer of the next payment. */
    public static void setNextPayAnswer(int code, String signValue, String resultInfo) {
        sCode = code;
        sSignValue = signValue;
        sResultInfo = resultInfo;
    }
}
