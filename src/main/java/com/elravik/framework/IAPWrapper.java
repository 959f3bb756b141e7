/*
 * Maps a product table to an order request and posts it to the order_server param's URL; pay
 * results are dropped while no listener is set.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Joins the pay plug-ins to the game: the order request to the order server, and the pay
 * results to the game's pay listener.
 */
public class IAPWrapper {
    /** Param naming the order server's URL. */
    public static final String PARAM_ORDER_SERVER = "order_server";
    /**
     * Pairs of product-table key and order-request key: a product {Product_Id=gems100,
     * Product_Name=100 gems, Product_Price=6, Role_Id=role7} with uid u1 becomes
     * {product_id=gems100, product_name=100 gems, product_price=6, uid=u1}, and Role_Id is left
     * out.
     */
    private static final String[][] ORDER_KEYS = {
            {"Product_Id", "product_id"}, {"Product_Name", "product_name"}, {"Product_Price", "product_price"}};
    private static ResultListener sListener = null;

    public static void setResultListener(ResultListener listener) {
        sListener = listener;
    }

    /**
     * The order request for the product and the user, or null when one of its values is missing.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String uid) {
        if (uid == null) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>();
        for (String[] key : ORDER_KEYS) {
            String value = productInfo.get(key[0]);
            // Only an absent key returns null; an empty value such as a Product_Id of "" passes
            // here.
            if (value == null) {
                return null;
            }
            orderInfo.put(key[1], value);
        }
        orderInfo.put("uid", uid);
        return orderInfo;
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        // Without an order_server param the url is null, the post fails and the listener gets
        // onError.
        PluginHelper.httpPost(PluginHelper.getParamsInfo().get(PARAM_ORDER_SERVER), orderInfo, listener);
    }

    /**
     * The notify URL that the game's param "<plug-in class>_NotifyUrl" gives, else url.
     */
    public static String replaceNotifyURL(Class<?> adapterClass, String url) {
        // For adapter class IAPOnlineIapppay the param read is IAPOnlineIapppay_NotifyUrl; a param
        // set to "" also replaces url, since only null falls back.
        String replacement = PluginHelper.getParamsInfo().get(adapterClass.getSimpleName() + "_NotifyUrl");
        return replacement == null ? url : replacement;
    }

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        if (sListener != null) {
            sListener.onResult(code, msg);
        }
    }
}
