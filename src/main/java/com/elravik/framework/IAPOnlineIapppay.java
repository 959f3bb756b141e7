/*
 * Runs an iapppay purchase for the framework's IAP interface. The constructor hands the shared
 * parameters to the IapppayWrapper singleton, which initialises the SDK on the main thread.
 * payForProduct then checks init state and network, asks the backend through IAPWrapper for an
 * order, and starts the SDK payment screen when the response carries an expanded transaction id.
 * Outcomes, including this adapter's init success or failure, go through payResult to
 * IAPWrapper.onPayResult as integer codes.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineIapppay implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineIapppay";
    private static final int PAYRESULT_EXIT = 30001;
    private Context mContext = null;
    private IAPOnlineIapppay mAdapter = null;
    /**
     * Sent as the notifyurl order field after IAPWrapper.replaceNotifyURL adjusts it for this
     * class.
     */
    private String notifyUrl = "http://pay.elravik.com/v5/IapppayPayNotice/iapppayPayNotice/";
    /**
     * Empty until an order response is parsed; a later failed attempt leaves the previous order id
     * in place, and getOrderId returns it.
     */
    private String mOrderId = "";
    private String mChannelProductId = "";


    public IAPOnlineIapppay(Context context) {
        mContext = context;
        mAdapter = this;
        Hashtable<String, String> curCPInfo = PluginHelper.getParamsInfo();
        configDeveloperInfo(curCPInfo);
    }

    @Override
    public String getOrderId() {
        return mOrderId;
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


    // 支付
    @Override
    public void payForProduct(Hashtable<String, String> curInfo) {
        LogD("payForProduct(" + curInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = curInfo;

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Codes here are 1 when the wrapper is not initialised and 3 when there is no
                // network; an order is requested only when both checks pass.
                if (!IapppayWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }

                if (!PluginHelper.networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }

                getPayOrderId(curCPInfo);
            }
        });

    }

    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName + ") invoked!");
        boolean ret = false;
        // Same rule as the other adapters: public methods, inherited ones included, matched by
        // name alone.
        Method[] methods = IAPOnlineIapppay.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void setDebugMode(boolean bDebug) {

        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Init outcome reuses the pay result channel: success arrives as code 5 and
                // failure as code 6, so IAP listeners see init events among pay results.
                ILoginCallback listener = new ILoginCallback() {

                    @Override
                    public void onSuccessed(int code, String msg) {
                        payResult(5, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        payResult(6, msg);
                    }
                };
                // When another adapter has already initialised the wrapper, initSDK returns at
                // once without calling this listener, so no code 5 is sent for this instance.
                if (!IapppayWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
                    payResult(6, "initSDK false");
                }
            }
        });
    }

    /**
     * Falls back to the Role_Id param while the wrapper has no user id, since userId stays "" until
     * a login completes. A null order info ends the attempt with code 4.
     */
    private void getPayOrderId(Hashtable<String, String> productInfo) {
        String uId = IapppayWrapper.getInstance().getUserID();
        if ("".equals(uId)) {
            uId = productInfo.get("Role_Id");
        }
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, uId);
        if (null == orderInfo) {
            payResult(4, "something is null");
            return;
        }

        // The order request adds this plugin's id and the adjusted notify URL to the fields
        // IAPWrapper.getOrderInfo built.
        orderInfo.put("plugin_id", getPluginId());
        orderInfo.put("notifyurl", IAPWrapper.replaceNotifyURL(IAPOnlineIapppay.class, notifyUrl));
        LogD("orderInfo:" + orderInfo.toString());
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD("getPayOrderId onResponse:" + response);
                try {
                    // Expected shape: status "ok", then data with order_id, channel_product_id and
                    // order_expand, whose own status must be "ok" with a transid. getString throws
                    // on any missing key, which lands in the catch as code 1.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status == null || !status.equals("ok")) {
                        payResult(1, "status error");
                        return;
                    }

                    JSONObject arrayJsonObj = jsonObject.getJSONObject("data");
                    mOrderId = arrayJsonObj.getString("order_id");
                    mChannelProductId = arrayJsonObj.getString("channel_product_id");

                    JSONObject expand = arrayJsonObj.getJSONObject("order_expand");
                    if (expand.getString("status").equals("ok")) {
                        String transId = expand.getString("transid");
                        payInSDK(transId);
                    } else {
                        String errorMsg = expand.getString("err_msg");
                        payResult(1, "getPayOrderId faild,get expandOrderId fail,error msg is :" + errorMsg);
                    }

                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, "getPayOrderId onResponse error");
                }
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }
        });

    }

    /**
     * Result of the SDK payment screen. Code 0 counts as success only after the signature verifies
     * against the public key read in initSDK, otherwise it becomes code 1. SDK code 2 passes
     * through as code 2 with the SDK's message, and any other code becomes code 1 naming the SDK
     * code.
     */
    IPayResultCallback iPayResultCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(final int resultCode, String signvalue, final String resultInfo) {
            switch (resultCode) {
                case 0:
                    boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, IapppayWrapper.getInstance().getPublicKey());
                    if (payState) {
                        payResult(0, "resultCode = " + resultCode);
                    } else {
                        payResult(1, "check sign fail");
                    }
                    break;
                case 2:
                    payResult(2, resultInfo);
                    break;
                default:
                    payResult(1, "error code = " + resultCode);
                    break;
            }
            LogD("requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);

        }
    };

    private void payInSDK(String transId) {
        try {
            // Example: transId "T1" with app id "A" gives "transid=T1&appid=A". startPay needs
            // mContext to be an Activity.
            final String payParams = "transid=" + transId + "&appid=" + IapppayWrapper.getInstance().getAppId();
            LogD("pay params:");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    IAppPay.startPay((Activity) mContext, payParams, iPayResultCallback);
                }
            });
        } catch (Exception e) {
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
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
     * Single exit for every outcome of this adapter; IAPWrapper receives mAdapter, which is always
     * this instance.
     */
    public void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
}
