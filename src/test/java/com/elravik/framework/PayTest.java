/*
 * Runs IAPOnlineIapppay through payments against the order server and checks the exact "code msg"
 * each one leaves on the pay listener.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.iapppay.sdk.main.IAppPay;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class PayTest extends GameTestBase {
    private IAPOnlineIapppay iap;

    @Before
    public void createPlugin() throws Exception {
        iap = new IAPOnlineIapppay(activity);
        // Each test starts after init has reported, so later awaits see only payment results.
        assertEquals("5 init success", await(payResults));
    }

    private static Hashtable<String, String> product(String id, String price) {
        Hashtable<String, String> product = new Hashtable<>();
        product.put("Product_Id", id);
        product.put("Product_Name", "100 gems");
        product.put("Product_Price", price);
        // Role_Id is not among the keys IAPWrapper.getOrderInfo copies.
        product.put("Role_Id", "role7");
        return product;
    }

    private static String signed(String transdata, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(transdata.getBytes("UTF-8"));
        // The answer is the data, then "&sign=" and the Base64 SHA256withRSA signature of the
        // data's UTF-8 bytes.
        return transdata + "&sign=" + Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void unpaidPaymentReachesGameWithServersOrderId() throws Exception {
        iap.payForProduct(product("gems100", "6"));
        assertEquals("2 unpaid", await(payResults));
        // The order server's IDs begin with "O", so the plug-in kept the server's order ID.
        assertTrue(iap.getOrderId().startsWith("O"));
    }

    @Test
    public void paidWithGoodSignIsSuccessAndWithOtherKeyFails() throws Exception {
        IAppPay.setNextPayAnswer(0, signed("{\"transid\":\"T1\"}", payKeys.getPrivate()), "paid");
        iap.payForProduct(product("gems100", "6"));
        assertEquals("0 resultCode = 0", await(payResults));

        IAppPay.setNextPayAnswer(0, signed("{\"transid\":\"T2\"}", newKeys().getPrivate()), "paid");
        iap.payForProduct(product("gems100", "6"));
        // A pair made fresh here doesn't match the public key in the params, so the check fails
        // with code 1.
        assertEquals("1 check sign fail", await(payResults));
    }

    @Test
    public void checksBeforeTheOrderEndTheAttempt() throws Exception {
        Hashtable<String, String> noPrice = product("gems100", "6");
        noPrice.remove("Product_Price");
        iap.payForProduct(noPrice);
        // With no price the attempt ends with code 4 before any order is requested.
        assertEquals("4 something is null", await(payResults));

        goOffline();
        iap.payForProduct(product("gems100", "6"));
        assertEquals("3 Network not available!", await(payResults));
    }

    @Test
    public void orderServerRefusalsFail() throws Exception {
        iap.payForProduct(product("", "6"));
        // The server refuses an empty product ID with status fail.
        assertEquals("1 status error", await(payResults));

        iap.payForProduct(product("gems100", "0"));
        // Price 0 still gets an order, but its order_expand has status fail and err_msg "invalid
        // price 0", which ends the result.
        assertEquals("1 getPayOrderId faild,get expandOrderId fail,error msg is :invalid price 0", await(payResults));

        Hashtable<String, String> noServer = params();
        noServer.remove(IAPWrapper.PARAM_ORDER_SERVER);
        // Replaces all params without order_server, so the post gets a null url and fails.
        PluginWrapper.init(activity, noServer);
        iap.payForProduct(product("gems100", "6"));
        assertEquals("1 getPayOrderId onError", await(payResults));
    }
}
