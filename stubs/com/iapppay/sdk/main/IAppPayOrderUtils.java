// Stand-in for the iapppay pay SDK's sign check (billing, not rebuilt). It expects the sign value
// "<transdata>&sign=<Base64 SHA256withRSA signature of transdata>" and verifies it against the
// Base64 X.509 RSA public key.
package com.iapppay.sdk.main;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAppPayOrderUtils {
    public static boolean checkPayResult(String signvalue, String publicKey) {
        try {
            int at = signvalue.lastIndexOf("&sign=");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(signvalue.substring(0, at).getBytes("UTF-8"));
            return signature.verify(Base64.decode(signvalue.substring(at + 6), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
